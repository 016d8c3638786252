/*
 * Hosts the app's main screen: a drawer menu over one page at a time in R.id.container, with five
 * bottom tabs. Tab selection, drawer rows and forwarded intents all go through select or show.
 * select picks a tab and its listener builds the page. show swaps the fragment in, stopping the
 * old page and starting the new one. The field current and the menu's position are shared by these
 * paths: invoke forwards to current, and the menu's drawer-closed handler reads position.
 */
package com.dorledor.tawjihi.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.fragments.AcademicServicesFragment;
import com.dorledor.tawjihi.calendar.fragments.CalendarFragment;
import com.dorledor.tawjihi.feeds.fragments.FeedsFragment;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.main.dialogs.NewVersionDialog;
import com.dorledor.tawjihi.main.dialogs.ShareDialog;
import com.dorledor.tawjihi.main.fragments.MainMenuFragment;
import com.dorledor.tawjihi.materials.dialogs.DarsakDialog;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.dorledor.tawjihi.notes.fragments.NotesFragment;
import com.dorledor.tawjihi.offers.fragments.OffersHolderFragment;
import com.dorledor.tawjihi.profile.fragments.ProfileFragment;
import com.dorledor.tawjihi.schedule.fragments.ScheduleHolderFragment;
import com.dorledor.tawjihi.students.activities.ChatActivity;
import com.dorledor.tawjihi.students.activities.StudentActivity;
import com.dorledor.tawjihi.utilities.activities.AdvertisementActivity;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.fragments.CommunityFragment;
import com.dorledor.tawjihi.utilities.fragments.LinkFragment;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.tabs.TabLayout;

/**
 * The main screen: a drawer menu (MainMenuFragment) over one page at a time. The pages of
 * Enums.Screen sit in the bottom tabs at positions 0 to 4 (materials, feeds, community, notes,
 * profile); the other drawer rows open their own screens in the same place.
 */
public class MainActivity extends AppCompatActivity implements Invoker {

    /**
     * Set by callers before starting this screen: hideDialogs skips the start-up prompts, screen
     * names a page to open. The flags and links are read by MainMenuFragment.
     */
    public static boolean hideDialogs, schedule, daleel, map, UNRWA;
    /**
     * Read once in onCreate and then cleared, so a later start without it opens tab 0.
     */
    public static Enums.Screen screen;
    public static String multimediaLink = "https://darsak.me/multimedia/", classTableLink = "https://darsak.me/class-table/";

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    TabLayout tabLayout;
    MainMenuFragment mainMenuFragment;
    /**
     * The page now in R.id.container; show stops it before replacing it, and invoke forwards to
     * it.
     */
    Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabLayout);

        mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.mainMenuFragment);
        mainMenuFragment.setUp(drawerLayout, toolbar);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Only a row picked while the drawer is open leads to a darsak.me page on closing.
                mainMenuFragment.position = -1;
            }
        });
        // Tapping the menu header opens the profile tab, index 4.
        mainMenuFragment.header.setOnClickListener(v -> {
            select(4);
            drawerLayout.closeDrawer(GravityCompat.START);
        });
        mainMenuFragment.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped index i is used directly on the menu's options list, so the list view
                // must show those options in the same order.
                openRow(mainMenuFragment.options.get(i));
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        int[] titles = {R.string.materials, R.string.my_links, R.string.community, R.string.notes, R.string.profile};
        // Tabs are added unselected so that no page is built until select below fires
        // onTabSelected.
        for (int title : titles)
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // page builds a new fragment each time, so a tab's page starts fresh whenever it
                // is selected.
                show(page(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A drawer row's screen may stand over the selected tab's page.
                show(page(tab.getPosition()));
            }
        });

        if (getIntent().getBooleanExtra("note", false))
            screen = Enums.Screen.notes;
        // Each Enums.Screen ordinal maps through this array to a tab, which assumes ordinals 0 to
        // 4: ordinal 0 opens tab 4, ordinal 1 opens tab 0, and ordinal 4 opens tab 3.
        select(screen == null ? 0 : new int[]{4, 0, 1, 2, 3}[screen.ordinal()]);
        screen = null;

        // Runs after the first page is chosen, so the "darsak" and "new feeds" types can move to
        // another tab.
        route(getIntent().getParcelableExtra("intent"));

        // Copies the alarms from the dynamic data into the preferences before setupAlarms
        // schedules them.
        SharedPreferences.getInstance(this).setAlarms(UtilityManager.getDynamic().getAlarms());
        Utility.setupAlarms(this);

        // A versionName that does not parse reads as 0 in version(), so then the dialog shows
        // whenever the server's version is above 0.
        if (!hideDialogs && UtilityManager.getDynamic().getVersions().android > version())
            Utility.showDialog(this, new NewVersionDialog());
        hideDialogs = false;
    }

    /**
     * Opens what a drawer row names. Page rows set the menu's position, which its drawer-closed
     * handler reads to open the darsak.me pages.
     */
    void openRow(Option option) {
        // Rows whose image is -1 do nothing and leave the drawer's position as it was.
        if (option == null || option.getImage() == -1)
            return;
        // Rows that are not tabs leave position at -1, so the drawer-closed handler has no page to
        // open for them.
        mainMenuFragment.position = -1;
        String name = option.getName();
        // Rows are matched by their shown text, so each row's name must come from these same
        // string resources.
        if (name.equals(getString(R.string.materials))) {
            select(0);
        } else if (name.equals(getString(R.string.my_links))) {
            select(1);
        } else if (name.equals(getString(R.string.community))) {
            select(2);
        } else if (name.equals(getString(R.string.daleel))) {
            show(new OffersHolderFragment());
        } else if (name.equals(getString(R.string.my_map))) {
            show(new CalendarFragment());
        } else if (name.equals(getString(R.string.notes))) {
            // The notes row shows the schedule page and sets position 3 itself, without selecting
            // the tab.
            show(new ScheduleHolderFragment());
            mainMenuFragment.position = 3;
        } else if (name.equals(getString(R.string.unrwa))) {
            show(new AcademicServicesFragment());
        } else if (name.equals(getString(R.string.darsak))) {
            Utility.showDialog(this, new DarsakDialog());
        } else if (name.equals(getString(R.string.share_app))) {
            Utility.showDialog(this, new ShareDialog());
        }
    }

    /**
     * Shows page i of the bottom tabs (0 materials, 1 feeds, 2 community, 3 notes, 4 profile).
     */
    public void select(int i) {
        if (mainMenuFragment != null)
            mainMenuFragment.position = i;
        // getTabAt returns null for an index outside 0 to 4; then only the menu's position
        // changes.
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        if (tab != null)
            tab.select();
    }

    Fragment page(int i) {
        switch (i) {
            case 1:
                return new FeedsFragment();
            case 2:
                return new CommunityFragment();
            case 3:
                return new NotesFragment();
            case 4:
                return new ProfileFragment();
            default:
                return new MainHolderFragment();
        }
    }

    void show(Fragment fragment) {
        // On the first call current is null, and startStop ignores it.
        startStop(current, false);
        current = fragment;
        // commitNow attaches the fragment at once, so start below runs on a page that is already
        // in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        startStop(current, true);
    }

    /**
     * Only ADsFragment and CalendarFragment pages have start and stop; any other fragment, or
     * null, is left alone.
     */
    static void startStop(Fragment fragment, boolean start) {
        if (fragment instanceof ADsFragment) {
            if (start) ((ADsFragment) fragment).start();
            else ((ADsFragment) fragment).stop();
        } else if (fragment instanceof CalendarFragment) {
            if (start) ((CalendarFragment) fragment).start();
            else ((CalendarFragment) fragment).stop();
        }
    }

    /**
     * Opens the screen that a forwarded notification or link intent names by its "type".
     */
    void route(Intent intent) {
        // Intents without a "type" extra are ignored.
        if (intent == null || intent.getStringExtra("type") == null)
            return;
        Intent next = null;
        switch (intent.getStringExtra("type")) {
            case "chat":
                next = new Intent(this, ChatActivity.class);
                break;
            case "follow":
                next = new Intent(this, StudentActivity.class);
                break;
            case "group":
                // The group screen also gets "type" set to "key", next to the "key" extra added
                // below.
                next = new Intent(this, GroupActivity.class).putExtra("type", "key");
                break;
            case "advertisement":
                next = new Intent(this, AdvertisementActivity.class).putExtra("advertisement", intent.getSerializableExtra("advertisement"));
                break;
            case "darsak":
                select(0);
                break;
            case "new feeds":
                select(1);
                break;
        }
        // Only the chat, follow, group and advertisement types start a screen; each one receives
        // the forwarded "key" extra.
        if (next != null) {
            next.putExtra("key", intent.getStringExtra("key"));
            startActivity(next);
        }
    }

    double version() {
        try {
            // The version name is parsed as a double, so "2.5" compares as 2.5 against the
            // server's android version.
            return Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntGrade(Context context) {
        return Utility.getIntGrade(context);
    }

    @Override
    public void invoke() {
        // Calls go to the page now shown, and are dropped when that page does not implement
        // Invoker.
        if (current instanceof Invoker)
            ((Invoker) current).invoke();
    }

    @Override
    public void invoke(Object object) {
        if (current instanceof Invoker)
            ((Invoker) current).invoke(object);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Back is consumed when a resumed LinkFragment reports that it can go back; otherwise the
        // default handling runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof LinkFragment && fragment.isResumed() && ((LinkFragment) fragment).canGoBack())
                return;
        super.onBackPressed();
    }
}
