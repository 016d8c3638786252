/*
 * Holds an offer's image, text and link as strings, each null until it is set; the class shows
 * nothing and opens no link itself.
 */
package com.dorledor.tawjihi.utilities.objects;

/**
 * An offer shown in the offers list.
 */
public class Offer {

    private String image;
    private String text;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
