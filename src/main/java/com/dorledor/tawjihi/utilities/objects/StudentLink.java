package com.dorledor.tawjihi.utilities.objects;

public class StudentLink implements java.io.Serializable {
}
