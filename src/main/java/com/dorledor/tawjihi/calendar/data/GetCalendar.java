/*
 * Fetches the calendar link from the remote data endpoint on a background thread, saves it as the
 * only row of the local calendar table, and then switches the caller's views to show either the
 * open button or the placeholder image. doInBackground fills jsonObject and result, and
 * onPostExecute reads them on the main thread. A result of "true" means success. Any other string
 * is shown in a message dialog. A null result becomes the wrong_result text, which also sends an
 * error report built from the student's details. Views are held through weak references, and the
 * progress bar and swipe layout are each optional, so callers pass one of them and null for the
 * other.
 */
package com.dorledor.tawjihi.calendar.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Calendar;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class GetCalendar extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> context;
    private WeakReference<Button> button;
    private WeakReference<ImageView> imageView;
    private WeakReference<ProgressBar> progressBar;
    private WeakReference<SwipeRefreshLayout> swipeRefreshLayout;
    private JSONObject jsonObject;
    /**
     * Holds "true" on success or the server's message when "result" is false. It stays null when
     * the request or the JSON parsing throws.
     */
    private String result;
    private Database database;
    private Student student;

    public GetCalendar(Context context, Button button, ImageView imageView, ProgressBar progressBar, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = new WeakReference<>(context);
        database = Database.getInstance(context);
        // The student is read once, at construction, and is used only to fill the error report.
        student = SharedPreferences.getInstance(context).getStudent();
        this.button = new WeakReference<>(button);
        this.imageView = new WeakReference<>(imageView);
        this.progressBar = new WeakReference<>(progressBar);
        this.swipeRefreshLayout = new WeakReference<>(swipeRefreshLayout);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress bar may be null, because the swipe-refresh caller passes null for it.
        if (Utility.notNull(progressBar))
            progressBar.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Sends university and type as query data and uses the XML parser with
            // ignoreContentType, so a non-HTML body is accepted. The request fails after 10000 ms,
            // and the outer catch then leaves result null.
            Document document = Jsoup.connect(UtilityManager.getDynamic().getKeys().api + "/data")
                    .data("university", "MOE")
                    .data("type", "calendar")
                    .parser(Parser.xmlParser()).ignoreContentType(true).timeout(10000).get();
            try {
                // Entities are unescaped first so that the JSON text survives the XML parser. If
                // that text does not parse, the raw document string is tried instead.
                jsonObject = new JSONObject(Parser.unescapeEntities(document.toString(), false));
            } catch (Exception ignored) {
                jsonObject = new JSONObject(document.toString());
            }
            // getBoolean throws when "result" is missing or not a boolean, which also leaves
            // result null.
            if (jsonObject.getBoolean("result"))
                result = "true";
            else
                result = jsonObject.getString("message");
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // A null result means the fetch failed. It is replaced with the localized wrong_result
            // text, which the check further down compares against to decide whether to report an
            // error.
            if (result == null)
                result = context.get().getString(R.string.wrong_result);
            if (result.equals("true")) {
                try {
                    ArrayList<Calendar> calendars = new ArrayList<>();
                    Calendar calendar = new Calendar();
                    calendar.setLink(jsonObject.getString("link"));
                    calendars.add(calendar);
                    // Clearing the table before writing keeps exactly one calendar row, which the
                    // fragment's button reads at index 0. A missing "link" throws before this
                    // step, so the stored data and the views stay unchanged.
                    database.deleteTable(Enums.TableName.Calendar);
                    database.setCalendar(calendars);
                    button.get().setVisibility(View.VISIBLE);
                    imageView.get().setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            } else {
                // Any result other than "true", including the server's own message, is shown to
                // the user, and the button is swapped for the placeholder.
                MessageDialog messageDialog = new MessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("text", result);
                messageDialog.setArguments(bundle);
                Utility.showDialog(context.get(), messageDialog);
                button.get().setVisibility(View.GONE);
                imageView.get().setVisibility(View.VISIBLE);
            }
            if (Utility.notNull(progressBar))
                progressBar.get().setVisibility(View.GONE);
            if (Utility.notNull(swipeRefreshLayout))
                swipeRefreshLayout.get().setRefreshing(false);
            // An error is reported only for the substituted failure text, not for a message the
            // server sent.
            if (result.equals(context.get().getString(R.string.wrong_result))) {
                com.dorledor.tawjihi.utilities.objects.Error error = new com.dorledor.tawjihi.utilities.objects.Error();
                error.setId(student.getFirebaseId());
                error.setSchool(student.getSchool());
                error.setGrade(student.getGrade());
                error.setBranch(student.getBranch());
                error.setScreen("Calendar");
                AcademicManager.getInstance(context.get()).sendError(error);
            }
        } catch (Exception ignored) {
        }
    }
}
