/*
 * Signs the student in to the remote academic API in the background and applies the result on the
 * UI thread. The constructor loads the saved Capsule (credentials plus session cookies, data and
 * captcha) and the Student from SharedPreferences. doInBackground posts them and reduces the JSON
 * reply to one result string: "true", "captcha" or the server's message. onPostExecute then saves
 * the new session and updates the student, hands a captcha challenge to CaptchaDialog, or shows
 * the message. The static remember flag, set before execute(), decides whether the login is stored
 * for next time.
 */
package com.dorledor.tawjihi.academic.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.dialogs.CaptchaDialog;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class SignIn extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so it is shared by every SignIn; onPostExecute reads it in the success and "soon"
     * branches to store or clear the remembered login.
     */
    public static boolean remember;
    /**
     * Weak references keep the task from holding a destroyed activity alive; if get() returns
     * null, the calls below throw and the outer catch in onPostExecute swallows them.
     */
    private WeakReference<Context> context;
    private WeakReference<ProgressBar> progressBar;
    private JSONObject jsonObject;
    /**
     * Stays null when the request, the JSON parse or a required key fails; otherwise it holds
     * "true", "captcha" or the server's message text.
     */
    private String result;
    private SharedPreferences sharedPreferences;
    private Capsule capsule;
    private Student student;
    private MainManager mainManager;

    /**
     * Student and capsule are read once here, and every branch of onPostExecute changes and saves
     * these same objects.
     */
    public SignIn(Context context, ProgressBar progressBar) {
        this.context = new WeakReference<>(context);
        mainManager = MainManager.getInstance(context);
        sharedPreferences = SharedPreferences.getInstance(context);
        student = sharedPreferences.getStudent();
        capsule = sharedPreferences.getCapsule();
        this.progressBar = new WeakReference<>(progressBar);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (Utility.notNull(progressBar))
            progressBar.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Network failures, the 10-second timeout and non-JSON bodies all fall into the outer
            // catch and leave result null. The XML parser keeps the body from being wrapped in an
            // HTML skeleton, and ignoreContentType stops Jsoup from rejecting a JSON reply.
            Document doc = Jsoup.connect(UtilityManager.getDynamic().getKeys().api + "/NoorSpace")
                    .data("type", "login")
                    .data("id", capsule.getId())
                    .data("password", capsule.getPassword())
                    .data("cookies", capsule.getCookies())
                    .data("data", capsule.getData())
                    .data("captcha", capsule.getCaptcha())
                    .parser(Parser.xmlParser())
                    .ignoreContentType(true)
                    .timeout(10000)
                    .post();
            // Fall back to the raw document if the unescaped text is not valid JSON
            try {
                jsonObject = new JSONObject(Parser.unescapeEntities(doc.toString(), false));
            } catch (Exception e) {
                jsonObject = new JSONObject(doc.toString());
            }

            // Example: {"result":true,"captcha":""} gives "true", a non-empty captcha gives
            // "captcha", and {"result":false,"message":"…"} gives that message. A missing key
            // throws, so result stays null.
            if (jsonObject.getBoolean("result")) {
                if (jsonObject.getString("captcha").isEmpty())
                    result = "true";
                else
                    result = "captcha";
            } else {
                result = jsonObject.getString("message");
            }
        } catch (Exception ignored) {
        }
        // The outcome reaches onPostExecute only through the result and jsonObject fields.
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        try {
            // Mapping null to the localized wrong_result text lets the message branch show it and
            // the error report below match it.
            if (result == null)
                result = context.get().getString(R.string.wrong_result);
            if (result.equals("true")) {
                try {
                    // The new session fields are copied into the capsule and saved before any
                    // student data changes, so the saved session always matches the reply.
                    capsule.setName(jsonObject.getString("name"));
                    capsule.setCookies(jsonObject.getString("cookies"));
                    capsule.setData(jsonObject.getString("data"));
                    capsule.setCaptcha(jsonObject.getString("captcha"));
                    capsule.setDate(Utility.getDate());
                    sharedPreferences.setCapsule(capsule);

                    try {
                        // Only school, national ID and password are kept, which is enough to fill
                        // in the login form again.
                        if (remember) {
                            Student remembered = new Student();
                            remembered.setSchool(student.getSchool());
                            remembered.setNationalId(capsule.getId());
                            remembered.setPassword(capsule.getPassword());
                            sharedPreferences.setNoorRemember(remembered);
                        } else {
                            sharedPreferences.removeNoorRemember();
                        }

                        Utility.resetManagers();

                        student.setNationalId(capsule.getId());
                        student.setPassword(capsule.getPassword());
                        student.setSecondaryName(capsule.getName());
                        sharedPreferences.setStudent(student);

                        // The same ID, password and name are also pushed to MainManager and then
                        // to the local student record.
                        mainManager.updateField(Enums.StudentField.nationalId, capsule.getId());
                        mainManager.updateField(Enums.StudentField.password, capsule.getPassword());
                        mainManager.updateField(Enums.StudentField.secondaryName, jsonObject.getString("name"));
                        mainManager.updateLocalStudent(context.get(), true);

                        // After saving, the context must implement Invoker; if it does not, the
                        // cast throws and the outer catch swallows it.
                        AcademicManager.getInstance(context.get()).save(context.get());

                        ((Invoker) context.get()).invoke("sign in");
                    } catch (JSONException ignored) {
                    }
                } catch (Exception ignored) {
                }
            } else if (result.equals("captcha")) {
                try {
                    // The challenge's captcha, cookies and data are saved so that CaptchaDialog
                    // can read the image and the retried SignIn resends the same session.
                    capsule.setCaptcha(jsonObject.getString("captcha"));
                    capsule.setCookies(jsonObject.getString("cookies"));
                    capsule.setData(jsonObject.getString("data"));
                    sharedPreferences.setCapsule(capsule);

                    // The same progress bar is passed on, so the retried sign-in started from the
                    // dialog shows and hides it.
                    CaptchaDialog captchaDialog = new CaptchaDialog(context.get(), progressBar.get());
                    Utility.showDialog(context.get(), captchaDialog);

                    if (Utility.notNull(progressBar))
                        progressBar.get().setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            } else if (result.equals(context.get().getString(R.string.soon))) {
                // When the message equals the localized "soon" text, the login is still remembered
                // and saved like a success, but the capsule's session fields are not updated.
                if (remember) {
                    Student remembered = new Student();
                    remembered.setSchool(student.getSchool());
                    remembered.setNationalId(capsule.getId());
                    remembered.setPassword(capsule.getPassword());
                    sharedPreferences.setNoorRemember(remembered);
                } else {
                    sharedPreferences.removeNoorRemember();
                }

                mainManager.updateField(Enums.StudentField.nationalId, capsule.getId());
                mainManager.updateField(Enums.StudentField.password, capsule.getPassword());
                mainManager.updateLocalStudent(context.get(), true);

                AcademicManager.getInstance(context.get()).save(context.get());

                MessageDialog dialog = new MessageDialog();
                Bundle args = new Bundle();
                args.putString("text", context.get().getString(R.string.soon));
                dialog.setArguments(args);
                Utility.showDialog(context.get(), dialog);

                if (Utility.notNull(progressBar))
                    progressBar.get().setVisibility(View.GONE);
            } else {
                // Any other message, including wrong_result for a failed request, is shown to the
                // user as it is.
                MessageDialog dialog = new MessageDialog();
                Bundle args = new Bundle();
                args.putString("text", result);
                dialog.setArguments(args);
                Utility.showDialog(context.get(), dialog);

                if (Utility.notNull(progressBar))
                    progressBar.get().setVisibility(View.GONE);
            }

            // Runs after the branch above. Example: a failed request makes result wrong_result, so
            // the report goes out with the screen "Login - Wrong Result".
            if (result.equals(context.get().getString(R.string.wrong_result)) || result.equals(context.get().getString(R.string.wrong_inputs)) || result.equals(context.get().getString(R.string.wrong_captcha))) {
                com.dorledor.tawjihi.utilities.objects.Error error = new com.dorledor.tawjihi.utilities.objects.Error();
                error.setId(student.getFirebaseId());
                error.setNationalId(capsule.getId());

                if (result.equals(context.get().getString(R.string.wrong_result)))
                    error.setScreen("Login - Wrong Result");
                else if (result.equals(context.get().getString(R.string.wrong_inputs)))
                    error.setScreen("Login - Wrong ID or Password");
                else
                    error.setScreen("Login - Wrong Captcha");

                AcademicManager.getInstance(context.get()).sendError(error);
            }
        } catch (Exception ignored) {
        }
    }
}
