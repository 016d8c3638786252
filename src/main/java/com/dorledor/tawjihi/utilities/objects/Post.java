/*
 * Describes one post: a copy of its author, its content, where a share came from, and two maps for
 * comments and likes. The comment values are Comment objects, which are Serializable, so a whole
 * post together with its comment tree can be serialized. A count of likes or comments is the size
 * of the matching map, and a null map means none was ever set.
 */
package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A group post. The author's id, name and profile image are copied when it is written; share
 * names where a shared post came from, and link is the link it shares. comments are keyed by id,
 * likes map student ids to "".
 */
public class Post implements Serializable {

    private String id;
    private String firebaseId;
    private String name;
    private String profileImage;
    private String text;
    /**
     * This is the post's own picture, separate from the author's profileImage.
     */
    private String image;
    private String date;
    private String share;
    private String link;
    /**
     * Keyed by comment id, so writing the same id again replaces the earlier Comment; each Comment
     * can hold its own replies.
     */
    private HashMap<String, Comment> comments;
    /**
     * Student ids as keys allow one like per student: liking twice still leaves a size of 1.
     */
    private HashMap<String, String> likes;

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

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public HashMap<String, Comment> getComments() {
        return comments;
    }

    public void setComments(HashMap<String, Comment> comments) {
        this.comments = comments;
    }

    public HashMap<String, String> getLikes() {
        return likes;
    }

    public void setLikes(HashMap<String, String> likes) {
        this.likes = likes;
    }
}
