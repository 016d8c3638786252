/*
 * Loads courses from the Firebase "Courses" node into RecyclerViews through CourseAdapter, and
 * writes ratings and new courses back to that node. There are three loaders: registered courses
 * matched against the local schedule, a paged list ordered by the negated-timestamp "order" field,
 * and a prefix search. They share one singleton that holds the database root and the current
 * student. The paged list keeps the list, adapter and cursor in fields between calls, so a first
 * page (order -1) must load before later pages. When a loader finishes in preview mode, it signals
 * the host through the Invoker that the context must implement.
 */
package com.dorledor.tawjihi.courses.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.courses.adapters.CourseAdapter;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Course;
import com.dorledor.tawjihi.utilities.objects.Schedule;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums.Analytics;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoursesManager {

    /**
     * There is one instance per process until resetManager clears it, after which the next
     * getInstance builds a new one.
     */
    private static CoursesManager instance;
    /**
     * Read from SharedPreferences. Its Firebase id is the key written under each course's likes
     * and dislikes.
     */
    private Student student;

    private DatabaseReference databaseReference;

    /**
     * The query and both listeners are kept in fields so the value listener can remove itself and
     * the child listener once the first full result arrives.
     */
    private Query universityQuery;
    private ChildEventListener universityChild;
    private ValueEventListener universityValue;
    private LinearLayoutManager universityLinearLayout;
    private CourseAdapter universityAdapter;
    /**
     * Rows gathered by the child listener. The first-page adapter wraps this same list, and later
     * pages append to it before notifyDataSetChanged.
     */
    private ArrayList<Course> universityCourses;
    /**
     * The order of the last course that triggered a page load. It keeps the scroll listener from
     * requesting the same page again while the list sits at the bottom.
     */
    private long lastOrder;
    private int done = 0;

    private Query searchQuery;
    private ChildEventListener searchChild;
    private ValueEventListener searchValue;

    private CoursesManager(Context context) {
        this.databaseReference = FirebaseDatabase.getInstance().getReference();
        this.student = SharedPreferences.getInstance(context).getStudent();
    }

    /**
     * Besides creating the instance, this reloads the student whenever it is missing or has no
     * Firebase id, so an id saved after the first call is picked up. Clearing student right after
     * construction forces that reload on the first call as well.
     */
    public static CoursesManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoursesManager(context);
            instance.student = null;
        }

        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = SharedPreferences.getInstance(context).getStudent();

        return instance;
    }

    /**
     * Finds the shared course entries that match the student's schedule by name and teacher. With
     * limit, only 3 are shown and done is called; otherwise the host is invoked directly. With no
     * schedule entries, no query runs and the host is never invoked.
     */
    public void getRegisteredCourses(Context context, LinearLayout error, RecyclerView recyclerView, boolean limit) {
        ArrayList<Schedule> schedules = Database.getInstance(context).getSchedule("");
        ArrayList<Course> registered = new ArrayList<>();
        // Keyed by the display name, so schedule entries sharing a name become one query, and the
        // teacher of the last such entry is the one matched.
        Map<String, Course> courses = new HashMap<>();
        for (Schedule schedule : schedules) {
            Course course = new Course();
            course.setName(Utility.getCourseName(context, schedule.getName()));
            course.setTeacher(schedule.getTeacher());
            courses.put(course.getName(), course);
        }
        // A one-element array so the anonymous listeners can increment a shared reply count.
        final int[] replies = {0};
        for (final Course result : courses.values()) {
            databaseReference.child("Courses")
                    .orderByChild("name")
                    .equalTo(result.getName())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                Course course = child.getValue(Course.class);
                                if (course != null) {
                                    Course scheduled = courses.get(course.getName());
                                    // A course is kept only if its teacher exactly equals the
                                    // scheduled teacher. Other courses with the same name are
                                    // skipped.
                                    if (scheduled.getTeacher().equals(course.getTeacher())) {
                                        registered.add(course);
                                    }
                                }
                            }
                            // The list is shown once every distinct name has had its reply, however
                            // many matches each one kept.
                            if (++replies[0] == courses.size()) {
                                // Trims from the end to keep the first 3 matches in arrival order.
                                // For example, 5 matches lose indices 4 and 3. The adapter then
                                // sorts those 3 by order.
                                if (limit && registered.size() > 3)
                                    for (int i = registered.size() - 1; i >= 3; i--)
                                        registered.remove(i);
                                CourseAdapter adapter = new CourseAdapter(context, registered, true);
                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                recyclerView.setAdapter(adapter);
                                if (limit) done(context);
                                else ((Invoker) context).invoke();
                            }
                        }

                        // A cancelled query is never counted, so the list is not shown and the
                        // host is not invoked.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Pages through courses by ascending "order". Because stored orders are negated timestamps,
     * newer courses come first. limit asks for a preview of 3. An order of -1 starts a fresh list
     * of 100. Any other order continues from that cursor.
     */
    public void getUniversityCourses(final Context context, final LinearLayout error, final RecyclerView recyclerView, final ImageView loadError,
                                     final ProgressBar progressBar, final TextView searching, final boolean limit, final long order) {
        // The query is rebuilt on every call, so the field always refers to the page currently
        // loading.
        universityQuery = databaseReference.child("Courses").orderByChild("order");
        if (limit) {
            universityCourses = new ArrayList<>();
            universityQuery = universityQuery.limitToFirst(3);
        } else {
            if (order == -1) {
                universityCourses = new ArrayList<>();
                universityQuery = universityQuery.limitToFirst(100);
                lastOrder = order;
                searching.setVisibility(View.VISIBLE);
            } else {
                // startAt includes the cursor course itself, so one extra row is asked for.
                // onChildAdded drops it by comparing order. For example, a cursor of -500 returns
                // that course plus up to 100 more, and the -500 row is skipped.
                universityQuery = universityQuery.startAt(order).limitToFirst(100 + 1);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        universityChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Course course = dataSnapshot.getValue(Course.class);
                if (course != null)
                    if (course.getOrder() != order)
                        universityCourses.add(course);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // Value events for a query arrive after its child events for the same data, so
        // universityCourses already holds the whole page here.
        universityValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (order == -1) {
                    if (!universityCourses.isEmpty()) {
                        universityLinearLayout = new LinearLayoutManager(context);
                        // Sorting is off because the query already returns rows by ascending
                        // order, and later pages are appended in the same order.
                        universityAdapter = new CourseAdapter(context, universityCourses, false);
                        recyclerView.setLayoutManager(universityLinearLayout);
                        recyclerView.setAdapter(universityAdapter);
                        if (!limit) {
                            searching.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty first page hides the error layout and shows loadError instead
                        // of an empty list.
                        error.setVisibility(View.GONE);
                        loadError.setVisibility(View.VISIBLE);
                    }
                } else {
                    universityAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }

                // Removing both listeners makes each page a one-time load; otherwise later changes
                // to the node would keep adding rows and rebinding.
                universityQuery.removeEventListener(universityChild);
                universityQuery.removeEventListener(universityValue);
                if (limit) {
                    done(context);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        universityQuery.addChildEventListener(universityChild);
        universityQuery.addValueEventListener(universityValue);

        if (!limit) {
            // Loads the next page once the list is scrolled to the bottom
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!recyclerView.canScrollVertically(1)) {
                        // Comparing with the last loaded order stops repeated bottom-of-list
                        // scroll events from asking for the same page. A new page changes the last
                        // item, which allows the next request.
                        if (lastOrder != universityCourses.get(universityCourses.size() - 1).getOrder()) {
                            lastOrder = universityCourses.get(universityCourses.size() - 1).getOrder();
                            // error and loadError are only read in the first-page branch, so null
                            // is passed for them on later pages.
                            getUniversityCourses(context, null, recyclerView, null, progressBar, searching, false, lastOrder);
                        }
                    }
                }
            });
        }
    }

    /**
     * The counter is reset as soon as it reaches 1, so each call invokes the host Invoker.
     */
    private void done(Context context) {
        done++;
        if (done == 1) {
            ((Invoker) context).invoke();
            done = 0;
        }
    }

    /**
     * Lists up to 100 courses whose selection value starts with name.
     */
    public void searchCourse(final Context context, String selection, final String name, final RecyclerView recyclerView, final TextView searching,
                             final ImageView searchError, final ProgressBar progressBar) {
        searching.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        final ArrayList<Course> search = new ArrayList<>();
        // A startAt and endAt range with a high code point after the prefix takes in every value
        // of the selection child that begins with name. For example, "Ma" matches "Math" and
        // "Mass".
        searchQuery = databaseReference.child("Courses")
                .orderByChild(selection)
                .startAt(name)
                .endAt(name + "\uf8ff")
                .limitToFirst(100);
        // This first read only checks for an empty result. When there are matches, it registers
        // the child and value listeners, which fill and show the list. Those listener fields are
        // assigned below, before this callback is delivered.
        searchQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChildren()) {
                    searching.setVisibility(View.GONE);
                    searchError.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    searchQuery.addChildEventListener(searchChild);
                    searchQuery.addValueEventListener(searchValue);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Collects each match into search. The value event fires after these, so search is
        // complete when the adapter is built.
        searchChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Course course = dataSnapshot.getValue(Course.class);
                search.add(course);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        searchValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                CourseAdapter courseAdapter = new CourseAdapter(context, search, false);
                recyclerView.setAdapter(courseAdapter);
                // Both listeners are removed after the first full result, so the shown list does
                // not change afterwards.
                searchQuery.removeEventListener(searchChild);
                searchQuery.removeEventListener(searchValue);

                searching.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
    }

    /**
     * Toggles the student's like in Firebase from the course's current maps: an existing like is
     * removed, otherwise "" is written under likes/<id>. Any dislike by the same id is removed in
     * both cases. The course object itself is left for the caller to update.
     */
    public void rateUp(Context context, Course course) {
        if (course.getLikes() != null && course.getLikes().containsKey(student.getFirebaseId())) {
            if (course.getLikes() != null)
                databaseReference.child("Courses").child(course.getId()).child("likes").child(student.getFirebaseId()).removeValue();
        } else {
            databaseReference.child("Courses").child(course.getId()).child("likes").child(student.getFirebaseId()).setValue("");
        }

        if (course.getDislikes() != null && course.getDislikes().containsKey(student.getFirebaseId()))
            databaseReference.child("Courses").child(course.getId()).child("dislikes").child(student.getFirebaseId()).removeValue();

        // The analytics label includes the teacher only when one is set.
        if (course.getTeacher() != null && !course.getTeacher().isEmpty())
            Utility.analytics(context, Analytics.Community_Activity, Analytics.Rate_Up, Utility.getLabel(context, student) + " - " + course.getName() + " - " + course.getTeacher());
        else
            Utility.analytics(context, Analytics.Community_Activity, Analytics.Rate_Up, Utility.getLabel(context, student) + " - " + course.getName());
    }

    /**
     * Mirrors rateUp with likes and dislikes swapped. It does nothing when the course or its id is
     * null, since the id forms the database path.
     */
    public void rateDown(Context context, Course course) {
        if (course != null) {
            if (course.getId() != null) {
                if (course.getDislikes() != null && course.getDislikes().containsKey(student.getFirebaseId())) {
                    if (course.getDislikes() != null)
                        databaseReference.child("Courses").child(course.getId()).child("dislikes").child(student.getFirebaseId()).removeValue();
                } else {
                    databaseReference.child("Courses").child(course.getId()).child("dislikes").child(student.getFirebaseId()).setValue("");
                }

                if (course.getLikes() != null && course.getLikes().containsKey(student.getFirebaseId()))
                    databaseReference.child("Courses").child(course.getId()).child("likes").child(student.getFirebaseId()).removeValue();

                if (course.getTeacher() != null && !course.getTeacher().isEmpty())
                    Utility.analytics(context, Analytics.Community_Activity, Analytics.Rate_Down, Utility.getLabel(context, student) + " - " + course.getName() + " - " + course.getTeacher());
                else
                    Utility.analytics(context, Analytics.Community_Activity, Analytics.Rate_Down, Utility.getLabel(context, student) + " - " + course.getName());
            }
        }
    }

    /**
     * Adds a course under a new push key unless a course with the same name and teacher already
     * exists. A null teacher is stored as "". It returns early when the student has a type set.
     */
    public void addCourses(final Course course) {
        if (student.getType() != null) return;
        databaseReference.child("Courses").orderByChild("name").equalTo(course.getName()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (Utility.isEmptyOrNull(course.getTeacher())) {
                    course.setTeacher("");
                    // Existing entries are found by searching the snapshot's text form. For an
                    // empty teacher, "teacher=" must be followed directly by a comma or a closing
                    // brace.
                    if (dataSnapshot.toString().contains("teacher=,") || dataSnapshot.toString().contains("teacher=}"))
                        return;
                    String coursesId = databaseReference.child("Courses").push().getKey();
                    course.setId(coursesId);
                    databaseReference.child("Courses").child(coursesId).setValue(course);
                    // The order is written after setValue because setValue replaces the whole
                    // node. The server fills in the timestamp, and invertCourseTimeStamp then
                    // negates it.
                    databaseReference.child("Courses").child(coursesId).child("order").setValue(ServerValue.TIMESTAMP);
                    invertCourseTimeStamp(coursesId);
                } else {
                    if (dataSnapshot.toString().contains("teacher=" + course.getTeacher()))
                        return;
                    String coursesId = databaseReference.child("Courses").push().getKey();
                    course.setId(coursesId);
                    databaseReference.child("Courses").child(coursesId).setValue(course);
                    databaseReference.child("Courses").child(coursesId).child("order").setValue(ServerValue.TIMESTAMP);
                    invertCourseTimeStamp(coursesId);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Negates the stored server timestamp so that newer courses come first when ordered by "order"
    private void invertCourseTimeStamp(final String id) {
        // Reads the course once and writes it back with its order negated. For example, timestamps
        // 1000 and 2000 become -1000 and -2000, so the newer course sorts first in ascending
        // order.
        databaseReference.child("Courses").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Course course = dataSnapshot.getValue(Course.class);
                if (course != null) {
                    long order = course.getOrder() * -1;
                    course.setOrder(order);
                    databaseReference.child("Courses").child(id).setValue(course);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * The next getInstance builds a fresh instance and reloads the student, and the paging fields
     * and listeners are dropped.
     */
    public static void resetManager() {
        instance = null;
    }
}
