/*
 * Singleton that reads and writes Firebase Realtime Database nodes for the student's materials
 * screens, and uploads and deletes link files in Firebase Storage. It holds the current student,
 * taken from SharedPreferences, and builds most paths from that student's grade and branch through
 * Utility.getDarsakGrade. Results reach the calling fragment through its own methods inside
 * one-shot listener callbacks, so every read returns before any data arrives. getDates must have
 * filled the static dates list before getCourses or setCoursesPath run, since both index into it.
 * Links a student adds are written twice, under Students/<id>/links and under Screens/Added Links,
 * using a copy built by getMaterial.
 */
package com.dorledor.tawjihi.materials.data;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.DatesFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.SubjectsFragment;
import com.dorledor.tawjihi.materials.fragments.shared.ExtraLinksFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.DarsakCourse;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.objects.Statistics;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.DateCaller;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance lives in the static field; resetManager drops it so the next getInstance
 * builds a new one and reads the student again.
 */
public class MaterialsManager {
    private static MaterialsManager instance;
    /**
     * Root of the database; every path in this class is resolved as a child of it.
     */
    private DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
    /**
     * Filled only by getDates: dates holds slash-separated strings in the reverse of their stored
     * order, and years holds each distinct third segment once, in first-seen order.
     */
    public static ArrayList<String> dates, years;
    private Student student;
    private SharedPreferences sharedPreferences;
    /**
     * These three fields hold the query and both listeners of getSubjects(DatesFragment) so that
     * its value listener can detach both; a new call replaces them.
     */
    private Query query;
    private ChildEventListener childEventListener;
    private ValueEventListener valueEventListener;
    /**
     * linksTab and booksTab are -1 while their read is pending, then 0 for an empty node or 1 for
     * a node with children; counter counts answers in the current getCourses batch; selectedIndex
     * is the dates index the next scan starts from, or -1 at the start of a search.
     */
    private int linksTab, booksTab, counter, selectedIndex;
    /**
     * Maps each grade node key to the subject keys found under it across all dates; built by
     * setCoursesPath.
     */
    Map<String, List<String>> map;

    /**
     * Returns the shared instance and makes sure it carries a student that has a Firebase id when
     * one is stored.
     */
    public static MaterialsManager getInstance(Context context) {
        if (instance == null) {
            instance = new MaterialsManager(context);
            // Clearing the student forces the check below to read it again right after
            // construction.
            instance.student = null;
        }
        // Re-reading on each call while the id is missing lets a student saved after the manager
        // was created be picked up later.
        if (instance.student == null || Utility.isEmptyOrNull(instance.student.getFirebaseId()))
            instance.student = SharedPreferences.getInstance(context).getStudent();

        return instance;
    }

    private MaterialsManager(Context context) {
        sharedPreferences = SharedPreferences.getInstance(context);
        student = sharedPreferences.getStudent();
    }

    /**
     * Writes the login fields for the current student and returns without writing when there is no
     * student or Firebase id.
     */
    public void save(String nationalId, String birthDate) {
        if (student == null || Utility.isEmptyOrNull(student.getFirebaseId())) return;
        String grade = "";
        // grade is the grade alone when the branch is empty, "grade - branch" when a branch is set
        // (grade "G", branch "B" gives "G - B"), and stays "" when both are empty.
        if (!Utility.isEmptyOrNull(student.getGrade()) && Utility.isEmptyOrNull(student.getBranch()))
            grade = student.getGrade();
        else if (!Utility.isEmptyOrNull(student.getBranch()))
            grade = student.getGrade() + " - " + student.getBranch();

        // Keys are full paths, so a single updateChildren call sets all three fields and leaves
        // other children of the student's node untouched.
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("/Darsak Login/" + student.getFirebaseId() + "/nationalId", nationalId);
        userMap.put("/Darsak Login/" + student.getFirebaseId() + "/birthdate", birthDate);
        userMap.put("/Darsak Login/" + student.getFirebaseId() + "/grade", grade);

        databaseReference.updateChildren(userMap);
    }

    /**
     * Reads Darsak/Dates once and notifies the caller only after both static lists are set.
     */
    public void getDates(DateCaller dateCaller) {
        databaseReference.child("Darsak/Dates").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The node is read as a list of strings, then reversed in place, so index 0 holds
                // the last stored entry.
                dates = (ArrayList<String>) dataSnapshot.getValue();
                Collections.reverse(dates);

                years = new ArrayList<>();
                for (String date : dates) {
                    // The year is the third slash-separated part, so "1/1/2021" gives "2021";
                    // contains keeps each year only once.
                    String year = date.split("/")[2];
                    if (!years.contains(year)) years.add(year);
                }

                if (dateCaller != null) dateCaller.onDatesLoaded();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Collects the subjects under Darsak/<flipped date>/<grade> and hands the full list to the
     * fragment once.
     */
    public void getSubjects(DatesFragment datesFragment, String date) {
        if (isNullStudent(datesFragment.getActivity())) return;

        ArrayList<DarsakSubject> subjects = new ArrayList<>();
        String darsakGrade = Utility.flipDate(date) + "/" +
                Utility.getDarsakGrade(student.getGrade(), student.getBranch());
        query = databaseReference.child("Darsak/" + darsakGrade);

        // Each existing child arrives here first; its key becomes the subject title, since the
        // stored value does not carry it.
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                DarsakSubject subject = snapshot.getValue(DarsakSubject.class);
                subject.setTitle(snapshot.getKey());
                subjects.add(subject);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        // Firebase fires a query's value event after the child events for the same initial data,
        // so subjects is complete when this runs.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                datesFragment.showSubjects(subjects);
                // Both listeners are removed after the first answer so later changes in the
                // database do not call the fragment again.
                query.removeEventListener(childEventListener);
                query.removeEventListener(valueEventListener);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        query.addChildEventListener(childEventListener);
        query.addValueEventListener(valueEventListener);
    }

    /**
     * Reads the subject names listed for the grade under Darsak/Courses and passes them to the
     * fragment as a list.
     */
    public void getSubjects(SubjectsFragment subjectsFragment) {
        if (isNullStudent(subjectsFragment.getActivity())) return;
        String darsakGrade = Utility.getDarsakGrade(student.getGrade(), student.getBranch());
        databaseReference.child("Darsak/Courses").child(darsakGrade).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<String> subjects = (ArrayList<String>) dataSnapshot.getValue();
                subjectsFragment.showSubjects(subjects);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Pages through dates: index 0 starts a new search, and a later call resumes after the last
     * matched date kept in selectedIndex. With index 0 and end 3, up to three matching
     * dates are requested.
     */
    public void getCourses(SubjectsFragment subjectsFragment, String subject, String filter, int index, int end) {
        if (isNullStudent(subjectsFragment.getActivity())) return;
        // Resetting counter means only the first answer to arrive in this batch is passed to
        // showCourses with true.
        this.counter = 0;
        if (index == 0) selectedIndex = -1;
        // Answers that come after another subject or year was picked are left out.
        int selection = subjectsFragment.selection;
        for (int i = index; i < end; i++) {
            // Only on a fresh search does the scan start at the loop index; otherwise it resumes
            // where the last call stopped.
            if (selectedIndex == -1) selectedIndex = i;
            // Past the end of dates no scan runs and the empty string is used; if the scan below
            // finds no match, date is left at the last entry it checked.
            String date = selectedIndex < dates.size() ? dates.get(selectedIndex) : "";

            // Look for the next date matching the filter, continuing after the last match
            for (int j = selectedIndex; j < dates.size(); j++) {
                date = dates.get(j);
                if (date.contains(filter)) {
                    selectedIndex = j + 1;
                    break;
                }
            }
            // Stops the whole batch at the first slot with no matching date; requests already sent
            // still answer.
            if (!date.contains(filter)) {
                subjectsFragment.noMoreCoursesForTheSelectedDates();
                return;
            }

            // A separate variable is captured by the listener so every course in the answer gets
            // the date it was read for.
            String selectedDate = date;
            String darsakGrade = Utility.flipDate(date) + "/" +
                    Utility.getDarsakGrade(student.getGrade(), student.getBranch()) +
                    "/" + subject;
            databaseReference.child("Darsak/" + darsakGrade)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // selection was copied when the request was sent; a different value
                            // now means the user picked again, and this answer is dropped without
                            // counting it.
                            if (selection != subjectsFragment.selection) return;
                            counter++;
                            // courses stays null for a node with no children, and showCourses
                            // receives that null.
                            ArrayList<DarsakCourse> courses = null;
                            if (dataSnapshot.hasChildren()) {
                                courses = dataSnapshot.getValue(DarsakSubject.class).getCourses();
                                for (DarsakCourse course : courses) course.setDate(selectedDate);
                            }
                            subjectsFragment.showCourses(courses, counter == 1);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        }
    }

    /**
     * Reads Screens/<node>, or Screens/<node>/<grade> when withGrade is set, turns each child into
     * a Material and shows them in reverse key order.
     */
    public void getExtraLinks(ExtraLinksFragment extraLinksFragment, String node, boolean withGrade) {
        if (isNullStudent(extraLinksFragment.getActivity())) return;
        DatabaseReference reference;
        if (withGrade) {
            String darsakGrade = Utility.getDarsakGrade(student.getGrade(), student.getBranch());
            reference = databaseReference.child("Screens/" + node).child(darsakGrade);
        } else
            reference = databaseReference.child("Screens/" + node);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<Material> materials = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren())
                    materials.add(snapshot.getValue(Material.class));
                Collections.reverse(materials);
                extraLinksFragment.showMaterials(materials);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the titles under Screens/HCD/<grade>, fills the spinner with them and loads the links
     * of the first title.
     */
    public void getNestedExtraLinks(ExtraLinksFragment extraLinksFragment) {
        if (isNullStudent(extraLinksFragment.getActivity())) return;

        String darsakGrade = Utility.getDarsakGrade(student.getGrade(), student.getBranch());
        databaseReference.child("Screens/HCD").child(darsakGrade)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        List<String> titles = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren())
                            titles.add(snapshot.getKey());

                        if (!titles.isEmpty()) {
                            extraLinksFragment.showSpinner(titles);
                            extraLinksFragment.setGrade(darsakGrade);
                            // withGrade is false because the grade is already part of this path;
                            // adding it would nest it twice.
                            getExtraLinks(extraLinksFragment,
                                    "HCD/" + darsakGrade + "/" + titles.get(0),
                                    false);
                        } else
                            extraLinksFragment.noMaterials();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Same read as getExtraLinks, fixed to Screens/Books/<grade>, with the list shown in reverse
     * key order.
     */
    public void getBooks(ExtraLinksFragment extraLinksFragment) {
        if (isNullStudent(extraLinksFragment.getActivity())) return;
        String darsakGrade = Utility.getDarsakGrade(student.getGrade(), student.getBranch());
        databaseReference.child("Screens/Books").child(darsakGrade).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<Material> materials = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren())
                            materials.add(snapshot.getValue(Material.class));

                        Collections.reverse(materials);
                        extraLinksFragment.showMaterials(materials);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Starts both reads at once; whichever answers second calls load with the books flag first and
     * the links flag second.
     */
    public void getShowExtraTabs(MainHolderFragment mainHolderFragment) {
        if (isNullStudent(mainHolderFragment.getActivity())) return;
        String darsakGrade = Utility.getDarsakGrade(student.getGrade(), student.getBranch());
        // Setting both to -1 marks them pending so the first answer to arrive cannot call load.
        this.linksTab = -1;
        this.booksTab = -1;

        databaseReference.child("Screens/Links").child(darsakGrade).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        MaterialsManager.this.linksTab = dataSnapshot.hasChildren() ? 1 : 0;
                        // Example: links has children and books is empty, so the second answer
                        // calls load(false, true).
                        if (booksTab != -1)
                            mainHolderFragment.load(booksTab == 1, linksTab == 1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

        databaseReference.child("Screens/Books").child(darsakGrade).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        MaterialsManager.this.booksTab = dataSnapshot.hasChildren() ? 1 : 0;
                        if (linksTab != -1)
                            mainHolderFragment.load(booksTab == 1, linksTab == 1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * A missing student or grade restarts through MainManager and returns true so the caller stops
     * before building a path from null values.
     */
    private boolean isNullStudent(Context context) {
        if (student == null || student.getGrade() == null) {
            MainManager.getInstance(context).restart(context, true);
            return true;
        }
        return false;
    }

    /**
     * Loads the student's own links, marking each one at progress 100; an empty node still calls
     * load with an empty list.
     */
    public void getLinks(AddLinksFragment addLinksFragment) {
        databaseReference.child("Students").child(student.getFirebaseId()).child("links")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        List<Material> materials = new ArrayList<>();
                        if (dataSnapshot.hasChildren()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                Material material = snapshot.getValue(Material.class);
                                material.setProgress(100);
                                materials.add(material);
                            }
                        }
                        addLinksFragment.load(materials);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Saves a link to both the student's list and the public Added Links node under one push key,
     * then shows a thank-you toast.
     */
    public void addLink(Context context, Material material) {
        DatabaseReference reference = databaseReference.
                child("Students").child(student.getFirebaseId()).child("links");
        // push().getKey() generates the id locally, so the same id can be used for both nodes
        // without a round trip.
        material.setId(reference.push().getKey());
        Material updatedMaterial = getMaterial(material);
        // The stored copy takes the student's name, image and id from this manager and has
        // progress 0 and no path.
        reference.child(updatedMaterial.getId()).setValue(updatedMaterial);
        databaseReference.child("Screens").child("Added Links")
                .child(updatedMaterial.getId()).setValue(updatedMaterial);

        Toast.makeText(context, context.getString(R.string.thanks), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uploads the file at material.getPath(), updates the shared material as progress arrives, and
     * after the upload saves it with its download URL to both nodes.
     */
    public void uploadLinks(AddLinksFragment addLinksFragment, Material material) {
        Context context = addLinksFragment.getActivity();
        DatabaseReference reference = databaseReference.child("Students")
                .child(student.getFirebaseId()).child("links");
        // The id is assigned before the upload, so the entry can be saved under it once the URL is
        // known.
        material.setId(reference.push().getKey());

        Uri file = Uri.fromFile(new File(material.getPath()));
        // The storage path is Links/<student id>/<title>, so two links with the same title use one
        // path; deleteLink rebuilds this same path.
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReferenceFromUrl(context.getString(R.string.storage_link))
                .child("Links/" + student.getFirebaseId() + "/" + material.getTitle());
        UploadTask uploadTask = storageReference.putFile(file);
        uploadTask
                .addOnProgressListener(taskSnapshot -> {
                    long total = taskSnapshot.getTotalByteCount();
                    long transferred = taskSnapshot.getBytesTransferred();
                    // Multiplying before dividing keeps integer division from flooring to 0: 512
                    // of 2048 bytes gives 51200 / 2048 = 25.
                    material.setProgress((int) ((transferred * 100) / total));
                    // The whole list is redrawn: entries added meanwhile at the top move this one.
                    addLinksFragment.addLinkAdapter.notifyDataSetChanged();
                })
                .continueWithTask(task -> storageReference.getDownloadUrl())
                .addOnFailureListener(e -> {

                })
                .addOnSuccessListener(uri -> {
                    try {
                        // The link is set on the same object the list shows, so redrawing the list
                        // shows the finished entry.
                        material.setLink(uri.toString());
                        addLinksFragment.addLinkAdapter.notifyDataSetChanged();
                        // Only the copy goes to the database, so progress and the local path are
                        // never stored.
                        Material updatedMaterial = getMaterial(material);
                        reference.child(updatedMaterial.getId()).setValue(updatedMaterial);
                        databaseReference.child("Screens").child("Added Links").child(updatedMaterial.getId())
                                .setValue(updatedMaterial);
                        Toast.makeText(context,
                                context.getString(R.string.uploading_done, material.getTitle()),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                });
    }

    /**
     * Removes the stored file, then the public and private entries; each delete is started without
     * waiting for the others.
     */
    public void deleteLink(Context context, Material material) {
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReferenceFromUrl(context.getString(R.string.storage_link))
                .child("Links/" + student.getFirebaseId() + "/" + material.getTitle());
        storageReference.delete();

        DatabaseReference publicReference = databaseReference.child("Screens")
                .child("Added Links").child(material.getId());
        publicReference.removeValue();

        DatabaseReference reference = databaseReference.child("Students")
                .child(student.getFirebaseId()).child("links").child(material.getId());
        reference.removeValue();
    }

    /**
     * Overwrites both the private and public entries with a new copy stamped with the current
     * student's details.
     */
    public void editLink(Material material) {
        Material updatedMaterial = getMaterial(material);
        DatabaseReference reference = databaseReference.child("Students")
                .child(student.getFirebaseId()).child("links").child(material.getId());
        reference.setValue(updatedMaterial);

        DatabaseReference publicReference = databaseReference.child("Screens")
                .child("Added Links").child(updatedMaterial.getId());
        publicReference.setValue(updatedMaterial);
    }

    /**
     * Builds the copy written to the database: only the listed fields are carried over, with the
     * student fields taken from this manager.
     */
    private Material getMaterial(Material material) {
        Material updatedMaterial = new Material();
        updatedMaterial.setId(material.getId());
        updatedMaterial.setTitle(material.getTitle());
        updatedMaterial.setLink(material.getLink());
        updatedMaterial.setGrade(material.getGrade());
        updatedMaterial.setSubject(material.getSubject());
        updatedMaterial.setUserType(material.getUserType());
        updatedMaterial.setStudentName(student.getName());
        updatedMaterial.setStudentImage(student.getImage());
        updatedMaterial.setStudentId(student.getFirebaseId());
        updatedMaterial.setProgress(0);
        updatedMaterial.setPath(null);
        return updatedMaterial;
    }

    /**
     * Reads Statistics/<title>, raises one counter for the given field and writes the whole object
     * back; a null argument does nothing.
     */
    public void setStatistics(Statistics passedStatistics, Enums.Field field, int rating) {
        if (passedStatistics == null) return;

        DatabaseReference reference = databaseReference.child("Statistics")
                .child(passedStatistics.getTitle());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Statistics statistics;
                // When the node does not exist yet, the passed object becomes the starting record
                // and its current values are incremented.
                if (!snapshot.exists())
                    statistics = passedStatistics;
                else
                    statistics = snapshot.getValue(Statistics.class);

                switch (field) {
                    case views:
                        statistics.setViews(statistics.getViews() + 1);
                        break;

                    case saves:
                        statistics.setSaves(statistics.getSaves() + 1);
                        break;

                    case downloads:
                        statistics.setDownloads(statistics.getDownloads() + 1);
                        break;

                    case shares:
                        statistics.setShares(statistics.getShares() + 1);
                        break;

                    case rate:
                        // Running mean: a rate of 4 over 1 rating plus a new rating of 2 gives (4
                        // * 1 + 2) / 2 = 3, then ratings becomes 2.
                        float newRate = ((statistics.getRate() * statistics.getRatings()) + rating) / (1 + statistics.getRatings());
                        statistics.setRatings(statistics.getRatings() + 1);
                        statistics.setRate(newRate);
                        // Each student's own rating is also stored under
                        // Ratings/<title>/ratings/<student id>; a later rating by the same student
                        // replaces it there.
                        databaseReference.child("Ratings").child(statistics.getTitle())
                                .child("ratings").child(student.getFirebaseId()).setValue(rating);
                        break;
                }
                reference.setValue(statistics);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    public static void resetManager() {
        instance = null;
    }

    /**
     * For each grade in the test_grades array and each date, reads Darsak/<flipped date>/<grade
     * path> and gathers its child keys into map, then writes map to Darsak/Courses2. It reads the
     * static dates list, so getDates must have loaded first.
     */
    public void setCoursesPath(Context context) {
        map = new HashMap<>();
        ArrayList<String> grades = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.test_grades)));

        for (String grade : grades) {
            String branch = "";
            // Grades containing this marker are split: the matching title is removed from the
            // string and the trimmed rest is used as the branch.
            if (grade.contains("ثانوي")) {
                String title = grade.contains("الأول") ? "الأول ثانوي" : "الثاني ثانوي";
                branch = grade.replace(title, "").trim();
                grade = title;
            }

            for (String date : dates) {
                String path = "Darsak/" + Utility.flipDate(date) + "/" + Utility.getDarsakGrade(grade, branch);
                databaseReference.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                        // The snapshot key is the last path segment, the grade, so answers for
                        // different dates under one grade merge into one list, and contains keeps
                        // subjects from repeating.
                        if (!map.containsKey(dataSnapshot.getKey())) map.put(dataSnapshot.getKey(), new ArrayList<>());
                        List<String> subjects = map.get(dataSnapshot.getKey());
                        for (DataSnapshot snapshot : children) {
                            String key = snapshot.getKey();
                            if (!subjects.contains(key)) subjects.add(key);
                        }
                        map.put(dataSnapshot.getKey(), subjects);

                        // map is written only when the answer for this one grade key and the last
                        // entry in dates arrives, so answers that come after it are not part of
                        // that write.
                        if (dataSnapshot.getKey().equals("ثاني ثانوي أدبي - لغة إشارة") &&
                                date.equals(dates.get(dates.size() - 1)))
                            databaseReference.child("Darsak/Courses2").setValue(map);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        }
    }
}
