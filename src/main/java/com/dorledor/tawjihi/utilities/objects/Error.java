/*
 * Groups one error report into strings: the student's identity and school context, the link and
 * screen where the problem appeared, a status and a free-text description. Each field starts null
 * and is filled through its setter, and the class does no checking or formatting of its own.
 */
package com.dorledor.tawjihi.utilities.objects;

/**
 * An error report sent through AcademicManager.sendError: who met it, on which screen, and what
 * went wrong.
 */
public class Error {

    /**
     * id and nationalId are separate fields, and nothing in this class ties one to the other.
     */
    private String id;
    private String nationalId;
    private String password;
    private String school;
    private String grade;
    private String branch;
    private String link;
    private String screen;
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String status;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
