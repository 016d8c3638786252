package com.dorledor.tawjihi.materials.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.materials.dialogs.AttendanceDialog;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

/**
 * Plays a lesson's "video" stream with the platform's player. The dialogs it opens pause the
 * video, and call resume() when they close.
 */
public class VideoActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = findViewById(R.id.videoView);
        Button addLink = findViewById(R.id.addLink);

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
        // At the end of a lesson the student is asked to sign in to Darsak for attendance.
        videoView.setOnCompletionListener(mediaPlayer -> Utility.showDialog(this, new AttendanceDialog(this)));
        videoView.start();

        // Guests are asked to register first; students suggest the lesson as a link.
        addLink.setOnClickListener(v -> {
            videoView.pause();
            Student student = SharedPreferences.getInstance(this).getStudent();
            if (student == null || student.getType() != null) {
                Utility.showDialog(this, new AcademicStudentDialog(this));
            } else {
                AddLinkDialog addLinkDialog = new AddLinkDialog(this);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "links");
                addLinkDialog.setArguments(bundle);
                Utility.showDialog(this, addLinkDialog);
            }
        });
    }

    public void resume() {
        videoView.start();
    }
}
