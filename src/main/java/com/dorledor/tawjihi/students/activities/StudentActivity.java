/*
 * Shows one student's profile, chosen by the "key" intent extra, to the student stored in
 * SharedPreferences. onCreate binds the views once. Each onResume shows the progress bar and asks
 * StudentsManager for that student, passing this activity as the Invoker. invoke(Object) casts
 * what it receives to Student and fills the screen from it. If blocking holds in either direction,
 * the profile data is hidden. On one's own profile the follower counts show, but the follow, chat
 * and block controls do not. Other profiles show these controls subject to their own showFollow
 * and hideActions flags. invoke() with no argument reruns onResume, which fetches the profile
 * again.
 */
package com.dorledor.tawjihi.students.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.students.data.StudentsManager;
import com.dorledor.tawjihi.students.dialogs.BlockDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

public class StudentActivity extends ADsActivity implements Invoker {

    ImageView profileImage, logo;
    TextView name, grade, branch, school, city, signUpDate, followedBy, following, blockText;
    LinearLayout followersLayout, blockLayout, followLayout, chatLayout, dataLayout;
    ProgressBar progressBar;
    Button follow, chat, block;
    /**
     * The viewed student. It is replaced on every invoke(Object), and the click listeners read
     * this field when clicked, so they use the latest loaded copy.
     */
    Student profileStudent;
    /**
     * Read once in onCreate and never refreshed, so a change to the stored student shows only
     * after the activity is recreated. It may be null, in which case invoke(Object) closes the
     * screen.
     */
    Student currentStudent;
    StudentsManager studentsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        analytics = Enums.Analytics.Student_Activity;
        CommunityFragment.interstitialAdCheck(StudentActivity.this);
        studentsManager = StudentsManager.getInstance(StudentActivity.this);
        currentStudent = SharedPreferences.getInstance(StudentActivity.this).getStudent();
        profileImage = findViewById(R.id.profileImage);
        logo = findViewById(R.id.logo);
        name = findViewById(R.id.name);
        followedBy = findViewById(R.id.followedBy);
        following = findViewById(R.id.following);
        blockText = findViewById(R.id.blockText);
        grade = findViewById(R.id.grade);
        branch = findViewById(R.id.branch);
        school = findViewById(R.id.school);
        city = findViewById(R.id.city);
        signUpDate = findViewById(R.id.signUpDate);
        followersLayout = findViewById(R.id.followersLayout);
        blockLayout = findViewById(R.id.blockLayout);
        followLayout = findViewById(R.id.followLayout);
        chatLayout = findViewById(R.id.chatLayout);
        dataLayout = findViewById(R.id.dataLayout);
        follow = findViewById(R.id.follow);
        chat = findViewById(R.id.chat);
        block = findViewById(R.id.block);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a key there is nothing to load, so the screen closes. This check runs on every
        // resume, not only the first.
        if (getIntent().getStringExtra("key") == null) {
            onBackPressed();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The fetch runs on every resume, so coming back from ChatActivity, MoreActivity or
            // GroupActivity loads the student again and rebuilds the view.
            studentsManager.getStudent(StudentActivity.this, getIntent().getStringExtra("key"));
        }
    }

    @Override
    public void invoke() {
        // Re-reads the key extra and fetches the student again, through the same path as a resume.
        onResume();
    }

    @Override
    public void invoke(Object object) {
        // The spinner is hidden before the early exit below, so it is never left running when the
        // screen closes.
        progressBar.setVisibility(View.GONE);
        profileStudent = (Student) object;
        // Both ids must be non-empty, because the map checks below use the current student's id as
        // a key and the own-profile test compares the two ids.
        if (profileStudent == null || Utility.isEmptyOrNull(profileStudent.getFirebaseId()) ||
                currentStudent == null || Utility.isEmptyOrNull(currentStudent.getFirebaseId()))
            onBackPressed();
        else {
            // Each map is keyed by id and only key presence is tested; a null map counts as
            // absent. For example, if the profile's blockedBy map holds the current student's id,
            // isBlockedBy is true.
            boolean isFollowedBy = profileStudent.getFollowedBy() != null && profileStudent.getFollowedBy().containsKey(currentStudent.getFirebaseId());
            boolean isBlockedBy = profileStudent.getBlockedBy() != null && profileStudent.getBlockedBy().containsKey(currentStudent.getFirebaseId());
            boolean isBlocking = profileStudent.getBlocking() != null && profileStudent.getBlocking().containsKey(currentStudent.getFirebaseId());
            Utility.loadImage(StudentActivity.this, profileStudent.getImage(),
                    R.drawable.placeholder_profile, profileImage);
            // The listener is set on every load, even on one's own profile where the block row is
            // hidden. It captures isBlockedBy from this load: when the flag is true the dialog
            // offers to block, when false it offers to unblock.
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BlockDialog blockDialog = new BlockDialog();
                    Bundle bundle = new Bundle();
                    if (!isBlockedBy) {
                        // The prompt is the block or unblock string, then the shortened name, then
                        // the Arabic question mark.
                        bundle.putString("text", getString(R.string.block) + " " + Utility.getShortName(StudentActivity.this, profileStudent.getName()) + "؟");
                        bundle.putBoolean("flag", true);
                    } else {
                        bundle.putString("text", getString(R.string.unblock) + " " + Utility.getShortName(StudentActivity.this, profileStudent.getName()) + "؟");
                        bundle.putBoolean("flag", false);
                    }
                    // The whole Student goes to the dialog through putSerializable, so Student
                    // must be Serializable.
                    bundle.putSerializable("student", profileStudent);
                    blockDialog.setArguments(bundle);
                    Utility.showDialog(StudentActivity.this, blockDialog);
                }
            });
            // The full profile is shown only when neither map holds a block. Otherwise the else
            // branch shows a reduced card with just the name and the block row.
            if (!isBlockedBy && !isBlocking) {
                name.setText(profileStudent.getName());
                String followingText, followedByText;
                // On one's own profile the labels use the following and followed_by strings. Other
                // profiles use the is_following and is_followed_by strings. The trailing space
                // separates the label from the count appended later.
                if (currentStudent.getFirebaseId().equals(profileStudent.getFirebaseId())) {
                    followingText = getString(R.string.following) + " ";
                    followedByText = getString(R.string.followed_by) + " ";
                    followersLayout.setVisibility(View.VISIBLE);
                    blockLayout.setVisibility(View.GONE);
                    followLayout.setVisibility(View.GONE);
                    chatLayout.setVisibility(View.GONE);
                } else {
                    followingText = getString(R.string.is_following) + " ";
                    followedByText = getString(R.string.is_followed_by) + " ";
                    blockLayout.setVisibility(View.VISIBLE);
                    // Puts the button back in its block look, because an earlier load in the
                    // blocked branch may have switched it to unblock and these views persist
                    // across reloads.
                    block.setBackgroundResource(R.drawable.block_2);
                    blockText.setText("حظر");
                    if (!profileStudent.getShowFollow()) {
                        followersLayout.setVisibility(View.GONE);
                    } else {
                        followersLayout.setVisibility(View.VISIBLE);
                    }
                    if (profileStudent.getHideActions()) {
                        followLayout.setVisibility(View.GONE);
                        chatLayout.setVisibility(View.GONE);
                    } else {
                        followLayout.setVisibility(View.VISIBLE);
                        chatLayout.setVisibility(View.VISIBLE);
                    }
                    blockLayout.setVisibility(View.VISIBLE);
                    // The blocked branch hides dataLayout, so it has to be shown again when a
                    // reload finds no block.
                    dataLayout.setVisibility(View.VISIBLE);
                    // The icon shows the current follow state. The click sends the opposite value,
                    // so with isFollowedBy true a tap calls follow with false.
                    if (isFollowedBy) {
                        follow.setBackgroundResource(R.drawable.baseline_person_1);
                    } else {
                        follow.setBackgroundResource(R.drawable.baseline_person_2);
                    }
                    follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            studentsManager.follow(StudentActivity.this, profileStudent, !isFollowedBy);
                        }
                    });
                    chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(StudentActivity.this, ChatActivity.class);
                            // ChatActivity is given the profile's id under the same "key" extra
                            // name this activity reads.
                            intent.putExtra("key", profileStudent.getFirebaseId());
                            startActivity(intent);
                        }
                    });
                }
                // The admin profile is recognised by its id matching the admin_id string resource.
                // It shows admin_text in place of the grade, branch and school data, and its block
                // row is hidden.
                if (!profileStudent.getFirebaseId().equals(getString(R.string.admin_id))) {
                    // An empty value hides its row rather than showing a label with nothing after
                    // it.
                    if (!Utility.isEmptyOrNull(profileStudent.getBranch())) {
                        grade.setText(getString(R.string.branch) + ": " + profileStudent.getBranch());
                    } else {
                        grade.setVisibility(View.GONE);
                    }
                    if (!Utility.isEmptyOrNull(profileStudent.getGrade())) {
                        branch.setText(getString(R.string.grade) + ": " + profileStudent.getGrade());
                    } else {
                        branch.setVisibility(View.GONE);
                    }
                    school.setText(profileStudent.getSchool());
                    // The school logo is chosen from the school name.
                    logo.setBackgroundResource(Utility.getLogo(profileStudent.getSchool()));
                    school.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(StudentActivity.this, GroupActivity.class);
                            intent.putExtra("type", "name");
                            // GroupActivity is opened by "name" lookup, using the school text
                            // currently displayed.
                            intent.putExtra("name", school.getText());
                            startActivity(intent);
                        }
                    });
                } else {
                    grade.setVisibility(View.GONE);
                    branch.setVisibility(View.GONE);
                    school.setTextColor(getResources().getColor(R.color.light_black));
                    school.setText(getString(R.string.admin_text));
                    blockLayout.setVisibility(View.GONE);
                }
                if (profileStudent.getSignUpDate() != null) {
                    // Only the text before the first " - " is kept; without that separator the
                    // whole string is passed to member_since.
                    signUpDate.setText(getString(R.string.member_since, profileStudent.getSignUpDate().split(" - ")[0]));
                }
                // The line reads "city / district" when both are set, just the city when the
                // district is empty, and is hidden when the city is empty.
                if (!Utility.isEmptyOrNull(profileStudent.getCity())) {
                    if (!Utility.isEmptyOrNull(profileStudent.getDistrict())) {
                        city.setText(profileStudent.getCity() + " / " + profileStudent.getDistrict());
                    } else {
                        city.setText(profileStudent.getCity());
                    }
                } else {
                    city.setVisibility(View.GONE);
                }
                // The counts are map sizes, and a null map shows "0". A following map with 3
                // entries gives the label followed by "3".
                following.setText(followingText + ((profileStudent.getFollowing() == null) ? "0" : profileStudent.getFollowing().size()));
                followedBy.setText(followedByText + ((profileStudent.getFollowedBy() == null) ? "0" : profileStudent.getFollowedBy().size()));
                following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list opens only when the map has entries. MoreActivity receives the
                        // profile's id, not the viewer's.
                        if (!Utility.isEmptyOrNull(profileStudent.getFollowing())) {
                            Intent intent = new Intent(StudentActivity.this, MoreActivity.class);
                            intent.putExtra("type", "students");
                            intent.putExtra("mode", "following");
                            intent.putExtra("id", profileStudent.getFirebaseId());
                            startActivity(intent);
                        }
                    }
                });
                followedBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Utility.isEmptyOrNull(profileStudent.getFollowedBy())) {
                            Intent intent = new Intent(StudentActivity.this, MoreActivity.class);
                            intent.putExtra("type", "students");
                            intent.putExtra("mode", "followedBy");
                            intent.putExtra("id", profileStudent.getFirebaseId());
                            startActivity(intent);
                        }
                    }
                });
                // Only full profile views are logged, with labels for both the visitor and the
                // profile.
                Utility.analytics(StudentActivity.this,
                        Enums.Analytics.Profile_Activity,
                        Enums.Analytics.Visit_Profile, Utility.getLabel(StudentActivity.this, currentStudent) + " visited " + Utility.getLabel(StudentActivity.this, profileStudent));
            } else {
                // The blocked card shows the blocked_profile text with the short name on a second
                // line.
                name.setText(getString(R.string.blocked_profile) + "\n" + Utility.getShortName(StudentActivity.this, profileStudent.getName()));
                // The unblock look depends on the same isBlockedBy test that picks the dialog
                // flag, so the button and the dialog agree.
                if (isBlockedBy) {
                    block.setBackgroundResource(R.drawable.block_1);
                    blockText.setText("إزالة الحظر");
                }
                followersLayout.setVisibility(View.GONE);
                blockLayout.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
            }
        }
    }
}
