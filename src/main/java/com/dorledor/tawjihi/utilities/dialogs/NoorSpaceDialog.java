/*
 * Collects a national ID and password for an academic sign-in, checks them and stores them.
 * onCreateView wires the widgets; the sign-in button validates the input and reports through a
 * MessageDialog, either with an error text or, after save() succeeds, with a follow-up message.
 * onResume refills the fields from the remembered login each time the dialog resumes, and the
 * checkbox decides in save() whether that login stays remembered. save() writes the trimmed values
 * to a Capsule, the stored student, MainManager and AcademicManager.
 */
package com.dorledor.tawjihi.utilities.dialogs;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.academic.data.SignIn;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Capsule;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.FontCache;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class NoorSpaceDialog extends DialogFragment {

	Dialog dialog;
	Button visibility, signIn;
	CheckBox checkBox;
	EditText id, password;
	SharedPreferences sharedPreferences;
	Student student;
	ProgressBar progressBar;
	String university;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.dialog_noor_space, container);
		sharedPreferences = SharedPreferences.getInstance(getActivity());
		student = sharedPreferences.getStudent();
		university = sharedPreferences.getStudent().getSchool();
		dialog = getDialog();
		id = view.findViewById(R.id.id);
		password = view.findViewById(R.id.password);
		visibility = view.findViewById(R.id.visibility);
		signIn = view.findViewById(R.id.signIn);
		checkBox = view.findViewById(R.id.checkBox);
		progressBar = view.findViewById(R.id.progressBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_4);
		}
		// Pressing done on the keyboard acts like tapping sign in; returning false leaves the
		// action unconsumed.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signIn.performClick();
				}
				return false;
			}
		});
		visibility.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact plain-text-without-suggestions type counts as visible, so any
				// other type, such as one set in the layout, is treated as hidden and the first
				// tap shows the text.
				if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)) {
					visibility.setBackgroundResource(R.drawable.icon_visibility_off);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					visibility.setBackgroundResource(R.drawable.icon_visibility_on);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}
				// Changing the input type can reset the typeface, so the app font is applied again
				// after each toggle.
				password.setTypeface(FontCache.getTypeface(getString(R.string.font), getActivity()));
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Every change of the box, including the setChecked calls in onResume, updates the
				// static SignIn.remember.
				SignIn.remember = isChecked;
			}
		});
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					MessageDialog messageDialog = new MessageDialog();
					Bundle bundle = new Bundle();
					// Checks run in order and the first failure picks the message: "12345" trims
					// to length 5 and gets wrong_id, while a ten-character ID with a blank
					// password gets enter_password.
					if (id.getText().toString().trim().isEmpty()) {
						bundle.putString("text", getString(R.string.enter_id));
					} else if (id.getText().toString().trim().length() < 10) {
						bundle.putString("text", getString(R.string.wrong_id));
					} else if (password.getText().toString().trim().isEmpty()) {
						bundle.putString("text", getString(R.string.enter_password));
					} else {
						// Hides the keyboard before the dialog closes so it does not stay open
						// over the screen below.
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMethodManager != null) {
							inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						save();
						dismiss();
						bundle.putString("text", getString(R.string.soon_3));
					}
					// Every path shows the MessageDialog: an error keeps this dialog open, while
					// success saves, dismisses and shows soon_3.
					messageDialog.setArguments(bundle);
					Utility.showDialog(getActivity(), messageDialog);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so text typed but not saved is replaced by the remembered values
		// or cleared.
		if (sharedPreferences.getNoorRemember() != null) {
			Student student = sharedPreferences.getNoorRemember();
			id.setText(student.getNationalId());
			password.setText(student.getPassword());
			checkBox.setChecked(true);
		} else {
			id.setText("");
			password.setText("");
			checkBox.setChecked(false);
		}
	}

	/**
	 * Takes the trimmed values into a Capsule first, so every store below gets the same strings.
	 */
	private void save() {
		Capsule capsule = new Capsule();
		capsule.setId(id.getText().toString().trim());
		capsule.setPassword(password.getText().toString().trim());
		sharedPreferences.setCapsule(capsule);
		if (checkBox.isChecked()) {
			// The remembered record is a new Student holding only the school, ID and password, not
			// the full profile.
			Student student = new Student();
			student.setSchool(sharedPreferences.getStudent().getSchool());
			student.setNationalId(capsule.getId());
			student.setPassword(capsule.getPassword());
			sharedPreferences.setNoorRemember(student);
		} else {
			// Unchecking the box drops any login remembered earlier.
			sharedPreferences.removeNoorRemember();
		}
		// Updates the Student loaded in onCreateView rather than a fresh read, then writes it
		// back.
		this.student.setNationalId(capsule.getId());
		this.student.setPassword(capsule.getPassword());
		sharedPreferences.setStudent(student);
		MainManager mainManager = MainManager.getInstance(getActivity());
		// MainManager gets each field on its own before updateLocalStudent is called with true.
		mainManager.updateField(Enums.StudentField.nationalId, capsule.getId());
		mainManager.updateField(Enums.StudentField.password, capsule.getPassword());
		mainManager.updateLocalStudent(getActivity(), true);
		AcademicManager.getInstance(getActivity()).save(getActivity());
	}
}
