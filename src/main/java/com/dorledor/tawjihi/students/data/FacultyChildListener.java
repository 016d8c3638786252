/*
 * Fills the manager's shared facultyStudents list from a database child query, one student per
 * added child. A student whose order equals this listener's order is skipped: a page that starts
 * at a given order returns that boundary student again, and the previous page already holds it.
 * Changes, removals, moves and cancellation are ignored.
 */
package com.dorledor.tawjihi.students.data;

import androidx.annotation.NonNull;

import com.dorledor.tawjihi.utilities.objects.Student;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class FacultyChildListener implements ChildEventListener {
    final StudentsManager studentsManager;
    /**
     * Start value of the page being loaded; the first page uses -1.
     */
    final long order;

    FacultyChildListener(StudentsManager studentsManager,
                         long order) {
        this.studentsManager = studentsManager;
        this.order = order;
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
        Student student = dataSnapshot.getValue(Student.class);
        // getValue gives null for a child without data, so only real students reach the list.
        if (student != null && student.getOrder() != order)
            studentsManager.facultyStudents.add(student);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
