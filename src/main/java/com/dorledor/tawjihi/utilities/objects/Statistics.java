package com.dorledor.tawjihi.utilities.objects;

public class Statistics implements java.io.Serializable {
}
