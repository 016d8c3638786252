package com.dorledor.tawjihi.utilities.objects;

public class Note implements java.io.Serializable {
}
