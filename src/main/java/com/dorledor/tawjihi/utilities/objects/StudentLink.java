package com.dorledor.tawjihi.utilities.objects;

/**
 * A link that a student suggests. It shows in the links lists once show is true; views counts
 * its opens, and the author's id, name, image and school are copied when it is written.
 */
public class StudentLink {

    private String id;
    private String firebaseId;
    private String name;
    private String value;
    private String studentName;
    private String studentImage;
    private String studentUni;
    private int views;
    private boolean show;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getStudentUni() {
        return studentUni;
    }

    public void setStudentUni(String studentUni) {
        this.studentUni = studentUni;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
