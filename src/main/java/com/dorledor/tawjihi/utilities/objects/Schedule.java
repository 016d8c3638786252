/*
 * A plain holder for one timetable course's text fields. Each field has its own getter and setter
 * pair, and neither does any check or conversion.
 */
package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * One course of the weekly timetable (the Schedule table). days holds the day names it meets on.
 */
public class Schedule implements Serializable {

    /**
     * Every field is a String, number and hours included, and stays null until its setter is
     * called. Because the class declares no constructor, it keeps Java's implicit no-argument one.
     */
    private String name;
    private String days;
    private String time;
    private String teacher;
    private String place;
    private String number;
    private String section;
    private String hours;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * The hours are returned as the stored text, so a caller that adds up hours must parse the
     * value and handle null itself.
     */
    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
