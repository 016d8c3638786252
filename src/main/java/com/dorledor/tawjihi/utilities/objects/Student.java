package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A student or guest as kept under "Students/<id>" or "Guests/<id>" and, as JSON, in
 * SharedPreferences. The field names are the database names that Enums.StudentField lists.
 */
public class Student implements Serializable {

    private String firebaseId;
    /**
     * Null for a guest (kept under "Guests"), set for a signed-in student (under "Students").
     */
    private String type;
    /**
     * "" for a student, or "parent" or "teacher".
     */
    private String userType;
    private String name;
    private String secondaryName;
    private String email;
    private String secondaryEmail;
    private String phone;
    private String secondaryPhone;
    private String image;
    private String gender;
    private String birthday;
    private String city;
    private String district;
    private String school;
    private String faculty;
    private String major;
    private String grade;
    private String branch;
    private String graduationYear;
    private String nationalId;
    private String password;
    private String token;
    private String imsi;
    private String signUpDate;
    /**
     * Orders the students lists (Students IDs), newest first.
     */
    private long order;
    private boolean hideActions;
    /**
     * The settings default to on when the database holds no value.
     */
    private boolean showNotifications = true;
    private boolean showFollow = true;
    private boolean showStatus = true;
    private boolean enableSound = true;
    private String notificationTime;
    private boolean blocked;
    /**
     * These four map student ids to "".
     */
    private HashMap<String, String> following;
    private HashMap<String, String> followedBy;
    private HashMap<String, String> blocking;
    private HashMap<String, String> blockedBy;
    private NameValue link1;
    private NameValue link2;
    private List<Note> myNotes;
    private List<String> myPhotos;
    private List<String> myVideos;
    private Data data;
    private Coordinates coordinates;
    /**
     * Fields of older versions, kept as the database holds them.
     */
    private Object schedule;
    private Object marks;
    private Object plan;
    private Object course;

    /**
     * Where the student is, as latitude and longitude.
     */
    public static class Coordinates implements Serializable {
        private double latitude, longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getFaculty() {
        return faculty;
    }

    public void setFaculty(String faculty) {
        this.faculty = faculty;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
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

    public String getGraduationYear() {
        return graduationYear;
    }

    public void setGraduationYear(String graduationYear) {
        this.graduationYear = graduationYear;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getSignUpDate() {
        return signUpDate;
    }

    public void setSignUpDate(String signUpDate) {
        this.signUpDate = signUpDate;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public boolean getHideActions() {
        return hideActions;
    }

    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    public boolean getShowNotifications() {
        return showNotifications;
    }

    public void setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
    }

    public boolean getShowFollow() {
        return showFollow;
    }

    public void setShowFollow(boolean showFollow) {
        this.showFollow = showFollow;
    }

    public boolean getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public boolean getEnableSound() {
        return enableSound;
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public HashMap<String, String> getFollowing() {
        return following;
    }

    public void setFollowing(HashMap<String, String> following) {
        this.following = following;
    }

    public HashMap<String, String> getFollowedBy() {
        return followedBy;
    }

    public void setFollowedBy(HashMap<String, String> followedBy) {
        this.followedBy = followedBy;
    }

    public HashMap<String, String> getBlocking() {
        return blocking;
    }

    public void setBlocking(HashMap<String, String> blocking) {
        this.blocking = blocking;
    }

    public HashMap<String, String> getBlockedBy() {
        return blockedBy;
    }

    public void setBlockedBy(HashMap<String, String> blockedBy) {
        this.blockedBy = blockedBy;
    }

    public NameValue getLink1() {
        return link1;
    }

    public void setLink1(NameValue link1) {
        this.link1 = link1;
    }

    public NameValue getLink2() {
        return link2;
    }

    public void setLink2(NameValue link2) {
        this.link2 = link2;
    }

    public List<Note> getMyNotes() {
        return myNotes;
    }

    public void setMyNotes(List<Note> myNotes) {
        this.myNotes = myNotes;
    }

    public List<String> getMyPhotos() {
        return myPhotos;
    }

    public void setMyPhotos(List<String> myPhotos) {
        this.myPhotos = myPhotos;
    }

    public List<String> getMyVideos() {
        return myVideos;
    }

    public void setMyVideos(List<String> myVideos) {
        this.myVideos = myVideos;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Object getSchedule() {
        return schedule;
    }

    public void setSchedule(Object schedule) {
        this.schedule = schedule;
    }

    public Object getMarks() {
        return marks;
    }

    public void setMarks(Object marks) {
        this.marks = marks;
    }

    public Object getPlan() {
        return plan;
    }

    public void setPlan(Object plan) {
        this.plan = plan;
    }

    public Object getCourse() {
        return course;
    }

    public void setCourse(Object course) {
        this.course = course;
    }
}
