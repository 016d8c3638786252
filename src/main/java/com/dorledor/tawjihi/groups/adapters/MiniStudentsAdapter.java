/*
 * Renders a compact strip of students, each a photo and a shortened name, where an entry whose id
 * is "more" becomes a show-more tile. Tapping an ordinary student opens StudentActivity keyed by
 * that student's Firebase id. Tapping the tile forwards a click to the hosting GroupActivity's
 * cover view, so this adapter only works inside a GroupActivity. The list is shown in the order
 * given, without sorting.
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
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class MiniStudentsAdapter extends RecyclerView.Adapter<MiniStudentsAdapter.MiniStudentHolder> {
    private ArrayList<Student> students;

    public MiniStudentsAdapter(ArrayList<Student> students) {
        this.students = students;
    }

    @Override
    public MiniStudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_student_mini, parent, false);
        return new MiniStudentHolder(view);
    }

    @Override
    public void onBindViewHolder(MiniStudentHolder holder, final int position) {
        // Final so that the click listener below can capture this row's student directly.
        final Student student = students.get(position);
        // Returning here before any binding also keeps both later equals checks from running on a
        // null id.
        if (student.getFirebaseId() == null) return;
        // An entry with id "more" stands for the "show more" button
        if (!student.getFirebaseId().equals("more")) {
            Utility.loadImage(holder.imageView.getContext(), student.getImage(), R.drawable.placeholder_profile, holder.imageView);
            // getMiniShortName shortens the name for the narrow tile, where StudentsAdapter uses
            // getShortName.
            holder.textView.setText(Utility.getMiniShortName(holder.textView.getContext(), student.getName()));

        }
        else {
            // The tile uses the same image loader with a drawable resource in place of a URL, and
            // keeps the same placeholder.
            Utility.loadImage(holder.imageView.getContext(), R.drawable.icon_more, R.drawable.placeholder_profile, holder.imageView);
            holder.textView.setText(holder.textView.getContext().getString(R.string.more));
        }
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!student.getFirebaseId().equals("more")) {
                    Intent intent = new Intent(holder.imageView.getContext(), StudentActivity.class);
                    intent.putExtra("key", student.getFirebaseId());
                    holder.imageView.getContext().startActivity(intent);
                }
                else {
                    ((GroupActivity) holder.textView.getContext()).cover.performClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The "more" entry counts as a row just like any student.
        return students.size();
    }

    public class MiniStudentHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public ImageView imageView;
        public TextView textView;

        MiniStudentHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
