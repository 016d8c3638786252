package com.dorledor.tawjihi.utilities.objects;

public class Capsule implements java.io.Serializable {
}
