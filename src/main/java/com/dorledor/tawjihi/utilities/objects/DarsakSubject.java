/*
 * Holds a subject's title and its list of DarsakCourse lessons; DarsakCourse is Serializable too,
 * so a subject can be serialized together with its lessons.
 */
package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Darsak subject with its lessons.
 */
public class DarsakSubject implements Serializable {

    private String title;
    private ArrayList<DarsakCourse> courses;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<DarsakCourse> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<DarsakCourse> courses) {
        this.courses = courses;
    }
}
