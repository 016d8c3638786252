package com.dorledor.tawjihi.utilities.objects;

public class Comment implements java.io.Serializable {
}
