/*
 * Stores the app's offline data in one SQLite file with seven tables whose columns are all text.
 * Each set method appends rows and each get method reads them back by column position, so the
 * order in onCreate and the getString indexes must match. List fields are saved as Gson JSON
 * strings and parsed back on read. The set methods never clear a table, so calling one twice
 * stores duplicate rows unless deleteTable runs first. The sqLiteDatabase, cursor and gson fields
 * are overwritten by every call and carry nothing between calls.
 */
package com.dorledor.tawjihi.utilities.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dorledor.tawjihi.utilities.objects.Calendar;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.objects.Marks;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Plan;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper
{
    /**
     * The shared helper; getInstance builds it from the first context it is given, and later
     * contexts are ignored.
     */
    public static Database instance;

    private SQLiteDatabase sqLiteDatabase;
    /**
     * Replaced by each query that uses it and never closed here; getMarks and getAllMarks use a
     * local cursor instead.
     */
    private Cursor cursor;
    private Gson gson;

    public static Database getInstance(Context context)
    {
        return instance == null ? instance = new Database(context) : instance;
    }

    public Database(Context context)
    {
        // File name and schema version 1; onCreate below runs only when the file does not exist
        // yet.
        super(context, "TolAppDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Table names come from the enum constants' text, so renaming a constant points the SQL at
        // a different table.
        db.execSQL("create table " + Enums.TableName.Feeds + "(Title text, Image text, Details text, Link " +
                "text, Date text, Type text)");
        db.execSQL("create table " + Enums.TableName.Schedule + "(Name text, Days text, Time " +
                "text, Teacher text, Place text, Number text, Section text, Hours text)");
        db.execSQL("create table " + Enums.TableName.Years + "(Name text, Value text)");
        db.execSQL("create table " + Enums.TableName.Semesters + "(Name text, Value text)");
        db.execSQL("create table " + Enums.TableName.Marks + "(Year text, Semester text, GPA text, CGPA " +
                "text, Names text, Results text)");
        db.execSQL("create table " + Enums.TableName.Plan + "(Name text, Done text, Courses text, Notes text)");
        db.execSQL("create table " + Enums.TableName.Calendar + "(Link text, Name text, Events text, Dates text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void setFeeds(ArrayList<Feed> feeds)
    {
        // The first writable open creates the file and its tables through onCreate; each row is
        // then inserted by its own execSQL call.
        sqLiteDatabase = getWritableDatabase();
        for (int i = 0; i < feeds.size(); i++)
        {
            Feed feed = feeds.get(i);

            if (!feed.getType().equals("facebook"))
                feed.setImage(Uri.encode(feed.getImage()));
            feed.setImage(feed.getImage().replaceAll("%2F", "/").replaceAll("%3A", ":").replaceAll("%25",
                    "%"));
            // String.valueOf stores a null field as the text "null", which getFeeds then returns
            // as that string rather than null.
            sqLiteDatabase.execSQL("insert into " + Enums.TableName.Feeds + " values(?,?,?,?,?,?)",
                    new Object[]{String.valueOf(feed.getTitle()), String.valueOf(feed.getImage()),
                            String.valueOf(feed.getDetails()), String.valueOf(feed.getLink()),
                            String.valueOf(feed.getDate()), String.valueOf(feed.getType())});
        }
    }

    public ArrayList<Feed> getFeeds(String type)
    {
        sqLiteDatabase = getReadableDatabase();
        // Exact match on Type, so only feeds saved with that same type text are returned.
        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Feeds + " where Type = ?",
                new String[]{String.valueOf(type)});
        ArrayList<Feed> feeds = new ArrayList<>();

        while (cursor.moveToNext())
        {
            Feed feed = new Feed();
            feed.setTitle(cursor.getString(0));
            feed.setImage(cursor.getString(1));
            feed.setDetails(cursor.getString(2));
            feed.setLink(cursor.getString(3));
            feed.setDate(cursor.getString(4));
            feed.setType(cursor.getString(5));
            feeds.add(feed);
        }

        return feeds;
    }

    /**
     * Same column mapping as getFeeds(String), without the Type filter.
     */
    public ArrayList<Feed> getFeeds()
    {
        sqLiteDatabase = getReadableDatabase();

        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Feeds, null);

        ArrayList<Feed> feeds = new ArrayList<>();

        while (cursor.moveToNext())
        {
            Feed feed = new Feed();
            feed.setTitle(cursor.getString(0));
            feed.setImage(cursor.getString(1));
            feed.setDetails(cursor.getString(2));
            feed.setLink(cursor.getString(3));
            feed.setDate(cursor.getString(4));
            feed.setType(cursor.getString(5));
            feeds.add(feed);
        }

        return feeds;
    }

    public void setSchedule(ArrayList<Schedule> schedules)
    {
        sqLiteDatabase = getWritableDatabase();
        for (int i = 0; i < schedules.size(); i++)
        {
            Schedule schedule = schedules.get(i);

            // Bound arguments keep schedule text out of the SQL; null fields are stored as "null"
            // as in setFeeds.
            sqLiteDatabase.execSQL("insert into " + Enums.TableName.Schedule + " values(?,?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(schedule.getName()), String.valueOf(schedule.getDays()),
                            String.valueOf(schedule.getTime()), String.valueOf(schedule.getTeacher()),
                            String.valueOf(schedule.getPlace()), String.valueOf(schedule.getNumber()),
                            String.valueOf(schedule.getSection()), String.valueOf(schedule.getHours())});
        }
    }

    public ArrayList<Schedule> getSchedule(String day)
    {
        sqLiteDatabase = getReadableDatabase();
        // Days is matched as a substring, so "Mon" finds a row whose Days is "Sun,Mon". SQLite's
        // LIKE ignores ASCII case, and a % or _ inside day also acts as a wildcard.
        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Schedule + " where Days like ?",
                new String[]{"%" + day + "%"});

        ArrayList<Schedule> schedules = new ArrayList<>();

        while (cursor.moveToNext())
        {
            Schedule schedule = new Schedule();
            schedule.setName(cursor.getString(0));
            schedule.setDays(cursor.getString(1));
            schedule.setTime(cursor.getString(2));
            schedule.setTeacher(cursor.getString(3));
            schedule.setPlace(cursor.getString(4));
            schedule.setNumber(cursor.getString(5));
            schedule.setSection(cursor.getString(6));
            schedule.setHours(cursor.getString(7));
            schedules.add(schedule);
        }

        return schedules;
    }

    public void setYears(ArrayList<NameValue> years)
    {
        sqLiteDatabase = getWritableDatabase();
        for (int i = 0; i < years.size(); i++)
        {
            NameValue year = years.get(i);

            // Years and Semesters use the same two-column Name/Value layout, read back by index 0
            // and 1.
            sqLiteDatabase.execSQL("insert into " + Enums.TableName.Years + " values(?,?)",
                    new Object[]{String.valueOf(year.getName()), String.valueOf(year.getValue())});
        }
    }

    public ArrayList<NameValue> getYears()
    {
        sqLiteDatabase = getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Years, null);

        ArrayList<NameValue> nameValues = new ArrayList<>();

        while (cursor.moveToNext())
        {
            NameValue nameValue = new NameValue();
            nameValue.setName(cursor.getString(0));
            nameValue.setValue(cursor.getString(1));
            nameValues.add(nameValue);
        }

        return nameValues;
    }

    public void setSemesters(ArrayList<NameValue> semesters)
    {
        sqLiteDatabase = getWritableDatabase();
        for (int i = 0; i < semesters.size(); i++)
        {
            NameValue semester = semesters.get(i);

            sqLiteDatabase.execSQL("insert into " + Enums.TableName.Semesters + " values(?,?)",
                    new Object[]{String.valueOf(semester.getName()), String.valueOf(semester.getValue())});
        }
    }

    public ArrayList<NameValue> getSemesters()
    {
        sqLiteDatabase = getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Semesters, null);

        ArrayList<NameValue> nameValues = new ArrayList<>();

        while (cursor.moveToNext())
        {
            NameValue nameValue = new NameValue();
            nameValue.setName(cursor.getString(0));
            nameValue.setValue(cursor.getString(1));
            nameValues.add(nameValue);
        }

        return nameValues;
    }

    public void setMarks(String year, String semester, Marks marks)
    {
        sqLiteDatabase = getWritableDatabase();
        gson = new Gson();

        // Names and results go in as JSON arrays; GPA and CGPA are stored as their String.valueOf
        // text.
        sqLiteDatabase.execSQL("insert into " + Enums.TableName.Marks + " values(?,?,?,?,?,?)",
                new Object[]{String.valueOf(year), String.valueOf(semester), String.valueOf(marks.getGpa()),
                        String.valueOf(marks.getCgpa()), gson.toJson(marks.getNames()),
                        gson.toJson(marks.getResults())});
    }

    public Marks getMarks(String year, String semester)
    {
        sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Marks +
                " where Year = ? and Semester = ?", new String[]{String.valueOf(year), String.valueOf(semester)});

        Marks marks = new Marks();
        gson = new Gson();

        // With no matching row moveToFirst returns false, and the getString calls below throw. The
        // catch turns that into null, so null means either no row or unreadable JSON.
        cursor.moveToFirst();

        try
        {
            marks.setGpa(cursor.getString(2));
            marks.setCgpa(cursor.getString(3));
            // Parsing into the raw ArrayList.class lets Gson pick element types, so numbers come
            // back as Double: a stored 3 reads as 3.0.
            marks.setNames(gson.fromJson(cursor.getString(4), ArrayList.class));
            marks.setResults(gson.fromJson(cursor.getString(5), ArrayList.class));
        }
        catch (Exception x)
        {
            return null;
        }

        return marks;
    }

    /**
     * Returns a raw list of Marks, including the Year and Semester that getMarks leaves unset.
     */
    public ArrayList getAllMarks()
    {
        sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Marks, null);

        ArrayList marksList = new ArrayList();
        gson = new Gson();

        // One unreadable row makes the whole call return null, discarding rows already read.
        try
        {
            while (cursor.moveToNext())
            {
                Marks marks = new Marks();
                marks.setYear(cursor.getString(0));
                marks.setSemester(cursor.getString(1));
                marks.setGpa(cursor.getString(2));
                marks.setCgpa(cursor.getString(3));
                marks.setNames(gson.fromJson(cursor.getString(4), ArrayList.class));
                marks.setResults(gson.fromJson(cursor.getString(5), ArrayList.class));
                marksList.add(marks);
            }
        }
        catch (Exception x)
        {
            return null;
        }

        return marksList;
    }

    public void setPlan(ArrayList<Plan> plans)
    {
        sqLiteDatabase = getWritableDatabase();
        gson = new Gson();

        for (int i = 0; i < plans.size(); i++)
        {
            Plan plan = plans.get(i);

            // Courses and notes are saved as JSON; the reads in getPlan turn them back into raw
            // lists.
            sqLiteDatabase.execSQL("insert into " + Enums.TableName.Plan + " values(?,?,?,?)",
                    new Object[]{String.valueOf(plan.getName()), String.valueOf(plan.getDone()),
                            gson.toJson(plan.getCourses()), gson.toJson(plan.getNotes())});
        }
    }

    public ArrayList<Plan> getPlan()
    {
        sqLiteDatabase = getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Plan, null);

        ArrayList<Plan> plans = new ArrayList<>();
        gson = new Gson();

        // The try sits inside the loop, yet a failing row still returns null for the whole plan
        // rather than skipping that row.
        while (cursor.moveToNext())
        {
            try
            {
                Plan plan = new Plan();
                plan.setName(cursor.getString(0));
                plan.setDone(cursor.getString(1));
                plan.setCourses(gson.fromJson(cursor.getString(2), ArrayList.class));
                plan.setNotes(gson.fromJson(cursor.getString(3), ArrayList.class));
                plans.add(plan);
            }
            catch (Exception x)
            {
                return null;
            }
        }

        return plans;
    }

    public void setCalendar(ArrayList<Calendar> calendars)
    {
        sqLiteDatabase = getWritableDatabase();
        gson = new Gson();

        for (int i = 0; i < calendars.size(); i++)
        {
            Calendar calendar = calendars.get(i);

            sqLiteDatabase.execSQL("insert into " + Enums.TableName.Calendar + " values(?,?,?,?)",
                    new Object[]{String.valueOf(calendar.getLink()), String.valueOf(calendar.getName()),
                            gson.toJson(calendar.getEvents()), gson.toJson(calendar.getDates())});
        }
    }

    public ArrayList<Calendar> getCalendar()
    {
        sqLiteDatabase = getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select * from " + Enums.TableName.Calendar, null);

        ArrayList<Calendar> calendars = new ArrayList<>();
        gson = new Gson();

        while (cursor.moveToNext())
        {
            try
            {
                Calendar calendar = new Calendar();
                calendar.setLink(cursor.getString(0));
                calendar.setName(cursor.getString(1));
                calendar.setEvents(
                        gson.fromJson(cursor.getString(2), ArrayList.class));
                // The TypeToken makes dates come back as Long; with ArrayList.class, as used for
                // events, a stored 12 would read as Double 12.0 instead.
                calendar.setDates(gson.fromJson(cursor.getString(3), new TypeToken<ArrayList<Long>>() {}.getType()));
                calendars.add(calendar);
            }
            catch (Exception x)
            {
                return null;
            }
        }

        return calendars;
    }

    /**
     * Removes every row while keeping the table, so a following set call starts from an empty
     * table.
     */
    public void deleteTable(Enums.TableName tableName)
    {
        sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL("delete from " + tableName);
    }

    public void deleteTable(Enums.TableName tableName, String condition)
    {
        sqLiteDatabase = getWritableDatabase();
        // condition is joined into the SQL text with no bound arguments, so it must be a complete
        // expression over the table's columns, such as "Type = 'x'".
        sqLiteDatabase.execSQL("delete from " + tableName + " where " + condition);
    }
}
