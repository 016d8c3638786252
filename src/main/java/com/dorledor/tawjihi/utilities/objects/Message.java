package com.dorledor.tawjihi.utilities.objects;

public class Message implements java.io.Serializable {
}
