/*
 * Shows a form for adding, editing or deleting one weekly schedule entry, chosen by the "type"
 * argument. In "add" mode only the add button shows. In "edit" mode the passed Schedule fills the
 * course name, teacher, the two time fields and the day checkboxes, and the edit/delete row
 * appears. Saving validates with wrongCourse, registers the course with CoursesManager and its
 * official group with GroupsManager, rewrites the Schedule table with the new entry appended, and
 * tells the hosting activity, which must implement Invoker, to refresh. Editing is a delete of the
 * old entry followed by an add of the form's values.
 */
package com.dorledor.tawjihi.schedule.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.courses.data.CoursesManager;
import com.dorledor.tawjihi.groups.data.GroupsManager;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Course;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CourseDialog extends DialogFragment {
    AutoCompleteTextView autoCompleteTextView;
    EditText from, to;
    EditText teacher;
    Button add, delete, edit;
    Course course;
    Student student;
    LinearLayout linearLayout;
    CheckBox saturday, sunday, monday, tuesday, wednesday, thursday;
    Database database;
    Dialog dialog;
    Schedule schedule;
    String type;
    /**
     * Course names from the string array resource; they back the autocomplete and form the list
     * that wrongCourse checks the typed name against.
     */
    List<String> courses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_course, container);
        database = Database.getInstance(getActivity());
        student = SharedPreferences.getInstance(getActivity()).getStudent();
        if (getArguments() != null) {
            // Callers must pass "type", because the switch below reads it unconditionally.
            type = getArguments().getString("type");
        }

        dialog = getDialog();

        autoCompleteTextView = view.findViewById(R.id.autoCompleteTextView);
        teacher = view.findViewById(R.id.teacher);
        to = view.findViewById(R.id.to);
        from = view.findViewById(R.id.from);
        saturday = view.findViewById(R.id.saturday);
        sunday = view.findViewById(R.id.sunday);
        monday = view.findViewById(R.id.monday);
        tuesday = view.findViewById(R.id.tuesday);
        wednesday = view.findViewById(R.id.wednesday);
        thursday = view.findViewById(R.id.thursday);
        add = view.findViewById(R.id.add);
        delete = view.findViewById(R.id.delete);
        edit = view.findViewById(R.id.edit);
        linearLayout = view.findViewById(R.id.linearLayout);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        courses = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.courses)));

        autoCompleteTextView.setAdapter(new ArrayAdapter<>(
                getActivity(), R.layout.item_auto_complete_text_view,
                courses));

        // Any other type value leaves both the add button and the edit/delete row hidden.
        switch (type) {
            case "add":
                add.setVisibility(View.VISIBLE);
                break;
            case "edit":
                schedule = (Schedule) getArguments().getSerializable("schedule");
                if (schedule != null) {
                    autoCompleteTextView.setText(schedule.getName());
                    teacher.setText(schedule.getTeacher());
                    // Time is stored as "<to> - <from>", the order the add handler writes it; for
                    // example "08:00 - 09:30" puts 08:00 in to and 09:30 in from.
                    to.setText(schedule.getTime().split(" - ")[0]);
                    from.setText(schedule.getTime().split(" - ")[1]);
                    // Days are stored as space-separated single letters produced by getDays, so
                    // each checkbox is restored by testing for its letter.
                    if (schedule.getDays().contains("س")) {
                        saturday.setChecked(true);
                    }
                    if (schedule.getDays().contains("ح")) {
                        sunday.setChecked(true);
                    }
                    if (schedule.getDays().contains("ن")) {
                        monday.setChecked(true);
                    }
                    if (schedule.getDays().contains("ث")) {
                        tuesday.setChecked(true);
                    }
                    if (schedule.getDays().contains("ر")) {
                        wednesday.setChecked(true);
                    }
                    if (schedule.getDays().contains("خ")) {
                        thursday.setChecked(true);
                    }
                }

                linearLayout.setVisibility(View.VISIBLE);
                break;
        }

        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard action to the default handling.
                return false;
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(to);
            }
        });

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(from);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An incomplete form shows the fill-data message and keeps this dialog open.
                if (wrongCourse()) {
                    MessageDialog messageDialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.fill_data));
                    messageDialog.setArguments(bundle);
                    Utility.showDialog(getActivity(), messageDialog);
                } else {
                    schedule = new Schedule();
                    schedule.setName(autoCompleteTextView.getText().toString().trim());
                    schedule.setTeacher(teacher.getText().toString().trim());
                    schedule.setTime(to.getText().toString().trim() + " - " + from.getText().toString().trim());
                    schedule.setDays(getDays());
                    // The course record takes the name mapped through Utility.getCourseName, not
                    // the raw autocomplete text; the official group is joined under that same
                    // mapped name.
                    course = new Course();
                    course.setName(Utility.getCourseName(getActivity(), schedule.getName()));
                    course.setTeacher(schedule.getTeacher());
                    CoursesManager.getInstance(getActivity()).addCourses(course);
                    GroupsManager.getInstance(getActivity())
                            .joinOfficialGroup(getActivity(), course.getName(), false);
                    // The table is rewritten whole: the stored list is read, the new entry is
                    // appended, the table is cleared, and the full list is saved back.
                    ArrayList<Schedule> schedules = database.getSchedule("");
                    schedules.add(schedule);
                    database.deleteTable(Enums.TableName.Schedule);
                    database.setSchedule(schedules);
                    // The cast requires the hosting activity to implement Invoker; invoke signals
                    // it that the schedule changed.
                    if (getActivity() != null) {
                        ((Invoker) getActivity()).invoke();
                    }
                    dismiss();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by matching all four stored columns, so the values must equal what was
                // saved; escape doubles single quotes before each value is placed inside its SQL
                // literal.
                database.deleteTable(Enums.TableName.Schedule,
                        "Name = '" + escape(schedule.getName()) + "' and " +
                                "Days = '" + escape(schedule.getDays()) + "' and " +
                                "Time = '" + escape(schedule.getTime()) + "' and " +
                                "Teacher = '" + escape(schedule.getTeacher()) + "'");
                if (getActivity() != null) {
                    ((Invoker) getActivity()).invoke();
                }
                dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrongCourse()) {
                    MessageDialog messageDialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.fill_data));
                    messageDialog.setArguments(bundle);
                    Utility.showDialog(getActivity(), messageDialog);
                } else {
                    // Order matters: the old row is removed first, then add re-runs validation and
                    // writes the form's values as a new row; both handlers call dismiss.
                    delete.performClick();
                    add.performClick();
                }
            }
        });

        return view;
    }

    // doubles single quotes so a value is safe inside a quoted SQL literal
    private static String escape(String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing; "it's"
        // becomes "it''s".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * True when the form cannot be saved: the name is blank or not exactly in the courses list,
     * either time field is blank, or no day is checked.
     */
    private boolean wrongCourse() {
        return autoCompleteTextView.getText().toString().trim().isEmpty()
                || !courses.contains(autoCompleteTextView.getText().toString())
                || to.getText().toString().trim().isEmpty()
                || from.getText().toString().trim().isEmpty()
                || getDays().isEmpty();
    }

    private String getDays() {
        // Each checked day appends its letter and a space, and trim strips the outer spaces;
        // Saturday and Monday checked give "س ن", and none checked gives an empty string, which
        // wrongCourse rejects.
        String days = " ";
        if (saturday.isChecked()) {
            days += " " + "س ";
        }
        if (sunday.isChecked()) {
            days += "ح ";
        }
        if (monday.isChecked()) {
            days += "ن ";
        }
        if (tuesday.isChecked()) {
            days += "ث ";
        }
        if (wednesday.isChecked()) {
            days += "ر ";
        }
        if (thursday.isChecked()) {
            days += "خ ";
        }
        return days.trim();
    }

    private void showTimePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the current time in 24-hour mode and writes its result back into the
        // tapped field.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Builds an unpadded "H:m" string; for example, 9 and 5 give "9:5", which
                        // formatTime normalises.
                        String time = hourOfDay + ":" + minute;
                        textView.setText(formatTime(time));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Parses and re-prints with the same HH:mm pattern, so "9:5" comes back as "09:05", the
     * zero-padded form stored in the time string.
     */
    public String formatTime(String time) {
        DateTimeFormatter dtf = getTimeFormat();
        LocalDateTime localDateTime = LocalDateTime.parse(time, dtf);
        return localDateTime.toString(dtf);
    }

    private DateTimeFormatter getTimeFormat() {
        return DateTimeFormat.forPattern("HH:mm").withLocale(Locale.US);
    }
}
