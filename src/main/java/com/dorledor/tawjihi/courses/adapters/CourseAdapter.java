/*
 * Shows courses as list rows with name, optional teacher and like and dislike buttons, and lets
 * the current student change their rating in place. Each bind reads the course's like and dislike
 * maps to pick the icons and the counts. A click first sends the change through CoursesManager,
 * then updates the shown counts and the course's own maps to match. The group button opens
 * GroupActivity for the row's course name.
 */
package com.dorledor.tawjihi.courses.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.courses.data.CoursesManager;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Course;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

    private CoursesManager coursesManager;
    private Context context;

    /**
     * The list is owned by the caller and is sorted in place when sort is true, so the caller's
     * list order changes too. CoursesManager passes false for the paged list because it appends
     * later pages to this same list.
     */
    private ArrayList<Course> courses;
    /**
     * The current student's Firebase id, read once here. It is the key looked up in every course's
     * like and dislike maps.
     */
    private String id;

    public CourseAdapter(Context context, ArrayList<Course> courses, boolean sort) {
        this.context = context;
        this.coursesManager = CoursesManager.getInstance(context);
        this.courses = courses;
        this.id = SharedPreferences.getInstance(context).getStudent().getFirebaseId();
        if (sort) {
            Collections.sort(courses, new Comparator<Course>() {
                @Override
                public int compare(Course o1, Course o2) {
                    // Orders are negated creation times, so the smallest order is the newest
                    // course and comes first.
                    return Long.compare(o1.getOrder(), o2.getOrder());
                }
            });
        }
    }

    @NonNull
    @Override
    public CourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Passing parent gives the row its layout params, and false leaves attaching it to the
        // RecyclerView.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_course, parent, false);
        return new CourseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CourseHolder holder, int position) {
        final Course course = courses.get(position);
        holder.name.setText(course.getName());
        // An empty teacher hides the line with GONE rather than INVISIBLE, so the row takes no
        // space for it.
        if (!course.getTeacher().isEmpty()) {
            holder.teacher.setText(course.getTeacher());
            holder.teacher.setVisibility(View.VISIBLE);
        } else {
            holder.teacher.setVisibility(View.GONE);
        }

        // A missing or empty like map shows the unfilled icon and a blank count instead of "0".
        // The click handlers rely on this and read a blank count as zero.
        if (Utility.isEmptyOrNull(course.getLikes())) {
            holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_2);
            holder.ratesUp.setText("");
        } else {
            if (course.getLikes().containsKey(id))
                holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_1);
            else
                holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_2);
            holder.ratesUp.setText(course.getLikes().size() + "");
        }

        if (Utility.isEmptyOrNull(course.getDislikes())) {
            holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_2);
            holder.ratesDown.setText("");
        } else {
            if (course.getDislikes().containsKey(id))
                holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_1);
            else
                holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_2);
            holder.ratesDown.setText(course.getDislikes().size() + "");
        }
        // The manager call must come before the maps below change, because rateUp decides whether
        // to add or remove the like by reading this same course's maps.
        holder.rateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coursesManager.rateUp(context, course);
                int likes;
                int dislikes;
                HashMap<String, String> like = course.getLikes();
                HashMap<String, String> dislike = course.getDislikes();
                // Null maps are replaced so put and remove work, and setLikes and setDislikes then
                // store the new maps on the course for the next click or bind.
                if (like == null) like = new HashMap<>();
                if (dislike == null) dislike = new HashMap<>();
                // Counts are parsed back from the text shown, with blank as zero. For example, "3"
                // gives likes = 3, and a blank count gives 0.
                if (holder.ratesUp.getText().toString().trim().isEmpty())
                    likes = 0;
                else
                    likes = Integer.parseInt(holder.ratesUp.getText().toString());
                if (holder.ratesDown.getText().toString().trim().isEmpty())
                    dislikes = 0;
                else
                    dislikes = Integer.parseInt(holder.ratesDown.getText().toString());
                // There are three cases. An existing like is removed. An existing dislike is moved
                // to a like. Otherwise a new like is added. For example, "1" liked becomes 0 and
                // is shown as blank.
                if (like.containsKey(id)) {
                    holder.rateUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_2);
                    holder.ratesUp.setText(--likes != 0 ? likes + "" : "");
                    like.remove(id);
                } else {
                    // Switching from a dislike changes both counts. For example, a dislike count
                    // of "2" becomes "1", and a blank like count becomes "1".
                    if (dislike.containsKey(id)) {
                        holder.rateDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_2);
                        holder.ratesDown.setText(--dislikes != 0 ? dislikes + "" : "");
                        holder.rateUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_1);
                        holder.ratesUp.setText(++likes + "");
                        like.put(id, "");
                        dislike.remove(id);
                    } else {
                        holder.rateUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_1);
                        holder.ratesUp.setText(++likes + "");
                        like.put(id, "");
                    }
                }
                // Writing the maps back keeps the next click on this row consistent with the icons
                // it now shows.
                course.setLikes(like);
                course.setDislikes(dislike);
            }
        });
        holder.rateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler mirrors the rate-up handler with likes and dislikes swapped. It
                // also gets the same singleton that the coursesManager field holds.
                CoursesManager.getInstance(context).rateDown(context, course);
                int likes;
                int dislikes;
                HashMap<String, String> like = course.getLikes();
                HashMap<String, String> dislike = course.getDislikes();
                if (like == null) like = new HashMap<>();
                if (dislike == null) dislike = new HashMap<>();

                if (holder.ratesUp.getText().toString().trim().isEmpty())
                    likes = 0;
                else
                    likes = Integer.parseInt(holder.ratesUp.getText().toString());
                if (holder.ratesDown.getText().toString().trim().isEmpty())
                    dislikes = 0;
                else
                    dislikes = Integer.parseInt(holder.ratesDown.getText().toString());

                // The three cases mirror rate-up: an existing dislike is removed, a like is
                // switched to a dislike, or a new dislike is added.
                if (dislike.containsKey(id)) {
                    holder.rateDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_2);
                    // A count that drops to zero is shown as blank, which keeps the same meaning
                    // as the bind code.
                    holder.ratesDown.setText(--dislikes != 0 ? dislikes + "" : "");
                    dislike.remove(id);
                } else {
                    if (like.containsKey(id)) {
                        holder.rateUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        holder.rateUp.setBackgroundResource(R.drawable.icon_like_course_2);
                        holder.ratesUp.setText(--likes != 0 ? likes + "" : "");
                        holder.rateDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_1);
                        holder.ratesDown.setText(++dislikes + "");
                        dislike.put(id, "");
                        like.remove(id);
                    } else {
                        holder.rateDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        holder.rateDown.setBackgroundResource(R.drawable.icon_dislike_course_1);
                        holder.ratesDown.setText(++dislikes + "");
                        dislike.put(id, "");
                    }
                }
                course.setLikes(like);
                course.setDislikes(dislike);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row. onBindViewHolder reuses them when
     * the row is recycled.
     */
    public class CourseHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView teacher;
        public TextView ratesUp;
        public TextView ratesDown;
        public Button rateUp;
        public Button rateDown;
        /**
         * Unlike the rating buttons, the group button gets its listener once here. It reads the
         * name text when clicked, so it always uses the currently bound course.
         */
        public Button group;

        CourseHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            teacher = itemView.findViewById(R.id.teacher);
            ratesUp = itemView.findViewById(R.id.ratesUp);
            ratesDown = itemView.findViewById(R.id.ratesDown);
            rateUp = itemView.findViewById(R.id.rateUp);
            rateDown = itemView.findViewById(R.id.rateDown);
            group = itemView.findViewById(R.id.group);
            // Opens GroupActivity for the course name currently shown in this row, which already
            // holds the grade and branch that Utility.getCourseName adds.
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(group.getContext(), GroupActivity.class);
                    intent.putExtra("type", "name");
                    intent.putExtra("name", CourseHolder.this.name.getText().toString());
                    group.getContext().startActivity(intent);
                }
            });
        }
    }
}
