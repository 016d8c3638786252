package com.dorledor.tawjihi.utilities.objects;

/**
 * A material link: from the database lists, the websites' APIs, or added by a student (id,
 * student fields, userType). progress is the upload percentage of an added file (100 when done);
 * path is the local file being uploaded and show marks added links that can no longer be
 * changed.
 */
public class Material {

    private String id;
    private String title;
    private String teacher;
    private String link;
    private String grade;
    private String subject;
    private String userType;
    private String studentId;
    private String studentName;
    private String studentImage;
    private String path;
    private int progress;
    private boolean show;

    public Material() {
    }

    public Material(String title, String teacher, String link) {
        this.title = title;
        this.teacher = teacher;
        this.link = link;
    }

    /**
     * An added link is complete at once, so its progress is full.
     */
    public void setUpLink(String title, String link, String grade, String subject, String userType) {
        this.title = title;
        this.link = link;
        this.grade = grade;
        this.subject = subject;
        this.userType = userType;
        this.progress = 100;
    }

    /**
     * An added file has no link until its upload ends; progress starts at 0.
     */
    public void setUpFile(String title, String path, String grade, String subject, String userType) {
        this.title = title;
        this.path = path;
        this.grade = grade;
        this.subject = subject;
        this.userType = userType;
        this.progress = 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
