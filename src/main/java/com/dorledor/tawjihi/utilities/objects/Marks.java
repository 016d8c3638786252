package com.dorledor.tawjihi.utilities.objects;

public class Marks implements java.io.Serializable {
}
