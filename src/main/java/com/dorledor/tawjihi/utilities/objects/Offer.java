package com.dorledor.tawjihi.utilities.objects;

public class Offer implements java.io.Serializable {
}
