package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * The counters of a material or a Darsak lesson under "Statistics/<title>": views, saves,
 * downloads, shares, and the mean rate over ratings. m3u8 is null for a material and the stream
 * for a lesson.
 */
public class Statistics implements Serializable {

    private String title;
    private String link;
    private String m3u8;
    private String grade;
    private String subject;
    private String provider;
    private int views;
    private int saves;
    private int downloads;
    private int shares;
    private int ratings;
    private float rate;

    public Statistics() {
    }

    public Statistics(Material material, String grade, String subject, String provider) {
        this.title = material.getTitle();
        this.link = material.getLink();
        this.grade = grade;
        this.subject = subject;
        this.provider = provider;
    }

    /**
     * MaterialAdapter builds this before it replaces a null lesson, so a null lesson leaves the
     * lesson fields empty.
     */
    public Statistics(DarsakCourse course, String grade, String subject) {
        this.grade = grade;
        this.subject = subject;
        if (course == null) return;
        this.title = course.getTitle();
        this.link = course.getLink();
        this.m3u8 = course.getM3u8();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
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

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getSaves() {
        return saves;
    }

    public void setSaves(int saves) {
        this.saves = saves;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getRatings() {
        return ratings;
    }

    public void setRatings(int ratings) {
        this.ratings = ratings;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
