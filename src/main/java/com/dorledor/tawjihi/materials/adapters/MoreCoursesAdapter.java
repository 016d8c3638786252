/*
 * Lists every Darsak subject except the one currently shown, and on a click reopens the courses
 * screen for the chosen subject. The constructor keeps the full list alongside the filtered one.
 * The click handler maps the chosen title back to its index in the full list, and the courses
 * screen receives that index together with the full list.
 */
package com.dorledor.tawjihi.materials.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.activities.DarsakCoursesActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class MoreCoursesAdapter extends RecyclerView.Adapter<MoreCoursesAdapter.MoreCoursesHolder> {

    private ArrayList<DarsakSubject> subjects, allSubjects;

    public MoreCoursesAdapter(ArrayList<DarsakSubject> list, int subjectPosition) {
        allSubjects = list;
        subjects = new ArrayList<>();

        // Skips only the index of the current subject; an index outside the list removes nothing.
        for (int i = 0; i < list.size(); i++)
            if (i != subjectPosition)
                subjects.add(list.get(i));
    }

    @Override
    public MoreCoursesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_course, parent, false);

        return new MoreCoursesHolder(view);
    }

    @Override
    public void onBindViewHolder(final MoreCoursesHolder holder, final int position) {
        holder.textView.setText(subjects.get(position).getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title;
                int subjectPosition = 0;

                try {
                    Student student = SharedPreferences.getInstance(holder.cardView.getContext()).getStudent();
                    // The title is prefixed with the student's grade plus branch; if reading the
                    // student fails, the bare subject title is used.
                    title = Utility.isEmptyOrNull(student.getBranch()) ? student.getGrade() : (student.getGrade() + " " + student.getBranch());
                    title += (" - " + subjects.get(position).getTitle());
                } catch (Exception ignored) {
                    title = subjects.get(position).getTitle();
                }

                // The first subject in the full list with an equal title gives the index; with no
                // match it stays 0.
                for (int i = 0; i < allSubjects.size(); i++)
                    if (allSubjects.get(i).getTitle().equals(subjects.get(position).getTitle())) {
                        subjectPosition = i;
                        break;
                    }

                Intent intent = new Intent(holder.cardView.getContext(), DarsakCoursesActivity.class);

                intent.putExtra("title", title);
                intent.putExtra("position", subjectPosition);
                intent.putExtra("subjects", allSubjects);

                // The context must be an Activity; it is finished before the new courses screen
                // starts, so the current screen is replaced rather than stacked.
                Activity activity = (Activity) holder.cardView.getContext();

                activity.finish();
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    static class MoreCoursesHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView textView;

        MoreCoursesHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textView = view.findViewById(R.id.textView);
        }
    }
}
