/*
 * Shows one note's title, date, link and text, and lets the user edit the text, change the link
 * through LinkDialog, open the link in another app, and save. onCreate fills the views from the
 * list entry at position. The save button refuses empty text, and otherwise writes the trimmed
 * text and link and the current date into that entry, hands this activity to
 * NotesManager.editMyNote, and confirms with a message. invoke re-reads the entry, so a link
 * changed outside this activity shows up here. The sponsor banner runs only between onResume and
 * onPause.
 */
package com.dorledor.tawjihi.notes.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.notes.data.NotesManager;
import com.dorledor.tawjihi.notes.dialogs.LinkDialog;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Note;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Edits the note at "position" in MyNotesActivity.myNotes, loading that static list from the
 * stored student when it is not loaded yet; this activity reads and writes it in place by index.
 */
public class MyNoteActivity extends ADsActivity implements Invoker {

    int position;
    Note myNote;
    TextView toolbarTextView, title, date, link;
    EditText note;
    Button button;
    FloatingActionButton floatingActionButton;
    ImageView toolbarImageView;
    Sponsors sponsors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_note);
        analytics = Enums.Analytics.My_Note_Activity;
        // Falls back to 0 if no position is sent. The value must be a valid index into
        // MyNotesActivity.myNotes, or the get below throws.
        position = getIntent().getIntExtra("position", 0);
        toolbarTextView = findViewById(R.id.toolbarTextView);
        title = findViewById(R.id.title);
        date = findViewById(R.id.date);
        link = findViewById(R.id.link);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        note = findViewById(R.id.note);
        button = findViewById(R.id.button);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        // The banner rotation is only created here. onResume and onPause start and stop it.
        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);
        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.notes_3));
        note.requestFocus();
        // Opened again after the app was closed, the list screen has not loaded the notes.
        if (MyNotesActivity.myNotes == null)
            MyNotesActivity.myNotes = SharedPreferences.getInstance(this).getStudent().getMyNotes();
        myNote = MyNotesActivity.myNotes.get(position);
        // The title shows the trimmed note text, while the editor gets the text as it is stored.
        title.setText(myNote.getNote().trim());
        date.setText(myNote.getDate());
        link.setText(myNote.getLink());
        note.setText(myNote.getNote());
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The link text is trimmed and parsed as a URI. If no app can open it, the
                    // exception is ignored and nothing happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyNoteActivity.this.link.getText().toString().trim())));
                } catch (Exception ignored){}
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkDialog dialog = new LinkDialog();
                Bundle bundle = new Bundle();
                // LinkDialog receives the same index, so it works on the same entry in the shared
                // list.
                bundle.putInt("position", position);
                dialog.setArguments(bundle);
                Utility.showDialog(MyNoteActivity.this, dialog);
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty. In that case only a message is shown, and
                // neither the note nor the list is changed.
                if(note.getText().toString().trim().isEmpty()) {
                    MessageDialog dialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("text", getString(R.string.add_note));
                    dialog.setArguments(bundle);
                    Utility.showDialog(MyNoteActivity.this, dialog);
                    return;
                }
                // Reads the link from its TextView, which invoke may have refreshed from the list
                // since onCreate.
                myNote.setLink(MyNoteActivity.this.link.getText().toString().trim());
                myNote.setNote(MyNoteActivity.this.note.getText().toString().trim());
                // Saving always restamps the date with the current value from Utility.getDate.
                myNote.setDate(Utility.getDate());
                title.setText(myNote.getNote().trim());
                date.setText(myNote.getDate());
                // Writes the entry back at the same index it was read from in onCreate.
                MyNotesActivity.myNotes.set(position, myNote);
                // This activity is passed along as the caller, and saving is left to NotesManager.
                NotesManager.getInstance(MyNoteActivity.this).editMyNote(MyNoteActivity.this);
                MessageDialog dialog = new MessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("text", getString(R.string.note_added));
                dialog.setArguments(bundle);
                Utility.showDialog(MyNoteActivity.this, dialog);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    @Override
    public void invoke() {
        // Re-fetches the entry rather than reusing myNote, then refreshes only the link view.
        myNote = MyNotesActivity.myNotes.get(position);
        link.setText(myNote.getLink());
    }

    @Override
    public void invoke(Object object) {

    }
}
