/*
 * Builds a tabbed pager for one materials section, chosen by the tab argument. onCreateView
 * creates three parallel lists. setup fills them with the pages, titles and analytics events for
 * that section and sets the tab bar mode. setupViewPager feeds the pages to the adapter in reverse
 * order, and setupTab labels the tabs with custom views and selects the last one. Selecting a page
 * logs the analytics event at the same position, checked against the static
 * MainHolderFragment.firstAnalytics so that a pending first event is logged only for its own page.
 * onPause forwards the pause to every page.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.fragments.darsak.DatesFragment;
import com.dorledor.tawjihi.materials.fragments.darsak.SubjectsFragment;
import com.dorledor.tawjihi.materials.fragments.shared.ExtraLinksFragment;
import com.dorledor.tawjihi.materials.fragments.shared.WebViewFragment;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Enums.Analytics;
import com.dorledor.tawjihi.utilities.utility.Topics;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubHolderFragment extends Fragment {

    /**
     * Page titles in the order setup adds them; tabs.get(i) is the title of fragments.get(i).
     */
    private List<String> tabs;
    /**
     * Pages in setup order; every case in setup adds the same number of entries here, to tabs and
     * to analytics.
     */
    private List<Fragment> fragments;
    /**
     * One analytics event per page; setup reverses this list at the end, so index p matches
     * adapter position p rather than setup order.
     */
    private List<Analytics> analytics;

    private ViewPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Loaded and cached on first use by getGradeAndBranch.
     */
    private Student student;

    /**
     * Stores the section as a string; setup parses it back with Enums.Tab.valueOf, so the stored
     * text must be the name of a constant.
     */
    public static SubHolderFragment newInstance(Enums.Tab tab) {
        SubHolderFragment fragment = new SubHolderFragment();

        Bundle bundle = new Bundle();
        bundle.putString("tab", tab.toString());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.fragment_sub_holder, container, false);

        tabLayout = convertView.findViewById(R.id.tabLayout);
        viewPager = convertView.findViewById(R.id.viewPager);

        // setup fills these lists and also uses tabLayout, so the lookups and the lists must come
        // before it.
        fragments = new ArrayList<>();
        tabs = new ArrayList<>();
        analytics = new ArrayList<>();

        // Order matters: setup fills the lists, setupViewPager reads them, setupWithViewPager
        // creates one tab per page, and only after that can setupTab find the tabs to relabel.
        setup();
        setupViewPager();

        tabLayout.setupWithViewPager(viewPager);
        setupTab();

        return convertView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter stays null if setupViewPager returned early because the fragment was not
        // added.
        if(viewPagerAdapter != null) {
            // Forwards this fragment's pause to each page the adapter holds.
            for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                viewPagerAdapter.getItem(i).onPause();
            }
        }
    }

    private void setupViewPager() {
        // Skips building the adapter when the fragment is not attached, because
        // getChildFragmentManager needs an attached fragment.
        if(!isAdded()) {
            return;
        }

        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Walks fragments from last to first while x walks tabs forward, so adapter position p
        // holds fragments.get(n-1-p) with tabs.get(p) as its adapter title. With two pages,
        // position 0 holds fragments[1] titled tabs[0] and position 1 holds fragments[0] titled
        // tabs[1]; setupTab later puts its own label on each tab.
        for(int i = fragments.size()-1, x = 0; i >= 0; i--, x++) {
            viewPagerAdapter.addFragment(fragments.get(i), tabs.get(x));
        }

        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Logs when no first event is pending, or when the selected page's event
                    // equals the pending one; other pages selected while an event is pending are
                    // not logged. Because analytics was reversed, position p gives the event of
                    // the page shown at p.
                    if (MainHolderFragment.firstAnalytics == null || analytics.get(position) == MainHolderFragment.firstAnalytics) {
                        Utility.analytics(getActivity(), analytics.get(position));

                        // Clearing is delayed by 1000 ms, so for that second any further
                        // selections are still filtered against the pending event.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainHolderFragment.firstAnalytics = null;
                            }
                        }, 1000);
                    }
                } catch (Exception e) {}
            }
        });
    }

    private void setupTab() {
        // Labels position n-1-i with tabs[i], which is where setupViewPager placed fragments[i],
        // so each label matches its page. For darsak, position 1 shows by_date over DatesFragment
        // and position 0 shows by_name over the subjects page.
        for(int i = 0; i < tabs.size(); i++) {
            setupTab(tabs.get(i), tabs.size()-1-i);
        }

        // Selects the last position, which holds the first page setup added, for example
        // DatesFragment for darsak.
        TabLayout.Tab tab = tabLayout.getTabAt(tabs.size()-1);
        if(tab != null) {
            tab.select();
        }
    }

    private void setupTab(String name, int position) {
        // Inflated with no parent; the root of item_tab_4 must be a TextView or the cast fails.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_4, null);

        textView.setText(name);

        // getTabAt returns null for a position with no tab, and then the label is skipped.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if(tab != null) {
            tab.setCustomView(textView);
        }
    }

    /**
     * Fills fragments, tabs and analytics in matching order for the section named in the
     * arguments, and each case chooses fill gravity with either fixed or scrollable tab mode.
     */
    private void setup() {
        // Reads the value newInstance stored under "tab".
        switch(Enums.Tab.valueOf(getArguments().getString("tab"))) {
            case darsak:
                fragments.add(new DatesFragment());
                fragments.add(SubjectsFragment.newInstance(null, Analytics.Darsak_Subjects_Activity));

                tabs.add(getString(R.string.by_date));
                tabs.add(getString(R.string.by_name));

                analytics.add(Analytics.Darsak_Dates_Activity);
                analytics.add(Analytics.Darsak_Subjects_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
            case disabilities:
                fragments.add(SubjectsFragment.newInstance("\u0644\u063a\u0629 \u0627\u0644\u0627\u0634\u0627\u0631\u0629", Analytics.Disability_Video_Activity));
                fragments.add(ExtraLinksFragment.newInstance("HCD", false, Analytics.Disability_Books_Activity));

                tabs.add(getString(R.string.darsak_disabilities));
                tabs.add(getString(R.string.hcd));

                analytics.add(Analytics.Disability_Video_Activity);
                analytics.add(Analytics.Disability_Books_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;
            case unicef:
                fragments.add(SubjectsFragment.newInstance("\u062c\u0633\u0648\u0631 \u0627\u0644\u062a\u0639\u0644\u0645", Analytics.UNICEF_Video_Activity));
                fragments.add(ExtraLinksFragment.newInstance("UNICEF/Students", true, Analytics.UNICEF_Students_Activity));
                fragments.add(ExtraLinksFragment.newInstance("UNICEF/Teachers", true, Analytics.UNICEF_Teachers_Activity));

                // Titles in the three-page sections are padded by largerTab.
                tabs.add(largerTab(getString(R.string.unicef_videos)));
                tabs.add(largerTab(getString(R.string.unicef_students)));
                tabs.add(largerTab(getString(R.string.unicef_teachers)));

                analytics.add(Analytics.UNICEF_Video_Activity);
                analytics.add(Analytics.UNICEF_Students_Activity);
                analytics.add(Analytics.UNICEF_Teachers_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;
            case ramp:
                fragments.add(ExtraLinksFragment.newInstance("RAMP/Reading", false, Analytics.RAMP_Reading_Activity));
                fragments.add(ExtraLinksFragment.newInstance("RAMP/Mathematics", false, Analytics.RAMP_Mathematics_Activity));
                fragments.add(ExtraLinksFragment.newInstance("RAMP/Teachers", false, Analytics.RAMP_Teachers_Activity));

                tabs.add(largerTab(getString(R.string.reading)));
                tabs.add(largerTab(getString(R.string.mathematics)));
                tabs.add(largerTab(getString(R.string.teachers)));

                analytics.add(Analytics.RAMP_Reading_Activity);
                analytics.add(Analytics.RAMP_Mathematics_Activity);
                analytics.add(Analytics.RAMP_Teachers_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;
            case webviews:
                // The page URLs come from UtilityManager's dynamic materials; the second page
                // receives three of them.
                fragments.add(WebViewFragment.newInstance(Analytics.Electronic_Teacher_Activity, UtilityManager.getDynamic().getMaterials().electronicTeacher));
                fragments.add(WebViewFragment.newInstance(Analytics.Awa2el_Activity, UtilityManager.getDynamic().getMaterials().awa2el_1, UtilityManager.getDynamic().getMaterials().awa2el_2, UtilityManager.getDynamic().getMaterials().awa2el_3));

                tabs.add(getString(R.string.electronic_teacher));
                tabs.add(getString(R.string.awa2el));

                analytics.add(Analytics.Electronic_Teacher_Activity);
                analytics.add(Analytics.Awa2el_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
            case books:
                // Builds a key from the student's grade and branch and looks up a book link for
                // it, falling back to the general materials.books link when booksLinks has no
                // entry for that key.
                String key = Topics.getTopicValue(Topics.Grades, getGradeAndBranch());
                String link = UtilityManager.getDynamic().getMaterials().booksLinks.get(key);
                link = link == null ? UtilityManager.getDynamic().getMaterials().books : link;

                fragments.add(WebViewFragment.newInstance(Analytics.Books_Browse_Activity, link));
                fragments.add(ExtraLinksFragment.newInstance("Books", true, Analytics.Books_Download_Activity));

                tabs.add(getString(R.string.browse));
                tabs.add(getString(R.string.all_books));

                analytics.add(Analytics.Books_Browse_Activity);
                analytics.add(Analytics.Books_Download_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
            case links:
                fragments.add(ExtraLinksFragment.newInstance("MOE", true, Analytics.Materials_MOE_Activity));
                fragments.add(ExtraLinksFragment.newInstance("Links", true, Analytics.Materials_Users_Activity));

                tabs.add(getString(R.string.contributions_moe));
                tabs.add(getString(R.string.contributions_students));

                analytics.add(Analytics.Materials_MOE_Activity);
                analytics.add(Analytics.Materials_Users_Activity);

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
        }

        // Pages are added to the adapter in reverse, so the analytics follow the same order
        Collections.reverse(analytics);
    }

    /**
     * Pads the title with eight spaces on each side, widening the labels used in the three-page
     * scrollable sections.
     */
    private String largerTab(String title) {
        return "        " + title + "        ";
    }

    /**
     * Loads the student from SharedPreferences once and caches it; returns null when nothing is
     * cached and there is no activity. The result is trimmed, so grade "G" with an empty branch
     * gives "G".
     */
    private String getGradeAndBranch() {
        if(student == null) {
            if(getActivity() == null) {
                return null;
            }

            student = SharedPreferences.getInstance(getActivity()).getStudent();
        }

        return (student.getGrade() + " " + student.getBranch()).trim();
    }
}
