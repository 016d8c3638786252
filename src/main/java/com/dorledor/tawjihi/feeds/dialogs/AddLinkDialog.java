/*
 * Lets the user enter a title and URL, either to recommend a link or to set, replace or clear one
 * of the student's two profile links, depending on the "activity" and "type" arguments.
 * onCreateView reads the stored student, picks the visible controls from those arguments, and
 * wires three buttons: add validates and normalizes the URL, builds a StudentLink, dismisses and
 * sends it to UtilityManager; edit reruns add; delete empties the chosen slot. In student mode,
 * add and delete save the changed student to SharedPreferences, push the change through
 * MainManager, then call the host activity's invoke, so the host must implement Invoker. Dismissal
 * resumes a VideoActivity passed to the constructor.
 */
package com.dorledor.tawjihi.feeds.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.objects.StudentLink;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class AddLinkDialog extends DialogFragment {
    Dialog dialog;
    Button add, delete, edit;
    EditText title, link;
    LinearLayout linearLayout;
    Student student;
    /**
     * activity selects the mode ("links" or "student") and type selects the slot ("link1" or
     * "link2"); both come from the arguments and are read again inside the click handlers.
     */
    String activity, type;
    /**
     * Set only through the second constructor; when null, onDismiss does nothing extra.
     */
    VideoActivity videoActivity;
    /**
     * Set only in student mode with a link1 or link2 type, and names the remote field that the add
     * and delete handlers update or remove.
     */
    Enums.StudentField studentField;

    public AddLinkDialog() {
    }

    public AddLinkDialog(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feeds_link, container);
        // The handlers change this same student object and write it back with setStudent.
        student = SharedPreferences.getInstance(getActivity()).getStudent();
        if (getArguments() != null) {
            activity = getArguments().getString("activity");
            type = getArguments().getString("type");
        }
        dialog = getDialog();
        title = view.findViewById(R.id.title);
        link = view.findViewById(R.id.link);
        add = view.findViewById(R.id.add);
        delete = view.findViewById(R.id.delete);
        edit = view.findViewById(R.id.edit);
        linearLayout = view.findViewById(R.id.linearLayout);

        // requestWindowFeature has to run before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
        }

        // In "links" mode only the add button is shown. In "student" mode an empty slot shows add,
        // while a filled slot prefills both fields and shows linearLayout instead of add.
        switch (activity) {
            case "links":
                add.setVisibility(View.VISIBLE);
                break;
            case "student":
                switch (type) {
                    case "link1":
                        if (student.getLink1() == null) {
                            add.setVisibility(View.VISIBLE);
                        } else {
                            title.setText(student.getLink1().getName());
                            link.setText(student.getLink1().getValue());
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        studentField = Enums.StudentField.link1;
                        break;
                    case "link2":
                        if (student.getLink2() == null) {
                            add.setVisibility(View.VISIBLE);
                        } else {
                            title.setText(student.getLink2().getName());
                            link.setText(student.getLink2().getValue());
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        studentField = Enums.StudentField.link2;
                        break;
                }
                break;
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Both trimmed fields must be non-empty; otherwise the fill_data message is
                    // shown and nothing is saved.
                    if (!title.getText().toString().trim().isEmpty() && !link.getText().toString().trim().isEmpty()) {
                        String url = link.getText().toString().trim();
                        if (!url.isEmpty()) {
                            if (!url.startsWith("http")) {
                                url = "http://" + url;
                            }
                            if (Utility.isNotLink(url)) {
                                MessageDialog messageDialog = new MessageDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("text", getString(R.string.wrong_link));
                                messageDialog.setArguments(bundle);
                                Utility.showDialog(getActivity(), messageDialog);
                                return;
                            }
                        }
                        // The StudentLink carries the title, normalized URL and the student's id,
                        // short name, image and school, with show set to false; it goes to
                        // UtilityManager.addLink after the mode switch in both modes.
                        StudentLink studentLink = new StudentLink();
                        studentLink.setFirebaseId(student.getFirebaseId());
                        studentLink.setName(title.getText().toString().trim());
                        studentLink.setValue(url);
                        studentLink.setStudentName(Utility.getShortName(getActivity(), student.getName()));
                        studentLink.setStudentImage(student.getImage());
                        studentLink.setStudentUni(student.getSchool());
                        studentLink.setShow(false);
                        // Dismissing here also runs onDismiss before the follow-up message or host
                        // refresh.
                        dismiss();

                        switch (activity) {
                            case "links":
                                MessageDialog messageDialog = new MessageDialog();
                                Bundle bundle = new Bundle();
                                // Recommendation mode only shows a fixed thank-you message; the
                                // student record is untouched.
                                bundle.putString("text", "شكراً على توصيتك ... سيتم إضافتها قريباً");
                                messageDialog.setArguments(bundle);
                                Utility.showDialog(getActivity(), messageDialog);
                                break;
                            case "student":
                                // Student mode stores the same title and URL as a NameValue in the
                                // chosen slot, saves the student locally, writes the field
                                // remotely, then lets the host refresh through invoke.
                                NameValue nameValue = new NameValue();
                                nameValue.setName(title.getText().toString().trim());
                                nameValue.setValue(url);
                                switch (type) {
                                    case "link1":
                                        student.setLink1(nameValue);
                                        break;
                                    case "link2":
                                        student.setLink2(nameValue);
                                        break;
                                }
                                SharedPreferences.getInstance(getActivity()).setStudent(student);
                                MainManager.getInstance(getActivity()).updateField(studentField, nameValue);
                                ((Invoker) getActivity()).invoke();
                                break;
                        }
                        UtilityManager.getInstance(getActivity()).addLink(studentLink);
                    } else {
                        MessageDialog messageDialog = new MessageDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("text", getString(R.string.fill_data));
                        messageDialog.setArguments(bundle);
                        Utility.showDialog(getActivity(), messageDialog);
                    }
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Clearing the slot locally and deleting studentField remotely keep both
                    // copies in step; the dialog is dismissed before the host's invoke refreshes
                    // its view.
                    switch (type) {
                        case "link1":
                            student.setLink1(null);
                            break;
                        case "link2":
                            student.setLink2(null);
                            break;
                    }
                    SharedPreferences.getInstance(getActivity()).setStudent(student);
                    MainManager.getInstance(getActivity()).deleteField(studentField);
                    dismiss();
                    ((Invoker) getActivity()).invoke();
                }
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing goes through the add handler, so the new URL is validated the same way
                // and replaces the slot's NameValue; it also sends a new StudentLink to addLink.
                add.performClick();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, including the dismiss() calls in the add and delete handlers.
        super.onDismiss(dialog);
        if (videoActivity != null) {
            videoActivity.resume();
        }
    }
}
