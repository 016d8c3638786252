/*
 * Collects a national id and password in a dialog, checks them and starts the sign-in task. The
 * visibility button switches the password field between shown and hidden text, and the keyboard's
 * done action reuses the sign-in click. A complete entry has its Arabic-Indic digits converted and
 * is stored as a new Capsule in SharedPreferences. The checkbox is copied into the static
 * SignIn.remember flag, and then SignIn runs with the progress bar. Otherwise a MessageDialog
 * names the missing field. onResume fills both fields from the remembered student when one is
 * stored.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.SignIn;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.FontCache;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class SignInDialog extends DialogFragment {
    Dialog dialog;
    EditText id, password;
    Button signIn, visibility;
    ProgressBar progressBar;
    CheckBox checkBox;
    ImageView imageView;
    Student student;
    SharedPreferences sharedPreferences;
    MainManager mainManager;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_noor_space, container);
        mainManager = MainManager.getInstance(getActivity());
        sharedPreferences = SharedPreferences.getInstance(getActivity());
        student = sharedPreferences.getStudent();
        dialog = getDialog();
        imageView = view.findViewById(R.id.imageView);
        id = view.findViewById(R.id.id);
        password = view.findViewById(R.id.password);
        visibility = view.findViewById(R.id.visibility);
        signIn = view.findViewById(R.id.signIn);
        checkBox = view.findViewById(R.id.checkBox);
        progressBar = view.findViewById(R.id.progressBar);

        // Requesting no title has to happen before the dialog window gets its content, which is
        // why it runs here during view creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_3);
        }
        // The field starts as plain visible text without suggestions; the toggle below compares
        // against this exact flag combination to decide the current state.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Routing done through performClick means the keyboard path gets the same
                    // validation and sign-in steps as a tap on the button.
                    signIn.performClick();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the flags equal the visible combination, the password variation is added to
                // hide the text; any other type switches back to visible.
                if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)) {
                    visibility.setBackgroundResource(R.drawable.icon_visibility_off);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    visibility.setBackgroundResource(R.drawable.icon_visibility_on);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
                // Changing the input type, especially to a password variation, can replace the
                // field's typeface, so the app font is applied again after each switch.
                password.setTypeface(FontCache.getTypeface(getString(R.string.font), getActivity()));
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // SignIn.remember is static, so this flag is shared with the sign-in task
                    // rather than held by this dialog.
                    SignIn.remember = true;
                } else {
                    SignIn.remember = false;
                }
            }
        });
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may already be detached when the click arrives; everything below
                // needs the activity.
                if (getActivity() != null) {
                    MessageDialog messageDialog = new MessageDialog();
                    Bundle message = new Bundle();
                    // Empty id wins over empty password: with both blank only the enter_id message
                    // is shown. Whitespace-only input counts as empty because of the trim.
                    if (id.getText().toString().trim().isEmpty()) {
                        message.putString("text", getString(R.string.enter_id));
                    } else {
                        if (!password.getText().toString().trim().isEmpty()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            Capsule capsule = new Capsule();
                            // fixNumbers turns an id typed as "٢٠٥" into "205", so ids entered
                            // with an Arabic keyboard are stored with ASCII digits.
                            capsule.setId(fixNumbers(id.getText().toString().trim()));
                            capsule.setPassword(fixNumbers(password.getText().toString().trim()));
                            capsule.setCaptcha("");
                            capsule.setCookies("");
                            capsule.setData("");
                            // The capsule is saved before the task is started, so it is in
                            // preferences by the time SignIn runs.
                            sharedPreferences.setCapsule(capsule);
                            // Read again at submit time so the flag matches the box as shown,
                            // whatever listener calls came before.
                            if (checkBox.isChecked()) {
                                SignIn.remember = true;
                            } else {
                                SignIn.remember = false;
                            }
                            new SignIn(getActivity(), progressBar).execute();
                            // Returning here skips the message dialog, which is only shown for a
                            // missing field.
                            return;
                        }
                        message.putString("text", getString(R.string.enter_password));
                    }
                    messageDialog.setArguments(message);
                    Utility.showDialog(getActivity(), messageDialog);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no remembered student is stored, the fields keep whatever they already hold.
        Student student = sharedPreferences.getNoorRemember();
        if (student != null) {
            student = sharedPreferences.getNoorRemember();
            id.setText(student.getNationalId());
            password.setText(student.getPassword());
            // Ticking the box also fires the listener above, which sets SignIn.remember to true.
            checkBox.setChecked(true);
        }
    }

    /**
     * Only the text fields are emptied; the checkbox and SignIn.remember stay as they are.
     */
    public void clear() {
        id.setText("");
        password.setText("");
    }

    // Converts Arabic-Indic digits to ASCII digits
    private String fixNumbers(String text) {
        return text.replace("٠", "0")
                .replace("١", "1")
                .replace("٢", "2")
                .replace("٣", "3")
                .replace("٤", "4")
                .replace("٥", "5")
                .replace("٦", "6")
                .replace("٧", "7")
                .replace("٨", "8")
                .replace("٩", "9");
    }
}
