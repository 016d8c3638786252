package com.dorledor.tawjihi.utilities.objects;

public class Student implements java.io.Serializable {
}
