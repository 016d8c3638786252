package com.dorledor.tawjihi.utilities.objects;

/**
 * A push sent by SendNotification to the device whose token it names. unique keeps one
 * notification per sender and kind on that device.
 */
public class PushNotification {

    private String token;
    private String unique;
    private String type;
    private String key;
    private String message;
    private String image;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
