package com.dorledor.tawjihi.utilities.objects;

import java.util.ArrayList;

/**
 * One row of the Plan table: a plan name, whether it is done, and its courses and notes.
 */
public class Plan {

    private String name;
    private String done;
    private ArrayList<String> courses;
    private ArrayList<String> notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public ArrayList<String> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<String> courses) {
        this.courses = courses;
    }

    public ArrayList<String> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<String> notes) {
        this.notes = notes;
    }
}
