/*
 * Robolectric tests of the signed-in student's account screens: the settings switches and
 * notification time, the inbox and notification lists in CommunityActivity, the contact dialog and
 * sharing the app. Each test starts as student n1 of notes.json, signed in by NotesBase, and
 * checks both the screens and the values written under Students/n1. Screens are driven through the
 * shared click, clickItem and text helpers and the local row helper, and the next screen is read
 * from the intent each action starts.
 */
package com.dorledor.tawjihi.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.about.fragments.TolAppFragment;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.dialogs.ConnectDialog;
import com.dorledor.tawjihi.main.dialogs.ShareDialog;
import com.dorledor.tawjihi.main.fragments.MainMenuFragment;
import com.dorledor.tawjihi.profile.activities.CommunityActivity;
import com.dorledor.tawjihi.profile.activities.SettingsActivity;
import com.dorledor.tawjihi.profile.dialogs.NotificationsDialog;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Option;

import org.junit.Test;

import java.util.Map;

/**
 * P2 settings, P3 the inbox, P4 notifications, P5 contact us and P6 sharing the app.
 */
public class AccountTest extends NotesBase {

    @Test
    public void settingsSwitchesAndNotificationTimeAreStored() {
        // A null intent is passed because the settings screen needs no extras.
        SettingsActivity settings = open(SettingsActivity.class, null);
        CompoundButton showFollow = settings.findViewById(R.id.showFollow);
        assertTrue(showFollow.isChecked());
        // One click flips the switch from its stored true value and writes false to both the
        // database record and the local student.
        showFollow.performClick();
        idle();
        assertEquals(false, ((Map<?, ?>) value("Students/n1")).get("showFollow"));
        assertFalse(SharedPreferences.getInstance(context).getStudent().getShowFollow());

        settings.findViewById(R.id.notificationTime).performClick();
        idle();
        NotificationsDialog dialog = shown(settings, NotificationsDialog.class);
        // The option matching n1's stored notification time is checked when the dialog opens.
        assertTrue(((CompoundButton) dialog.getView().findViewById(R.id.at_12_18)).isChecked());
        // Choosing the 8 option stores "8" as a string and closes the dialog.
        click(dialog, R.id.at_8);
        assertEquals("8", ((Map<?, ?>) value("Students/n1")).get("notificationTime"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void inboxFromTheProfilePageListsChatsNewestFirst() {
        // The inbox counter is set to 3 so the test can see that opening the inbox resets it to 0.
        SharedPreferences.getInstance(context).setNew("messages", 3);
        MainActivity main = open(MainActivity.class, new Intent());
        main.select(4);
        idle();
        GridView grid = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.gridView);
        // Position 2 of the profile grid opens the inbox.
        clickItem(grid, 2);
        Intent intent = started(main);
        assertEquals(CommunityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, SharedPreferences.getInstance(context).getNew("messages"));

        // The intent the profile page started is reused, so the inbox is built with exactly the
        // extras the page sent.
        CommunityActivity inbox = open(CommunityActivity.class, intent);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the newest chat, showing the other student's name and the last message text.
        assertEquals("ليلى محمود", row(list, 0, R.id.name));
        assertEquals("مرحبا، هل أنهيت الواجب؟", row(list, 0, R.id.text));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = started(inbox);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the other student's id.
        assertEquals("n2", chat.getStringExtra("key"));
    }

    @Test
    public void notificationsOpenWhatTheyName() {
        // The type extra switches CommunityActivity from chats to notifications.
        CommunityActivity notifications = open(CommunityActivity.class, new Intent().putExtra("type", "notifications"));
        RecyclerView list = notifications.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("ليلى محمود تتابعك الآن", row(list, 0, R.id.text));
        // Each notification opens what it names: the follow opens the student n2, the group row
        // opens group g1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent student = started(notifications);
        assertEquals(StudentActivity.class.getName(), student.getComponent().getClassName());
        assertEquals("n2", student.getStringExtra("key"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent group = started(notifications);
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g1", group.getStringExtra("key"));
        // The empty-state scroll view stays hidden while the list has rows.
        assertEquals(View.GONE, notifications.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void emptyInboxAndNotificationsShowTheirPlaceholders() {
        // n2 has no chats and no notifications, so both lists show their empty states.
        signIn("n2");
        CommunityActivity inbox = open(CommunityActivity.class, new Intent().putExtra("type", "messages"));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.imageView).getVisibility());
        // The progress bar is hidden once the empty result has loaded, leaving only the
        // placeholder image.
        assertEquals(View.GONE, inbox.findViewById(R.id.progressBar).getVisibility());
        CommunityActivity notifications = open(CommunityActivity.class, new Intent().putExtra("type", "notifications"));
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.scrollView).getVisibility());
        assertEquals("لديك إشعار جديد", text(notifications, R.id.placeholder));
    }

    @Test
    public void contactUsOpensTheAnnouncementAndDarsakSupport() {
        MainActivity main = open(MainActivity.class, new Intent());
        main.select(4);
        idle();
        GridView grid = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.gridView);
        // Position 5 opens a fresh ConnectDialog each time, because each choice closes the dialog.
        clickItem(grid, 5);
        click(shown(main, ConnectDialog.class), R.id.skoolz);
        Intent announcement = started(main);
        assertEquals(AdvertisementActivity.class.getName(), announcement.getComponent().getClassName());
        // This button opens the announcement screen with its advertisement extra.
        assertTrue(announcement.hasExtra("advertisement"));

        clickItem(grid, 5);
        click(shown(main, ConnectDialog.class), R.id.darsak);
        // This button opens the support web page, with the address carried as the intent's data.
        assertEquals("https://darsak.gov.jo/auth/technical-support-team", started(main).getDataString());
    }

    @Test
    public void shareTheAppFromTheDrawerAndTheAboutPage() {
        MainActivity main = open(MainActivity.class, new Intent());
        MainMenuFragment menu = (MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainMenuFragment);
        ListView rows = menu.listView;
        // The drawer row is found by its label instead of by a fixed position; null items are
        // skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Option option = (Option) rows.getAdapter().getItem(i);
            if (option != null && option.getName().equals(main.getString(R.string.share_app)))
                clickItem(rows, i);
        }
        click(shown(main, ShareDialog.class), R.id.share);
        // Sharing starts a chooser; the send intent inside its EXTRA_INTENT holds the text, which
        // ends with the app link.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.app_link)));

        TolAppFragment about = new TolAppFragment();
        // commitNow attaches the about page at once, so its view and share button exist for the
        // click that follows.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, about).commitNow();
        about.getView().findViewById(R.id.share).performClick();
        share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.app_link)));
    }

    private static String row(RecyclerView list, int position, int id) {
        // Measuring and laying out at a tall size binds every row, so the holder lookup does not
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
