/*
 * Runs a one-to-one chat between the signed-in student, read from SharedPreferences, and the
 * student whose id arrives in the "key" intent extra. onResume checks both ids, sets the static
 * chatKey and chatActivity values, and asks StudentsManager to load the chat. The partner Student
 * arrives through invoke(Object), which fills the header and starts showing messages. Text and
 * picked images are sent through StudentsManager to chatStudent. onPause clears the static values.
 */
package com.dorledor.tawjihi.students.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class ChatActivity extends ADsActivity implements Invoker
{
    EditText editText;
    ImageView imageView;
    TextView textView;

    Button sendMessage, sendImage;

    RecyclerView recyclerView;

    StudentsManager studentsManager;
    Student currentStudent, chatStudent;

    ProgressBar progressBar;

    /**
     * Static, so any code can read them. They are set in onResume and cleared in onPause, so they
     * hold values only while this screen is resumed.
     */
    public static boolean chatActivity;
    public static String chatKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        analytics = Enums.Analytics.Chat_Activity;

        CommunityFragment.interstitialAdCheck(this);

        studentsManager = StudentsManager.getInstance(this);
        currentStudent = SharedPreferences.getInstance(this).getStudent();

        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
        recyclerView = findViewById(R.id.recyclerView);

        editText = findViewById(R.id.editText);
        sendMessage = findViewById(R.id.sendMessage);
        sendImage = findViewById(R.id.sendImage);

        progressBar = findViewById(R.id.progressBar);

        getWindow().setBackgroundDrawableResource(R.drawable.background_chat);

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(ChatActivity.this, StudentActivity.class);
                // The partner's id is the "key" extra, known before the partner has loaded.
                intent.putExtra("key", getIntent().getStringExtra("key"));
                startActivity(intent);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Blank or all-whitespace input is dropped, but the text is sent untrimmed: "  hi
                // " goes out with its spaces.
                if(editText.getText().toString().trim().isEmpty())
                {
                    return;
                }

                // chatStudent is assigned only in invoke(Object), so a send before that runs
                // passes null.
                studentsManager.sendMessage(ChatActivity.this, chatStudent, editText.getText().toString(), null);
                editText.setText("");
            }
        });

        sendImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Request code 1 serves both the permission request and the image picker. After a
                // grant, onRequestPermissionsResult opens the picker itself.
                if(Utility.isGranted(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, null), 1);
                }
                else
                {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Without a signed-in student, a student id or a partner key there is no chat to open, so
        // the screen closes. The return keeps the rest of the method from running.
        if(currentStudent == null || currentStudent.getFirebaseId() == null || getIntent().getStringExtra("key") == null)
        {
            onBackPressed();
            return;
        }

        // Recomputed from both ids on each resume, because onPause clears it.
        chatKey = Utility.getKey(currentStudent.getFirebaseId(), getIntent().getStringExtra("key"));
        chatActivity = true;

        progressBar.setVisibility(View.VISIBLE);

        studentsManager.loadChat(this, getIntent().getStringExtra("key"), editText, sendMessage, sendImage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatKey = null;
        chatActivity = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, since this class makes only one permission request. An
        // empty result, as when the request is interrupted, opens nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, null), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not read. A pick that returns no data stops at the null check, and a Uri
        // that FileUtility cannot turn into a path is skipped as well.
        if (requestCode == 1)
        {
            if(data == null)
            {
                return;
            }
            Uri uri = data.getData();
            String path = FileUtility.getPath(this, uri);

            if(path == null)
            {
                return;
            }

            studentsManager.uploadImage(this, chatStudent, path, progressBar);
        }
    }

    @Override
    public void invoke(Object object)
    {
        // The cast requires the caller to pass a Student; any other object throws
        // ClassCastException.
        chatStudent = (Student) object;

        Utility.loadImage(this, chatStudent.getImage(), R.drawable.placeholder_profile_small, imageView);
        textView.setText(Utility.getShortName(this, chatStudent.getName()));

        studentsManager.showMessages(this, chatStudent.getFirebaseId(), recyclerView, progressBar);
    }

    @Override
    public void invoke()
    {

    }
}
