package com.dorledor.tawjihi.utilities.objects;

public class PushNotification implements java.io.Serializable {
}
