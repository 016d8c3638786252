package com.dorledor.tawjihi.utilities.objects;

public class Error implements java.io.Serializable {
}
