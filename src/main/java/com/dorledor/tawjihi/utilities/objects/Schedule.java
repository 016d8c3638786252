package com.dorledor.tawjihi.utilities.objects;

public class Schedule implements java.io.Serializable {
}
