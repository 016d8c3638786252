/*
 * A full-screen dialog that collects the user's role, gender and school location (city, district,
 * school) and saves them before the sign-in step. Tapping a city, district or school card asks
 * UtilityManager for a list of that type while a progress bar shows; showDialog turns a fetched
 * list into a SelectDialog, and setSelection writes a chosen value back and resets the fields that
 * depend on it. Each location text view holds its placeholder string until a value is picked, and
 * every check compares against those placeholders. On confirm the profile is written to
 * SharedPreferences, each field is sent through MainManager, and SignInDialog2 opens with the same
 * screen.
 */
package com.dorledor.tawjihi.utilities.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.List;

public class SignInDialog1 extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View view;
    private CardView district, city, school;
    private TextView districtText, cityText, schoolText;
    private EditText gradeEditText, courseEditText;
    private RadioButton student, parent, teacher, male, female;
    private Button button, info;
    private LinearLayout defaultLayout, teacherLayout;
    private ProgressBar progressBar;

    /**
     * Whether the teacher role starts checked; kept in the arguments under "teacher" so a
     * recreated dialog gets it back.
     */
    private boolean teacherFlag;
    /**
     * Target screen handed on to SignInDialog2 after a successful confirm; kept in the arguments
     * under "screen".
     */
    private Enums.Screen screen;

    /**
     * When set, it is resumed on dismiss; a recreated dialog gets it back only by casting the host
     * activity when the "video" argument is true.
     */
    private VideoActivity videoActivity;

    /**
     * Used when the framework recreates the dialog, so all state must come from the arguments;
     * with no arguments teacherFlag stays false and screen stays null.
     */
    public SignInDialog1() {
    }

    public SignInDialog1(boolean teacherFlag) {
        this.teacherFlag = teacherFlag;
        screen = Enums.Screen.materials;
        setArguments(new Bundle());
        getArguments().putBoolean("teacher", teacherFlag);
        getArguments().putSerializable("screen", screen);
    }

    public SignInDialog1(Enums.Screen screen) {
        this.screen = screen;
        setArguments(new Bundle());
        getArguments().putSerializable("screen", screen);
    }

    /**
     * Opened from a video, so the screen is fixed to materials and the "video" flag tells a
     * recreated instance to take its host activity as the VideoActivity.
     */
    public SignInDialog1(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
        screen = Enums.Screen.materials;
        setArguments(new Bundle());
        getArguments().putSerializable("screen", screen);
        getArguments().putBoolean("video", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_sign_in_1, container);

        // When arguments are present, the "teacher" argument replaces whatever flag the
        // constructor set. They also bring back the screen and the video of a dialog that the
        // framework made again, on turning the device.
        if (getArguments() != null) {
            teacherFlag = getArguments().getBoolean("teacher", false);
            screen = (Enums.Screen) getArguments().getSerializable("screen");
            if (getArguments().getBoolean("video"))
                videoActivity = (VideoActivity) getActivity();
        }

        district = view.findViewById(R.id.district);
        city = view.findViewById(R.id.city);
        school = view.findViewById(R.id.school);

        districtText = view.findViewById(R.id.districtText);
        cityText = view.findViewById(R.id.cityText);
        schoolText = view.findViewById(R.id.schoolText);

        gradeEditText = view.findViewById(R.id.gradeEditText);
        courseEditText = view.findViewById(R.id.courseEditText);

        student = view.findViewById(R.id.student);
        parent = view.findViewById(R.id.parent);
        teacher = view.findViewById(R.id.teacher);
        male = view.findViewById(R.id.male);
        female = view.findViewById(R.id.female);

        button = view.findViewById(R.id.button);
        info = view.findViewById(R.id.info);

        defaultLayout = view.findViewById(R.id.defaultLayout);
        teacherLayout = view.findViewById(R.id.teacherLayout);

        progressBar = view.findViewById(R.id.progressBar);

        district.setOnClickListener(this);
        city.setOnClickListener(this);
        school.setOnClickListener(this);

        button.setOnClickListener(this);
        info.setOnClickListener(this);

        // The listener is registered before setChecked so a true teacherFlag switches to the
        // teacher layout at once; setChecked(false) on an unchecked button fires nothing, leaving
        // the layout's own visibility as it is.
        teacher.setOnCheckedChangeListener(this);

        teacher.setChecked(teacherFlag);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog exists, so getDialog() has a window here; sizing it to the
        // display's pixel width and height makes it cover the screen over a transparent
        // background.
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        window.setLayout(metrics.widthPixels, metrics.heightPixels);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.FullDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Calling resume on the video activity hands control back to it once this dialog is
        // dismissed; dialogs not opened from a video skip this.
        if (videoActivity != null)
            videoActivity.resume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching roles swaps the teacher and default layouts, then resets city and district to
        // their placeholders and clears grade and course so values entered under one role don't
        // carry into the other; the school choice is kept.
        if (isChecked) {
            defaultLayout.setVisibility(View.GONE);
            teacherLayout.setVisibility(View.VISIBLE);
            info.setVisibility(View.VISIBLE);
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            teacherLayout.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
        }

        cityText.setText(getString(R.string.enter_city));
        districtText.setText(getString(R.string.enter_district));
        gradeEditText.setText("");
        courseEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        // type names the list category sent to UtilityManager and city is its filter value, which
        // for schools holds the chosen district instead of a city.
        String type = null, city;
        switch (v.getId()) {
            // A district list needs a city: while cityText still shows its placeholder, a message
            // asks for a city and no fetch is made.
            case R.id.district:
                if (cityText.getText().toString().equals(getString(R.string.enter_city))) {
                    MessageDialog dialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.please_enter_city));
                    dialog.setArguments(bundle);
                    Utility.showDialog(getActivity(), dialog);
                    return;
                }

                city = cityText.getText().toString();
                type = "Cities-Districts";
                break;
            // Cities come unfiltered, so the filter is empty.
            case R.id.city:
                city = "";
                type = "Cities";
                break;
            // Schools are narrowed by the district when one is chosen, for example district "X"
            // gives type "Districts-Schools" with filter "X"; otherwise the full "Schools" list is
            // asked for.
            case R.id.school:
                if (!districtText.getText().toString().equals(getString(R.string.enter_district))) {
                    city = districtText.getText().toString();
                    type = "Districts-Schools";
                } else {
                    city = "";
                    type = "Schools";
                }
                break;
            // The info button is only visible in the teacher layout and just shows a message
            // dialog.
            case R.id.info:
                MessageDialog dialog = new MessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("text", getString(R.string.add_materials_placeholder));
                dialog.setArguments(bundle);
                Utility.showDialog(getActivity(), dialog);
                return;
            case R.id.button:
                // Confirm needs a school picked, one of the three roles and one gender; city and
                // district may still be placeholders.
                if (!schoolText.getText().toString().equals(getString(R.string.enter_school)) && (student.isChecked() || parent.isChecked() || teacher.isChecked()) && (male.isChecked() || female.isChecked())) {
                    // A placeholder city or district is stored as an empty string rather than the
                    // placeholder text.
                    city = "";
                    if (!cityText.getText().toString().equals(getString(R.string.enter_city)))
                        city = cityText.getText().toString();

                    String district = "";
                    if (!districtText.getText().toString().equals(getString(R.string.enter_district)))
                        district = districtText.getText().toString();

                    gradeEditText.getText().toString().trim();
                    String course = courseEditText.getText().toString().trim();

                    // The saved student is read, changed and written back, so fields this dialog
                    // does not touch keep their stored values.
                    SharedPreferences pref = SharedPreferences.getInstance(getActivity());

                    Student profile = pref.getStudent();
                    profile.setSchool(schoolText.getText().toString());
                    // Validation above guarantees one gender is checked, so "female" here means
                    // female was checked.
                    profile.setGender(male.isChecked() ? "male" : "female");

                    // Teachers keep the city and district already stored in the saved student, and
                    // save the course they teach.
                    if (!teacher.isChecked()) {
                        profile.setCity(city);
                        profile.setDistrict(district);
                    } else {
                        profile.setCourse(course);
                    }

                    // A student is stored with an empty user type, a parent as "parent", and
                    // anything else, which can only be teacher after validation, as "teacher".
                    if (this.student.isChecked())
                        profile.setUserType("");
                    else if (parent.isChecked())
                        profile.setUserType("parent");
                    else
                        profile.setUserType("teacher");

                    // The profile is saved locally first. Then each field is pushed through
                    // MainManager, city and district or the course under the same teacher rule as
                    // the local save.
                    pref.setStudent(profile);

                    MainManager manager = MainManager.getInstance(getActivity());
                    manager.updateField(Enums.StudentField.school, profile.getSchool());
                    manager.updateField(Enums.StudentField.gender, profile.getGender());
                    manager.updateField(Enums.StudentField.userType, profile.getUserType());

                    if (!teacher.isChecked()) {
                        manager.updateField(Enums.StudentField.city, profile.getCity());
                        manager.updateField(Enums.StudentField.district, profile.getDistrict());
                    } else {
                        manager.updateField(Enums.StudentField.course, profile.getCourse());
                    }

                    // The next step opens on top with the same screen; this dialog is not
                    // dismissed here.
                    Utility.showDialog(getActivity(), new SignInDialog2(screen));
                    return;
                } else {
                    MessageDialog fillDataDialog = new MessageDialog();
                    Bundle fillDataBundle = new Bundle();
                    fillDataBundle.putString("text", getString(R.string.fill_data));
                    fillDataDialog.setArguments(fillDataBundle);
                    Utility.showDialog(getActivity(), fillDataDialog);
                    return;
                }
            default:
                city = null;
        }

        // Only the district, city and school cards reach the fetch, since confirm and info return
        // earlier; the progress bar stays visible until showDialog hides it.
        if (v.getId() != R.id.button && v.getId() != R.id.info) {
            progressBar.setVisibility(View.VISIBLE);
            UtilityManager.getInstance(getActivity()).getList(this, type, city);
        }
    }

    /**
     * Receives a fetched list for the given type, hides the progress bar and opens a SelectDialog
     * holding this dialog, the type and the list.
     */
    public void showDialog(String type, List<String> list) {
        progressBar.setVisibility(View.GONE);

        SelectDialog dialog = new SelectDialog(this, type, list);
        Utility.showDialog(getActivity(), dialog);
    }

    /**
     * type is one of the strings onClick sends; a new city resets district and school, a new
     * district resets school, and a school only sets itself. Any other type changes nothing.
     */
    void setSelection(String type, String selection) {
        switch (type) {
            case "Cities":
                cityText.setText(selection);
                districtText.setText(getString(R.string.enter_district));
                schoolText.setText(getString(R.string.enter_school));
                break;
            case "Cities-Districts":
                districtText.setText(selection);
                schoolText.setText(getString(R.string.enter_school));
                break;
            case "Districts-Schools":
            case "Schools":
                schoolText.setText(selection);
        }
    }
}
