/*
 * Checks ProfileActivity against the stored student n1: the fields it fills on opening, the
 * validation and saving of edits, and the actions in its header. Saving writes to Students/n1 and
 * to the locally cached student, and with a one-word name it also posts a SignUp request to the
 * local server. The photo, name, following and school controls are used in turn in one test, each
 * leaving data for the next assertion.
 */
package com.dorledor.tawjihi.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.profile.activities.ProfileActivity;
import com.dorledor.tawjihi.profile.dialogs.ChangeNameDialog;
import com.dorledor.tawjihi.utilities.activities.MoreActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.Map;

import localserver.LocalServer;

/**
 * P1: the profile, viewed and edited.
 */
public class ProfileTest extends NotesBase {

    @Test
    public void profileShowsTheStoredStudentAndSavesEdits() {
        ProfileActivity profile = open(ProfileActivity.class, null);
        assertEquals("سارة أحمد", text(profile, R.id.name));
        assertEquals(profile.getString(R.string.grade) + ": الثاني ثانوي", text(profile, R.id.grade));
        assertEquals(profile.getString(R.string.branch) + ": العلمي", text(profile, R.id.branch));
        // The follower count is appended to the followed_by label after a space.
        assertEquals(profile.getString(R.string.followed_by) + " 2", text(profile, R.id.followedBy));
        // The phone is shown split: the provider prefix in the spinner and the rest in the text
        // field.
        assertEquals("078", ((Spinner) profile.findViewById(R.id.serviceProvider)).getSelectedItem());
        assertEquals("1234567", text(profile, R.id.phone));
        assertEquals("إربد", ((Spinner) profile.findViewById(R.id.cities)).getSelectedItem());
        assertEquals("05/03/2006", text(profile, R.id.birthday));
        assertTrue(((RadioButton) profile.findViewById(R.id.female)).isChecked());

        ((EditText) profile.findViewById(R.id.email)).setText("sara.ahmad@example.com");
        ((Spinner) profile.findViewById(R.id.cities)).setSelection(1);
        // The email is changed and the city moved to index 1 before saving; the save_data message
        // confirms success.
        profile.findViewById(R.id.save).performClick();
        idle();
        assertEquals(profile.getString(R.string.save_data), message(profile));
        Map<?, ?> stored = (Map<?, ?>) value("Students/n1");
        assertEquals("sara.ahmad@example.com", stored.get("email"));
        // Saving joins the spinner prefix and the field: "078" + "1234567" gives "0781234567".
        assertEquals("0781234567", stored.get("phone"));
        assertEquals("عمان", stored.get("city"));
        assertEquals("female", stored.get("gender"));
        // The edited city also reaches the locally cached student, not only the database.
        assertEquals("عمان", SharedPreferences.getInstance(context).getStudent().getCity());
    }

    @Test
    public void aOneWordNameSendsTheWholeProfile() throws Exception {
        String signUp = "/Tolapp4/CMS/API/MobileAPIWebService.asmx/SignUp";
        // The stored name is cut to one word before the profile opens, so the screen loads with
        // it.
        FirebaseDatabase.getInstance().getReference().child("Students/n1/name").setValue("سارة");
        // Posts already recorded are counted first, so the first post made by this save sits at
        // index before, whatever earlier tests sent.
        int before = LocalServer.posted(signUp).size();
        ProfileActivity profile = open(ProfileActivity.class, null);
        profile.findViewById(R.id.save).performClick();
        idle();
        // The post does not arrive at once, so the test polls until the count grows.
        waitFor(() -> LocalServer.posted(signUp).size() > before);
        assertEquals("n1", LocalServer.posted(signUp).get(before).get("UniqRefNumber"));
    }

    @Test
    public void incompleteOrWrongDetailsAreNotSaved() {
        ProfileActivity profile = open(ProfileActivity.class, null);
        // Save is tried after each single change, and each failure shows its own message in turn:
        // empty email, an address with no top-level part, then a five-digit phone.
        EditText email = profile.findViewById(R.id.email), phone = profile.findViewById(R.id.phone);
        email.setText("");
        profile.findViewById(R.id.save).performClick();
        idle();
        assertEquals(profile.getString(R.string.fill_data), message(profile));
        email.setText("sara@example");
        profile.findViewById(R.id.save).performClick();
        idle();
        assertEquals(profile.getString(R.string.wrong_email), message(profile));
        email.setText("sara@example.com");
        phone.setText("12345");
        profile.findViewById(R.id.save).performClick();
        idle();
        assertEquals(profile.getString(R.string.wrong_phone), message(profile));
        // After all three refusals the stored phone is still the original joined value.
        assertEquals("0781234567", ((Map<?, ?>) value("Students/n1")).get("phone"));
    }

    @Test
    public void photoNameFollowsAndSchool() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = open(ProfileActivity.class, null);
        profile.findViewById(R.id.relativeLayout).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picked picture answers the start-for-result request made by tapping the photo area.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture(new byte[]{7, 8, 9})));
        // The image field is only set once the upload ends, so it is polled; its URL must point
        // into the student's Profile folder.
        waitFor(() -> ((Map<?, ?>) value("Students/n1")).get("image") != null);
        String image = (String) ((Map<?, ?>) value("Students/n1")).get("image");
        assertTrue(image, image.startsWith("https://firebasestorage.googleapis.com/v0/b/tawjihi.appspot.com/o/Students%2Fn1%2FProfile%2F"));

        profile.findViewById(R.id.editName).performClick();
        idle();
        ChangeNameDialog dialog = shown(profile, ChangeNameDialog.class);
        // A one-letter name is refused and the stored name stays as it was; a two-word name is
        // then saved and shown.
        type(dialog, R.id.editText, "س");
        click(dialog, R.id.button);
        assertEquals("سارة أحمد", ((Map<?, ?>) value("Students/n1")).get("name"));
        type(dialog, R.id.editText, "سارة الخطيب");
        click(dialog, R.id.button);
        assertEquals("سارة الخطيب", ((Map<?, ?>) value("Students/n1")).get("name"));
        assertEquals("سارة الخطيب", text(profile, R.id.name));

        profile.findViewById(R.id.following).performClick();
        // Following opens MoreActivity in "following" mode for the student's own id.
        Intent following = started(profile);
        assertEquals(MoreActivity.class.getName(), following.getComponent().getClassName());
        assertEquals("following", following.getStringExtra("mode"));
        assertEquals("n1", following.getStringExtra("id"));

        profile.findViewById(R.id.school).performClick();
        Intent school = started(profile);
        assertEquals(GroupActivity.class.getName(), school.getComponent().getClassName());
        // The school row opens its group by the school name, passed as a CharSequence extra.
        assertEquals("مدرسة إربد الثانوية للبنات", school.getCharSequenceExtra("name").toString());
    }
}
