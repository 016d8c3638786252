package com.dorledor.tawjihi.utilities.objects;

/**
 * One message of a chat room. A text message leaves image null, an image message leaves message
 * null.
 */
public class Chat {

    private String firebaseId;
    private String message;
    private String image;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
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
