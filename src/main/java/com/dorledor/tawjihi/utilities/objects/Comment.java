package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A comment on a group post, or a reply to a comment. The author's name, id and image are copied
 * when it is written; replies are keyed by id.
 */
public class Comment implements Serializable {

    private String id;
    private String firebaseId;
    private String name;
    private String image;
    private String text;
    private String date;
    private HashMap<String, Comment> replies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public HashMap<String, Comment> getReplies() {
        return replies;
    }

    public void setReplies(HashMap<String, Comment> replies) {
        this.replies = replies;
    }
}
