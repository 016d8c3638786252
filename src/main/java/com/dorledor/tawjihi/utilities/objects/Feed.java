package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * A feed item (news, announcement, post or video), kept in the Feeds table. The list also holds
 * rows that carry only a type: "sponsor" and "button".
 */
public class Feed implements Serializable {

    private String title;
    private String image;
    private String details;
    private String link;
    private String date;
    private String type;

    public Feed() {
    }

    /**
     * A row that only marks its kind, such as a sponsor or the "more" button.
     */
    public Feed(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
