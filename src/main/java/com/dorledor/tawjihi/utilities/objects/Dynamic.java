/*
 * Groups app settings into nested sections (ads, backgrounds, feeds, keys, sponsors, texts,
 * versions, materials) plus feature flags and a load limit, exposed through getters only. Each
 * section getter creates its section on the first call when the field is null. For most sections
 * it also replaces null strings with empty text and null lists or maps with empty ones, writing
 * those defaults back into the object. Callers can chain calls like getTexts().title without null
 * checks, but the filling is uneven: getADS and getVersions only create the section and leave its
 * inner fields at Java defaults.
 */
package com.dorledor.tawjihi.utilities.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dynamic {

    /**
     * mode stays null, and enable, testMode and refreshRate stay false or zero unless populated.
     * Only the three sub-objects below are created on demand.
     */
    public static class ADS {
        public boolean enable;
        public boolean testMode;
        public String mode;
        public int refreshRate;
        private TagsADS admob;

        public TagsADS getAdMob() { if (admob == null) admob = new TagsADS(); return admob; }

        private TagsADS atd;

        public TagsADS getATD() { if (atd == null) atd = new TagsADS(); return atd; }

        private LinksADS firebase;

        /**
         * The returned LinksADS does not get its medium and banner lists filled in, so they can
         * still be null after this call.
         */
        public LinksADS getFirebase() { if (firebase == null) firebase = new LinksADS(); return firebase; }
    }

    public static class LinksADS {
        public List<Sponsor> medium;
        public List<Sponsor> banner;
    }

    public static class TagsADS {
        public String medium;
        public String banner;
    }

    public static class Backgrounds {
        public String splash;
        public String signIn;
        public String logo;
    }

    public static class Feeds {
        public String main;
        public List<NameValue> extra;
    }

    public static class Keys {
        public String api, api2, cgp;
    }

    public static class Materials {
        public Map<String, String> booksLinks;
        public String books, electronicTeacher, awa2el_1, awa2el_2, awa2el_3, teachers, students;
    }

    public static class Sponsors {
        public int splashRefreshRate, mainMenuRefreshRate, bannerRefreshRate;
        public List<Sponsor> splash, mainMenu, banner;
    }

    public static class Texts {
        public String group, awa2el_1, awa2el_2, awa2el_3, splash, signIn, mainMenu, title, button, notification;
    }

    public static class Versions {
        public double android, ios;
    }

    private ADS ads;

    /**
     * Creates an empty ADS on the first call. Nothing inside it is defaulted here.
     */
    public ADS getADS() { if (ads == null) ads = new ADS(); return ads; }

    private Backgrounds backgrounds;

    /**
     * Each null string becomes empty text, so callers receive "" rather than null and must treat
     * empty as absent.
     */
    public Backgrounds getBackgrounds() {
        if (backgrounds == null) backgrounds = new Backgrounds();
        if (backgrounds.splash == null) backgrounds.splash = "";
        if (backgrounds.signIn == null) backgrounds.signIn = "";
        if (backgrounds.logo == null) backgrounds.logo = "";
        return backgrounds;
    }

    private Feeds feeds;

    public Feeds getFeeds() {
        if (feeds == null) feeds = new Feeds();
        if (feeds.main == null) feeds.main = "";
        if (feeds.extra == null) feeds.extra = new ArrayList<>();
        return feeds;
    }

    private ArrayList<Double> alarms;

    /**
     * Returns the same list instance on every call, so items a caller adds stay in this object.
     */
    public ArrayList<Double> getAlarms() { if (alarms == null) alarms = new ArrayList<>(); return alarms; }

    private Keys keys;

    public Keys getKeys() {
        if (keys == null) keys = new Keys();
        if (keys.api == null) keys.api = "";
        if (keys.api2 == null) keys.api2 = "";
        if (keys.cgp == null) keys.cgp = "";
        return keys;
    }

    private Sponsors sponsors;

    /**
     * Only the three lists are replaced with empty ones. The three refresh rates keep their int
     * default of zero when never populated, so a caller that uses one as an interval must handle
     * zero.
     */
    public Sponsors getSponsors() {
        if (sponsors == null) sponsors = new Sponsors();
        if (sponsors.banner == null) sponsors.banner = new ArrayList<>();
        if (sponsors.mainMenu == null) sponsors.mainMenu = new ArrayList<>();
        if (sponsors.splash == null) sponsors.splash = new ArrayList<>();
        return sponsors;
    }

    private Texts texts;

    public Texts getTexts() {
        if (texts == null) texts = new Texts();
        if (texts.group == null) texts.group = "";
        if (texts.mainMenu == null) texts.mainMenu = "";
        if (texts.notification == null) texts.notification = "";
        if (texts.signIn == null) texts.signIn = "";
        if (texts.splash == null) texts.splash = "";
        if (texts.title == null) texts.title = "";
        if (texts.button == null) texts.button = "";
        if (texts.awa2el_1 == null) texts.awa2el_1 = "";
        if (texts.awa2el_2 == null) texts.awa2el_2 = "";
        if (texts.awa2el_3 == null) texts.awa2el_3 = "";
        return texts;
    }

    private Versions versions;

    /**
     * The doubles read 0.0 when never populated, so a check such as 1.5 > getVersions().android
     * holds for any positive current version.
     */
    public Versions getVersions() { if (versions == null) versions = new Versions(); return versions; }

    private Materials materials;

    /**
     * Unlike the other sections, null link strings here get fixed fallback addresses rather than
     * empty text, so each material link is non-empty after this call. booksLinks becomes an empty
     * map.
     */
    public Materials getMaterials() {
        if (materials == null) materials = new Materials();
        if (materials.books == null) materials.books = "https://drive.google.com/drive/folders/example-folder?usp=sharing";
        if (materials.electronicTeacher == null) materials.electronicTeacher = "http://203.0.113.24/apis/electronicteacher/index.html";
        // The awa2el_1 and awa2el_2 fallbacks end with a query parameter's equals sign, so text
        // appended to them becomes that parameter's value. awa2el_3 already ends with the value 0.
        if (materials.awa2el_1 == null) materials.awa2el_1 = "https://www.awa2el.net/ar/mint?field_related_grade_and_subject_target_id=";
        if (materials.awa2el_2 == null) materials.awa2el_2 = "https://www.awa2el.net/ar/worksheet-exam?field_related_grade_and_subject_target_id=";
        if (materials.awa2el_3 == null) materials.awa2el_3 = "https://www.awa2el.net/ar/mins-old-exam?field_related_grade_and_subject_target_id=0";
        if (materials.teachers == null) materials.teachers = "https://darsak.gov.jo/auth/login-teacher";
        if (materials.students == null) materials.students = "https://darsak.gov.jo/auth/login";
        if (materials.booksLinks == null) materials.booksLinks = new HashMap<>();
        return materials;
    }

    /**
     * None of the flags below are defaulted: each reads false, and darsakLoadLimit reads 0, unless
     * the field was populated.
     */
    private boolean exams;

    public boolean getExams() { return exams; }

    private boolean unrwa;

    public boolean getUnrwa() { return unrwa; }

    private boolean daleel;

    public boolean getDaleel() { return daleel; }

    private boolean map;

    public boolean getMap() { return map; }

    private boolean schedule;

    public boolean getSchedule() { return schedule; }

    private boolean darsakmeMode;

    public boolean getDarsakmeMode() { return darsakmeMode; }

    private int darsakLoadLimit;

    public int getDarsakLoadLimit() { return darsakLoadLimit; }

}
