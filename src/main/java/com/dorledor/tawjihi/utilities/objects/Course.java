package com.dorledor.tawjihi.utilities.objects;

public class Course implements java.io.Serializable {
}
