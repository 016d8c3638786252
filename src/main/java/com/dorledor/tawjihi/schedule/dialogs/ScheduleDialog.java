/*
 * Shows the details of one schedule entry passed in as string arguments and offers actions on it.
 * onCreateView copies the arguments into fields and rebuilds a Schedule from the name, teacher,
 * time and days. It fills the detail lines, hiding each one whose value is missing, and wires five
 * buttons. Edit hands the rebuilt Schedule to CourseDialog in edit mode. Rating, group and note
 * share one gate that diverts to AcademicStudentDialog when the stored student has a type, and to
 * a no-connection message when offline. Alarm opens a time picker seeded from the alarm argument
 * and passes the chosen time to the system alarm app.
 */
package com.dorledor.tawjihi.schedule.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.notes.dialogs.NoteDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.Calendar;

public class ScheduleDialog extends DialogFragment {
    Dialog dialog;
    Button edit, rating, group, note, alarm;
    RelativeLayout line, alarmLayout;
    TextView name, number, teacher, place, section, hours;
    Schedule schedule;
    /**
     * Raw argument values; the detail checks below treat the text "null" the same as an empty
     * value.
     */
    String nameString, numberString, teacherString, placeString, sectionString, hoursString, alarmString, timeString,
            daysString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_schedule, container);
        if (getArguments() != null) {
            nameString = getArguments().getString("name");
            numberString = getArguments().getString("number");
            teacherString = getArguments().getString("teacher");
            placeString = getArguments().getString("map");
            sectionString = getArguments().getString("section");
            hoursString = getArguments().getString("hours");
            alarmString = getArguments().getString("alarm");
            timeString = getArguments().getString("time");
            daysString = getArguments().getString("days");

            // Only these four values are carried into the Schedule, which are the fields
            // CourseDialog's edit mode fills and matches on when deleting.
            schedule = new Schedule();
            schedule.setName(nameString);
            schedule.setTeacher(teacherString);
            schedule.setTime(timeString);
            schedule.setDays(daysString);
        }

        dialog = getDialog();

        name = view.findViewById(R.id.name);
        number = view.findViewById(R.id.number);
        teacher = view.findViewById(R.id.teacher);
        place = view.findViewById(R.id.place);
        section = view.findViewById(R.id.section);
        hours = view.findViewById(R.id.hours);
        alarmLayout = view.findViewById(R.id.alarmLayout);
        line = view.findViewById(R.id.line);
        edit = view.findViewById(R.id.edit);
        rating = view.findViewById(R.id.rating);
        group = view.findViewById(R.id.group);
        note = view.findViewById(R.id.note);
        alarm = view.findViewById(R.id.alarm);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        name.setText(nameString);
        // Each detail line is hidden when its argument is empty or the literal text "null", and is
        // otherwise shown after its label; these five arguments must be present, since equals is
        // called on them directly.
        if (teacherString.equals("null") || teacherString.isEmpty()) {
            teacher.setVisibility(View.GONE);
        } else {
            teacher.setText(getString(R.string.teacher) + " " + teacherString);
        }
        if (placeString.equals("null") || placeString.isEmpty()) {
            place.setVisibility(View.GONE);
        } else {
            place.setText(getString(R.string.place) + " " + placeString);
        }
        if (sectionString.equals("null") || sectionString.isEmpty()) {
            section.setVisibility(View.GONE);
        } else {
            section.setText(getString(R.string.section) + " " + sectionString);
        }
        if (numberString.equals("null") || numberString.isEmpty()) {
            number.setVisibility(View.GONE);
        } else {
            number.setText(getString(R.string.number) + " " + numberString);
        }
        if (hoursString.equals("null") || hoursString.isEmpty()) {
            hours.setVisibility(View.GONE);
        } else {
            hours.setText(getString(R.string.hours) + " " + hoursString);
        }
        // Only a missing alarm argument hides the alarm section; an empty string keeps it visible.
        if (alarmString == null) {
            alarmLayout.setVisibility(View.GONE);
        }
        // The separator is hidden when none of the five detail lines remain, so no divider sits
        // above an empty block.
        if (number.getVisibility() == View.GONE
                && teacher.getVisibility() == View.GONE
                && place.getVisibility() == View.GONE
                && section.getVisibility() == View.GONE
                && hours.getVisibility() == View.GONE) {
            line.setVisibility(View.GONE);
        }

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDialog courseDialog = new CourseDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "edit");
                bundle.putSerializable("schedule", schedule);
                courseDialog.setArguments(bundle);
                Utility.showDialog(getActivity(), courseDialog);
                // This dialog closes as soon as the edit form is shown; CourseDialog notifies the
                // host through Invoker after saving.
                dismiss();
            }
        });

        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null student type diverts to AcademicStudentDialog before any network
                // check; the action runs only when the type is null and a connection is available.
                if (SharedPreferences.getInstance(getActivity()).getStudent().getType() != null) {
                    Utility.showDialog(getActivity(), new AcademicStudentDialog());
                } else if (!Utility.isNetworkAvailable(getActivity())) {
                    if (getActivity() != null) {
                        Utility.noConnectionMessage(getActivity());
                    }
                } else {
                    Intent intent = new Intent(getActivity(), MoreActivity.class);
                    // MoreActivity is opened with extras selecting the courses list in registered
                    // mode.
                    intent.putExtra("type", "courses");
                    intent.putExtra("mode", "registered");
                    startActivity(intent);
                }
            }
        });

        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferences.getInstance(getActivity()).getStudent().getType() != null) {
                    Utility.showDialog(getActivity(), new AcademicStudentDialog());
                } else if (!Utility.isNetworkAvailable(getActivity())) {
                    if (getActivity() != null) {
                        Utility.noConnectionMessage(getActivity());
                    }
                } else {
                    Intent intent = new Intent(getActivity(), GroupActivity.class);
                    intent.putExtra("type", "name");
                    // The group is looked up by the name mapped through Utility.getCourseName, the
                    // same mapping CourseDialog uses when joining the official group.
                    intent.putExtra("name", Utility.getCourseName(getActivity(), nameString));
                    startActivity(intent);
                }
            }
        });

        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the rating and group buttons.
                if (SharedPreferences.getInstance(getActivity()).getStudent().getType() != null) {
                    Utility.showDialog(getActivity(), new AcademicStudentDialog());
                } else if (!Utility.isNetworkAvailable(getActivity())) {
                    if (getActivity() != null) {
                        Utility.noConnectionMessage(getActivity());
                    }
                } else {
                    Utility.showDialog(getActivity(), new NoteDialog());
                }
            }
        });

        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // alarmString is read as the hour before the colon and the minute up to the
                    // first space after it, so "14:30" gives 14 and 30; if parsing throws, the
                    // outer catch swallows it and no picker appears.
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarmString.split(":")[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(alarmString.split(":")[1].split(" ")[0]));

                    // The picker starts at the parsed time and is shown in 12-hour mode.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                    try {
                                        // ACTION_SET_ALARM asks an alarm app to create an alarm
                                        // labelled with the course name; if startActivity throws,
                                        // for example because no app handles the intent, the
                                        // exception is swallowed.
                                        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                                        intent.putExtra(AlarmClock.EXTRA_MESSAGE, nameString);
                                        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
                                        intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
                                        startActivity(intent);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                    timePickerDialog.show();
                } catch (Exception ignored) {
                }
            }
        });

        return view;
    }
}
