package com.dorledor.tawjihi.utilities.objects;

public class Material implements java.io.Serializable {
}
