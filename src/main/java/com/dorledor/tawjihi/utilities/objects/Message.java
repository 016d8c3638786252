package com.dorledor.tawjihi.utilities.objects;

/**
 * An entry of a student's inbox: the other student's id, name and image, the last message and
 * its date. order is the negated server time, so the newest conversation sorts first.
 */
public class Message {

    private String id;
    private String name;
    private String image;
    private String message;
    private String date;
    private long order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
