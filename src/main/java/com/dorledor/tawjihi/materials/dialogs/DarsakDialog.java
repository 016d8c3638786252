/*
 * Collects a national ID and a birth date, validates them, and starts a login through
 * DarsakManager, handing it this dialog. The date field is filled through a DatePickerDialog
 * seeded from the stored birthday, and both fields are prefilled from the stored student. Invalid
 * input is reported in a MessageDialog. Valid input hides the keyboard, shows the progress bar and
 * calls login(). handleResult then either opens DarsakWebViewActivity with the credentials or
 * reports wrong inputs. Both login() and the date listener rely on the dd/MM/yyyy form.
 */
package com.dorledor.tawjihi.materials.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.activities.DarsakWebViewActivity;
import com.dorledor.tawjihi.materials.data.DarsakManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DarsakDialog extends DialogFragment {

    Dialog dialog;

    EditText id, birthdate;

    Button button;

    ProgressBar progressBar;

    DatePickerDialog datePickerDialog;

    /**
     * The starting date for the picker: the stored birthday when it parses, the current date
     * otherwise.
     */
    Calendar calendar;

    SharedPreferences sharedPreferences;

    Student student;

    //Initialize Views, Data, Classes and Methods.
    //And triggerListenersObjects.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_darsak, container);
        sharedPreferences = SharedPreferences.getInstance(getActivity());
        student = sharedPreferences.getStudent();
        //construct new calendar.
        try {
            // The calendar is created before the parse, so a null student or an unparsable
            // birthday is caught here and the picker opens on today's date.
            calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            calendar.setTime(simpleDateFormat.parse(student.getBirthday()));
        } catch (Exception ignored) {
        }
        dialog = getDialog();
        id = view.findViewById(R.id.id);
        birthdate = view.findViewById(R.id.birthdate);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progressBar);
        //make dialog without title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Make dialog it's shape.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_5);
        //set listeners.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    MessageDialog messageDialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    if (id.getText().toString().trim().isEmpty()) {
                        bundle.putString("text", getString(R.string.enter_id));
                    } else if (id.getText().toString().trim().length() < 10) {
                        bundle.putString("text", getString(R.string.wrong_id));
                    } else if (birthdate.getText().toString().trim().isEmpty()) {
                        bundle.putString("text", getString(R.string.enter_birthdate));
                    } else {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null)
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // Returning here skips the message code below, so valid input shows no
                        // MessageDialog.
                        login();
                        return;
                    }
                    messageDialog.setArguments(bundle);
                    Utility.showDialog(getActivity(), messageDialog);
                }
            }
        });
        id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done on the ID field submits when a date is already chosen and otherwise opens
                // the date picker; returning false leaves the default action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!birthdate.getText().toString().isEmpty())
                        button.performClick();
                    else
                        birthdate.performClick();
                }
                return false;
            }
        });
        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        // The picker is built before the view is returned, so it exists before any tap on the date
        // field can call show().
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, as are Calendar's, while the MM pattern prints
                // one-based: picking month index 2, day 5 of 2004 yields "05/03/2004".
                calendar.set(year, month, day);
                birthdate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (student != null) {
            if (!Utility.isEmptyOrNull(student.getNationalId())) {
                id.setText(student.getNationalId());
            }
            // A stored birthday in another form is left for the picker, as login() splits three
            // slash-separated parts.
            if (!Utility.isEmptyOrNull(student.getBirthday()) && student.getBirthday().split("/").length == 3) {
                String text[] = student.getBirthday().split("/");
                birthdate.setText(text[0] + "/" + text[1] + "/" + text[2]);
            }
        }
        return view;
    }

    //control of the login for Darsak web site. Darsak online.
    private void login() {
        String studentId = id.getText().toString();
        // Parts are taken by position from the dd/MM/yyyy text, so "05/03/2004" gives year "2004",
        // month "03" and day "05".
        String year = birthdate.getText().toString().split("/")[2];
        String month = birthdate.getText().toString().split("/")[1];
        String day = birthdate.getText().toString().split("/")[0];
        // The bar stays visible until handleResult hides it.
        progressBar.setVisibility(View.VISIBLE);
        new DarsakManager(getActivity()).login(this, studentId, year, month, day);
    }

    //handle the login result.
    public void handleResult(boolean result, String id, String year, String month, String day) {
        progressBar.setVisibility(View.GONE);
        if (result) {
            Intent intent = new Intent(getActivity(), DarsakWebViewActivity.class);
            intent.putExtra("type", "login");
            intent.putExtra("id", id);
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            intent.putExtra("day", day);
            startActivity(intent);
            dismiss();
        } else {
            MessageDialog messageDialog = new MessageDialog();
            Bundle bundle = new Bundle();
            bundle.putString("text", getString(R.string.wrong_inputs_darsak));
            messageDialog.setArguments(bundle);
            Utility.showDialog(getActivity(), messageDialog);
        }
    }
}
