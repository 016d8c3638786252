/*
 * Requests the next page of the faculty list when its RecyclerView reaches the bottom. It reads
 * the manager's shared facultyStudents list and lastOrder field, and passes the same progress bar
 * and text view on to getFacultyStudents.
 */
package com.dorledor.tawjihi.students.data;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class FacultyScrollListener extends RecyclerView.OnScrollListener {
    final StudentsManager studentsManager;
    final Context context;

    final ProgressBar progressBar;

    final TextView textView;

    FacultyScrollListener(StudentsManager studentsManager,
                          Context context,
                          ProgressBar progressBar, TextView textView) {
        this.studentsManager = studentsManager;
        this.context = context;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Direction 1 is downward, so this holds only at the bottom. Comparing with lastOrder
        // stops repeated scroll events there from asking again for a page already requested.
        if (!recyclerView.canScrollVertically(1) &&
                studentsManager.lastOrder != studentsManager.facultyStudents.get(studentsManager.facultyStudents.size() - 1).getOrder()) {
            // Recorded before the request, so events that arrive while the page loads see the same
            // value and do nothing.
            studentsManager.lastOrder = studentsManager.facultyStudents.get(studentsManager.facultyStudents.size() - 1).getOrder();
            studentsManager.getFacultyStudents(context, null, recyclerView,
                    progressBar, textView, false, studentsManager.lastOrder);
        }
    }
}
