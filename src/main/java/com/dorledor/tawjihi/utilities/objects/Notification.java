package com.dorledor.tawjihi.utilities.objects;

public class Notification implements java.io.Serializable {
}
