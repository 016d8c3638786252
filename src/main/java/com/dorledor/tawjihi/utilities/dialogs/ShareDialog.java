/*
 * Offers sharing choices for either a news feed item or an existing post, picked by the "type"
 * argument. In both cases it builds a Post credited to the signed-in student, with a share line
 * naming the source (the school for a feed, the original poster for a post) and a fresh date. The
 * buttons then save the feed, send the link to students, send the whole post to groups through
 * ShareActivity, or hand text to the system share chooser. For a post the save button is hidden,
 * because save passes the feed, which is set only for the "feed" type.
 */
package com.dorledor.tawjihi.utilities.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.utilities.activities.ShareActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.objects.Post;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.HashMap;

public class ShareDialog extends DialogFragment {

	Dialog dialog;
	Student student;
	TextView textView;
	Button save, friends, groups, other;
	String type;
	Post post;
	/**
	 * Filled only for the "feed" type; post is built for both types.
	 */
	Feed feed;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.dialog_share_save, container);
		student = SharedPreferences.getInstance(getActivity()).getStudent();
		dialog = getDialog();
		save = view.findViewById(R.id.save);
		friends = view.findViewById(R.id.friends);
		groups = view.findViewById(R.id.groups);
		other = view.findViewById(R.id.other);
		textView = view.findViewById(R.id.textView);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_2);
		}
		if (getArguments() != null) {
			type = getArguments().getString("type");
			if (type != null) {
				switch (type) {
					case "feed":
						feed = (Feed) getArguments().getSerializable("feed");
						post = new Post();
						post.setShare(getString(R.string.original_post) + " " + student.getSchool());
						post.setFirebaseId(student.getFirebaseId());
						post.setProfileImage(student.getImage());
						post.setName(Utility.getShortName(getActivity(), student.getName()));
						// Title, a blank line, then the link: a title "Results" with link L gives
						// "Results\n\nL".
						post.setText(feed.getTitle() + "\n\n" + feed.getLink());
						post.setImage(feed.getImage());
						post.setDate(Utility.getDate());
						// Empty maps give the new post zero comments and zero likes.
						post.setComments(new HashMap<>());
						post.setLikes(new HashMap<>());
						post.setLink(feed.getLink());
						break;
					case "post":
						post = (Post) getArguments().getSerializable("post");
						textView.setText(getString(R.string.share));
						save.setVisibility(View.GONE);
						// The share line takes the original poster's name before the name is
						// replaced with the current student's short name; reversing these calls
						// would credit the sharer as the original poster.
						post.setShare(getString(R.string.original_post) + " " + post.getName());
						post.setFirebaseId(student.getFirebaseId());
						post.setProfileImage(student.getImage());
						post.setDate(Utility.getDate());
						post.setName(Utility.getShortName(getActivity(), student.getName()));
						if (getActivity() != null) {
							// Reads the static GroupActivity.group, which must be set when a post
							// is shared.
							post.setLink(Utility.getDeepLink(getActivity(), "group", GroupActivity.group.getId()));
						}
						break;
				}
			}
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilityManager.getInstance(getActivity()).save(getActivity(), feed);
				dismiss();
			}
		});
		friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("type", "students");
				// Friends receive only the link, while the groups button below passes the whole
				// post.
				intent.putExtra("link", post.getLink());
				getActivity().startActivity(intent);
				dismiss();
			}
		});
		groups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("type", "groups");
				intent.putExtra("post", post);
				getActivity().startActivity(intent);
				dismiss();
			}
		});
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// External apps get plain text: the link, a blank line, then "shared via" with the
				// app name, and the app link on its own line.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, post.getLink() + "\n\n" + getString(R.string.shared_via) + " " + getString(R.string.app_name) + "\n" + getString(R.string.app_link));
				// The chooser makes the system show the app picker every time.
				startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
				dismiss();
			}
		});
		return view;
	}
}
