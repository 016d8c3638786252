package com.dorledor.tawjihi.utilities.objects;

public class Sponsor implements java.io.Serializable {
}
