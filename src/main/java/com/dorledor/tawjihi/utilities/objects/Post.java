package com.dorledor.tawjihi.utilities.objects;

public class Post implements java.io.Serializable {
}
