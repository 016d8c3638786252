package com.dorledor.tawjihi.utilities.objects;

public class Calendar implements java.io.Serializable {
}
