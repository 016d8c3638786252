/*
 * Exercises the weekly timetable inside MainActivity: adding a course through CourseDialog, what
 * ScheduleDialog offers for a stored course, and input that is refused. timetable opens the screen
 * by clicking the drawer's notes row. page then moves the ViewPager to a day and finds that day's
 * ScheduleFragment by its "day" argument, and day returns its list. Courses live in the local
 * Database schedule, while adding one also creates a course and a group entry in the remote data.
 * Time pickers are answered by pick, which sets the latest TimePickerDialog and confirms it.
 */
package com.dorledor.tawjihi.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.fragments.MainMenuFragment;
import com.dorledor.tawjihi.notes.dialogs.NoteDialog;
import com.dorledor.tawjihi.schedule.dialogs.CourseDialog;
import com.dorledor.tawjihi.schedule.dialogs.ScheduleDialog;
import com.dorledor.tawjihi.schedule.fragments.ScheduleFragment;
import com.dorledor.tawjihi.schedule.fragments.ScheduleHolderFragment;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.objects.Schedule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * T1: the weekly timetable, its courses and what a course offers.
 */
public class ScheduleTest extends NotesBase {

    /**
     * Name given to the course and its group: the subject followed by the student's grade and
     * branch.
     */
    private static final String COURSE = "الفيزياء - الثاني ثانوي / العلمي";

    @Test
    public void addACourseFromTheDrawerAndSetItsAlarm() {
        MainActivity main = timetable();
        ScheduleHolderFragment holder = (ScheduleHolderFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        holder.getView().findViewById(R.id.floatingActionButton).performClick();
        idle();
        CourseDialog add = shown(main, CourseDialog.class);
        type(add, R.id.autoCompleteTextView, "الفيزياء");
        type(add, R.id.teacher, "أ. خالد");
        // From and to are set through their time pickers, 14:00 and 15:30, not typed.
        click(add, R.id.from);
        pick(14, 0);
        click(add, R.id.to);
        pick(15, 30);
        ((CheckBox) add.getView().findViewById(R.id.sunday)).setChecked(true);
        click(add, R.id.add);

        List<Schedule> stored = Database.getInstance(context).getSchedule("");
        assertEquals(1, stored.size());
        // Only Sunday was checked, so the stored days are the single Sunday code, the one at index
        // 4 of the codes in page.
        assertEquals("ح", stored.get(0).getDays());
        // Only the first entry under Courses and Groups is read; one course added gives one of
        // each.
        Map<?, ?> course = (Map<?, ?>) ((Map<?, ?>) value("Courses")).values().iterator().next();
        assertEquals(COURSE, course.get("name"));
        assertEquals("أ. خالد", course.get("teacher"));
        Map<?, ?> group = (Map<?, ?>) ((Map<?, ?>) value("Groups")).values().iterator().next();
        assertEquals(COURSE, group.get("name"));
        // The student who adds the course is enrolled in its new group.
        assertTrue(((Map<?, ?>) group.get("students")).containsKey("n1"));

        ListView sunday = day(main, 4);
        View row = sunday.getAdapter().getView(0, null, sunday);
        assertEquals("الفيزياء", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The time is shown end first: from 14:00 and to 15:30 give "15:30 - 14:00".
        assertEquals("15:30 - 14:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        clickItem(sunday, 0);
        click(shown(main, ScheduleDialog.class), R.id.alarm);
        // The alarm picker opens preset to the course's start hour, 14; confirming it starts a
        // set-alarm intent with that hour and the course name as the message.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(14, shadowOf(picker).getHourOfDay());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent alarm = started(main);
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(14, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals("الفيزياء", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
    }

    @Test
    public void aCourseRatesOpensItsGroupTakesANoteAndIsEditedAndDeleted() {
        Schedule physics = new Schedule();
        physics.setName("الفيزياء");
        physics.setTeacher("أ. خالد");
        physics.setTime("15:30 - 14:00");
        physics.setDays("ح ث");
        // The course is written straight to the local schedule, on two days including Sunday, so
        // no dialog is needed to create it.
        Database.getInstance(context).setSchedule(new ArrayList<>(List.of(physics)));
        MainActivity main = timetable();

        clickItem(day(main, 4), 0);
        // After rating, group and note the test finds the same ScheduleDialog again without
        // reopening it; rating opens MoreActivity in "registered" mode.
        click(shown(main, ScheduleDialog.class), R.id.rating);
        Intent rate = started(main);
        assertEquals(MoreActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("registered", rate.getStringExtra("mode"));
        click(shown(main, ScheduleDialog.class), R.id.group);
        Intent group = started(main);
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        // The group is opened by the full course name, grade and branch included.
        assertEquals(COURSE, group.getStringExtra("name"));
        click(shown(main, ScheduleDialog.class), R.id.note);
        NoteDialog note = shown(main, NoteDialog.class);
        type(note, R.id.note, "واجب الفيزياء صفحة 40");
        click(note, R.id.button);
        // The note is stored as the first myNotes entry, a map whose "note" key holds the text.
        assertEquals("واجب الفيزياء صفحة 40", ((Map<?, ?>) ((List<?>) value("Students/n1/myNotes")).get(0)).get("note"));

        click(shown(main, ScheduleDialog.class), R.id.edit);
        CourseDialog edit = shown(main, CourseDialog.class);
        // The edit dialog splits the stored time back, "15:30 - 14:00" giving from 14:00 and to
        // 15:30, and the stored days check Tuesday.
        assertEquals("14:00", text(edit, R.id.from));
        assertEquals("15:30", text(edit, R.id.to));
        assertTrue(((CheckBox) edit.getView().findViewById(R.id.tuesday)).isChecked());
        type(edit, R.id.teacher, "أ. سامي");
        // Editing replaces the course instead of adding one, so the schedule still holds a single
        // entry.
        click(edit, R.id.edit);
        List<Schedule> stored = Database.getInstance(context).getSchedule("");
        assertEquals(1, stored.size());
        assertEquals("أ. سامي", stored.get(0).getTeacher());

        // The dialog is opened again from the list; delete in the edit dialog empties the
        // schedule, and the empty Sunday page shows its placeholder image.
        clickItem(day(main, 4), 0);
        click(shown(main, ScheduleDialog.class), R.id.edit);
        click(shown(main, CourseDialog.class), R.id.delete);
        assertTrue(Database.getInstance(context).getSchedule("").isEmpty());
        assertEquals(View.VISIBLE, page(main, 4).findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void aCourseOutsideTheListOrWithoutDaysIsRefused() {
        MainActivity main = timetable();
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.floatingActionButton).performClick();
        idle();
        CourseDialog add = shown(main, CourseDialog.class);
        // A subject outside the offered list is refused with fill_data even with times and a day
        // set; the times are typed here, not picked.
        type(add, R.id.autoCompleteTextView, "الفلك");
        type(add, R.id.from, "08:00");
        type(add, R.id.to, "09:00");
        ((CheckBox) add.getView().findViewById(R.id.monday)).setChecked(true);
        click(add, R.id.add);
        assertEquals(main.getString(R.string.fill_data), message(main));
        type(add, R.id.autoCompleteTextView, "الرياضيات");
        ((CheckBox) add.getView().findViewById(R.id.monday)).setChecked(false);
        click(add, R.id.add);
        assertTrue(Database.getInstance(context).getSchedule("").isEmpty());
        assertEquals(null, value("Courses"));
    }

    /**
     * MainActivity with the timetable opened from the drawer's "notes" row.
     */
    private MainActivity timetable() {
        MainActivity main = open(MainActivity.class, new Intent());
        MainMenuFragment menu = (MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainMenuFragment);
        // Every drawer row named as the notes string is clicked; null items are skipped and the
        // loop does not stop at the first match.
        for (int i = 0; i < menu.listView.getAdapter().getCount(); i++) {
            Option option = (Option) menu.listView.getAdapter().getItem(i);
            if (option != null && option.getName().equals(main.getString(R.string.notes)))
                clickItem(menu.listView, i);
        }
        return main;
    }

    /**
     * The list of the day page at position (0 Thursday ... 4 Sunday, 5 Saturday), shown.
     */
    private static ListView day(MainActivity main, int position) {
        // page throws an AssertionError if no created page matches the position.
        return page(main, position).findViewById(R.id.listView);
    }

    private static View page(MainActivity main, int position) {
        Fragment holder = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) holder.getView().findViewById(R.id.viewPager)).setCurrentItem(position, false);
        idle();
        // Day codes by pager position; each ScheduleFragment carries its code as the "day"
        // argument, so position 4 matches "ح".
        String[] days = {"خ", "ر", "ث", "ن", "ح", "س"};
        for (Fragment fragment : holder.getChildFragmentManager().getFragments())
            if (fragment instanceof ScheduleFragment && fragment.getView() != null
                    && days[position].equals(fragment.getArguments().getString("day")))
                return fragment.getView();
        throw new AssertionError("no page " + position);
    }

    private static void pick(int hour, int minute) {
        // The latest dialog must be the TimePickerDialog the last click opened; its time is set,
        // then the positive button confirms it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(CourseDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}
