/*
 * Shows the captcha image held in the saved Capsule and collects the user's answer. Each
 * constructor records a type and keeps views from the screen that opened it; in this class only
 * progressBar is read back, and only for the sign-in type. On submit, the trimmed answer replaces
 * the capsule's captcha field and is saved to SharedPreferences. For the "sign in" type a new
 * SignIn then resends the capsule; every type dismisses the dialog afterwards.
 */
package com.dorledor.tawjihi.academic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.SignIn;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class CaptchaDialog extends DialogFragment {

    Dialog dialog;
    Context context;
    ImageView captcha;
    EditText editText;
    Button button;

    Capsule capsule;

    /**
     * Chooses what happens on submit; only "sign in" starts a request.
     */
    String type;

    LinearLayout linearLayout;
    ExpandableListView expandableListView;
    ImageView imageView;
    Spinner years, semesters;
    TextView gpa, cgpa;
    ListView listView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    NameValue year, semester;

    /**
     * The framework restores a shown dialog (after a rotation) with this constructor: it is the
     * sign-in one, the only kind shown, and signs in from the activity that then holds it.
     */
    public CaptchaDialog() {
        type = "sign in";
    }

    /**
     * This is the constructor SignIn uses when the server answers with a captcha.
     */
    public CaptchaDialog(Context context, ProgressBar progressBar) {
        this.context = context;
        type = "sign in";
        this.progressBar = progressBar;
    }

    /**
     * This and the constructors below each set their own type and keep the caller's views;
     * onCreateView reads none of them except progressBar.
     */
    public CaptchaDialog(Context context, ProgressBar progressBar, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        type = "schedule";
        this.progressBar = progressBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public CaptchaDialog(Context context, LinearLayout linearLayout, Spinner years, Spinner semesters, TextView gpa, TextView cgpa, ListView listView, ImageView imageView, ProgressBar progressBar, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        type = "yearsAndSemesters";
        this.linearLayout = linearLayout;
        this.years = years;
        this.semesters = semesters;
        this.gpa = gpa;
        this.cgpa = cgpa;
        this.listView = listView;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public CaptchaDialog(Context context, NameValue year, NameValue semester, TextView gpa, TextView cgpa, ListView listView, ImageView imageView, ProgressBar progressBar) {
        this.context = context;
        type = "marks";
        this.year = year;
        this.semester = semester;
        this.gpa = gpa;
        this.cgpa = cgpa;
        this.listView = listView;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    public CaptchaDialog(Context context, ExpandableListView expandableListView, ImageView imageView, ProgressBar progressBar, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        type = "plan";
        this.expandableListView = expandableListView;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_captcha, container);

        // The capsule is read when the view is created, so it holds the captcha that SignIn saved
        // just before showing this dialog.
        capsule = SharedPreferences.getInstance(getActivity()).getCapsule();

        dialog = getDialog();
        captcha = rootView.findViewById(R.id.captcha);
        editText = rootView.findViewById(R.id.editText);
        button = rootView.findViewById(R.id.button);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);

        // The captcha is either a remote image URL or Base64-encoded image data
        if (capsule.getCaptcha().startsWith("http")) {
            Utility.loadImage(getActivity(), capsule.getCaptcha(), captcha);
        } else {
            // The Base64 bytes are decoded here, and if Glide fails to load them the image view
            // stays empty.
            byte[] decodedBytes = Base64.decode(capsule.getCaptcha(), Base64.DEFAULT);
            try {
                Glide.with(getActivity()).load(decodedBytes).asBitmap().into(captcha);
            } catch (Exception ignored) {
            }
        }

        // The keyboard's action key runs the same check as the button; returning false lets the
        // default action handling continue.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                button.performClick();
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only answer shows a prompt and leaves the dialog open for
                // another try.
                if (editText.getText().toString().trim().isEmpty()) {
                    MessageDialog dialog = new MessageDialog();
                    Bundle args = new Bundle();
                    args.putString("text", getString(R.string.enter_captcha));
                    dialog.setArguments(args);
                    Utility.showDialog(getActivity(), dialog);
                } else {
                    // The answer overwrites the image value in the capsule, so SignIn sends it as
                    // the "captcha" form field.
                    capsule.setCaptcha(editText.getText().toString().trim());
                    SharedPreferences.getInstance(getActivity()).setCapsule(capsule);
                    // The portal's challenge is answered by signing in again with the saved capsule.
                    if (type.equals("sign in"))
                        new SignIn(getActivity(), progressBar).execute();
                    // The dismiss comes after execute(); the task is given the activity and the
                    // progress bar, not this dialog.
                    dismiss();
                }
            }
        });

        return rootView;
    }
}
