/*
 * Holds one semester's record as text, plus two parallel lists in which names[i] belongs with
 * results[i].
 */
package com.dorledor.tawjihi.utilities.objects;

import java.util.ArrayList;

/**
 * One semester's marks in the Marks table: the averages, and the course names with their results
 * in the same order.
 */
public class Marks {

    private String year;
    private String semester;
    /**
     * gpa and cgpa are kept as text, so parse them before any arithmetic.
     */
    private String gpa;
    private String cgpa;
    /**
     * Keep this list the same length as results: names [Math, Physics] with results [90, 85] pairs
     * Math with 90.
     */
    private ArrayList<String> names;
    private ArrayList<String> results;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getGpa() {
        return gpa;
    }

    public void setGpa(String gpa) {
        this.gpa = gpa;
    }

    public String getCgpa() {
        return cgpa;
    }

    public void setCgpa(String cgpa) {
        this.cgpa = cgpa;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public ArrayList<String> getResults() {
        return results;
    }

    public void setResults(ArrayList<String> results) {
        this.results = results;
    }
}
