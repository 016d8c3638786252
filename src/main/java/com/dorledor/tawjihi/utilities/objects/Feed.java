package com.dorledor.tawjihi.utilities.objects;

public class Feed implements java.io.Serializable {
}
