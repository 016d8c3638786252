package com.dorledor.tawjihi.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.adapters.MainMenuAdapter;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.profile.activities.ProfileActivity;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

public class MainMenuFragment extends Fragment {

	int newStuff;

	TextView name;
	TextView grade;
	TextView number;

	public RelativeLayout header;

	public RelativeLayout circle;

	public LinearLayout linearLayout;

	public ListView listView;

	DrawerLayout drawerLayout;

	SharedPreferences sharedPreferences;

	MainMenuAdapter mainMenuAdapter;

	public ArrayList<Option> options;

	Student student;

	public ImageView imageView;

	public ImageView studentImage;

	public int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_menu, container, false);

		header = view.findViewById(R.id.header);
		circle = view.findViewById(R.id.circle);

		studentImage = view.findViewById(R.id.studentImage);
		name = view.findViewById(R.id.name);
		grade = view.findViewById(R.id.grade);
		number = view.findViewById(R.id.number);
		linearLayout = view.findViewById(R.id.linearLayout);

		listView = view.findViewById(R.id.listView);

		imageView = view.findViewById(R.id.imageView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!Utility.isNetworkAvailable(getActivity()))
			return;

		sharedPreferences = SharedPreferences.getInstance(getActivity());

		student = sharedPreferences.getStudent();

		if (!UtilityManager.hasDynamic() || student == null) {
			MainManager.getInstance(getActivity()).softRestart(getActivity());
			return;
		}

		if (!Utility.isEmptyOrNull(student.getName())) {

			name.setVisibility(View.VISIBLE);

			name.setText(Utility.getShortName(getActivity(), student.getName()));

		} else name.setVisibility(View.GONE);

		if (!Utility.isEmptyOrNull(student.getGrade())) {

			linearLayout.setVisibility(View.VISIBLE);

			if (Utility.isEmptyOrNull(student.getBranch())) {
				grade.setText(student.getGrade());
			} else {
				grade.setText(student.getGrade() + " - " + student.getBranch());
			}

		} else {
			linearLayout.setVisibility(View.GONE);
		}

		boolean showSchedule;
		boolean showUNRWA;
		boolean showDaleel;
		boolean showMap;

		if (UtilityManager.getDynamic() != null) {
			showSchedule = UtilityManager.getDynamic().getSchedule();
			showUNRWA = UtilityManager.getDynamic().getUnrwa();
			showDaleel = UtilityManager.getDynamic().getDaleel();
			showMap = UtilityManager.getDynamic().getMap();
		} else {
			showSchedule = true;
			showUNRWA = true;
			showDaleel = true;
			showMap = true;
		}

		String grade = student.getGrade();

		MainActivity.schedule = showSchedule;
		MainActivity.daleel = showDaleel;
		MainActivity.map = showMap;

		// UNRWA is offered only to students in grades one to ten
		if (!showUNRWA) {
			MainActivity.UNRWA = false;
		} else {

			MainActivity.UNRWA = "الأول".equals(grade) ||
					"الثاني".equals(grade) ||
					"الثالث".equals(grade) ||
					"الرابع".equals(grade) ||
					"الخامس".equals(grade) ||
					"السادس".equals(grade) ||
					"السابع".equals(grade) ||
					"الثامن".equals(grade) ||
					"التاسع".equals(grade) ||
					"العاشر".equals(grade);
		}

		options = new ArrayList<>();

		if (MainActivity.daleel)
			options.add(new Option(getString(R.string.daleel), R.drawable.icon_offers, -1));

		options.add(new Option(getString(R.string.materials), R.drawable.icon_exams, -1));

		options.add(new Option(getString(R.string.my_links), R.drawable.icon_feeds_gray, 0));

		options.add(new Option(getString(R.string.community), R.drawable.icon_community_gray, -1));

		if (MainActivity.map)
			options.add(new Option(getString(R.string.my_map), R.drawable.icon_location, -1));

		if (MainActivity.schedule)
			options.add(new Option(getString(R.string.notes), R.drawable.icon_schedule, -1));

		if (MainActivity.UNRWA)
			options.add(new Option(getString(R.string.unrwa), R.drawable.icon_academic_services_gray, -1));

		options.add(new Option(getString(R.string.darsak), R.drawable.icon_logout_gray, -1));

		options.add(new Option(getString(R.string.share_app), R.drawable.icon_share_gray_1, -1));

		options.add(new Option(UtilityManager.getDynamic().getTexts().mainMenu, -1, -1));

		options.add(null);

		Utility.increaseHitArea(imageView);

		mainMenuAdapter = new MainMenuAdapter(getActivity(), options);

		listView.setAdapter(mainMenuAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			if (mainMenuAdapter != null) {
				mainMenuAdapter.start();
			}
		}

		if (ProfileActivity.newName > 0) {

			student = SharedPreferences.getInstance(getActivity()).getStudent();
			if (student == null)
				return;

			name.setText(Utility.getShortName(getActivity(), student.getName()));

			ProfileActivity.newName--;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (drawerLayout != null) {
			if (mainMenuAdapter != null) {
				mainMenuAdapter.stop();
			}
		}
	}

	public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {

		final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.open, R.string.close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				try {
					super.onDrawerOpened(drawerView);

					if (mainMenuAdapter != null) {
						mainMenuAdapter.start();
					}

					checkNewStuff();

					if (getActivity() != null) {
						getActivity().invalidateOptionsMenu();
					}

				} catch (Exception ignore) {
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				try {
					super.onDrawerClosed(drawerView);

					if (mainMenuAdapter != null) {
						mainMenuAdapter.stop();
					}

					if (getActivity() != null) {
						getActivity().invalidateOptionsMenu();
					}

					if (UtilityManager.getDynamic() != null) {

						if (UtilityManager.getDynamic().getDarsakmeMode() && position == 0 && MainActivity.getIntGrade(getActivity()) < 18) {

							Intent intent = new Intent(getActivity(), WebViewActivity.class);

							NameValue nameValue = new NameValue(getString(R.string.materials), MainActivity.multimediaLink + Utility.getIntGrade(getActivity()));
							intent.putExtra("nameValue", nameValue);
							intent.putExtra("flag", true);

							Utility.analytics(getActivity(), Enums.Analytics.Web_Activity);
							Utility.analytics(getActivity(), Enums.Analytics.Web_Activity, Enums.Analytics.View, nameValue.getValue());

							startActivityForResult(intent, 0);

						} else if (UtilityManager.getDynamic().getSchedule() && position == 3) {

							Intent intent = new Intent(getActivity(), WebViewActivity.class);

							NameValue nameValue = new NameValue(getString(R.string.materials), MainActivity.classTableLink + Utility.getIntGrade(getActivity()));
							intent.putExtra("nameValue", nameValue);
							intent.putExtra("flag", true);

							Utility.analytics(getActivity(), Enums.Analytics.Web_Activity);
							Utility.analytics(getActivity(), Enums.Analytics.Web_Activity, Enums.Analytics.View, nameValue.getValue());

							startActivityForResult(intent, 1);
						}
					}

				} catch (Exception ignore) {
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};

		this.drawerLayout = drawerLayout;
		this.drawerLayout.addDrawerListener(actionBarDrawerToggle);

		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				actionBarDrawerToggle.syncState();
			}
		});
	}

	public void checkNewStuff() {

		if (sharedPreferences == null)
			return;

		newStuff = sharedPreferences.getNew("notifications") + sharedPreferences.getNew("messages");

		if (newStuff > 0) {

			circle.setVisibility(View.VISIBLE);

			if (newStuff <= 99) {
				number.setText("" + newStuff);
			} else {
				number.setText("99+");
			}

		} else {
			circle.setVisibility(View.GONE);
		}
	}
}
