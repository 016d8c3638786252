/*
 * Lists students as photo-and-name rows, and tapping a row opens StudentActivity for that
 * student's Firebase id. The constructor sorts the list it is handed in place by each student's
 * order value. The caller's list is therefore reordered, and positions in it match the rows shown.
 * There is no special "more" entry here, unlike the mini strip.
 */
package com.dorledor.tawjihi.groups.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.StudentHolder> {
    private ArrayList<Student> students;

    public StudentsAdapter(ArrayList<Student> students) {
        this.students = students;
        // Ascending by order, a negated sign-up time, so the newest student comes first
        Collections.sort(students, new Comparator<Student>() {
            public int compare(Student first, Student second) {
                return Long.compare(first.getOrder(), second.getOrder());
            }
        });
    }

    @Override
    public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_student_2, parent, false);
        return new StudentHolder(view);
    }

    @Override
    public void onBindViewHolder(StudentHolder holder, final int position) {
        // Final so the anonymous click listener can capture it; each bind installs a new listener
        // holding that bind's student.
        final Student student = students.get(position);
        holder.textView.setText(Utility.getShortName(holder.textView.getContext(), student.getName()));
        Utility.loadImage(holder.imageView.getContext(), student.getImage(), R.drawable.placeholder_profile, holder.imageView);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.imageView.getContext(), StudentActivity.class);
                // Only the Firebase id is sent, under the "key" extra, which is the same key
                // MiniStudentsAdapter uses.
                intent.putExtra("key", student.getFirebaseId());
                holder.imageView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public class StudentHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public ImageView imageView;
        public TextView textView;

        StudentHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
