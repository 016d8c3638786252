package com.dorledor.tawjihi.utilities.objects;

public class Option implements java.io.Serializable {
}
