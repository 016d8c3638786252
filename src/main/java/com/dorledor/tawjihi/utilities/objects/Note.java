package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * A saved note with an optional link, kept in the student's myNotes list.
 */
public class Note implements Serializable {

    private String note;
    private String date;
    private String link;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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
}
