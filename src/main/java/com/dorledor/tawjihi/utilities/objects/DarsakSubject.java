package com.dorledor.tawjihi.utilities.objects;

public class DarsakSubject implements java.io.Serializable {
}
