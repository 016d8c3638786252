/*
 * Holds the signed-in student and runs student-list, follow, block and chat operations against
 * Firebase Realtime Database and Storage as a process-wide singleton. The list loaders share one
 * pattern: a child listener fills an ArrayList, then the value listener on the same query attaches
 * or refreshes an adapter and detaches both listeners. Preview loads report to done, which calls
 * the screen's Invoker after six reports; full loads fetch further pages on scroll through the
 * shared lastOrder field. Callbacks cast the Context to Invoker, and loadChat casts it to
 * Activity, so callers must pass an activity that implements Invoker.
 */
package com.dorledor.tawjihi.students.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.students.adapters.StudentsAdapter1;
import com.dorledor.tawjihi.students.adapters.StudentsAdapter2;
import com.dorledor.tawjihi.utilities.activities.ImageActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.notifications.SendNotification;
import com.dorledor.tawjihi.utilities.objects.Chat;
import com.dorledor.tawjihi.utilities.objects.Message;
import com.dorledor.tawjihi.utilities.objects.PushNotification;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;

public class StudentsManager {

    /**
     * Created by getInstance and cleared by resetManager.
     */
    private static StudentsManager instance;
    /**
     * Number of preview sections finished in the current round; done() resets it to zero at six.
     */
    private int done;
    /**
     * Order of the last student after which a next page was requested. One field serves the major,
     * university, all and faculty lists, and a full first-page load resets it to -1.
     */
    long lastOrder;
    private DatabaseReference databaseReference;
    /**
     * Signed-in student, read from SharedPreferences; its firebaseId is the key for self in the
     * follow, block, chat and message paths.
     */
    private Student student;
    /**
     * Kept in fields so each value listener can detach itself and its child listener from the
     * query it was added to.
     */
    private Query followQuery, followedByQuery, majorQuery, universityQuery, allQuery, searchQuery;
    /**
     * Package-private, like the faculty fields below, so the faculty listener classes in this
     * package can read and set them.
     */
    Query facultyQuery;
    private ChildEventListener followChild, followedByChild, majorChild, universityChild, allChild, searchChild;
    ChildEventListener facultyChild;
    ValueEventListener facultyValue;
    private ValueEventListener followValue, followedByValue, majorValue, universityValue, allValue, searchValue;
    StudentsAdapter1 facultyAdapter;
    /**
     * Shared page buffer for the faculty list: the child listener appends to it, the adapter
     * displays it, and the scroll listener reads its last element.
     */
    ArrayList<Student> facultyStudents;
    GridLayoutManager facultyGrid;
    private StudentsAdapter2 allAdapter;
    private StudentsAdapter1 majorAdapter, universityAdapter;
    /**
     * Each list grows across the pages of a full load and is replaced when a preview or a first
     * page starts.
     */
    private ArrayList<Student> majorStudents, universityStudents, allStudents;
    private GridLayoutManager majorGrid, universityGrid, allGrid;

    /**
     * Starts the section count at zero and loads the stored student.
     */
    private StudentsManager(Context context) {
        done = 0;
        databaseReference = FirebaseDatabase.getInstance().getReference();
        student = SharedPreferences.getInstance(context).getStudent();
    }

    public static StudentsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StudentsManager(context);
            // Clears the student loaded by the constructor, so the check below reads it again from
            // SharedPreferences.
            instance.student = null;
        }

        // Reloads the stored student whenever none is held or it has no firebaseId, so an instance
        // made before the student was saved picks it up on a later call.
        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = SharedPreferences.getInstance(context).getStudent();

        return instance;
    }

    /**
     * Shows the students that the given student follows. A child listener collects the ids under
     * Students/{id}/following, the first six by key when limit is set; the value listener then
     * looks each id up under Students IDs/All and fills a three-column grid. Preview loads show or
     * hide linearLayout and call done; full loads call the screen's Invoker instead.
     */
    public void getFollowingStudents(final Context context,
                                     String firebaseId,
                                     final LinearLayout linearLayout,
                                     final RecyclerView recyclerView,
                                     final boolean limit) {
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<Student> students = new ArrayList<>();
        if (limit)
            followQuery = databaseReference.child("Students").child(firebaseId).child("following").limitToFirst(6);
        else
            followQuery = databaseReference.child("Students").child(firebaseId).child("following");
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        followChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // Only the key matters: it is the followed student's firebaseId, written with an
                // empty value by follow().
                ids.add(dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        followValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Firebase delivers this value event after the child events for the same data, so
                // ids holds the full list here. Each id gets its own single read.
                for (int i = 0; i < ids.size(); i++) {
                    final int position = i;
                    databaseReference.child("Students IDs").child("All").child(ids.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            students.add(dataSnapshot.getValue(Student.class));
                            // The reply for the last id starts the display, not a count of
                            // replies; students fills in the order the replies arrive.
                            if (position == ids.size() - 1) {
                                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                                recyclerView.setAdapter(new StudentsAdapter1(context, students, true));
                                if (limit) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    done(context);
                                } else
                                    ((Invoker) context).invoke();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

                // With no ids no lookups run, so this branch still reports the section as
                // finished, hiding the preview row or notifying a full screen.
                if (ids.isEmpty()) {
                    if (limit) {
                        linearLayout.setVisibility(View.GONE);
                        done(context);
                    } else
                        ((Invoker) context).invoke();
                }
                // Detaching makes this a one-time read, so later follows do not run it again.
                followQuery.removeEventListener(followChild);
                followQuery.removeEventListener(followValue);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Both listeners sit on one query; the value listener relies on the child events for the
        // initial data arriving first.
        followQuery.addChildEventListener(followChild);
        followQuery.addValueEventListener(followValue);
    }

    /**
     * Same flow as getFollowingStudents over Students/{id}/followedBy, whose keys are the ids of
     * students following this one. It sets the layout manager only when the adapter is attached.
     */
    public void getFollowedByStudents(final Context context,
                                      String firebaseId,
                                      final LinearLayout linearLayout,
                                      final RecyclerView recyclerView,
                                      final boolean limit) {
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<Student> students = new ArrayList<>();
        if (limit)
            followedByQuery = databaseReference.child("Students").child(firebaseId).child("followedBy").limitToFirst(6);
        else
            followedByQuery = databaseReference.child("Students").child(firebaseId).child("followedBy");

        followedByChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                ids.add(dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        followedByValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (int i = 0; i < ids.size(); i++) {
                    final int position = i;
                    databaseReference.child("Students IDs").child("All").child(ids.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // As for following, the reply for the last id attaches the grid and
                            // reports completion.
                            students.add(dataSnapshot.getValue(Student.class));
                            if (position == ids.size() - 1) {
                                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                                recyclerView.setAdapter(new StudentsAdapter1(context, students, true));
                                if (limit) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    done(context);
                                } else
                                    ((Invoker) context).invoke();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
                // An empty followedBy list still reports completion.
                if (ids.isEmpty()) {
                    if (limit) {
                        linearLayout.setVisibility(View.GONE);
                        done(context);
                    } else
                        ((Invoker) context).invoke();
                }
                followedByQuery.removeEventListener(followedByChild);
                followedByQuery.removeEventListener(followedByValue);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        followedByQuery.addChildEventListener(followedByChild);
        followedByQuery.addValueEventListener(followedByValue);
    }

    /**
     * Loads students with the signed-in student's school, grade and branch, sorted by their order
     * field. A preview takes the first six. A full load takes 99 on its first page; later pages
     * start at the given order and take 100, because startAt includes the boundary student, which
     * the child listener skips, so a later page adds at most 99 new students. Example: if the last
     * loaded order is 120, the next query returns 120 and up to 99 after it, and 120 is dropped.
     */
    public void getMajorStudents(final Context context,
                                 LinearLayout linearLayout,
                                 final RecyclerView recyclerView,
                                 final ProgressBar progressBar,
                                 final TextView textView,
                                 final boolean limit,
                                 final long order) {
        // Without a branch the section is hidden and counted as finished, for full loads as well,
        // and no query runs.
        if (Utility.isEmptyOrNull(student.getBranch())) {
            linearLayout.setVisibility(View.GONE);
            done(context);
            return;
        }
        // Branch lists sit under the school, keyed as grade, a spaced hyphen, then branch.
        majorQuery = databaseReference.child("Students IDs").child("Branch").child(student.getSchool()).child(student.getGrade() + " - " + student.getBranch()).orderByChild("order");
        if (limit) {
            majorStudents = new ArrayList<>();
            majorQuery = majorQuery.limitToFirst(6);
        } else {
            if (order == -1) {
                majorStudents = new ArrayList<>();
                majorQuery = majorQuery.limitToFirst(99);
                // A first page resets the shared paging marker, so the scroll check starts against
                // a fresh value.
                lastOrder = order;
                textView.setVisibility(View.VISIBLE);
            } else
                majorQuery = majorQuery.startAt(order).limitToFirst(100);
            // The progress bar shows for every full-load page; only the first page also shows the
            // text view.
            progressBar.setVisibility(View.VISIBLE);
        }

        majorChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // This local shadows the signed-in student field inside the listener.
                Student student = dataSnapshot.getValue(Student.class);
                if (student != null && student.getOrder() != order)
                    majorStudents.add(student);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        majorValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Order -1 marks the first page: a new grid and adapter wrap majorStudents. Later
                // pages reuse that adapter, which already sees the students the child listener
                // appended.
                if (order == -1) {
                    majorGrid = new GridLayoutManager(context, 3);
                    majorAdapter = new StudentsAdapter1(context, majorStudents, false);
                    recyclerView.setLayoutManager(majorGrid);
                    recyclerView.setAdapter(majorAdapter);
                    if (!limit) {
                        textView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    majorAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
                // Detaching turns each page into a single read.
                majorQuery.removeEventListener(majorChild);
                majorQuery.removeEventListener(majorValue);
                // Only previews report to done here; the branch check above reports for full loads
                // too.
                if (limit)
                    done(context);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        majorQuery.addChildEventListener(majorChild);
        majorQuery.addValueEventListener(majorValue);

        // Loads the next page once the list is scrolled to the bottom
        if (!limit)
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires only at the bottom, with a non-empty list and a last order not yet
                    // requested. lastOrder is set before the call, so further scroll events at the
                    // bottom wait until new students arrive.
                    if (!recyclerView.canScrollVertically(1) && !majorStudents.isEmpty() && lastOrder != majorStudents.get(majorStudents.size() - 1).getOrder()) {
                        lastOrder = majorStudents.get(majorStudents.size() - 1).getOrder();
                        // Passes null for linearLayout, which this method uses only when the
                        // branch is empty.
                        getMajorStudents(context, null, recyclerView, progressBar, textView, false, lastOrder);
                    }
                }
            });
    }

    /**
     * Hides the faculty section and counts it as finished for done, without any database read.
     */
    public void getFacultyStudents(final Context context,
                                   LinearLayout linearLayout,
                                   final RecyclerView recyclerView,
                                   final ProgressBar progressBar,
                                   final TextView textView,
                                   final boolean limit,
                                   final long order) {
        linearLayout.setVisibility(View.GONE);
        done(context);
    }

    /**
     * Same preview and paging rules as getMajorStudents over Students IDs/School/{school}. With no
     * school the section counts as finished, with no query and no view hidden.
     */
    public void getUniversityStudents(final Context context,
                                      final RecyclerView recyclerView,
                                      final ProgressBar progressBar,
                                      final TextView textView,
                                      final boolean limit,
                                      final long order) {
        if (student.getSchool() == null) {
            done(context);
            return;
        }

        universityQuery = databaseReference.child("Students IDs").child("School").child(student.getSchool()).orderByChild("order");

        if (limit) {
            universityStudents = new ArrayList<>();
            universityQuery = universityQuery.limitToFirst(6);
        } else {
            if (order == -1) {
                universityStudents = new ArrayList<>();
                universityQuery = universityQuery.limitToFirst(99);
                lastOrder = order;
                textView.setVisibility(View.VISIBLE);
            } else
                universityQuery = universityQuery.startAt(order).limitToFirst(100);
            progressBar.setVisibility(View.VISIBLE);
        }

        universityChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // As in the major list, a student whose order equals the page start is the
                // boundary repeat and is skipped.
                Student student = dataSnapshot.getValue(Student.class);
                if (student != null && student.getOrder() != order)
                    universityStudents.add(student);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        universityValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The first page builds the grid and adapter; later pages refresh that adapter
                // over the same list.
                if (order == -1) {
                    universityGrid = new GridLayoutManager(context, 3);
                    universityAdapter = new StudentsAdapter1(context, universityStudents, false);
                    recyclerView.setLayoutManager(universityGrid);
                    recyclerView.setAdapter(universityAdapter);
                    if (!limit) {
                        textView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    universityAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
                universityQuery.removeEventListener(universityChild);
                universityQuery.removeEventListener(universityValue);
                if (limit)
                    done(context);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        universityQuery.addChildEventListener(universityChild);
        universityQuery.addValueEventListener(universityValue);

        if (!limit)
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Same bottom-of-list check as the major list, against universityStudents.
                    if (!recyclerView.canScrollVertically(1) && !universityStudents.isEmpty() && lastOrder != universityStudents.get(universityStudents.size() - 1).getOrder()) {
                        lastOrder = universityStudents.get(universityStudents.size() - 1).getOrder();
                        getUniversityStudents(context, recyclerView, progressBar, textView, false, lastOrder);
                    }
                }
            });
    }

    /**
     * Pages through the students under Students IDs/All by order, with the same preview and paging
     * rules as getMajorStudents and no precondition. It displays them with StudentsAdapter2
     * instead of StudentsAdapter1.
     */
    public void getAllStudents(final Context context,
                               final RecyclerView recyclerView,
                               final ProgressBar progressBar,
                               final TextView textView,
                               final boolean limit,
                               final long order) {
        allQuery = databaseReference.child("Students IDs").child("All").orderByChild("order");
        if (limit) {
            allStudents = new ArrayList<>();
            allQuery = allQuery.limitToFirst(6);
        } else {
            if (order == -1) {
                allStudents = new ArrayList<>();
                allQuery = allQuery.limitToFirst(99);
                lastOrder = order;
                textView.setVisibility(View.VISIBLE);
            } else
                allQuery = allQuery.startAt(order).limitToFirst(100);
            progressBar.setVisibility(View.VISIBLE);
        }

        allChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                Student student = dataSnapshot.getValue(Student.class);
                if (student != null && student.getOrder() != order)
                    allStudents.add(student);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        allValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (order == -1) {
                    allGrid = new GridLayoutManager(context, 3);
                    // StudentsAdapter2 takes no Context; its flag is true here, as on the search
                    // screen.
                    allAdapter = new StudentsAdapter2(allStudents, true);
                    recyclerView.setLayoutManager(allGrid);
                    recyclerView.setAdapter(allAdapter);
                    if (!limit) {
                        textView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    allAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
                allQuery.removeEventListener(allChild);
                allQuery.removeEventListener(allValue);
                if (limit)
                    done(context);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        allQuery.addChildEventListener(allChild);
        allQuery.addValueEventListener(allValue);

        if (!limit)
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Same bottom-of-list check as the major list, against allStudents.
                    if (!recyclerView.canScrollVertically(1) && !allStudents.isEmpty() && lastOrder != allStudents.get(allStudents.size() - 1).getOrder()) {
                        lastOrder = allStudents.get(allStudents.size() - 1).getOrder();
                        getAllStudents(context, recyclerView, progressBar, textView, false, lastOrder);
                    }
                }
            });
    }

    // Notifies the caller once all six sections have finished loading
    final void done(Context context) {
        // The six reporters are the following, followedBy, major, faculty, university and all
        // loaders. The sixth report runs the Invoker and resets the count, so a seventh report
        // begins a new round of six.
        done++;
        if (done == 6) {
            ((Invoker) context).invoke();
            done = 0;
        }
    }

    /**
     * Lists up to 99 students whose name starts with the given text. "search" also uses the
     * textView and an empty-state image, and "share" only toggles the progress bar. Any other type
     * changes no views and sets no adapter.
     */
    public void searchStudent(final Context context,
                              final String type,
                              String name,
                              final RecyclerView recyclerView,
                              final TextView textView,
                              final ImageView imageView,
                              final ProgressBar progressBar) {
        // Case "search" has no break, so it also runs the "share" case and shows the progress bar.
        switch (type) {
            case "search":
                textView.setVisibility(View.VISIBLE);
            case "share":
                progressBar.setVisibility(View.VISIBLE);
                break;
        }

        // Filled in name order by searchChild. The query's endAt bound appends a high private-use
        // character, so the range spans every name that begins with the text.
        final ArrayList<Student> students = new ArrayList<>();

        // The names that start with the text.
        searchQuery = databaseReference.child("Students IDs").child("All").orderByChild("name").startAt(name).endAt(name + "\uf8ff").limitToFirst(99);
        // A single read first checks for any match, and only then are the child and value
        // listeners added. The callback uses searchChild and searchValue, which are assigned
        // below; it runs after this method has returned, so both are set by then.
        searchQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {
                    searchQuery.addChildEventListener(searchChild);
                    searchQuery.addValueEventListener(searchValue);
                } else {
                    // With no match, "search" swaps the text view for the empty-state image and,
                    // by falling through, also hides the progress bar; "share" only hides the
                    // progress bar.
                    switch (type) {
                        case "search":
                            textView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        case "share":
                            progressBar.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        searchChild = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                students.add(dataSnapshot.getValue(Student.class));
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        searchValue = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Unlike the switches above, each case breaks here; "share" builds its adapter
                // with false and leaves the text view alone.
                switch (type) {
                    case "search":
                        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                        recyclerView.setAdapter(new StudentsAdapter2(students, true));
                        textView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case "share":
                        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                        recyclerView.setAdapter(new StudentsAdapter2(students, false));
                        progressBar.setVisibility(View.GONE);
                        break;
                }
                // Detaching makes each search a one-time read; a new search reassigns both fields.
                searchQuery.removeEventListener(searchChild);
                searchQuery.removeEventListener(searchValue);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    /**
     * Reads one student record once and hands it to the screen's Invoker; a missing record arrives
     * as null.
     */
    public void getStudent(final Context context, String firebaseId) {
        databaseReference.child("Students").child(firebaseId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ((Invoker) context).invoke(dataSnapshot.getValue(Student.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * With follower true, the follow is written in both directions,
     * Students/{self}/following/{other} and Students/{other}/followedBy/{self}, with empty-string
     * values; with false, both are removed. Either way the local student is refreshed and the
     * Invoker is called without waiting for the writes.
     */
    public void follow(final Context context, Student follow, boolean follower) {
        if (follower) {
            databaseReference.child("Students").child(student.getFirebaseId()).child("following").child(follow.getFirebaseId()).setValue("");
            databaseReference.child("Students").child(follow.getFirebaseId()).child("followedBy").child(student.getFirebaseId()).setValue("");
            // Arabic notification text built around the follower's short name.
            String message = "قام " + Utility.getShortName(context, student.getName()) + " بمتابعتك";
            // The notification is sent, and stored for the followed student, only when the
            // signed-in student has a token; the recipient's token comes from follow.
            if (student.getToken() != null) {
                PushNotification push = new PushNotification();
                push.setToken(follow.getToken());
                // Derived from the sender's token followed by a 2; messageNotification appends 1
                // to the token before deriving instead.
                push.setUnique(Utility.getUniqueValue(student.getToken()) + "2");
                push.setType("follow");
                push.setKey(student.getFirebaseId());
                push.setMessage(message);
                push.setImage(student.getImage());
                new SendNotification(push).execute();
                UtilityManager.getInstance(context).savePushNotification(push, follow.getType(), follow.getFirebaseId());
            }
            Utility.analytics(context,
                    Enums.Analytics.Profile_Activity,
                    Enums.Analytics.Follow,
                    Utility.getLabel(context, student) + " followed " + Utility.getLabel(context, follow));
        } else {
            databaseReference.child("Students").child(student.getFirebaseId()).child("following").child(follow.getFirebaseId()).removeValue();
            databaseReference.child("Students").child(follow.getFirebaseId()).child("followedBy").child(student.getFirebaseId()).removeValue();
            Utility.analytics(context,
                    Enums.Analytics.Profile_Activity,
                    Enums.Analytics.Unfollow,
                    Utility.getLabel(context, student) + " unfollowed " + Utility.getLabel(context, follow));
        }
        MainManager.getInstance(context).updateLocalStudent(context, false);
        ((Invoker) context).invoke();
    }

    /**
     * Blocking writes blocking and blockedBy markers on both students, removes any follow edge in
     * either direction, and records the pair under Block History/{blocked}/{blocker}. Unblocking
     * removes the markers and the history entry but restores no follows.
     */
    public void block(final Context context, Student follow, boolean blocked) {
        if (blocked) {
            databaseReference.child("Students").child(student.getFirebaseId()).child("blocking").child(follow.getFirebaseId()).setValue("");
            databaseReference.child("Students").child(student.getFirebaseId()).child("following").child(follow.getFirebaseId()).removeValue();
            databaseReference.child("Students").child(student.getFirebaseId()).child("followedBy").child(follow.getFirebaseId()).removeValue();

            databaseReference.child("Students").child(follow.getFirebaseId()).child("blockedBy").child(student.getFirebaseId()).setValue("");
            databaseReference.child("Students").child(follow.getFirebaseId()).child("following").child(student.getFirebaseId()).removeValue();
            databaseReference.child("Students").child(follow.getFirebaseId()).child("followedBy").child(student.getFirebaseId()).removeValue();

            databaseReference.child("Block History").child(follow.getFirebaseId()).child(student.getFirebaseId()).setValue("");
            Utility.analytics(context,
                    Enums.Analytics.Profile_Activity,
                    Enums.Analytics.Block,
                    Utility.getLabel(context, student) + " blocked " + Utility.getLabel(context, follow));
        } else {
            databaseReference.child("Students").child(student.getFirebaseId()).child("blocking").child(follow.getFirebaseId()).removeValue();
            databaseReference.child("Students").child(follow.getFirebaseId()).child("blockedBy").child(student.getFirebaseId()).removeValue();

            databaseReference.child("Block History").child(follow.getFirebaseId()).child(student.getFirebaseId()).removeValue();
            Utility.analytics(context,
                    Enums.Analytics.Profile_Activity,
                    Enums.Analytics.Unblock,
                    Utility.getLabel(context, student) + " unblocked " + Utility.getLabel(context, follow));
        }
        MainManager.getInstance(context).updateLocalStudent(context, false);
        ((Invoker) context).invoke();
    }

    /**
     * Reads the other student once; when the record exists, blockingStatus decides whether the
     * chat inputs are shown.
     */
    public void loadChat(final Context context, String firebaseId, final EditText editText, final Button sendMessageButton, final Button sendImageButton) {
        databaseReference.child("Students").child(firebaseId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Student follow = dataSnapshot.getValue(Student.class);
                // A student whose record is gone leaves the screen, as an unknown profile does.
                if (follow == null)
                    ((Activity) context).onBackPressed();
                else
                    blockingStatus(context, follow, editText, sendMessageButton, sendImageButton);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the signed-in student's record from the database rather than the cached field, so
     * blocks set since it was cached are seen. The checks run in order. A blocked account gets the
     * blocked-chat dialog unless the other id is admin_id. Next, a block in either direction shows
     * a dialog naming the other student. Otherwise the inputs are shown unless the other student
     * hides actions. The Invoker then receives follow, unless the student's own record is missing.
     */
    private void blockingStatus(final Context context, final Student follow, final EditText editText, final Button sendMessageButton, final Button sendImageButton) {
        databaseReference.child("Students").child(student.getFirebaseId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Student current = dataSnapshot.getValue(Student.class);
                if (current != null) {
                    if (current.getBlocked() && !follow.getFirebaseId().equals(context.getString(R.string.admin_id))) {
                        MessageDialog messageDialog = new MessageDialog();
                        Bundle args = new Bundle();
                        args.putString("text", context.getString(R.string.blocked_chat));
                        messageDialog.setArguments(args);
                        Utility.showDialog(context, messageDialog);
                        editText.setVisibility(View.GONE);
                        sendMessageButton.setVisibility(View.GONE);
                        sendImageButton.setVisibility(View.GONE);
                    } else if ((current.getBlockedBy() != null && current.getBlockedBy().containsKey(follow.getFirebaseId())) ||
                            (current.getBlocking() != null && current.getBlocking().containsKey(follow.getFirebaseId()))) {
                        MessageDialog messageDialog = new MessageDialog();
                        Bundle args = new Bundle();
                        args.putString("text", context.getString(R.string.blocked_chat_2, Utility.getShortName(context, follow.getName())));
                        messageDialog.setArguments(args);
                        Utility.showDialog(context, messageDialog);
                        editText.setVisibility(View.GONE);
                        sendMessageButton.setVisibility(View.GONE);
                        sendImageButton.setVisibility(View.GONE);
                    } else if (!follow.getHideActions()) {
                        editText.setVisibility(View.VISIBLE);
                        sendMessageButton.setVisibility(View.VISIBLE);
                        sendImageButton.setVisibility(View.VISIBLE);
                    }
                    ((Invoker) context).invoke(follow);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Binds the conversation at Chat/{key of both ids} to a live FirebaseRecyclerAdapter in a list
     * anchored to the bottom. The progress bar is hidden by the first bound row, or by the single
     * read below when the chat is empty.
     */
    public void showMessages(final Context context, String firebaseId, RecyclerView recyclerView, final ProgressBar progressBar) {
        databaseReference.child("Chat").child(Utility.getKey(student.getFirebaseId(), firebaseId)).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // An empty chat binds no rows, so only this read can hide the progress
                        // bar.
                        if (!dataSnapshot.hasChildren())
                            progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // The adapter stays attached to the chat node, so new messages appear as they are written;
        // it is given the holder class and builds ChatHolder instances itself.
        final FirebaseRecyclerAdapter<Chat, ChatHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Chat, ChatHolder>(
                Chat.class,
                R.layout.item_chat,
                ChatHolder.class,
                databaseReference.child("Chat").child(Utility.getKey(student.getFirebaseId(), firebaseId))) {
            @Override
            protected void populateViewHolder(@NonNull final ChatHolder holder, @NonNull final Chat model, int position) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

                // Messages whose sender id is the signed-in student align right with the sender
                // bubble; all others align left.
                if (model.getFirebaseId().equals(student.getFirebaseId())) {
                    holder.relativeLayout.setGravity(Gravity.RIGHT);
                    holder.textView.setBackgroundResource(R.drawable.chat_sender);
                } else {
                    holder.relativeLayout.setGravity(Gravity.LEFT);
                    holder.textView.setBackgroundResource(R.drawable.chat_receiver);
                }

                // A row is an image when the message is null, as for uploads, or when its
                // lowercased text contains .png, .jpg, .gif or firebasestorage. Example:
                // uploadImage sends a null message with image set to the download URL, so the
                // image field is loaded; a text link ending in .jpg has no image field, so the
                // text itself is loaded as the picture.
                if (model.getMessage() == null || (model.getMessage().toLowerCase().contains(".png") ||
                        model.getMessage().toLowerCase().contains(".jpg") ||
                        model.getMessage().toLowerCase().contains(".gif") ||
                        model.getMessage().toLowerCase().contains("firebasestorage"))) {
                    Utility.loadImageFitCenter(context, model.getImage() != null ? model.getImage() : model.getMessage(), R.drawable.placeholder_image, holder.imageView);
                    holder.textView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                } else {
                    holder.textView.setText(model.getMessage());
                    // Holders are reused, so plain text gets an empty click listener to replace a
                    // link listener a previous row may have left.
                    if (Utility.isNotLink(model.getMessage())) {
                        holder.textView.setTextColor(ContextCompat.getColor(context, R.color.light_black));
                        holder.textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        holder.textView.setTextColor(context.getResources().getColor(R.color.link));
                        holder.textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Uri link = Uri.parse(model.getMessage());
                                    String scheme = link.getScheme();
                                    // Only http and https links open a VIEW intent; other schemes,
                                    // and parse or start failures, do nothing.
                                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                                        context.startActivity(new Intent("android.intent.action.VIEW", link));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                }

                // Set on every row, even text rows where the image view is hidden; it opens the
                // same source the row would load.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.putExtra("image", model.getImage() != null ? model.getImage() : model.getMessage());
                        context.startActivity(intent);
                    }
                });
            }
        };

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Stacking from the end opens the list at the newest message.
        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(firebaseRecyclerAdapter);

        // Keeps the list pinned to the newest message when the user is already at the bottom
        firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                int size = firebaseRecyclerAdapter.getItemCount();
                int lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Example: with 10 items after an insert at position 9, the list scrolls only if
                // item 8 was the last fully visible one, meaning the user was at the bottom. A
                // value of -1 means no item is fully visible, as on the first fill, and also
                // scrolls.
                if (lastVisiblePosition == -1 || (positionStart >= (size - 1) && lastVisiblePosition == (positionStart - 1)))
                    linearLayoutManager.scrollToPosition(positionStart);
            }
        });
    }

    /**
     * Writes the message to the live chat node and to a Chat History copy under the date from
     * Utility.getSimpleDate, notifies the receiver, and updates both students' conversation
     * summaries through saveMessage. The summary mess carries the other student's name and image,
     * as shown in the sender's own list.
     */
    public void sendMessage(final Context context, final Student follow, String message, String image) {
        final Chat chat = new Chat();
        chat.setFirebaseId(student.getFirebaseId());
        chat.setMessage(message);
        chat.setImage(image);

        // push() gives each message a new unique child key, so messages append in time order.
        databaseReference.child("Chat").child(Utility.getKey(student.getFirebaseId(), follow.getFirebaseId())).push().setValue(chat);
        databaseReference.child("Chat History").child(Utility.getSimpleDate()).child(Utility.getKey(student.getFirebaseId(), follow.getFirebaseId())).push().setValue(chat);

        final Message mess = new Message();
        mess.setImage(follow.getImage());
        mess.setName(Utility.getShortName(context, follow.getName()));
        // An image message has no text, so the summary and the notification show the localized
        // word for image in quotes.
        mess.setMessage(chat.getMessage() != null ? chat.getMessage() : "\"" + context.getString(R.string.image) + "\"");
        mess.setDate(Utility.getDate());
        mess.setId(follow.getFirebaseId());

        final String messages = Utility.getShortName(context, (student.getName())) + ": " + (chat.getMessage() != null ?
                chat.getMessage() :
                "\"" + context.getString(R.string.image) + "\"");

        // A follow object without a token is refreshed from the database first; if that record is
        // gone, no notification is sent.
        if (follow.getToken() == null)
            databaseReference.child("Students").child(follow.getFirebaseId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Student receiver = dataSnapshot.getValue(Student.class);
                    if (receiver != null)
                        messageNotification(context, receiver, messages);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        else
            messageNotification(context, follow, messages);

        // Runs without waiting for the notification lookup.
        saveMessage(context, follow, mess);

        Utility.analytics(context,
                Enums.Analytics.Profile_Activity,
                Enums.Analytics.Send_Message,
                Utility.getLabel(context, student) + " sent a message to " + Utility.getLabel(context, follow));
    }

    /**
     * Uploads the file at the local path, then sends its download URL as an image message. A
     * failure only hides the progress bar.
     */
    public void uploadImage(final Context context, final Student follow, String path, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);

        // push().getKey() only generates a unique key locally; nothing is written at this path.
        String imageKey = databaseReference.child("Students").child(student.getFirebaseId()).push().getKey();
        final StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(context.getString(R.string.storage_link)).
                child("Students/" + student.getFirebaseId() + "/Chat/Images/" + imageKey);

        // The continuation runs when the upload completes and returns the download-URL task; the
        // listeners below receive that task's outcome, a URL or an exception.
        storageReference.putFile(Uri.fromFile(new File(path))).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                return storageReference.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String url = uri.toString();
                // Sent with a null message, so showMessages treats it as an image and loads this
                // URL.
                sendMessage(context, follow, null, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds and sends a chat push to the receiver's token, keyed by the sender's id and showing
     * the sender's image.
     */
    private void messageNotification(Context context, Student follow, String messages) {
        PushNotification push = new PushNotification();
        push.setToken(follow.getToken());
        push.setUnique(Utility.getUniqueValue(student.getToken() + "1"));
        push.setType("chat");
        push.setKey(student.getFirebaseId());
        push.setMessage(messages);
        push.setImage(student.getImage());
        new SendNotification(push).execute();
    }

    /**
     * Writes the conversation summary under the sender's messages/{other id}, stamps order with
     * the server timestamp, reads the node back, and stores the negated timestamp. It then copies
     * the summary to the receiver's messages/{sender id} with the sender's name, image and id.
     */
    private void saveMessage(final Context context, final Student follow, final Message mess) {
        databaseReference.child("Students").child(student.getFirebaseId()).child("messages").child(mess.getId()).setValue(mess);
        databaseReference.child("Students").child(student.getFirebaseId()).child("messages").child(mess.getId()).child("order").setValue(ServerValue.TIMESTAMP);
        databaseReference.child("Students").child(student.getFirebaseId()).child("messages").child(mess.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Message m = dataSnapshot.getValue(Message.class);
                // Example: timestamps 1000 and 2000 become -1000 and -2000, and ascending order
                // lists -2000, the newer one, first.
                if (m != null) {
                    // Negated server timestamp so the newest conversations sort first
                    m.setOrder(m.getOrder() * -1);
                    // m.getId() still holds the other student's id here; it switches to the
                    // sender's id only below, for the receiver's copy.
                    databaseReference.child("Students").child(student.getFirebaseId()).child("messages").child(m.getId()).child("order").setValue(m.getOrder());
                    m.setImage(student.getImage());
                    m.setName(Utility.getShortName(context, student.getName()));
                    m.setId(student.getFirebaseId());
                    // The receiver's copy keeps the negated order, so both lists sort this
                    // conversation the same way.
                    databaseReference.child("Students").child(follow.getFirebaseId()).child("messages").child(m.getId()).setValue(m);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Drops the singleton; the next getInstance builds a new one with empty lists, a zero done
     * count and the student read again.
     */
    public static void resetManager() {
        instance = null;
    }

    /**
     * Holder for item_chat rows; it is public and static with a View constructor because the chat
     * adapter receives the class and creates holders itself.
     */
    public static class ChatHolder extends RecyclerView.ViewHolder {

        public RelativeLayout relativeLayout;
        public TextView textView;
        public ImageView imageView;

        public ChatHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
