package com.dorledor.tawjihi.utilities.objects;

import java.util.ArrayList;

/**
 * One row of the Calendar table: the ministry calendar link, with event names and their
 * dates beside it. Database stores the two lists as JSON text.
 */
public class Calendar {

    private String link;
    private String name;
    private ArrayList<String> events;
    private ArrayList<Long> dates;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<String> events) {
        this.events = events;
    }

    public ArrayList<Long> getDates() {
        return dates;
    }

    public void setDates(ArrayList<Long> dates) {
        this.dates = dates;
    }
}
