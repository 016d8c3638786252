/*
 * Shared static helpers used across the app: signing out and clearing per-student data, posting
 * the stored student's profile to a sign-up endpoint, shortening names and formatting dates and
 * keys, loading and cropping images, scheduling hourly alarms, reporting to three analytics
 * trackers, and configuring WebViews. Most helpers read the current student from the
 * SharedPreferences singleton, so they expect a stored student unless their own try blocks absorb
 * the failure. Mutable static state is limited to the lazily created trackers, the times of the
 * last reported ad and sponsor impressions used to throttle repeated events, and one first-load
 * flag for a particular WebView setup. Many methods swallow exceptions and return a default such
 * as "", "0", null or true instead of throwing.
 */
package com.dorledor.tawjihi.utilities.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.courses.data.CoursesManager;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.notes.data.NotesManager;
import com.dorledor.tawjihi.profile.data.ProfileManager;
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.notifications.AlarmReceiver;
import com.dorledor.tawjihi.utilities.objects.CMSStudent;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Data;
import com.dorledor.tawjihi.utilities.objects.Group;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Sponsor;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares the fields below across all screens.
 */
@SuppressWarnings("WeakerAccess")
public class Utility {

    /**
     * Fetched from the application object on the first analytics call and then reused; every
     * screen view and event is sent to all three.
     */
    private static Tracker tracker, joTracker, lbTracker;
    /**
     * Wall-clock milliseconds of the last ad impression that was reported. It starts at 0, and the
     * current time minus 0 exceeds any int refresh rate, so the first ad impression is always
     * reported.
     */
    static long adTime;
    /**
     * Wall-clock milliseconds of the last sponsor impression that was reported; like adTime it
     * starts at 0, so the first sponsor impression is never throttled.
     */
    static long sponsorTime;
    /**
     * Set by setupAwa2elWebView and cleared on the first completed load; being static, it is
     * shared by every WebView set up through that method.
     */
    static boolean awa2elFirstLoad;

    /**
     * Appends the stored student's grade, and the branch after a slash when the branch is not
     * blank: name "Math" with grade G and branch B gives "Math - G / B", with a blank branch "Math
     * - G". A missing stored student throws.
     */
    public static String getCourseName(Context context, String name) {
        Student student = SharedPreferences.getInstance(context).getStudent();
        return name + (isEmptyOrNull(student.getBranch()) ? " - " + student.getGrade() :
                " - " + student.getGrade() + " / " + student.getBranch());
    }

    /**
     * Height for a two-column grid of 167dp rows: size 5 gives ceil(2.5) = 3 rows = 501dp, which
     * at a display density of 2.0 becomes 1002 pixels. Size 0 gives 0 rows and 0 pixels; a null
     * context also yields 0.
     */
    public static int getGridViewHeight(Context context, int size) {
        int height = 167;
        if (context == null) {
            return 0;
        }
        double rows = size / 2.0;
        int rowsRound = (int) Math.ceil(rows);
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowsRound * height,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Converts scaled pixels to device pixels, so the result follows both screen density and the
     * user's font scale, rounded to the nearest int.
     */
    public static int getTextSize(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The link value is built with raw '?', '&' and '=' and then passed to appendQueryParameter,
     * which percent-encodes the whole value, so type and id travel nested inside the link
     * parameter rather than as top-level parameters. The apn parameter carries this app's package
     * name.
     */
    public static String getDeepLink(Context context, String type, String messageId) {
        return new Uri.Builder()
                .scheme("https")
                .authority(context.getString(R.string.app_code) + ".app.goo.gl")
                .path("/")
                .appendQueryParameter("apn", context.getPackageName())
                .appendQueryParameter("link", context.getString(R.string.link) + "?type=" + type +
                        "&id=" + messageId)
                .build().toString();
    }

    /**
     * Calls resetManager on each data manager, starting with UtilityManager; signOut calls this
     * after unsubscribing and before emptying the tables.
     */
    public static void resetManagers() {
        UtilityManager.resetManager();
        MainManager.resetManager();
        ProfileManager.resetManager();
        NotesManager.resetManager();
        AcademicManager.resetManager();
        StudentsManager.resetManager();
        CoursesManager.resetManager();
        GroupsManager.resetManager();
        MaterialsManager.resetManager();
    }

    /**
     * The student is read before setStudent(null) below, because the analytics label at the end
     * still needs the school, name and id of the student who is leaving.
     */
    public static void signOut(Context context) {
        Database database = Database.getInstance(context);
        SharedPreferences sharedPreferences = SharedPreferences.getInstance(context);

        Student student = sharedPreferences.getStudent();

        // Must run before resetManagers so it acts on the manager instance that was in use before
        // the reset.
        MainManager.getInstance(context).unsubscribe();
        resetManagers();

        // Per-student cached tables are emptied; any table not listed here survives sign-out.
        database.deleteTable(Enums.TableName.Feeds);
        database.deleteTable(Enums.TableName.Schedule);
        database.deleteTable(Enums.TableName.Years);
        database.deleteTable(Enums.TableName.Semesters);
        database.deleteTable(Enums.TableName.Marks);
        database.deleteTable(Enums.TableName.Plan);
        database.deleteTable(Enums.TableName.Calendar);

        sharedPreferences.setStudent(null);
        sharedPreferences.setCapsule(null);

        // Feed markers for the five sources are reset to empty and the unread counters below to 0,
        // including notifications and messages, which have no feed marker.
        sharedPreferences.setLastFeed("news", "");
        sharedPreferences.setLastFeed("announcements", "");
        sharedPreferences.setLastFeed("facebook", "");
        sharedPreferences.setLastFeed("twitter", "");
        sharedPreferences.setLastFeed("youtube", "");

        sharedPreferences.setNew("news", 0);
        sharedPreferences.setNew("announcements", 0);
        sharedPreferences.setNew("facebook", 0);
        sharedPreferences.setNew("twitter", 0);
        sharedPreferences.setNew("youtube", 0);
        sharedPreferences.setNew("notifications", 0);
        sharedPreferences.setNew("messages", 0);

        sharedPreferences.removeNoorSpace();

        sharedPreferences.setDarsakAlerts(null);

        // Clears the unread count on the launcher icon to match the zeroed counters.
        ShortcutBadger.removeCount(context);

        // Wrapped so that a null student, a null school or any other exception never stops
        // sign-out; a student with an empty school is reported as "Guest".
        try {
            String sign = "Guest";
            if (!student.getSchool().isEmpty()) {
                sign = student.getSchool();
            }
            analytics(context, Enums.Analytics.Profile_Activity, Enums.Analytics.Sign_Out, sign +
                    " - " + getLabel(context, student));
        } catch (Exception ignore) {
        }
    }

    /**
     * The context must be an Activity; the cast happens on each click, so a wrong context fails
     * only when the arrow is tapped. SRC_ATOP tinting keeps the arrow's shape and replaces its
     * color with white.
     */
    public static void setupToolbar(final Context context, Toolbar toolbar) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_arrow_left_black);
        if (drawable != null) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });
    }

    /**
     * Same white arrow as setupToolbar, but the click finishes the Activity directly instead of
     * going through onBackPressed, so any back-press handling, such as popping a fragment back
     * stack, is skipped.
     */
    public static void setupToolbarFinish(final Context context, Toolbar toolbar) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_arrow_left_black);
        if (drawable != null) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Gathers app version and device details into a Data object and sends it as the student's data
     * field. The two try blocks fail independently: if the package lookup throws, the version
     * fields stay unset but the device fields and the update still go through.
     */
    public static void getData(Context context) {
        Data data = new Data();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            data.setAppVersionName(info.versionName);
            data.setAppVersionCode(info.versionCode + "");
        } catch (Exception ignore) {
        }
        try {
            data.setOs("Android");
            data.setOsVersion(Build.VERSION.RELEASE);
            data.setApiLevel(Build.VERSION.SDK_INT + "");
            data.setDevice(Build.DEVICE);
            data.setManufacturer(Build.MANUFACTURER);
            data.setProduct(Build.PRODUCT);
            data.setBoard(Build.BOARD);
            data.setBrand(Build.BRAND);
            data.setModel(Build.MODEL);
            // Density is the dpi bucket and width and height are raw pixels from the current
            // resources, so width and height follow the current orientation.
            data.setDensity(context.getResources().getDisplayMetrics().densityDpi + "");
            data.setWidth(context.getResources().getDisplayMetrics().widthPixels + "");
            data.setHeight(context.getResources().getDisplayMetrics().heightPixels + "");
            // The language name is written in English regardless of the device language.
            data.setLanguage(Locale.getDefault().getDisplayLanguage(Locale.US));
        } catch (Exception ignore) {
        }
        MainManager.getInstance(context).updateField(Enums.StudentField.data, data);
    }

    /**
     * Maps the stored student to a CMSStudent and posts it as one JSON form field. Each group of
     * fields sits in its own try, so a failure leaves the earlier fields set and skips the rest of
     * that group, and the request is still posted with whatever was filled.
     */
    public static void updateCMSStudent(final Context context) {
        try {
            Student student = SharedPreferences.getInstance(context).getStudent();
            final CMSStudent cmsStudent = new CMSStudent();
            try {
                // TextUtils.isDigitsOnly throws on null, which the catch absorbs; a phone with any
                // non-digit character skips both numbers.
                if (TextUtils.isDigitsOnly(student.getPhone())) {
                    cmsStudent.setMobileNumber(student.getPhone());
                    cmsStudent.setSecondaryMobileNumber(student.getSecondaryPhone());
                }
            } catch (Exception ignore) {
            }
            try {
                cmsStudent.setPassword(student.getPassword());
                // The short name's first word becomes the first name and its second word, when
                // present, the last name: full name "A B C" gives short "A C", first "A", last
                // "C".
                String[] shortName = getShortName(context, student.getName()).split("\\s+");
                cmsStudent.setFirstName(shortName[0]);
                cmsStudent.setFullName(student.getName());
                // a one-word name has no last name
                cmsStudent.setLastName(shortName.length > 1 ? shortName[1] : "");
                cmsStudent.setNickName(student.getSecondaryName());
                cmsStudent.setDateOfBirth(student.getBirthday());
                cmsStudent.setNationalityId(context.getString(R.string.nationality_id));
                cmsStudent.setUniUserId(student.getNationalId());
                cmsStudent.setUniId(getUniversityId(context));
                cmsStudent.setPrimaryEmail(student.getEmail());
                cmsStudent.setSecondaryEmail(student.getSecondaryEmail());
                cmsStudent.setFaculty(student.getGrade());
                if (student.getCoordinates() != null) {
                    cmsStudent.setLongitud(student.getCoordinates().getLongitude() + "");
                    cmsStudent.setLat(student.getCoordinates().getLatitude() + "");
                }
                cmsStudent.setImageLink(student.getImage());
                cmsStudent.setUniqRefNumber(student.getFirebaseId());
                cmsStudent.setSpeciality(student.getBranch());
                cmsStudent.setPlatformId(context.getString(R.string.platform_id));
                cmsStudent.setIMSI(student.getImsi());
                // The city id is the base id from resources plus the city's index in the cities
                // array, so the third entry gives base + 2. A city not in the array lets the loop
                // run to the end, giving base + array length; a non-numeric base is caught and no
                // city is set.
                try {
                    if (student.getCity() != null) {
                        int cityId = Integer.parseInt(context.getString(R.string.city_id));
                        String[] cities = context.getResources().getStringArray(R.array.cities);
                        for (String name : cities) {
                            if (name.equals(student.getCity())) {
                                break;
                            }
                            cityId++;
                        }
                        cmsStudent.setCityOfRedince(cityId + "");
                    }
                } catch (Exception ignore) {
                }
                // The operator id is chosen from the first three characters of the phone: two
                // prefixes map to their own ids and any other prefix, including one with
                // non-digits, gets the third. A phone shorter than three characters throws in
                // substring and leaves the operator unset.
                try {
                    if (student.getPhone() != null) {
                        switch (student.getPhone().substring(0, 3)) {
                            case "077":
                                cmsStudent.setOperator(context.getString(R.string.orange_id));
                                break;
                            case "078":
                                cmsStudent.setOperator(context.getString(R.string.umniah_id));
                                break;
                            default:
                                cmsStudent.setOperator(context.getString(R.string.zain_id));
                                break;
                        }
                    }
                } catch (Exception ignore) {
                }
                // Only exact lower-case "male" or "female" set a gender id; any other value leaves
                // it unset.
                if (student.getGender() != null) {
                    if (student.getGender().equals("male")) {
                        cmsStudent.setGenderId(context.getString(R.string.male_id));
                    } else if (student.getGender().equals("female")) {
                        cmsStudent.setGenderId(context.getString(R.string.female_id));
                    }
                }
            } catch (Exception ignore) {
            }
            // Both listeners are empty, so the outcome of the sign-up call is not checked and
            // failures go unreported.
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://api.example/Tolapp4/CMS/API/MobileAPIWebService.asmx" +
                            "/SignUp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                // Volley calls getParams when it builds the request body, so cmsStudent is turned
                // into JSON at that point; nothing changes the object after this block, so the
                // JSON matches the fields set above.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("data", new Gson().toJson(cmsStudent));
                    return params;
                }
            };
            // 10-second initial timeout, up to 2 retries, with the timeout doubled on each retry
            // by the 2.0 backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0F));
            // A new request queue is created on each call; add returns at once and the POST runs
            // in the background.
            Volley.newRequestQueue(context).add(request);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reduces a full name to its first and last words, also keeping the second word when the first
     * equals the abed resource, and the word before the last when the last equals the allah
     * resource. With plain words "A B C D" gives "A D"; if A equals the abed string, "A B D". A
     * single word is returned unchanged and a null name gives "".
     */
    public static String getShortName(Context context, String fullName) {
        String[] array;
        StringBuilder localName;
        try {
            array = fullName.split("\\s+");
            if (array.length == 1) {
                return fullName;
            }
            localName = new StringBuilder(fullName);
        } catch (Exception ignore) {
            return "";
        }
        try {
            if (array[0].equals(context.getString(R.string.abed))) {
                localName = new StringBuilder(array[0] + " " + array[1] + " " +
                        array[array.length - 1]);
            } else {
                localName = new StringBuilder(array[0] + " " + array[array.length - 1]);
            }
            // Re-split so the check below sees the last word of the short form, which is always
            // the last word of the full name.
            array = localName.toString().split("\\s+");
            // a name ending with "Allah" keeps the word before it
            if (array[array.length - 1].equals(context.getString(R.string.allah))) {
                // The short form is rebuilt word by word, inserting the full name's second-to-last
                // word just before the final word: with D equal to the allah string, "A B C D"
                // first becomes "A D" and then "A C D". trim drops the trailing space left by the
                // loop.
                localName = new StringBuilder();
                for (int i = 0; i < array.length; i++) {
                    if (i == array.length - 1) {
                        localName.append(fullName.split("\\s+")[fullName.split("\\s+").length - 2]);
                        localName.append(" ");
                    }
                    localName.append(array[i]);
                    localName.append(" ");
                }
                localName = new StringBuilder(localName.toString().trim());
            }
        } catch (Exception ignore) {
            // On failure the partial result is returned when it has text, otherwise the full name.
            if (localName.length() > 0) {
                return localName.toString();
            }
            return fullName;
        }
        return localName.toString();
    }

    /**
     * First word of the short name; a single-word name returns itself and a null name gives "".
     */
    public static String getMiniShortName(Context context, String name) {
        return getShortName(context, name).split(" ")[0];
    }

    /**
     * Maps the stored student's school code to its id resource. An unknown code, a null school (a
     * switch on a null string throws) or no stored student all end in "0".
     */
    public static String getUniversityId(Context context) {
        try {
            Student student = SharedPreferences.getInstance(context).getStudent();
            switch (student.getSchool()) {
                case "AAU":
                    return context.getString(R.string.aau_id);
                case "PU":
                    return context.getString(R.string.pu_id);
                case "AABU":
                    return context.getString(R.string.aabu_id);
                case "JU":
                    return context.getString(R.string.ju_id);
                case "PSUT":
                    return context.getString(R.string.psut_id);
                case "AMU":
                    return context.getString(R.string.amu_id);
                case "MU":
                    return context.getString(R.string.mu_id);
                case "WISE":
                    return context.getString(R.string.wise_id);
                case "AUM":
                    return context.getString(R.string.aum_id);
                case "INU":
                    return context.getString(R.string.inu_id);
                case "GJU":
                    return context.getString(R.string.gju_id);
                case "BAU":
                    return context.getString(R.string.bau_id);
                case "HU":
                    return context.getString(R.string.hu_id);
                case "IU":
                    return context.getString(R.string.iu_id);
                case "AOU":
                    return context.getString(R.string.aou_id);
                case "JPU":
                    return context.getString(R.string.jpu_id);
                case "JMI":
                    return context.getString(R.string.jmi_id);
                case "ASU":
                    return context.getString(R.string.asu_id);
                case "ANU":
                    return context.getString(R.string.anu_id);
                case "JUST":
                    return context.getString(R.string.just_id);
                case "UJ":
                    return context.getString(R.string.uj_id);
                case "AHU":
                    return context.getString(R.string.ahu_id);
                case "TTU":
                    return context.getString(R.string.ttu_id);
                case "YU":
                    return context.getString(R.string.yu_id);
                case "ZUJ":
                    return context.getString(R.string.zuj_id);
                case "ZU":
                    return context.getString(R.string.zu_id);
                case "UOP":
                    return context.getString(R.string.uop_id);
                case "MEU":
                    return context.getString(R.string.meu_id);
            }
        } catch (Exception ignore) {
        }
        return "0";
    }

    /**
     * Starts at true, so the result is true when the ConnectivityManager is unavailable or the
     * check throws; false only when the manager reports no active network or one that is not
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    isAvailable = false;
                }
            }
        } catch (Exception ignore) {
        }
        return isAvailable;
    }

    /**
     * Shows a MessageDialog with the no-connection text through showDialog, so nothing appears
     * when the context is not a FragmentActivity.
     */
    public static void noConnectionMessage(Context context) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text", context.getString(R.string.no_connection));
        messageDialog.setArguments(bundle);
        showDialog(context, messageDialog);
    }

    /**
     * The context must be a FragmentActivity; a wrong context or a show call that throws is
     * swallowed and the dialog simply does not appear.
     */
    public static void showDialog(Context context, DialogFragment dialogFragment) {
        try {
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
        } catch (Exception ignore) {
        }
    }

    /**
     * Same path as noConnectionMessage, with caller-supplied text under the "text" argument key
     * that MessageDialog receives.
     */
    public static void showMessageDialog(Context context, String text) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        messageDialog.setArguments(bundle);
        showDialog(context, messageDialog);
    }

    public static void tryAgainMessage(Context context) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text", context.getString(R.string.try_again));
        messageDialog.setArguments(bundle);
        showDialog(context, messageDialog);
    }

    /**
     * True only when the capsule's date string lies within 5 minutes of now in either direction,
     * since the difference is made absolute: 4 minutes apart gives true, 6 gives false. A null
     * capsule or a date that does not parse gives false.
     */
    public static boolean isCapsuleGood(Capsule capsule) {
        if (capsule == null) {
            return false;
        }
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy - hh:mm a", Locale.US);
            SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy - hh:mm a", Locale.US);
            // getDate strips dots and upper-cases its output, so the current time parses with the
            // same pattern and US locale as the stored capsule date.
            Date d1 = format1.parse(Utility.getDate());
            Date d2 = format2.parse(capsule.getDate());
            long diff = d1.getTime() - d2.getTime();
            long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(diff));
            if (minutes <= 5) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Index of the first entry whose name equals the given one; 0 when it is absent or either
     * argument is null, so a missing name selects the first entry. Each entry's name must be
     * non-null.
     */
    public static int getPosition(String name, ArrayList<NameValue> nameValues) {
        if (name == null || nameValues == null) {
            return 0;
        }
        for (int i = 0; i < nameValues.size(); i++) {
            if (nameValues.get(i).getName().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public static String getShareText(Context context, String text) {
        return text + "\n\n" + context.getString(R.string.shared_via) + " " + context.getString(R
                .string.app_name) + "\n" + context.getString(R.string.app_link);
    }

    /**
     * Current local time as day/month/year, a dash, a 12-hour clock and the AM/PM marker; this is
     * the form isCapsuleGood parses back, to minute precision.
     */
    public static String getDate() {
        return new SimpleDateFormat("dd/MM/yyyy - hh:mm a", Locale.US).format(new Date())
                .replaceAll("\\.", "").toUpperCase();
    }

    /**
     * Year first with slashes, the same field order that flipDate produces.
     */
    public static String getSimpleDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }

    /**
     * Epoch milliseconds of today's local midnight as a string, found by zeroing every time-of-day
     * field of the current calendar.
     */
    public static String getTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime() + "";
    }

    /**
     * Cancels the alarms for hours 1 to 24 first, then registers one alarm per stored hour, so
     * hours removed from preferences stop firing. Stored hours are doubles truncated to whole
     * hours: 7.5 schedules 7.
     */
    public static void setupAlarms(Context context) {
        SharedPreferences sharedPreferences = SharedPreferences.getInstance(context);
        sharedPreferences.setAlarm(false);
        List<Double> hours = sharedPreferences.getAlarms();
        for (int i = 1; i <= 24; i++) {
            editAlarm(context, i, false);
        }
        for (int i = 0; i < hours.size(); i++) {
            editAlarm(context, hours.get(i).intValue(), true);
        }
    }

    /**
     * Each hour is used as its own request code, giving one PendingIntent per hour, so cancel
     * matches exactly the intent created for that hour; FLAG_UPDATE_CURRENT reuses an existing
     * one.
     */
    private static void editAlarm(Context context, int hour, boolean on) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getBroadcast(context, hour, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            if (on) {
                // The trigger is today at that hour with seconds zeroed; AlarmManager fires a
                // trigger time that has already passed right away, then repeats once a day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Builds an order-independent key with the lexicographically larger string first, so ("a","b")
     * and ("b","a") both give "b-a". Equal strings give "x-x"; a null argument gives "".
     */
    public static String getKey(String key1, String key2) {
        if (key1 == null || key2 == null) {
            return "";
        }
        if (key1.compareTo(key2) > 0) {
            return key1 + "-" + key2;
        } else {
            return key2 + "-" + key1;
        }
    }

    /**
     * Keeps only digits, then cuts to the first 8 when there are 9 or more: "ab123456789" gives
     * "12345678", while exactly 8 digits are kept whole. Character.isDigit also accepts non-ASCII
     * digits.
     */
    public static String getUniqueValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder numeric = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c)) {
                numeric.append(c);
            }
        }
        if (numeric.length() >= 9) {
            numeric = new StringBuilder(numeric.substring(0, 8));
        }
        return numeric.toString();
    }

    /**
     * A student with any type set is labelled "Guest"; otherwise the short name is used. Both end
     * with the getFirebaseId value; any exception, such as a null student, returns null.
     */
    public static String getLabel(Context context, Student student) {
        try {
            if (student.getType() != null) {
                return "Guest" + " - " + student.getFirebaseId();
            } else {
                return getShortName(context, student.getName()) + " - " + student.getFirebaseId();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Name and id joined by " - "; a null group returns null.
     */
    public static String getLabel(Group group) {
        try {
            return group.getName() + " - " + group.getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Crops to a centred square, then draws a filled circle and paints the bitmap over it with
     * SRC_IN so only pixels inside the circle remain. For a 300x200 input the crop is 200x200
     * taken from x = 50, the output is 200x200 and the radius 100.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        bitmap = getSquareCroppedBitmap(bitmap);
        final Bitmap output;
        // After the crop width and height are equal, so both branches give the same size.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(),
                    Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final float roundPx;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            roundPx = (float) (bitmap.getHeight() / 2);
        } else {
            roundPx = (float) (bitmap.getWidth() / 2);
        }
        paint.setAntiAlias(true);
        // Clearing to transparent first makes every pixel outside the circle transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        // SRC_IN keeps the source only where the destination, here the circle, is opaque; the
        // circle's gray is replaced by the bitmap's pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Takes the largest centred square: a wide image loses equal margins on the left and right, a
     * tall one on the top and bottom, and a square image is returned as a full-size crop of
     * itself.
     */
    private static Bitmap getSquareCroppedBitmap(Bitmap srcBmp) {
        Bitmap cropBitmap;
        if (srcBmp.getWidth() >= srcBmp.getHeight()) {
            cropBitmap = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                    0, srcBmp.getHeight(), srcBmp.getHeight());
        } else {
            cropBitmap = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth()
                    / 2, srcBmp.getWidth(), srcBmp.getWidth());
        }
        return cropBitmap;
    }

    /**
     * The context must be an Activity; the chosen image comes back to its onActivityResult with
     * this request code, where getPath can turn the returned Intent into a file path.
     */
    public static void uploadImage(Context context, int code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, ""), code);
    }

    /**
     * Picks the lookup by API level; if that throws, for example for a URI that is not a documents
     * URI on API 19 and up, getPathDummy tries both lookups in turn. The result can be null or ""
     * when nothing is found.
     */
    public static String getPath(Context context, Intent data) {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                return getRealPathFromURI_API11to18(context, data.getData());
            } else {
                return getRealPathFromURI_API19(context, data.getData());
            }
        } catch (Exception e) {
            return getPathDummy(context, data);
        }
    }

    /**
     * Tries the cursor-loader lookup, then the document-id lookup, and returns null only when both
     * throw.
     */
    private static String getPathDummy(Context context, Intent data) {
        try {
            return getRealPathFromURI_API11to18(context, data.getData());
        } catch (Exception e) {
            try {
                return getRealPathFromURI_API19(context, data.getData());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Reads the DATA column from the first row of the content URI; loadInBackground runs the query
     * synchronously on the calling thread.
     */
    @SuppressWarnings("deprecation")
    private static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String result;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Expects a document id of the form "type:number", e.g. "image:42"; the part after the colon
     * is matched against _ID in external images. An id without a colon throws, which getPath
     * catches; no matching row leaves "".
     */
    private static String getRealPathFromURI_API19(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = "";
        String wholeID = DocumentsContract.getDocumentId(uri);
        String id = wholeID.split(":")[1];
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI, proj, sel, new String[]{id}, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(proj[0]);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Glide failures, such as a load for an Activity that is already destroyed, are swallowed and
     * the view keeps its current content. dontAnimate shows the image without a crossfade.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url).dontAnimate().into(imageView);
        } catch (Exception ignore) {
        }
    }

    /**
     * The placeholder drawable is shown while the URL loads.
     */
    public static void loadImage(Context context, String url, int drawable, ImageView imageView) {
        try {
            Glide.with(context).load(url).dontAnimate().placeholder(drawable).into(imageView);
        } catch (Exception ignore) {
        }
    }

    public static void loadImage(Context context, int resourceId, int drawable, ImageView
            imageView) {
        try {
            Glide.with(context).load(resourceId).dontAnimate().placeholder(drawable).into
                    (imageView);
        } catch (Exception ignore) {
        }
    }

    public static void loadImage(Context context, int resourceId, ImageView imageView) {
        try {
            Glide.with(context).load(resourceId).dontAnimate().into(imageView);
        } catch (Exception ignore) {
        }
    }

    /**
     * fitCenter scales the image to fit inside the view while keeping its aspect ratio.
     */
    public static void loadImageFitCenter(Context context, String url, ImageView imageView) {
        try {
            Glide.with(context).load(url).fitCenter().dontAnimate().into(imageView);
        } catch (Exception ignore) {
        }
    }

    public static void loadImageFitCenter(Context context, String url, int drawable, ImageView
            imageView) {
        try {
            Glide.with(context).load(url).fitCenter().dontAnimate().placeholder(drawable)
                    .into(imageView);
        } catch (Exception ignore) {
        }
    }

    /**
     * False only for a non-null string that contains a dot and that java.net.URL accepts, which
     * needs a known scheme; a bare host name with no scheme is therefore reported as not a link.
     */
    public static boolean isNotLink(String link) {
        if (link != null && link.contains(".")) {
            try {
                new URL(link);
                return false;
            } catch (MalformedURLException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Empty means null, a String that is blank after trim, an empty List or an empty Map; every
     * other type, including empty arrays and Sets, counts as non-empty.
     */
    public static boolean isEmptyOrNull(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof String && (object.toString().trim().isEmpty())) {
            return true;
        }
        if (object instanceof List && ((List) object).size() == 0) {
            return true;
        }
        return object instanceof Map && ((Map) object).size() == 0;
    }

    /**
     * Runtime permissions exist only from API 23, so older devices are reported as granted.
     */
    public static boolean isGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the reference exists and its referent has not been collected; the referent
     * can still be cleared before the caller's next get().
     */
    public static boolean notNull(WeakReference weakReference) {
        return weakReference != null && weakReference.get() != null;
    }

    /**
     * The application object must implement Analytics or the cast throws. Underscores in the enum
     * name become spaces, e.g. Profile_Activity is sent as "Profile Activity" to each of the three
     * trackers.
     */
    public static void analytics(Context context, Enums.Analytics screen) {
        if (tracker == null) {
            tracker = ((Analytics) context.getApplicationContext()).getDefaultTracker();
        }
        if (joTracker == null) {
            joTracker = ((Analytics) context.getApplicationContext()).getJOTracker();
        }
        if (lbTracker == null) {
            lbTracker = ((Analytics) context.getApplicationContext()).getLBTracker();
        }
        String screenName = screen.name().replaceAll("_", " ");
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        joTracker.setScreenName(screenName);
        joTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lbTracker.setScreenName(screenName);
        lbTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends one event to each tracker after possibly dropping a repeated impression, and for
     * impressions and clicks also sends a second event under the Sponsor category with the same
     * label.
     */
    public static void analytics(Context context, Enums.Analytics category, Enums.Analytics action,
                                 String label) {
        if (tracker == null) {
            tracker = ((Analytics) context.getApplicationContext()).getDefaultTracker();
        }
        if (joTracker == null) {
            joTracker = ((Analytics) context.getApplicationContext()).getJOTracker();
        }
        if (lbTracker == null) {
            lbTracker = ((Analytics) context.getApplicationContext()).getLBTracker();
        }
        // In firebase ad mode, a label matching an ad link is dropped when the last reported ad
        // impression is younger than the refresh rate in milliseconds; a label matching a sponsor
        // link is throttled the same way in any mode. Only reported impressions move the
        // timestamps: with a rate of 30000, an impression 10 s after the last one is dropped.
        if (action == Enums.Analytics.Impression) {
            if (UtilityManager.getMode() == Enums.ADSModes.firebase) {
                if (isItAnAd(label)) {
                    if (shouldNotReportAd()) {
                        return;
                    }
                    adTime = System.currentTimeMillis();
                }
            }
            if (isItASponsor(label)) {
                if (shouldNotReportSponsor()) {
                    return;
                }
                sponsorTime = System.currentTimeMillis();
            }
        }
        // Underscores become spaces in category and action names; a null label sends the event
        // without a label.
        String categoryName = category.name().replaceAll("_", " ");
        String actionName = action.name().replaceAll("_", " ");
        if (label != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                    .setAction(actionName).setLabel(label).build());
            joTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                    .setAction(actionName).setLabel(label).build());
            lbTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                    .setAction(actionName).setLabel(label).build());
        } else {
            tracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                    .setAction(actionName).build());
            joTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                    .setAction(actionName).build());
            lbTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                    .setAction(actionName).build());
        }
        // The converted action name equals the enum name for these two cases, so this matches
        // Impression and Click actions. The extra event uses the raw enum names as its category
        // and action.
        if (actionName.equals("Impression")) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(Enums.Analytics.Sponsor.name())
                    .setAction(Enums.Analytics.Impression.name()).setLabel(label).build());
            joTracker.send(new HitBuilders.EventBuilder().setCategory(Enums.Analytics.Sponsor.name
                    ()).setAction(Enums.Analytics.Impression.name()).setLabel(label).build());
            lbTracker.send(new HitBuilders.EventBuilder().setCategory(Enums.Analytics.Sponsor.name
                    ()).setAction(Enums.Analytics.Impression.name()).setLabel(label).build());
        } else if (actionName.equals("Click")) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(Enums.Analytics.Sponsor.name())
                    .setAction(Enums.Analytics.Click.name()).setLabel(label).build());
            joTracker.send(new HitBuilders.EventBuilder().setCategory(Enums.Analytics.Sponsor.name
                    ()).setAction(Enums.Analytics.Click.name()).setLabel(label).build());
            lbTracker.send(new HitBuilders.EventBuilder().setCategory(Enums.Analytics.Sponsor.name
                    ()).setAction(Enums.Analytics.Click.name()).setLabel(label).build());
        }
    }

    /**
     * Compares the label with each configured ad's link; each link in the list must be non-null.
     */
    private static boolean isItAnAd(String link) {
        if (link == null || getAds() == null) {
            return false;
        }
        for (Sponsor sponsor : getAds()) {
            if (sponsor.getLink().equals(link)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isItASponsor(String link) {
        if (link == null || getSponsors() == null) {
            return false;
        }
        for (Sponsor sponsor : getSponsors()) {
            if (sponsor.getLink().equals(link)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds since the last reported ad impression, compared with the refresh rate from the
     * dynamic configuration.
     */
    private static boolean shouldNotReportAd() {
        long time = System.currentTimeMillis();
        long difference = time - adTime;
        return difference < getAdsRefreshRate();
    }

    private static boolean shouldNotReportSponsor() {
        long time = System.currentTimeMillis();
        long difference = time - sponsorTime;
        return difference < getAdsRefreshRate();
    }

    private static List<Sponsor> getAds() {
        return UtilityManager.getDynamic().getADS().getFirebase().medium;
    }

    private static List<Sponsor> getSponsors() {
        return UtilityManager.getDynamic().getADS().getFirebase().medium;
    }

    private static int getAdsRefreshRate() {
        return UtilityManager.getDynamic().getADS().refreshRate;
    }

    private static int getSponsorsRefreshRate() {
        return UtilityManager.getDynamic().getSponsors().bannerRefreshRate;
    }

    /**
     * Joda-Time pattern for day/month/year; parseDate throws IllegalArgumentException for text in
     * any other form.
     */
    private static DateTimeFormatter getDateFormat() {
        return DateTimeFormat.forPattern("dd/MM/yyyy").withLocale(Locale.US);
    }

    private static LocalDateTime parseDate(String date) {
        return LocalDateTime.parse(date, getDateFormat());
    }

    /**
     * Short weekday name (pattern E) for a day/month/year string, formatted in the Arabic Jordan
     * locale.
     */
    public static String getDayName(String date) {
        return parseDate(date).toString(DateTimeFormat.forPattern("E").withLocale(new Locale("ar",
                "JO")));
    }

    /**
     * Turns day/month/year into year/month/day, padding day and month to two digits: "7/3/YYYY"
     * gives "YYYY/03/07". The input needs at least three slash-separated parts or it throws.
     */
    public static String flipDate(String date) {
        return date.split("/")[2] + "/" + twoDigits(date.split("/")[1]) + "/" + twoDigits(date
                .split("/")[0]);
    }

    /**
     * Pads only a one-character value; an empty or longer value is returned unchanged.
     */
    private static String twoDigits(String number) {
        if (number.length() == 1) {
            return "0" + number;
        }
        return number;
    }

    /**
     * With no branch, the result is a fixed prefix followed by the grade. Otherwise two listed
     * words in the grade are shortened, one combined branch name is mapped to a single word, and
     * each listed letter sequence is removed from the branch before grade and branch are joined
     * with a space.
     */
    public static String getDarsakGrade(String grade, String branch) {
        if (branch == null || branch.isEmpty()) {
            return "الصف " + grade;
        }
        grade = grade.replace("الثاني", "ثاني").replace("الأول", "أول");
        if (branch.equals("الفندقي والسياحي")) {
            branch = "الفندقي";
        }
        branch = branch.replace("ال", "");
        branch = branch.replace("الإ", "ا");
        return grade.trim() + " " + branch;
    }

    /**
     * Posting to the parent defers the work until after layout, when getHitRect returns the
     * button's real bounds within the parent. The bounds grow by 50 raw pixels on each side. A
     * parent holds one TouchDelegate, so calling this for two children of the same parent leaves
     * only the last one enlarged.
     */
    public static void increaseHitArea(final View button) {
        final View parent = (View) button.getParent();
        parent.post(new Runnable() {
            public void run() {
                final int extraPixels = 50;
                Rect bounds = new Rect();
                button.getHitRect(bounds);
                bounds.top -= extraPixels;
                bounds.left -= extraPixels;
                bounds.bottom += extraPixels;
                bounds.right += extraPixels;
                parent.setTouchDelegate(new TouchDelegate(bounds, button));
            }
        });
    }

    /**
     * When Play services are missing or outdated and the user can fix it, the platform dialog is
     * shown with request code 2404; in every non-success case the status is reported and false
     * returned. If the check itself throws, the error is reported and true is returned, so the
     * caller carries on.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(status)) {
                    googleApiAvailability.getErrorDialog(activity, status, 2404).show();
                }
                googlePlayServicesError(activity, status + "");
                return false;
            }
            return true;
        } catch (Exception e) {
            googlePlayServicesError(activity, e.toString());
            return true;
        }
    }

    /**
     * Reports the status under the screen name "Google Play Services"; any failure, such as no
     * stored student, is swallowed.
     */
    private static void googlePlayServicesError(Context context, String warning) {
        try {
            Student student = SharedPreferences.getInstance(context).getStudent();
            com.dorledor.tawjihi.utilities.objects.Error error =
                    new com.dorledor.tawjihi.utilities.objects.Error();
            error.setId(student.getFirebaseId());
            error.setSchool(student.getSchool());
            error.setGrade(student.getGrade());
            error.setBranch(student.getBranch());
            error.setStatus(warning);
            error.setScreen("Google Play Services");
            AcademicManager.getInstance(context).sendError(error);
        } catch (Exception ignore) {
        }
    }

    /**
     * Type "grades" always uses the grades array; any other type chooses a subject array from the
     * grade name. A grade not listed leaves the id at 0, and getStringArray(0) throws
     * Resources.NotFoundException, so callers must pass a listed grade.
     */
    public static List<String> getList(Context context, String type, String grade) {
        int array = 0;
        if (type.equals("grades")) {
            array = R.array.subjects_grades;
        } else {
            switch (grade) {
                case "الأول":
                case "الثاني":
                case "الثالث":
                case "الرابع":
                case "الخامس":
                    array = R.array.subjects_1_5;
                    break;
                case "السادس":
                case "السابع":
                case "الثامن":
                    array = R.array.subjects_6_8;
                    break;
                case "التاسع":
                case "العاشر":
                    array = R.array.subjects_9_10;
                    break;
                case "الأول ثانوي":
                case "الثاني ثانوي":
                case "الأول ثانوي المهني":
                case "الثاني ثانوي المهني":
                    array = R.array.subjects_11_12;
                    break;
                case "الأول ثانوي العلمي":
                case "الثاني ثانوي العلمي":
                    array = R.array.subjects_3ilmi;
                    break;
                case "الأول ثانوي الأدبي":
                case "الثاني ثانوي الأدبي":
                case "الأول ثانوي الشرعي":
                case "الثاني ثانوي الشرعي":
                    array = R.array.subjects_adbi_shr3i;
                    break;
                case "الأول ثانوي الفندقي":
                case "الثاني ثانوي الفندقي":
                case "الأول ثانوي السياحي":
                case "الثاني ثانوي السياحي":
                    array = R.array.subjects_fondiqi_sya7i;
                    break;
                case "الأول ثانوي الصناعي":
                case "الثاني ثانوي الصناعي":
                    array = R.array.subjects_sina3i;
                    break;
                case "الأول ثانوي الزراعي":
                case "الثاني ثانوي الزراعي":
                    array = R.array.subjects_zira3i;
                    break;
                case "الأول ثانوي الإقتصاد المنزلي":
                case "الثاني ثانوي الإقتصاد المنزلي":
                    array = R.array.subjects_eqtsad;
                    break;
            }
        }
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list and the add
        // below would throw.
        List<String> list = new ArrayList<>(Arrays.asList(context.getResources().getStringArray
                (array)));
        // Only type "subjects" gets the search entry inserted at index 0, which shifts every
        // subject's index by one.
        if (type.equals("subjects")) {
            list.add(0, context.getString(R.string.search_course));
        }
        return list;
    }

    /**
     * Shows "-" for an empty string; the text must be non-null.
     */
    public static String getText(String text) {
        return text.isEmpty() ? "-" : text;
    }

    /**
     * Returns true when the caller should stop: a null result, a false result flag (its message is
     * shown) or a missing key, each showing a dialog and reporting a status of Null, False or
     * Wrong. Returns false on success, and with rawResult also stores the cookies in the saved
     * capsule, which must then exist.
     */
    public static boolean checkJSON(Context context, JSONObject result, String screen, boolean
            rawResult) {
        String cookies;
        try {
            if (result == null) {
                showMessageDialog(context, context.getString(R.string.wrong_result));
                sendError(context, screen, "Null");
                return true;
            }
            if (!result.getBoolean("result")) {
                showMessageDialog(context, result.getString("message"));
                sendError(context, screen, "False");
                return true;
            }
            // A successful result must carry a cookies key even when rawResult is false; without
            // it the response is treated as wrong.
            cookies = result.getString("cookies");
        } catch (JSONException e) {
            showMessageDialog(context, context.getString(R.string.wrong_result));
            sendError(context, screen, "Wrong");
            return true;
        }
        if (rawResult) {
            SharedPreferences sharedPreferences = SharedPreferences.getInstance(context);
            Capsule capsule = sharedPreferences.getCapsule();
            capsule.setCookies(cookies);
            sharedPreferences.setCapsule(capsule);
            toCamelCase(screen);
        }
        return false;
    }

    /**
     * Needs a stored student: with none, the getters throw and the exception propagates out of
     * checkJSON.
     */
    private static void sendError(Context context, String screen, String status) {
        Student student = SharedPreferences.getInstance(context).getStudent();
        com.dorledor.tawjihi.utilities.objects.Error error =
                new com.dorledor.tawjihi.utilities.objects.Error();
        error.setId(student.getFirebaseId());
        error.setSchool(student.getSchool());
        error.setGrade(student.getGrade());
        error.setBranch(student.getBranch());
        error.setNationalId(student.getNationalId());
        error.setScreen(screen);
        error.setDescription(status);
        AcademicManager.getInstance(context).sendError(error);
    }

    private static String toCamelCase(String key) {
        return key.substring(0, 1).toLowerCase() + key.substring(1).replace(" ", "");
    }

    /**
     * The view must be an AdView; the request is built with no targeting extras.
     */
    public static void loadAd(View ad) {
        ((AdView) ad).loadAd(new AdRequest.Builder().build());
    }

    /**
     * JavaScript and DOM storage are enabled and scripts may not open windows; a default
     * WebViewClient keeps navigation inside this WebView. The progress bar shows while progress is
     * under 80 and hides at 80 or more. A null context leaves downloads unhandled.
     */
    public static void setupWebView(WebView webView, final ProgressBar progressBar, final Context
            context) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        if (progressBar != null) {
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (progress >= 80) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (context != null) {
            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String
                        contentDisposition,
                                            String mimeType, long contentLength) {
                    // The download reuses the page's cookies and user agent so it carries the same
                    // session, and saves to the public Downloads folder under the name URLUtil
                    // guesses from the URL, content disposition and MIME type.
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse
                                (url));
                        request.setMimeType(mimeType);
                        String cookies = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription("Downloading file...");
                        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request
                                .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment
                                .DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition,
                                mimeType));
                        DownloadManager dm = (DownloadManager) context.getSystemService(Context
                                .DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(context, context.getString(R.string.downloading), Toast
                                .LENGTH_LONG).show();
                    } catch (Exception ignore) {
                        // If enqueueing fails and write permission is missing, it is requested
                        // with code 100 on API 23 and up, which needs an Activity context; the
                        // download is not retried here, so the user must start it again. With the
                        // permission granted, an error toast is shown.
                        if (!isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                ((Activity) context).requestPermissions(new String[]{Manifest
                                        .permission.WRITE_EXTERNAL_STORAGE}, 100);
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.an_error_has_occured_2),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    public static void setupAwa2elWebView(final WebView webView, final ProgressBar progressBar,
                                          final String url) {
        awa2elFirstLoad = true;
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                if (progress >= 100) {
                    if (!awa2elFirstLoad) {
                        webView.evaluateJavascript("document.getElementsByClassName('navbar navbar-default navbar-fixed-top')[0].outerHTML = '';document.getElementsByClassName('hero_slider')[0].outerHTML = '';document.getElementsByClassName('footer-wrapper')[0].outerHTML = '';document.getElementsByClassName('copyright')[0].outerHTML = '';document.getElementsByClassName('button button--default js-form-submit form-submit btn js-form-submit btn-default')[0].innerHTML = 'تأكيد البحث';document.getElementsByClassName('button button--default js-form-submit form-submit btn js-form-submit btn-default')[0].setAttribute(\"style\", \"background-color: #63a39a; border-color: #63a39a\");",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                        // The one-second delay leaves time for the injected script to run before
                        // the page is shown; new Handler() binds to the looper of the main thread
                        // that delivers progress callbacks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                    if (awa2elFirstLoad) {
                        awa2elFirstLoad = false;
                        webView.loadUrl(url);
                    }
                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            // Alerts, confirms and prompts are cancelled and reported as handled, so no dialog
            // appears and the page sees a dismissal.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });
    }

    /**
     * Once progress reaches 90 the script replaces the src of the first two elements with class
     * white and the first two with class blue; it can run on several progress callbacks between 90
     * and 100, setting the same values again.
     */
    public static void setupUNRWAWebView(final WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress >= 90) {
                    webView.evaluateJavascript("document.getElementsByClassName('white')[0].setAttribute(\"src\", \"https://edustaging.unrwa.org/wp-content/uploads/2020/07/logo-b.png\");document.getElementsByClassName('white')[1].setAttribute(\"src\", \"https://edustaging.unrwa.org/wp-content/uploads/2020/07/logo-b.png\");document.getElementsByClassName('blue')[0].setAttribute(\"src\", \"https://edustaging.unrwa.org/wp-content/uploads/2020/07/logo-b.png\");document.getElementsByClassName('blue')[1].setAttribute(\"src\", \"https://edustaging.unrwa.org/wp-content/uploads/2020/07/logo-b.png\");",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                }
            }
        });
    }

    /**
     * Returning true cancels every navigation in this WebView: a URL containing the store host
     * opens this app's own store listing through an Intent instead, and any other link does
     * nothing.
     */
    public static void setupElectronicTeacherWebView(final Context context, final WebView
            webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    if (request.getUrl().toString().contains("play.google.com")) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                ("https://play.google.com/store/apps/details?id=" + context
                                        .getPackageName())));
                    }
                } catch (Exception ignore) {
                }
                return true;
            }
        });
    }

    /**
     * Builds "grade" or "grade branch" from the stored student and returns its index in the grades
     * array, or -1 when there is no match. Indices 25 to 28 are folded onto 15, 22, 13 and 20, so
     * a match at 26 returns 22. Only a missing resource is caught, so a stored student with a
     * non-null branch is required.
     */
    public static int getIntGrade(Context context) {
        try {
            Student student = SharedPreferences.getInstance(context).getStudent();
            String grade = student.getGrade() + (student.getBranch().isEmpty() ? "" : " " +
                    student.getBranch());
            List<String> grades = new ArrayList<>(Arrays.asList(context.getResources()
                    .getStringArray(R.array.darsak_grades)));
            for (int i = 0; i < grades.size(); i++) {
                if (grades.get(i).equals(grade)) {
                    // these positions share the index of another grade
                    if (i == 25) {
                        return 15;
                    } else if (i == 26) {
                        return 22;
                    } else if (i == 27) {
                        return 13;
                    } else if (i == 28) {
                        return 20;
                    }
                    return i;
                }
            }
        } catch (Resources.NotFoundException ignore) {
        }
        return -1;
    }

    /**
     * Returns the same logo for every major; the argument is not read.
     */
    public static int getLogo(String major) {
        return R.drawable.logo_tolapp;

    }

}
