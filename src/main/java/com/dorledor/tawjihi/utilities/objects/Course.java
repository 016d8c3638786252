package com.dorledor.tawjihi.utilities.objects;

import java.util.HashMap;

/**
 * A rated course under "Courses". likes and dislikes map student ids to "", and order is the
 * negated creation time, so newer courses sort first.
 */
public class Course {

    private String id;
    private String name;
    private String teacher;
    private HashMap<String, String> likes;
    private HashMap<String, String> dislikes;
    private long order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public HashMap<String, String> getLikes() {
        return likes;
    }

    public void setLikes(HashMap<String, String> likes) {
        this.likes = likes;
    }

    public HashMap<String, String> getDislikes() {
        return dislikes;
    }

    public void setDislikes(HashMap<String, String> dislikes) {
        this.dislikes = dislikes;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
