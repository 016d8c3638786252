package com.dorledor.tawjihi.utilities.objects;

public class Plan implements java.io.Serializable {
}
