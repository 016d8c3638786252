package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * A Darsak lesson. m3u8 is its stream (empty when the lesson is only a web page), and date is
 * set by the app from the date node it was read under.
 */
public class DarsakCourse implements Serializable {

    private String title;
    private String date;
    private String link;
    private String m3u8;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }
}
