/*
 * Drives the community page, the connect chat room and the course screens through the test base's
 * open, idle, waitFor and started helpers, then checks both the screens' views and the values
 * written to the database. Each test starts from the data set and the signed-in student that the
 * base class loads before it. Tests that need a registered course first write a timetable into the
 * local database, because both the fourth community tile and the registered-courses list are built
 * from it. Ratings, ordering, search and de-duplication are read back from paths such as
 * Courses/k1 to prove what the screens wrote.
 */
package com.dorledor.tawjihi.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.courses.activities.CoursesActivity;
import com.dorledor.tawjihi.courses.data.CoursesManager;
import com.dorledor.tawjihi.courses.dialogs.CoursesSearchDialog;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.groups.activities.GroupsActivity;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentsActivity;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.activities.SearchActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.objects.Course;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The community page's tiles, the "connect" room (C4) and C10: course ratings, the course lists
 * and course search.
 */
public class CoursesTest extends CommunityBase {

    /**
     * A timetable of mathematics with its teacher, and of the more courses given as name, teacher.
     */
    private void timetable(String... more) {
        // The list holds name and teacher pairs, so mathematics with its teacher always comes
        // first and each extra pair follows; an odd number of extra arguments would make the get
        // at i + 1 run past the end.
        ArrayList<String> courses = new ArrayList<>(Arrays.asList("رياضيات", "أ. محمد"));
        courses.addAll(Arrays.asList(more));
        ArrayList<Schedule> schedules = new ArrayList<>();
        // Stepping by two turns each pair into one Schedule: with two extra pairs the six entries
        // become three schedules, for mathematics, physics and chemistry.
        for (int i = 0; i < courses.size(); i += 2) {
            Schedule schedule = new Schedule();
            schedule.setName(courses.get(i));
            schedule.setTeacher(courses.get(i + 1));
            // Every schedule gets the same fixed day and time strings, since the tests only look
            // at course names and teachers.
            schedule.setDays("ح");
            schedule.setTime("09:00 - 08:00");
            schedules.add(schedule);
        }
        // Stored locally and not on the server, so it affects only screens that read the timetable
        // after this call.
        Database.getInstance(context).setSchedule(schedules);
    }

    /**
     * Opens one tile of the community page and returns the Intent it started, so callers can check
     * the target screen and its extras.
     */
    private Intent tile(MainActivity main, int position) {
        // Selecting page 2 again before each click lets repeated calls on the same activity work
        // no matter which screen the last click left behind.
        main.select(2);
        idle();
        GridView grid = main.findViewById(R.id.gridView);
        // The tile's view is built straight from the grid's adapter, because the grid has not been
        // laid out and has no child views to click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        return started(main);
    }

    @Test
    public void communityPageTilesOpenTheirScreens() {
        // Without a timetable the grid should hold three tiles, so the test checks that count
        // before it writes one.
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        main.select(2);
        idle();
        // Without a timetable there is no rates tile.
        assertEquals(3, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(StudentsActivity.class.getName(), tile(main, 0).getComponent().getClassName());
        assertEquals(GroupsActivity.class.getName(), tile(main, 1).getComponent().getClassName());
        Intent connect = tile(main, 2);
        assertEquals(ChatActivity.class.getName(), connect.getComponent().getClassName());
        // The connect tile opens the chat of the fixed key 0-JO, which connectRoomTakesMessages
        // then opens directly.
        assertEquals("0-JO", connect.getStringExtra("key"));

        // Switching to page 1 and back rebuilds the grid so that it reads the newly written
        // timetable; the grid then holds four tiles, with the rates tile at position 3.
        timetable();
        main.select(1);
        idle();
        main.select(2);
        idle();
        assertEquals(4, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(CoursesActivity.class.getName(), tile(main, 3).getComponent().getClassName());
    }

    @Test
    public void connectRoomTakesMessages() throws Exception {
        ChatActivity chat = open(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("key", "0-JO"));
        // The title is filled once the room's data arrives, so the test waits for it before it
        // checks the views.
        waitFor(() -> "تواصل".contentEquals(((TextView) chat.findViewById(R.id.textView)).getText()));
        assertEquals("تواصل", ((TextView) chat.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.editText).getVisibility());
        ((EditText) chat.findViewById(R.id.editText)).setText("لدي سؤال");
        chat.findViewById(R.id.sendMessage).performClick();
        idle();
        // The room key comes from the same getKey helper the screen uses for s1 and 0-JO, and with
        // only one message sent the first value of the room is that message.
        Map<String, Object> room = map("Chat/" + Utility.getKey("s1", "0-JO"));
        assertEquals("لدي سؤال", ((Map<?, ?>) room.values().iterator().next()).get("message"));
        // Sending also records the sender under the room's own messages list, which is how the
        // room finds who wrote to it.
        assertEquals("s1", value("Students/0-JO/messages/s1/id"));
    }

    @Test
    public void rateTheRegisteredCourseUpThenDown() throws Exception {
        timetable();
        CoursesActivity activity = open(CoursesActivity.class, new Intent(context, CoursesActivity.class));
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.registeredRecyclerView);
        // The one schedule matches only course k1, so exactly one registered row is expected,
        // starting with one up-vote from the data set.
        assertEquals(1, count(list));
        assertEquals("رياضيات - الثاني ثانوي / العلمي", text(list, 0, R.id.name));
        assertEquals("1", text(list, 0, R.id.ratesUp));

        // Voting up adds s1 to k1's likes and raises the count from 1 to 2.
        click(list, 0, R.id.rateUp);
        assertNotNull(value("Courses/k1/likes/s1"));
        assertEquals("2", text(list, 0, R.id.ratesUp));
        // Voting down while liked moves the vote: the like goes, a dislike is added, the ups fall
        // back to 1 and the downs show 1.
        click(list, 0, R.id.rateDown);
        assertNull(value("Courses/k1/likes/s1"));
        assertNotNull(value("Courses/k1/dislikes/s1"));
        assertEquals("1", text(list, 0, R.id.ratesUp));
        assertEquals("1", text(list, 0, R.id.ratesDown));
        // Voting down a second time removes the dislike, and a count of zero is shown as an empty
        // string rather than "0".
        click(list, 0, R.id.rateDown);
        assertNull(value("Courses/k1/dislikes/s1"));
        assertEquals("", text(list, 0, R.id.ratesDown));

        // The registered section's header opens the full list screen in "registered" mode, which
        // should show the same single course once it has loaded.
        activity.findViewById(R.id.registeredRelativeLayout).performClick();
        Intent more = started(activity);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("registered", more.getStringExtra("mode"));
        MoreActivity registered = open(MoreActivity.class, more);
        waitFor(() -> count(registered.findViewById(R.id.recyclerView)) == 1);
        assertEquals(1, count(registered.findViewById(R.id.recyclerView)));
        assertEquals(View.GONE, registered.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void allCoursesListNewestFirst() throws Exception {
        MoreActivity activity = open(MoreActivity.class, new Intent(context, MoreActivity.class)
                .putExtra("type", "courses").putExtra("mode", "school"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waiting for three rows means every course of the data set has arrived before positions
        // are compared.
        waitFor(() -> count(list) == 3);
        // Orders are negated times: k1 (-3) is the newest.
        assertEquals("رياضيات - الثاني ثانوي / العلمي", text(list, 0, R.id.name));
        assertEquals("كيمياء - الثاني ثانوي / العلمي", text(list, 2, R.id.name));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void searchCoursesByTeacher() throws Exception {
        timetable();
        CoursesActivity activity = open(CoursesActivity.class, new Intent(context, CoursesActivity.class));
        // The search button is checked only once it is visible, which the test takes to mean the
        // screen has finished loading.
        waitFor(() -> activity.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
        CoursesSearchDialog dialog = shown(activity, CoursesSearchDialog.class);
        ((Spinner) dialog.getView().findViewById(R.id.spinner)).setSelection(1);
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText("أ. علي");
        dialog.getView().findViewById(R.id.button).performClick();
        Intent intent = started(activity);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("teacher", intent.getStringExtra("mode"));

        SearchActivity search = open(SearchActivity.class, intent);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // count returns -1 until an adapter is set, so this waits for at least one result row.
        waitFor(() -> count(list) > 0);
        // Only the teachers whose name starts with the text, not those sorting after it.
        assertEquals(1, count(list));
        assertEquals("أ. علي", text(list, 0, R.id.teacher));
    }

    @Test
    public void registeredCoursesShowWhenOneHasNoMatchNewestFirst() throws Exception {
        // Chemistry's teacher has no course on the server; the newest order has more digits.
        timetable("فيزياء", "أ. علي", "كيمياء", "أ. هالة");
        // k1 is mathematics; the lower order of -10 goes to the other course, so physics should
        // come first although mathematics was the first timetable entry.
        put("Courses/k1/order", -9L);
        put("Courses/k2/order", -10L);
        CoursesActivity activity = open(CoursesActivity.class, new Intent(context, CoursesActivity.class));
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.registeredRecyclerView);
        // Two rows, not three, because the chemistry schedule has no course on the server and adds
        // no row.
        assertEquals(2, count(list));
        assertEquals("فيزياء - الثاني ثانوي / العلمي", text(list, 0, R.id.name));
        assertEquals("رياضيات - الثاني ثانوي / العلمي", text(list, 1, R.id.name));
    }

    @Test
    public void aTimetableCourseIsKeptOncePerTeacher() throws Exception {
        Course same = new Course();
        same.setName("رياضيات - الثاني ثانوي / العلمي");
        same.setTeacher("أ. محمد");
        // A course whose name and teacher match an existing entry adds nothing, so the data set's
        // three courses remain.
        CoursesManager.getInstance(context).addCourses(same);
        idle();
        assertEquals(3, map("Courses").size());

        Course other = new Course();
        other.setName("رياضيات - الثاني ثانوي / العلمي");
        other.setTeacher("أ. هالة");
        // The same name with another teacher counts as a new course; addCourses gives it the id
        // that is then used as its key under Courses.
        CoursesManager.getInstance(context).addCourses(other);
        idle();
        Map<String, Object> courses = map("Courses");
        assertEquals(4, courses.size());
        Map<?, ?> added = (Map<?, ?>) courses.get(other.getId());
        assertEquals("أ. هالة", added.get("teacher"));
        // A new course's order is its negated time, so it lists first.
        assertEquals(true, ((Number) added.get("order")).longValue() < -3);
    }

    @Test
    public void aCourseOpensItsGroup() throws Exception {
        timetable();
        CoursesActivity activity = open(CoursesActivity.class, new Intent(context, CoursesActivity.class));
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The group button of the first registered row opens that course's group, which for k1 is
        // g2.
        click(activity.findViewById(R.id.registeredRecyclerView), 0, R.id.group);
        Intent intent = started(activity);
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        GroupActivity group = open(GroupActivity.class, intent);
        // Waiting also stops when the screen is finishing, so a group that is not found fails the
        // assertion below instead of waiting forever.
        waitFor(() -> GroupActivity.group != null || group.isFinishing());
        assertEquals("g2", GroupActivity.group.getId());
        assertEquals("رياضيات - الثاني ثانوي / العلمي", ((TextView) group.findViewById(R.id.name)).getText().toString());
    }
}
