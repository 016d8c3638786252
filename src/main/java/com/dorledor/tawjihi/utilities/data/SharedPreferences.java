/*
 * Keeps the app's local state in one private preferences file: the signed-in student, the
 * remembered sign-in, display flags, feed markers, cached school data sets as JSON text, and
 * per-item detail entries with an id list per type. Objects go in as Gson or JSONObject text and
 * come back parsed. Every reader turns a missing key into null or a default, and the student and
 * JSONObject readers also turn unreadable text into null. One editor is made with the instance and
 * shared by every method, so a change staged by a remove method stays pending until the next
 * commit from any method. Detail entries are written by setDetails and cleared in bulk through
 * removeDetails, which the remove methods and removeNoorSpace reach.
 */
package com.dorledor.tawjihi.utilities.data;

import android.content.Context;

import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.DarsakAlerts;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SharedPreferences {

    /**
     * Single editor shared by all methods; a staged put or remove is written by whichever commit
     * or apply comes next.
     */
    private android.content.SharedPreferences.Editor sharedPreferencesEditor;
    private android.content.SharedPreferences sharedPreferences;
    /**
     * Process-wide instance, built from the first context passed to getInstance and reused for
     * later calls whatever context they pass.
     */
    public static SharedPreferences instance = null;

    public static SharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferences(context);
        }
        return instance;
    }

    public SharedPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("TolAppPreferences", Context.MODE_PRIVATE);
        this.sharedPreferencesEditor = sharedPreferences.edit();
        this.sharedPreferencesEditor.apply();
    }

    public void setStudent(Student student) {
        // commit writes synchronously before returning, so a getStudent call right after sees the
        // new value.
        sharedPreferencesEditor.putString("student", new Gson().toJson(student)).commit();
    }

    public Student getStudent() {
        try {
            // A missing key gives null text, which Gson turns into null; malformed text is caught
            // and also gives null.
            return new Gson().fromJson(sharedPreferences.getString("student", null), Student.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setAlarm(boolean alarm) {
        sharedPreferencesEditor.putBoolean("alarm", alarm).commit();
    }

    public boolean getAlarm() {
        return sharedPreferences.getBoolean("alarm", false);
    }

    public void setNoorRemember(Student student) {
        sharedPreferencesEditor.putString("remember", new Gson().toJson(student)).commit();
    }

    public Student getNoorRemember() {
        // A missing key gives null, but unlike getStudent, malformed text is not caught and the
        // Gson exception reaches the caller.
        return new Gson().fromJson(sharedPreferences.getString("remember", null), Student.class);
    }

    public void removeNoorRemember() {
        // On Android, storing a null string removes the key, so getNoorRemember then returns null.
        sharedPreferencesEditor.putString("remember", null).commit();
    }

    public void setCapsule(Capsule capsule) {
        sharedPreferencesEditor.putString("capsule", new Gson().toJson(capsule)).commit();
    }

    public Capsule getCapsule() {
        return new Gson().fromJson(sharedPreferences.getString("capsule", null), Capsule.class);
    }

    public void setLastFeed(String name, String id) {
        // The key is "last" plus the capitalised name, e.g. name "news" gives the key "lastNews".
        sharedPreferencesEditor.putString("last" + getType(name), id).commit();
    }

    public String getLastFeed(String name) {
        // Gives an empty string when no id has been stored for this name.
        return sharedPreferences.getString("last" + getType(name), "");
    }

    public void setNew(String name, int number) {
        sharedPreferencesEditor.putInt("new" + getType(name), number).commit();
    }

    public int getNew(String name) {
        // Stored counts below zero read as 0, so callers never get a negative count.
        int count = sharedPreferences.getInt("new" + getType(name), 0);
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    /**
     * Upper-cases only the first character and keeps the rest, e.g. "exams" gives "Exams"; an
     * empty name makes substring throw, so name needs at least one character.
     */
    private String getType(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
    }

    public void setShare(boolean showShare) {
        sharedPreferencesEditor.putBoolean("share", showShare).commit();
    }

    public boolean getShare() {
        return sharedPreferences.getBoolean("share", false);
    }

    public void setShowRate(boolean showRate) {
        sharedPreferencesEditor.putBoolean("showRate", showRate).commit();
    }

    public boolean getShowRate() {
        return sharedPreferences.getBoolean("showRate", false);
    }

    /**
     * Counts calls in "profileShare": stored values 0, 1 and 2 are each stepped up by one and give
     * false, and a stored 3 is reset to 0 and gives true, so the fourth call of each cycle returns
     * true. Every call writes, so reading it changes the stored count.
     */
    public boolean getProfileShare() {
        int share = sharedPreferences.getInt("profileShare", 0);
        if (share == 3) {
            sharedPreferencesEditor.putInt("profileShare", 0).commit();
            return true;
        } else {
            sharedPreferencesEditor.putInt("profileShare", share + 1).commit();
            return false;
        }
    }

    public void setSemester(int semester) {
        sharedPreferencesEditor.putInt("semester", semester).commit();
    }

    public int getSemester() {
        // -1 means no semester is stored; removeMarks puts it back to -1.
        return sharedPreferences.getInt("semester", -1);
    }

    public void setMarks(int semester, JSONObject marks) {
        // Each semester has its own key, e.g. semester 2 goes under "marks2"; removeMarks clears
        // only "marks1" and "marks2".
        sharedPreferencesEditor.putString("marks" + semester, marks.toString()).commit();
    }

    public JSONObject getMarks(int semester) {
        try {
            // With nothing stored, null reaches JSONObject, which throws; the catch turns that,
            // and malformed text, into null.
            return new JSONObject(sharedPreferences.getString("marks" + semester, null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * setSemester commits immediately. The removals after it are committed by removeDetails.
     */
    public void removeMarks() {
        setSemester(-1);
        sharedPreferencesEditor.remove("marks1");
        sharedPreferencesEditor.remove("marks2");
        removeDetails("marks");
    }

    public void setHomeworks(JSONObject homeworks) {
        sharedPreferencesEditor.putString("homeworks", homeworks.toString()).commit();
    }

    public JSONObject getHomeworks() {
        try {
            return new JSONObject(sharedPreferences.getString("homeworks", null));
        } catch (Exception e) {
            return null;
        }
    }

    public void removeHomeworks() {
        // Staged only; removeDetails commits it together with the detail entries.
        sharedPreferencesEditor.remove("homeworks");
        removeDetails("homeworks");
    }

    public void setExams(JSONObject exams) {
        sharedPreferencesEditor.putString("exams", exams.toString()).commit();
    }

    public JSONObject getExams() {
        try {
            return new JSONObject(sharedPreferences.getString("exams", null));
        } catch (Exception e) {
            return null;
        }
    }

    public void removeExams() {
        sharedPreferencesEditor.remove("exams");
        removeDetails("exams");
    }

    public void setCalendar(JSONObject calendar) {
        sharedPreferencesEditor.putString("calendar", calendar.toString()).commit();
    }

    public JSONObject getCalendar() {
        try {
            return new JSONObject(sharedPreferences.getString("calendar", null));
        } catch (Exception e) {
            return null;
        }
    }

    public void removeCalendar() {
        sharedPreferencesEditor.remove("calendar");
        // Plural because setDetails names its lists type + "sIds": details saved with type
        // "calendar" are listed under "calendarsIds", which removeDetails reads as "calendars" +
        // "Ids".
        removeDetails("calendars");
    }

    public void setMessages(JSONObject messages) {
        sharedPreferencesEditor.putString("messages", messages.toString()).commit();
    }

    public JSONObject getMessages() {
        try {
            return new JSONObject(sharedPreferences.getString("messages", null));
        } catch (Exception e) {
            return null;
        }
    }

    public void removeMessages() {
        sharedPreferencesEditor.remove("messages");
        removeDetails("messages");
    }

    public void setNotifications(JSONObject notifications) {
        sharedPreferencesEditor.putString("notifications", notifications.toString()).commit();
    }

    public JSONObject getNotifications() {
        try {
            return new JSONObject(sharedPreferences.getString("notifications", null));
        } catch (Exception e) {
            return null;
        }
    }

    public void removeNotifications() {
        sharedPreferencesEditor.remove("notifications");
        removeDetails("notifications");
    }

    /**
     * The object is stored under its type and id, so an exam and a homework with the same code
     * keep their own details. The key is then appended to the list under type + "sIds", with no
     * duplicate check, so saving the same id twice lists it twice.
     */
    public void setDetails(String type, String id, JSONObject object) {
        sharedPreferencesEditor.putString(type + " " + id, object.toString()).commit();
        List<String> ids;
        // Gson with List.class gives a raw list; the stored entries are JSON strings, so the list
        // holds strings and works as List<String>.
        List value = new Gson().fromJson(sharedPreferences.getString(type + "sIds", null), List.class);
        if (value == null) {
            ids = new ArrayList<>();
        } else {
            ids = value;
        }
        ids.add(type + " " + id);
        sharedPreferencesEditor.putString(type + "sIds", new Gson().toJson(ids)).commit();
    }

    public JSONObject getDetails(String type, String id) {
        try {
            return new JSONObject(sharedPreferences.getString(type + " " + id, null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes every detail entry listed under type + "Ids", and commits them with the removals the
     * caller staged before. The id list itself is left in place.
     */
    private void removeDetails(String type) {
        // Gson gives null when no list is stored, and then only the removals staged earlier are
        // committed.
        List<String> value = new Gson().fromJson(sharedPreferences.getString(type + "Ids", null), List.class);
        if (value != null) {
            for (String s : value) {
                sharedPreferencesEditor.remove(s);
            }
        }
        sharedPreferencesEditor.commit();
    }

    public void setSignOutCheck() {
        sharedPreferencesEditor.putBoolean("sign out check 3.0", false).commit();
    }

    public boolean getSignOutCheck() {
        // Reads true until setSignOutCheck has stored false.
        return sharedPreferences.getBoolean("sign out check 3.0", true);
    }

    public void setAlarms(List<Double> hours) {
        // apply writes to disk in the background, unlike the commit used elsewhere; the in-memory
        // value is visible to getAlarms at once.
        sharedPreferencesEditor.putString("alarms", new Gson().toJson(hours)).apply();
    }

    public List<Double> getAlarms() {
        // Gson decodes JSON numbers in a raw list as Double, which matches the List<Double> the
        // setter stores; nothing stored gives a new empty list.
        List<Double> value = new Gson().fromJson(sharedPreferences.getString("alarms", null), List.class);
        if (value == null) {
            return new ArrayList<>();
        } else {
            return value;
        }
    }

    public void setDarsakAlerts(DarsakAlerts darsakAlerts) {
        sharedPreferencesEditor.putString("darsak alerts", new Gson().toJson(darsakAlerts)).commit();
    }

    public DarsakAlerts getDarsakAlerts() {
        // Nothing stored gives a fresh default object, so callers never get null here.
        DarsakAlerts darsakAlerts = new Gson().fromJson(sharedPreferences.getString("darsak alerts", null), DarsakAlerts.class);
        if (darsakAlerts == null) {
            return new DarsakAlerts();
        } else {
            return darsakAlerts;
        }
    }

    /**
     * Removes every cached data set and the detail entries it lists, and commits the removals, so
     * none of them outlives a sign-out.
     */
    public void removeNoorSpace() {
        removeMarks();
        removeHomeworks();
        removeExams();
        removeCalendar();
        removeMessages();
        removeNotifications();
        // Commits once more; by this point each remove call has already committed through
        // removeDetails.
        sharedPreferencesEditor.commit();
    }
}
