package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * A notification kept under a student, or an advertisement that AdvertisementActivity shows. key
 * names what it opens (a student, a group...), type what kind it is; an advertisement also has
 * details, a link, an input hint (editText), a button, a toast and whether it fills the screen.
 */
public class Notification implements Serializable {

    private String id;
    private String key;
    private String type;
    private String text;
    private String image;
    private String details;
    private String link;
    private String editText;
    private String button;
    private String toast;
    private boolean full;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public boolean getFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
