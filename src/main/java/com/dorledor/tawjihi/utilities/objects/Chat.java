package com.dorledor.tawjihi.utilities.objects;

public class Chat implements java.io.Serializable {
}
