/*
 * Shows and edits the stored student's profile. onCreate binds the views through initialize. Each
 * onResume rereads the student from SharedPreferences and rebinds every view and listener in
 * loadProfile. Save checks the form, writes each field through MainManager and refreshes the local
 * copy. Tapping the image area asks for storage permission if needed, then opens an image chooser
 * with request code 0, and onActivityResult passes the picked file path to ProfileManager for
 * upload. The Sponsors banner runs between onResume and onPause.
 */
package com.dorledor.tawjihi.profile.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.main.dialogs.ChangeGradeDialog;
import com.dorledor.tawjihi.profile.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.profile.data.ProfileManager;
import com.dorledor.tawjihi.profile.dialogs.ChangeNameDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileActivity extends ADsActivity {

    /**
     * Static, so its value outlives this activity; this class only writes it, setting 2 after a
     * name change.
     */
    public static int newName = 0;

    TextView toolbarTextView;
    TextView name, followedBy, following;
    TextView grade, branch, school;
    ImageView toolbarImageView;
    ImageView image, logo;
    RelativeLayout relativeLayout;
    EditText email, phone, birthday;
    RadioButton female, male;
    Spinner graduationYear, cities, serviceProvider;
    Button save, editName, editGrade;
    ProgressBar progressBar;

    MainManager mainManager;
    Student student;
    Sponsors sponsors;

    /**
     * graduationYearsList holds a prompt string at index 0, then ten years starting at the current
     * year (for 2024: 2024 through 2033).
     */
    List<String> graduationYearsList, citiesList, serviceProviderList;
    /**
     * Used first to read the current year, then reset to the stored birthday, and later updated
     * with each date picked in the dialog.
     */
    Calendar calendar;
    DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile2);

        // Set before initialize because the Sponsors banner built there takes this analytics
        // value.
        analytics = Enums.Analytics.Profile_Activity;
        initialize();

        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The student is reloaded on every resume, so loadProfile always binds the latest stored
        // copy.
        sponsors.start();
        student = SharedPreferences.getInstance(this).getStudent();
        loadProfile();
    }

    @Override
    protected void onPause() {
        super.onPause();

        sponsors.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty result arrays when the permission request is interrupted, so the
        // current permission state is checked instead of the result.
        if (grantResults.length == 0) {
            if (Utility.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, null), 0);
            }
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, null), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the request code used by both chooser launches in this class.
        if (requestCode == 0) {
            if (data == null) return;

            // A null path means the picked content could not be resolved to a file, so nothing is
            // uploaded.
            String path = FileUtility.getPath(this, data.getData());
            if (path == null) return;

            ProfileManager.getInstance(this).uploadProfileImage(this, path, image, progressBar);
        }
    }

    private void loadProfile() {
        toolbarTextView.setText(getString(R.string.profile));

        // The same non-null type check hides the edit-name button in initialize.
        if (student.getType() != null) {
            name.setVisibility(View.GONE);
            followedBy.setVisibility(View.GONE);
            following.setVisibility(View.GONE);
        }
        name.setText(student.getName());
        // A null list is shown as the count "0" rather than throwing.
        followedBy.setText(getString(R.string.followed_by) + " " + (student.getFollowedBy() != null ? student.getFollowedBy().size() : "0"));
        following.setText(getString(R.string.following) + " " + (student.getFollowing() != null ? student.getFollowing().size() : "0"));

        if (!Utility.isEmptyOrNull(student.getBranch()))
            branch.setText(getString(R.string.branch) + ": " + student.getBranch());
        else branch.setVisibility(View.GONE);
        if (!Utility.isEmptyOrNull(student.getGrade()))
            grade.setText(getString(R.string.grade) + ": " + student.getGrade());
        else grade.setVisibility(View.GONE);
        if (!Utility.isEmptyOrNull(student.getSchool())) {
            school.setText(student.getSchool());
            school.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProfileActivity.this, GroupActivity.class);
                    intent.putExtra("type", "name");
                    intent.putExtra("name", school.getText());
                    startActivity(intent);
                }
            });
        } else school.setVisibility(View.GONE);

        // The logo is set even when the school is empty, using whatever Utility.getLogo returns
        // for that value.
        logo.setBackgroundResource(Utility.getLogo(student.getSchool()));
        email.setText(student.getEmail());

        Utility.loadImage(this, student.getImage(), R.drawable.placeholder_profile, image);

        graduationYear.setAdapter(new SpinnerAdapter(this, graduationYearsList));
        cities.setAdapter(new SpinnerAdapter(this, citiesList));
        serviceProvider.setAdapter(new SpinnerAdapter(this, serviceProviderList));

        // The stored phone starts with the 3-character service provider prefix
        try {
            // For a stored phone "0591234567", the spinner selects "059" and the field shows
            // "1234567". A phone shorter than three characters throws inside the try, so the field
            // stays empty.
            if (!Utility.isEmptyOrNull(student.getPhone())) {
                serviceProvider.setSelection(serviceProviderList.indexOf(student.getPhone().substring(0, 3)));
                phone.setText(student.getPhone().substring(3, student.getPhone().length()));
            }
        } catch (Exception ignored) {
        }
        if (student.getBirthday() != null)
            birthday.setText(student.getBirthday());
        if (student.getGender() != null) {
            if (student.getGender().equals("male"))
                male.setChecked(true);
            else
                female.setChecked(true);
        }
        // The loop further down runs after this line and, on a match, sets the exact list index,
        // so its selection is the one that stays. For "2025" at index 2, this line selects 3 and
        // the loop then selects 2.
        if (student.getGraduationYear() != null)
            graduationYear.setSelection(graduationYearsList.indexOf(student.getGraduationYear()) + 1);
        // indexOf gives -1 for a city missing from the array. Save treats position 0 as no city
        // chosen.
        if (student.getCity() != null)
            cities.setSelection(citiesList.indexOf(student.getCity()));

        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isEmptyOrNull(student.getFollowing())) return;

                Intent intent = new Intent(ProfileActivity.this, MoreActivity.class);
                intent.putExtra("type", "students");
                intent.putExtra("mode", "following");
                intent.putExtra("id", student.getFirebaseId());
                startActivity(intent);
            }
        });
        followedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isEmptyOrNull(student.getFollowedBy())) return;

                Intent intent = new Intent(ProfileActivity.this, MoreActivity.class);
                intent.putExtra("type", "students");
                intent.putExtra("mode", "followedBy");
                intent.putExtra("id", student.getFirebaseId());
                startActivity(intent);
            }
        });

        // Tapping the image area goes straight to the chooser if storage read is granted.
        // Otherwise it requests the permission, and onRequestPermissionsResult opens the chooser.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isGranted(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, null), 0);
                } else
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        });

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
        // Built after the birthday listener is set, but that listener only uses it on a click. The
        // picker opens at the parsed birthday, or at today if parsing failed. It is rebuilt on
        // every resume.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Storing the picked date in calendar makes the next rebuilt dialog open at that
                // date.
                calendar.set(year, month, dayOfMonth);
                birthday.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Only a graduation year that matches a list entry exactly changes the selection.
        for (int i = 0; i < graduationYearsList.size(); i++) {
            if (!Utility.isEmptyOrNull(student.getGraduationYear()))
                if (student.getGraduationYear().equals(graduationYearsList.get(i))) {
                    graduationYear.setSelection(i);
                    break;
                }
        }

        for (int i = 0; i < citiesList.size(); i++) {
            if (!Utility.isEmptyOrNull(student.getCity()))
                if (student.getCity().equals(citiesList.get(i))) {
                    cities.setSelection(i);
                    break;
                }
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog dialog = new MessageDialog();
                Bundle bundle = new Bundle();

                // The checks run in order and show only the first failure: required fields first,
                // then email format, then phone.
                if (cities.getSelectedItemPosition() == 0 || email.getText().toString().trim().isEmpty() ||
                        birthday.getText().toString().isEmpty() ||
                        (!male.isChecked() && !female.isChecked())) {
                    bundle.putString("text", getString(R.string.fill_data));
                    dialog.setArguments(bundle);
                    Utility.showDialog(ProfileActivity.this, dialog);
                } else if (!email.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+")) {
                    bundle.putString("text", getString(R.string.wrong_email));
                    dialog.setArguments(bundle);
                    Utility.showDialog(ProfileActivity.this, dialog);
                } else if (phone.getText().toString().trim().isEmpty() || phone.getText().toString().length() < 7) {
                    bundle.putString("text", getString(R.string.wrong_phone));
                    dialog.setArguments(bundle);
                    Utility.showDialog(ProfileActivity.this, dialog);
                } else {
                    student.setEmail(email.getText().toString());
                    // Joins the spinner prefix and the typed digits, the reverse of the split done
                    // when loading.
                    student.setPhone(serviceProvider.getSelectedItem().toString() + phone.getText().toString());
                    student.setBirthday(birthday.getText().toString());
                    if (male.isChecked())
                        student.setGender("male");
                    else
                        student.setGender("female");
                    student.setCity(cities.getSelectedItem().toString());

                    // Each field is sent as its own update, and then the local stored student is
                    // refreshed.
                    mainManager.updateField(Enums.StudentField.email, student.getEmail());
                    mainManager.updateField(Enums.StudentField.phone, student.getPhone());
                    mainManager.updateField(Enums.StudentField.birthday, student.getBirthday());
                    mainManager.updateField(Enums.StudentField.gender, student.getGender());
                    mainManager.updateField(Enums.StudentField.city, student.getCity());

                    mainManager.updateLocalStudent(ProfileActivity.this, true);

                    bundle.putString("text", getString(R.string.save_data));
                    dialog.setArguments(bundle);
                    Utility.showDialog(ProfileActivity.this, dialog);

                    // Logs the profile update with a label derived from the updated student.
                    Utility.analytics(ProfileActivity.this, analytics, Enums.Analytics.Update_Profile, Utility.getLabel(ProfileActivity.this, student));
                }
            }
        });

        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showDialog(ProfileActivity.this, new ChangeNameDialog());
            }
        });

        editGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showDialog(ProfileActivity.this, new ChangeGradeDialog());
            }
        });
    }

    /**
     * Updates the visible name right away, hands the new name to ProfileManager and sets the
     * static newName flag to 2.
     */
    public void changeName(String changedName) {
        name.setText(changedName);
        ProfileManager.getInstance(this).changeName(changedName);
        newName = 2;
    }

    /**
     * The student is read before the views are bound. If none is stored, the activity backs out
     * and returns before the banner, hit areas and toolbar are set up.
     */
    private void initialize() {
        mainManager = MainManager.getInstance(this);
        student = SharedPreferences.getInstance(this).getStudent();
        calendar = Calendar.getInstance();

        citiesList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.cities)));
        serviceProviderList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.services_providers)));

        graduationYearsList = new ArrayList<>();
        graduationYearsList.add(getString(R.string.graduation_year));
        // i runs from 1 to 10, adding the current year plus 0 through 9.
        for (int i = 1; i < 11; i++)
            graduationYearsList.add((calendar.get(Calendar.YEAR) + (i - 1)) + "");

        // Start the date picker at the stored birthday when it can be parsed
        try {
            // A fresh Calendar here means a failed parse, including a null birthday, leaves
            // today's date for the picker.
            calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            calendar.setTime(simpleDateFormat.parse(student.getBirthday()));
        } catch (Exception ignored) {
        }

        toolbarTextView = findViewById(R.id.toolbarTextView);
        name = findViewById(R.id.name);
        followedBy = findViewById(R.id.followedBy);
        following = findViewById(R.id.following);
        grade = findViewById(R.id.grade);
        branch = findViewById(R.id.branch);
        school = findViewById(R.id.school);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        image = findViewById(R.id.image);
        logo = findViewById(R.id.logo);
        relativeLayout = findViewById(R.id.relativeLayout);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        birthday = findViewById(R.id.birthday);
        female = findViewById(R.id.female);
        male = findViewById(R.id.male);
        graduationYear = findViewById(R.id.graduationYear);
        cities = findViewById(R.id.cities);
        serviceProvider = findViewById(R.id.serviceProvider);
        save = findViewById(R.id.save);
        editName = findViewById(R.id.editName);
        editGrade = findViewById(R.id.editGrade);
        progressBar = findViewById(R.id.progressBar);

        if (student == null) {
            onBackPressed();
            return;
        }

        if (student.getType() != null)
            editName.setVisibility(View.GONE);

        // The banner rotates in the toolbar image view. sponsors.start and stop are called from
        // onResume and onPause.
        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);

        // Enlarges the touch targets of the two small edit buttons.
        Utility.increaseHitArea(editName);
        Utility.increaseHitArea(editGrade);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.setupToolbar(this, toolbar);
    }
}
