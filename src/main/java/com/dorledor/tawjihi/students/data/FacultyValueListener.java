/*
 * Finishes a faculty list load once the query's value event arrives, after the child listener has
 * added that page's students to the shared list. The first page (order -1) creates the grid and
 * adapter over facultyStudents; later pages only tell the existing adapter that the list grew. It
 * then detaches both listeners from facultyQuery and, for a preview load, counts the section in
 * done.
 */
package com.dorledor.tawjihi.students.data;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.students.adapters.StudentsAdapter1;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FacultyValueListener implements ValueEventListener {
    final StudentsManager studentsManager;
    final long order;
    final Context context;
    final RecyclerView recyclerView;
    final boolean limit;
    final TextView textView;
    final ProgressBar progressBar;

    FacultyValueListener(StudentsManager studentsManager,
                         long order,
                         Context context,
                         RecyclerView recyclerView,
                         boolean limit,
                         TextView textView, ProgressBar progressBar) {
        this.studentsManager = studentsManager;
        this.order = order;
        this.context = context;
        this.recyclerView = recyclerView;
        this.limit = limit;
        this.textView = textView;
        this.progressBar = progressBar;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (order == -1) {
            studentsManager.facultyGrid = new GridLayoutManager(context, 3);
            studentsManager.facultyAdapter = new StudentsAdapter1(context, studentsManager.facultyStudents, false);
            recyclerView.setLayoutManager(studentsManager.facultyGrid);
            recyclerView.setAdapter(studentsManager.facultyAdapter);
            // A preview load never showed the text view and progress bar, so only a full load
            // hides them.
            if (!limit) {
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // The adapter holds the same list object, which the child listener has already
            // extended.
            studentsManager.facultyAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
        // Removing both listeners makes each load a single read; later database changes do not
        // alter the list.
        studentsManager.facultyQuery.removeEventListener(studentsManager.facultyChild);
        studentsManager.facultyQuery.removeEventListener(studentsManager.facultyValue);
        if (limit) studentsManager.done(context);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
