package com.dorledor.tawjihi.utilities.objects;

public class Data implements java.io.Serializable {
}
