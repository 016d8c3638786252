/*
 * Shows a prompt that leads the student to SignInDialog1, carrying along whichever context it was
 * built with: a screen, a teacher flag or the VideoActivity that opened it. Each non-default
 * constructor stores its context both in a field and in the arguments bundle, and onCreateView
 * reads the bundle back. Unless the screen is materials, onCreateView clicks ok itself, so the
 * dialog dismisses and hands over to sign-in at once. On dismissal it passes the student's school
 * and label to Utility.analytics, then resumes the video only if ok was not the way out.
 */
package com.dorledor.tawjihi.utilities.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class AcademicStudentDialog extends DialogFragment {

	Dialog dialog;
	Button ok, later;
	Student student;
	/**
	 * Set only by the video path; the ok button clears it so onDismiss does not resume playback
	 * while sign-in takes over.
	 */
	boolean resumeVideo;
	Enums.Screen screen;
	SharedPreferences sharedPreferences;
	VideoActivity videoActivity;
	boolean teacherFlag;

	/**
	 * Leaves the arguments null, so screen stays null and onCreateView goes straight to sign-in;
	 * fragments rebuilt by the framework also need this public no-argument constructor.
	 */
	public AcademicStudentDialog() {
		super();
	}

	public AcademicStudentDialog(Enums.Screen screen) {
		this.screen = screen;
		setArguments(new Bundle());
		getArguments().putSerializable("screen", screen);
	}

	public AcademicStudentDialog(boolean teacherFlag) {
		this.teacherFlag = teacherFlag;
		setArguments(new Bundle());
		getArguments().putBoolean("teacher", teacherFlag);
	}

	/**
	 * Only a flag goes into the bundle, since an activity cannot be stored there; onCreateView
	 * takes the host activity as the video activity instead.
	 */
	public AcademicStudentDialog(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
		resumeVideo = true;
		setArguments(new Bundle());
		getArguments().putBoolean("video", true);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.dialog_academic_student, container);
		// A dialog that the framework made again, on turning the device, gets its screen, flag and
		// video back from the arguments.
		if (getArguments() != null) {
			screen = (Enums.Screen) getArguments().getSerializable("screen");
			teacherFlag = getArguments().getBoolean("teacher");
			if (getArguments().getBoolean("video")) {
				// Assumes the host is a VideoActivity whenever the "video" flag was saved.
				videoActivity = (VideoActivity) getActivity();
				resumeVideo = true;
			}
		}
		sharedPreferences = SharedPreferences.getInstance(getActivity());
		student = sharedPreferences.getStudent();
		dialog = getDialog();
		ok = view.findViewById(R.id.ok);
		later = view.findViewById(R.id.later);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
		}
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is null once the fragment is detached, so the next dialog is shown
				// only while a host exists.
				if (getActivity() != null) {
					// onDismiss reads this flag, so it must be false before dismiss() is called.
					resumeVideo = false;
					dismiss();
					DialogFragment dialogFragment;
					// Precedence is teacher, then video, then screen, then none; a dialog built
					// from a VideoActivity has teacherFlag false and so reaches the video branch.
					if (teacherFlag) {
						dialogFragment = new SignInDialog1(true);
					} else if (videoActivity != null) {
						dialogFragment = new SignInDialog1(videoActivity);
					} else {
						if (screen != null) {
							dialogFragment = new SignInDialog1(screen);
						} else {
							dialogFragment = new SignInDialog1();
						}
					}
					Utility.showDialog(getActivity(), dialogFragment);
				}
			}
		});
		// Go straight to sign-in unless opened from the materials screen
		if (screen != null) {
			if (screen != Enums.Screen.materials) {
				ok.performClick();
			}
		} else {
			ok.performClick();
		}
		return view;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// Any exception while building the label is dropped, so the video resume below still runs.
		try {
			Utility.analytics(getActivity(), Enums.Analytics.Profile_Activity, Enums.Analytics.Later, student.getSchool() + " - " + Utility.getLabel(getActivity(), student));
		} catch (Exception e) {
		}
		if (videoActivity != null) {
			if (resumeVideo) {
				videoActivity.resume();
			}
		}
	}
}
