package com.dorledor.tawjihi.academic.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dorledor.tawjihi.academic.activities.CalendarActivity;
import com.dorledor.tawjihi.academic.activities.ExamsActivity;
import com.dorledor.tawjihi.academic.activities.HomeworksActivity;
import com.dorledor.tawjihi.academic.activities.MarksActivity;
import com.dorledor.tawjihi.academic.activities.MessagesActivity;
import com.dorledor.tawjihi.academic.activities.NotificationsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Error;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.HomeworkHolder;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the school portal. Each call goes to the portal API ("/NoorSpace" under the
 * Dynamic api key) off the main thread with the stored Capsule, and hands the JSON answer, or null
 * on failure, to the screen that asked. Fetched data and errors are also kept in the database
 * under "Noor Space" and "Errors".
 */
public class AcademicManager {

    private static AcademicManager instance;
    private DatabaseReference databaseReference;
    private SharedPreferences sharedPreferences;
    private Student student;

    private AcademicManager(Context context) {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        sharedPreferences = SharedPreferences.getInstance(context);
        student = sharedPreferences.getStudent();
    }

    /**
     * The student is re-read from SharedPreferences while it is missing or has no Firebase id.
     */
    public static AcademicManager getInstance(Context context) {
        if (instance == null) {
            instance = new AcademicManager(context);
        }
        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = instance.sharedPreferences.getStudent();
        return instance;
    }

    /**
     * Keeps the portal account of the signed-in student under "Noor Space/<national id>". Called
     * after the portal sign-in, when the capsule holds the id and the portal's name.
     */
    public void save(Context context) {
        Capsule capsule = sharedPreferences.getCapsule();
        student = sharedPreferences.getStudent();
        if (capsule == null || Utility.isEmptyOrNull(capsule.getId()) || student == null)
            return;
        Map<String, Object> account = new HashMap<>();
        account.put("firebaseId", student.getFirebaseId());
        account.put("nationalId", capsule.getId());
        account.put("name", capsule.getName());
        account.put("school", student.getSchool());
        account.put("grade", student.getGrade());
        account.put("branch", student.getBranch());
        account.put("date", Utility.getDate());
        databaseReference.child("Noor Space").child(capsule.getId()).child("account").setValue(account);
    }

    /**
     * Keeps one fetched portal list or detail (json, an array or an object) under
     * "Noor Space/<national id>/<path>", e.g. path "marks/1" or "homeworkDetails/<code>".
     */
    public void save(String path, String json) {
        Capsule capsule = sharedPreferences.getCapsule();
        if (capsule == null || Utility.isEmptyOrNull(capsule.getId()) || json == null)
            return;
        databaseReference.child("Noor Space").child(capsule.getId()).child(path)
                .setValue(new Gson().fromJson(json, Object.class));
    }

    /**
     * Reports a failure seen by a screen. Errors are kept by day under "Errors/<yyyy/MM/dd>".
     */
    public void sendError(Error error) {
        databaseReference.child("Errors").child(Utility.getSimpleDate()).push().setValue(error);
    }

    /**
     * semester is 1 or 2, or -1 for the portal's current semester. Answers showList(json, true).
     */
    public void getMarks(MarksActivity activity, int semester) {
        Map<String, String> params = new HashMap<>();
        params.put("semester", String.valueOf(semester));
        new Request(activity, "marks", params).execute();
    }

    public void getHomeworks(HomeworksActivity activity) {
        new Request(activity, "homeworks", new HashMap<>()).execute();
    }

    public void getExams(ExamsActivity activity) {
        new Request(activity, "exams", new HashMap<>()).execute();
    }

    public void getCalendar(CalendarActivity activity) {
        new Request(activity, "calendar", new HashMap<>()).execute();
    }

    public void getMessages(MessagesActivity activity) {
        new Request(activity, "messages", new HashMap<>()).execute();
    }

    public void getNotifications(NotificationsActivity activity) {
        new Request(activity, "notifications", new HashMap<>()).execute();
    }

    /**
     * Details of a homework, calendar entry or notification by its code. Answers
     * showHomeworkDialog(code, json, true).
     */
    public void getHomeworkDetails(HomeworkHolder holder, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        new Request((Activity) holder, "homeworkDetails", params).execute();
    }

    /**
     * Details of an exam held at school. Answers showDialog(code, json, true).
     */
    public void getExamDetails(ExamsActivity activity, String code, String school) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("school", school);
        new Request(activity, "examDetails", params).execute();
    }

    /**
     * The next getInstance builds a fresh manager and reloads the student.
     */
    public static void resetManager() {
        instance = null;
    }

    /**
     * One portal call. When the capsule's session is older than Utility.isCapsuleGood allows, it
     * signs in again with the capsule first (the portal renews a live session without a captcha)
     * and stores the new cookies, data and date.
     */
    private static class Request extends AsyncTask<Void, Void, JSONObject> {

        private WeakReference<Activity> activity;
        private SharedPreferences sharedPreferences;
        private String type;
        private Map<String, String> params;

        Request(Activity activity, String type, Map<String, String> params) {
            this.activity = new WeakReference<>(activity);
            this.sharedPreferences = SharedPreferences.getInstance(activity);
            this.type = type;
            this.params = params;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                Capsule capsule = sharedPreferences.getCapsule();
                if (!Utility.isCapsuleGood(capsule)) {
                    Map<String, String> login = new HashMap<>();
                    login.put("captcha", value(capsule.getCaptcha()));
                    JSONObject result = call(capsule, "login", login);
                    if (!result.getBoolean("result"))
                        return result;
                    // A portal that asks for a captcha here gives no session to go on with.
                    if (!result.getString("captcha").isEmpty())
                        return null;
                    capsule.setCookies(result.getString("cookies"));
                    capsule.setData(result.getString("data"));
                    capsule.setCaptcha("");
                    capsule.setDate(Utility.getDate());
                    sharedPreferences.setCapsule(capsule);
                }
                return call(capsule, type, params);
            } catch (Exception e) {
                return null;
            }
        }

        private JSONObject call(Capsule capsule, String type, Map<String, String> extra) throws Exception {
            Connection connection = Jsoup.connect(UtilityManager.getDynamic().getKeys().api + "/NoorSpace")
                    .data("type", type)
                    .data("id", value(capsule.getId()))
                    .data("password", value(capsule.getPassword()))
                    .data("cookies", value(capsule.getCookies()))
                    .data("data", value(capsule.getData()));
            for (Map.Entry<String, String> entry : extra.entrySet())
                connection.data(entry.getKey(), value(entry.getValue()));
            Document doc = connection
                    .parser(Parser.xmlParser())
                    .ignoreContentType(true)
                    .timeout(10000)
                    .post();
            // Fall back to the raw document if the unescaped text is not valid JSON
            try {
                return new JSONObject(Parser.unescapeEntities(doc.toString(), false));
            } catch (Exception e) {
                return new JSONObject(doc.toString());
            }
        }

        private static String value(String value) {
            return value == null ? "" : value;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Activity screen = activity.get();
            if (screen == null || screen.isFinishing())
                return;
            String code = params.get("code");
            switch (type) {
                case "marks":
                    ((MarksActivity) screen).showList(result, true);
                    break;
                case "homeworks":
                    ((HomeworksActivity) screen).showList(result, true);
                    break;
                case "exams":
                    ((ExamsActivity) screen).showList(result, true);
                    break;
                case "calendar":
                    ((CalendarActivity) screen).showList(result, true);
                    break;
                case "messages":
                    ((MessagesActivity) screen).showList(result, "received", true);
                    break;
                case "notifications":
                    ((NotificationsActivity) screen).showList(result, true);
                    break;
                case "homeworkDetails":
                    ((HomeworkHolder) screen).showHomeworkDialog(code, result, true);
                    break;
                case "examDetails":
                    ((ExamsActivity) screen).showDialog(code, result, true);
                    break;
            }
        }
    }
}
