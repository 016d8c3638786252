/*
 * Lists the saved notes and opens one for editing or adds a new one. onCreate loads the notes from
 * the stored student into the static myNotes, using an empty list if none are stored. The same
 * list is read by MyNoteActivity through the row index passed on tap. The floating button opens
 * NoteDialog. The list is redrawn either through invoke or once in onResume when the static
 * editNote flag is set.
 */
package com.dorledor.tawjihi.notes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.adapters.NotesAdapter;
import com.dorledor.tawjihi.notes.dialogs.NoteDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Note;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MyNotesActivity extends ADsActivity implements Invoker {

    /**
     * Static and replaced on every onCreate. Other screens read and change it by index, so it must
     * be loaded before they use it.
     */
    public static List<Note> myNotes;
    TextView toolbarTextView;
    ImageView toolbarImageView, imageView;
    ListView listView;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;
    /**
     * Consumed by onResume: the first resume that finds it set clears it and redraws the list
     * once.
     */
    public static boolean editNote;
    Sponsors sponsors;
    NotesAdapter notesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        analytics = Enums.Analytics.My_Notes_Activity;
        myNotes = SharedPreferences.getInstance(this).getStudent().getMyNotes();
        // A missing list becomes empty, so isEmpty below and later index lookups never see null.
        if (myNotes == null)
            myNotes = new ArrayList<>();
        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        listView = findViewById(R.id.listView);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressBar = findViewById(R.id.progressBar);
        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);
        toolbarTextView.setText(getString(R.string.files));
        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        // The adapter is given the placeholder imageView as well as the context.
        notesAdapter = new NotesAdapter(this, imageView);
        // The placeholder is shown only when the list starts empty. It is not hidden here.
        if(myNotes.isEmpty())
            imageView.setVisibility(View.VISIBLE);
        listView.setAdapter(notesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MyNotesActivity.this, MyNoteActivity.class);
                // The row index is the only link to the note; MyNoteActivity looks it up in
                // myNotes at that position.
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showDialog(MyNotesActivity.this, new NoteDialog());
            }
        });
        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sponsors.start();
        if(editNote) {
            // Cleared before the redraw, so a single edit causes a single refresh.
            editNote = false;
            notesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    @Override
    public void invoke() {
        // Redraws the rows from the adapter's data without reloading the notes from storage.
        notesAdapter.notifyDataSetChanged();
    }

    @Override
    public void invoke(Object object) {

    }
}
