package com.dorledor.tawjihi.utilities.objects;

public class Group implements java.io.Serializable {
}
