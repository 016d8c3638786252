/*
 * Lists students with picture, short name and school, and handles a tap on the picture in one of
 * two ways chosen by the flag. With the flag set, a tap opens the student's profile. Without it,
 * the tapped student is appended to the id and student lists held statically by ShareActivity, and
 * the hosting activity, which must implement Invoker, is told through invoke(). The signed-in
 * student's own id is read from SharedPreferences on the first such tap and kept in a field for
 * later taps.
 */
package com.dorledor.tawjihi.students.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.ShareActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class StudentsAdapter2 extends RecyclerView.Adapter<StudentsAdapter2.StudentHolder> {
    /**
     * Id of the signed-in student, filled lazily on the first invite tap and reused afterwards.
     */
    private String firebaseId;
    private ArrayList<Student> students;
    /**
     * True: a tap opens the profile. False: a tap adds the student to the invite lists.
     */
    private boolean flag;

    public StudentsAdapter2(ArrayList<Student> students, boolean flag) {
        this.students = students;
        this.flag = flag;
    }

    @Override
    public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_group, parent, false);
        return new StudentHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudentHolder holder, final int position) {
        // Entries are read without a null check, so the list is expected to hold no null students.
        Utility.loadImage(holder.imageView.getContext(), students.get(position).getImage(), R.drawable.placeholder_profile_small, holder.imageView);
        holder.name.setText(Utility.getShortName(holder.name.getContext(), students.get(position).getName()));
        holder.details.setText(students.get(position).getSchool());

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    Intent intent = new Intent(holder.imageView.getContext(), StudentActivity.class);
                    intent.putExtra("key", students.get(holder.getAdapterPosition()).getFirebaseId());
                    holder.imageView.getContext().startActivity(intent);
                } else {
                    // Taken at tap time through getAdapterPosition, so entries that shifted after
                    // binding still give the tapped student.
                    String id = students.get(holder.getAdapterPosition()).getFirebaseId();

                    // Looked up only while the cached id is null or empty, so in the usual case
                    // the preferences are read once per adapter.
                    if (Utility.isEmptyOrNull(firebaseId)) {
                        firebaseId = SharedPreferences.getInstance(holder.imageView.getContext()).getStudent().getFirebaseId();
                    }

                    // Ensures that the student isn't already invited and
                    // isn't the same student that is sending the invite.
                    if (!ShareActivity.ids.contains(id) && !firebaseId.equals(id)) {
                        // The id list is what the duplicate check above searches. The student
                        // object is appended alongside it, so both grow together on each accepted
                        // tap.
                        ShareActivity.ids.add(id);
                        ShareActivity.students.add(students.get(holder.getAdapterPosition()));
                        ((Invoker) holder.imageView.getContext()).invoke();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public class StudentHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView name;
        public TextView details;

        StudentHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            name = view.findViewById(R.id.name);
            details = view.findViewById(R.id.details);
        }
    }
}
