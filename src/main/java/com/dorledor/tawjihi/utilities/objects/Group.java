/*
 * Holds one group's identity, cover, owner, type, member map and sort key. Members are the keys of
 * the map, so adding an id twice still leaves one entry, and a membership test is a containsKey.
 */
package com.dorledor.tawjihi.utilities.objects;

import java.util.HashMap;

/**
 * A community group. students maps member ids to "", owner is the creator's id, and type tells
 * students', schools' and official groups apart.
 */
public class Group {

    private String id;
    private String name;
    private String cover;
    private String owner;
    private String type;
    /**
     * This may be null when no map was set, so check for null before calling size() or
     * containsKey.
     */
    private HashMap<String, String> students;
    /**
     * A long sort key that this class never computes; a group read without one keeps the default
     * 0.
     */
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HashMap<String, String> getStudents() {
        return students;
    }

    public void setStudents(HashMap<String, String> students) {
        this.students = students;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
