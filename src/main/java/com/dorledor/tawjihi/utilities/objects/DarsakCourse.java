package com.dorledor.tawjihi.utilities.objects;

public class DarsakCourse implements java.io.Serializable {
}
