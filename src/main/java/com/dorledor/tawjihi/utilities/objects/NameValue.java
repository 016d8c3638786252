package com.dorledor.tawjihi.utilities.objects;

public class NameValue implements java.io.Serializable {
}
