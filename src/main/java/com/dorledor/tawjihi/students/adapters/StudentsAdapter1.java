/*
 * Shows a list of students, each as a picture and a short name, and opens that student's profile
 * screen when the picture is tapped. The constructor can sort the caller's list in place. The
 * adapter keeps that same list object, so once notified it shows any later changes the caller
 * makes. onCreateViewHolder inflates one row per holder, and onBindViewHolder fills it from the
 * list entry at the given position, skipping null entries.
 */
package com.dorledor.tawjihi.students.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StudentsAdapter1 extends RecyclerView.Adapter<StudentsAdapter1.StudentHolder> {
    private Context context;
    private ArrayList<Student> students;

    /**
     * The sort works on the caller's list itself, not a copy, so the caller sees the new order
     * too. With sort false the list is shown in the order given.
     */
    public StudentsAdapter1(final Context context, ArrayList<Student> students, boolean sort) {
        this.context = context;
        this.students = students;

        if (sort) {
            Collections.sort(this.students, new Comparator<Student>() {
                @Override
                public int compare(Student s1, Student s2) {
                    // Orders are negated sign-up times, so the newest student comes first. A null
                    // student counts as 1, after every such order.
                    long a = s1 != null ? s1.getOrder() : 1;
                    long b = s2 != null ? s2.getOrder() : 1;

                    return Long.compare(a, b); // Ascending order of the orders.
                }
            });
        }
    }

    @Override
    public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_1, parent, false);
        return new StudentHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudentHolder holder, final int position) {
        // A null entry still counts in getItemCount, so its row is shown, but nothing is reset
        // here. The recycled row keeps whatever an earlier bind left in its views.
        if (students.get(position) == null) {
            return;
        }

        Utility.loadImage(holder.imageView.getContext(), students.get(position).getImage(), R.drawable.placeholder_profile_small, holder.imageView);
        // The short name is built with the context given to the constructor, while the image
        // loader uses the view's own context.
        holder.textView.setText(Utility.getShortName(context, students.get(position).getName()));

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.imageView.getContext(), StudentActivity.class);
                // The position is read at tap time through getAdapterPosition rather than the
                // bound position, so entries that shifted after binding still open the tapped
                // student. The profile screen receives the student's id under "key".
                intent.putExtra("key", students.get(holder.getAdapterPosition()).getFirebaseId());
                holder.imageView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public class StudentHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        /**
         * Looks both views up by id once per holder, so binding never searches the row again.
         */
        StudentHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            textView = view.findViewById(R.id.textView);
        }
    }
}
