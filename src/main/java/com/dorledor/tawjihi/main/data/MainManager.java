package com.dorledor.tawjihi.main.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;
import com.dorledor.tawjihi.offers.adapters.OffersAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Offer;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Topics;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the signed-in student's own record: sign-in, field updates, the local copy in
 * SharedPreferences, restarts and the offers list. Students are kept under "Students/<uid>" and
 * guests under "Guests/<uid>"; students also appear in the "Students IDs" index that
 * StudentsManager lists and searches.
 */
public class MainManager {

    private static MainManager instance;
    private DatabaseReference databaseReference;
    private SharedPreferences sharedPreferences;
    private Gson gson;

    private MainManager(Context context) {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        sharedPreferences = SharedPreferences.getInstance(context);
        gson = new Gson();
    }

    public static MainManager getInstance(Context context) {
        if (instance == null)
            instance = new MainManager(context);
        return instance;
    }

    /**
     * Stores the student that SignInActivity saved locally (with its new Firebase id) on the
     * server. A new record gets its sign-up date and an order; a returning one keeps its record and
     * takes the texts chosen in this sign-in (grade, school, name...). Then the index, the FCM
     * token and the topics follow, and MainActivity opens.
     */
    public void signIn(final Activity activity, final ProgressBar progressBar) {
        final Student student = sharedPreferences.getStudent();
        if (student == null || Utility.isEmptyOrNull(student.getFirebaseId())) {
            progressBar.setVisibility(View.GONE);
            Utility.tryAgainMessage(activity);
            return;
        }
        final DatabaseReference reference = databaseReference.child(getNode(student)).child(student.getFirebaseId());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    student.setSignUpDate(Utility.getDate());
                    reference.setValue(student);
                    // Negated once it is read back below, so newer students sort first.
                    reference.child("order").setValue(ServerValue.TIMESTAMP);
                    Utility.analytics(activity, Enums.Analytics.Sign_In_Activity, Enums.Analytics.Sign_Up, Utility.getLabel(activity, student));
                } else {
                    // Only non-empty texts are written, so follows, notes, settings and the sign-up
                    // date stay.
                    for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(student).getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && !value.getAsString().isEmpty()
                                && !entry.getKey().equals("signUpDate"))
                            reference.child(entry.getKey()).setValue(value.getAsString());
                    }
                    Utility.analytics(activity, Enums.Analytics.Sign_In_Activity, Enums.Analytics.Sign_In, Utility.getLabel(activity, student));
                }
                completeSignIn(activity, reference, progressBar);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Utility.tryAgainMessage(activity);
            }
        });
    }

    /**
     * Reads the record back as the local student, then adds the token and topics and opens
     * MainActivity.
     */
    private void completeSignIn(final Activity activity, final DatabaseReference reference, final ProgressBar progressBar) {
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Student student = dataSnapshot.getValue(Student.class);
                if (student == null) {
                    progressBar.setVisibility(View.GONE);
                    Utility.tryAgainMessage(activity);
                    return;
                }
                if (student.getOrder() > 0) {
                    student.setOrder(student.getOrder() * -1);
                    reference.child("order").setValue(student.getOrder());
                }
                sharedPreferences.setStudent(student);
                index(student, true);

                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful() && task.getResult() != null)
                            updateField(Enums.StudentField.token, task.getResult());
                        subscribe(true);
                        Utility.getData(activity);
                        if (sharedPreferences.getStudent().getType() == null)
                            Utility.updateCMSStudent(activity);

                        progressBar.setVisibility(View.GONE);
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fixed);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Utility.tryAgainMessage(activity);
            }
        });
    }

    /**
     * Removes the stored guest's record before the guest signs in with an account.
     */
    public void deleteGuest() {
        Student student = sharedPreferences.getStudent();
        if (student != null && student.getType() != null && !Utility.isEmptyOrNull(student.getFirebaseId()))
            databaseReference.child("Guests").child(student.getFirebaseId()).removeValue();
    }

    /**
     * Starts the app again from SignInActivity without a message, e.g. when the process came back
     * without its data.
     */
    public void softRestart(Activity activity) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts the app again from SignInActivity. With message it asks the user to try again and
     * hands over the stored student.
     */
    public void restart(Context context, boolean message) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("restart", message);
        intent.putExtra("student", sharedPreferences.getStudent());
        context.startActivity(intent);
    }

    /**
     * Writes one field of the student's record and of the local student. The name, image, school,
     * grade and branch also move the student's "Students IDs" entries.
     */
    public void updateField(Enums.StudentField field, Object value) {
        Student student = sharedPreferences.getStudent();
        if (student == null || Utility.isEmptyOrNull(student.getFirebaseId()))
            return;
        databaseReference.child(getNode(student)).child(student.getFirebaseId()).child(field.name()).setValue(value);

        JsonObject json = gson.toJsonTree(student).getAsJsonObject();
        json.add(field.name(), gson.toJsonTree(value));
        Student updated = gson.fromJson(json, Student.class);
        sharedPreferences.setStudent(updated);

        switch (field) {
            case name:
            case image:
            case school:
            case grade:
            case branch:
                index(student, false);
                index(updated, true);
                break;
        }
    }

    /**
     * Removes one field from the student's record and from the local student.
     */
    public void deleteField(Enums.StudentField field) {
        Student student = sharedPreferences.getStudent();
        if (student == null || Utility.isEmptyOrNull(student.getFirebaseId()))
            return;
        databaseReference.child(getNode(student)).child(student.getFirebaseId()).child(field.name()).removeValue();

        JsonObject json = gson.toJsonTree(student).getAsJsonObject();
        json.remove(field.name());
        sharedPreferences.setStudent(gson.fromJson(json, Student.class));
    }

    /**
     * Replaces the local student with the server record. cms also sends the profile to the CMS,
     * which the callers ask for after changing profile or portal data.
     */
    public void updateLocalStudent(final Context context, final boolean cms) {
        Student student = sharedPreferences.getStudent();
        if (student == null || Utility.isEmptyOrNull(student.getFirebaseId()))
            return;
        databaseReference.child(getNode(student)).child(student.getFirebaseId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Student record = dataSnapshot.getValue(Student.class);
                if (record == null)
                    return;
                sharedPreferences.setStudent(record);
                if (cms)
                    Utility.updateCMSStudent(context);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Lists the "Offers" node. The empty image shows when there is none.
     */
    public void getOffers(final Activity activity, final RecyclerView recyclerView, final ImageView imageView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        databaseReference.child("Offers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<Offer> offers = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Offer offer = child.getValue(Offer.class);
                    if (offer != null)
                        offers.add(offer);
                }
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setAdapter(new OffersAdapter(activity, offers));
                Utility.analytics(activity, Enums.Analytics.Firebase_Offers_Activity);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Leaves the topics of the stored student, as a sign-out does.
     */
    public void unsubscribe() {
        subscribe(false);
    }

    /**
     * Joins or leaves the topic of the stored student's grade (and branch), when it has one.
     */
    private void subscribe(boolean on) {
        Student student = sharedPreferences.getStudent();
        if (student == null)
            return;
        String topic = Topics.getTopicValue(Topics.Grades, ((student.getGrade() == null ? "" : student.getGrade()) + " "
                + (student.getBranch() == null ? "" : student.getBranch())).trim());
        if (Utility.isEmptyOrNull(topic))
            return;
        if (on)
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Writes (add) or removes the student's entries under "Students IDs": All, School/<school> and
     * Branch/<school>/<grade - branch>, each a short copy that the student lists read. Guests are
     * not listed.
     */
    private void index(Student student, boolean add) {
        if (student == null || student.getType() != null || Utility.isEmptyOrNull(student.getFirebaseId()))
            return;
        Map<String, Object> entry = new HashMap<>();
        entry.put("firebaseId", student.getFirebaseId());
        entry.put("name", student.getName());
        entry.put("image", student.getImage());
        entry.put("school", student.getSchool());
        entry.put("grade", student.getGrade());
        entry.put("branch", student.getBranch());
        entry.put("order", student.getOrder());

        DatabaseReference ids = databaseReference.child("Students IDs");
        ArrayList<DatabaseReference> references = new ArrayList<>();
        references.add(ids.child("All").child(student.getFirebaseId()));
        if (!Utility.isEmptyOrNull(student.getSchool())) {
            references.add(ids.child("School").child(student.getSchool()).child(student.getFirebaseId()));
            if (!Utility.isEmptyOrNull(student.getBranch()))
                references.add(ids.child("Branch").child(student.getSchool()).child(student.getGrade() + " - " + student.getBranch()).child(student.getFirebaseId()));
        }
        for (DatabaseReference reference : references) {
            if (add)
                reference.setValue(entry);
            else
                reference.removeValue();
        }
    }

    private String getNode(Student student) {
        return student.getType() == null ? "Students" : "Guests";
    }

    /**
     * The next getInstance builds a new manager.
     */
    public static void resetManager() {
        instance = null;
    }
}
