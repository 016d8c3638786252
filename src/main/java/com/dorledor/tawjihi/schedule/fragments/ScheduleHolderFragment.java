/*
 * Hosts the weekly schedule as a tabbed ViewPager of six ScheduleFragment pages, Thursday first
 * and Saturday last, with no Friday page. onCreateView reads today's Calendar.DAY_OF_WEEK into
 * index and builds the pages with setupViewPager. It then binds the tabs, and setupTabLayout gives
 * each tab a custom title view and selects the tab for index. A page listener keeps index in step
 * with the page shown, so when invoke() rebuilds the pager and tabs, the same day is selected
 * again. The floating button opens CourseDialog with the type "add".
 */
package com.dorledor.tawjihi.schedule.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.schedule.dialogs.CourseDialog;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

public class ScheduleHolderFragment extends Fragment implements Invoker
{
    TabLayout tabLayout;
    ViewPager viewPager;
    ProgressBar progressBar;
    FloatingActionButton floatingActionButton;
    /**
     * Holds a Calendar.DAY_OF_WEEK value (1 = Sunday to 7 = Saturday), not a pager position.
     * setupTabLayout converts it back to a tab.
     */
    int index;
    Calendar calendar;

    public ScheduleHolderFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_schedule_1, container, false);

        calendar = Calendar.getInstance();
        // Read once for each view creation. Later invoke() calls reuse index rather than reading
        // the date again.
        index = calendar.get(Calendar.DAY_OF_WEEK);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        progressBar = view.findViewById(R.id.progressBar);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);

        // Without a network the toolbar area is made INVISIBLE, so it still takes up its space in
        // the layout.
        if (!Utility.isNetworkAvailable(getActivity()))
            view.findViewById(R.id.toolbarRelativeLayout).setVisibility(View.INVISIBLE);

        // Hidden first. setupViewPager shows it again as its first step.
        tabLayout.setVisibility(View.GONE);
        setupViewPager(getActivity());
        // Must run after setupViewPager has set the adapter, so that the tabs are created from its
        // titles. setupTabLayout then needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout(getActivity());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a pager position back to a Calendar day, the reverse of setupTabLayout's
                // switch. For example, position 0 (Thursday) gives 5 = Calendar.THURSDAY, and
                // position 5 (Saturday) gives 7. No position maps to Friday (6).
                switch (position)
                {
                    case 5:
                        index = 7;
                        break;
                    case 4:
                        index = 1;
                        break;
                    case 3:
                        index = 2;
                        break;
                    case 2:
                        index = 3;
                        break;
                    case 1:
                        index = 4;
                        break;
                    case 0:
                        index = 5;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }

        });

        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CourseDialog dialog = new CourseDialog();
                Bundle bundle = new Bundle();
                // CourseDialog receives only this type, with no course fields.
                bundle.putString("type", "add");
                dialog.setArguments(bundle);
                Utility.showDialog(getActivity(), dialog);
            }
        });
        return view;
    }

    @Override
    public void invoke() {
        setupViewPager(getActivity());
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout(getActivity());
    }

    @Override
    public void invoke(Object object) {
    }

    /**
     * The order of the addFragment calls fixes the positions 0 to 5 that onPageSelected and
     * setupTabLayout hard-code, so all three must change together. Each page gets its "day" from
     * the short day strings, while the tab titles use the full names. The pages are child
     * fragments, so another page's pager in the activity cannot take their places.
     */
    public void setupViewPager(final Context context)
    {
        try
        {
            tabLayout.setVisibility(View.VISIBLE);

            // A new adapter is made on each call, so every call replaces all six pages with new
            // fragments.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

            ScheduleFragment thu = new ScheduleFragment();
            Bundle thuBundle = new Bundle();
            thuBundle.putString("day", context.getString(R.string.thu));
            thu.setArguments(thuBundle);

            ScheduleFragment wed = new ScheduleFragment();
            Bundle wedBundle = new Bundle();
            wedBundle.putString("day", context.getString(R.string.wed));
            wed.setArguments(wedBundle);

            ScheduleFragment tue = new ScheduleFragment();
            Bundle tueBundle = new Bundle();
            tueBundle.putString("day", context.getString(R.string.tue));
            tue.setArguments(tueBundle);

            ScheduleFragment mon = new ScheduleFragment();
            Bundle monBundle = new Bundle();
            monBundle.putString("day", context.getString(R.string.mon));
            mon.setArguments(monBundle);

            ScheduleFragment sun = new ScheduleFragment();
            Bundle sunBundle = new Bundle();
            sunBundle.putString("day", context.getString(R.string.sun));
            sun.setArguments(sunBundle);

            ScheduleFragment sat = new ScheduleFragment();
            Bundle satBundle = new Bundle();
            satBundle.putString("day", context.getString(R.string.sat));
            sat.setArguments(satBundle);

            adapter.addFragment(thu, context.getString(R.string.thursday));
            adapter.addFragment(wed, context.getString(R.string.wednesday));
            adapter.addFragment(tue, context.getString(R.string.tuesday));
            adapter.addFragment(mon, context.getString(R.string.monday));
            adapter.addFragment(sun, context.getString(R.string.sunday));
            adapter.addFragment(sat, context.getString(R.string.saturday));
            viewPager.setAdapter(adapter);
        }
        catch (Exception ignored) {}
    }

    /**
     * Replaces each tab's default title with an item_tab_2 TextView holding the full day name,
     * then selects the tab that matches index. Tab positions 0 to 5 must match the order in
     * setupViewPager. getTabAt returns null for a missing position and the checks skip it, so with
     * an empty pager nothing is styled or selected.
     */
    public void setupTabLayout(Context context)
    {
        // Inflated with no parent; the tab becomes its parent once it is set as the custom view.
        TextView thu = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab_2, null);
        thu.setText(context.getString(R.string.thursday));
        TabLayout.Tab thuTab = tabLayout.getTabAt(0);
        if(thuTab != null)
        {
            thuTab.setCustomView(thu);

        }

        TextView wed = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab_2, null);
        wed.setText(context.getString(R.string.wednesday));
        TabLayout.Tab wedTab = tabLayout.getTabAt(1);
        if(wedTab != null)
        {
            wedTab.setCustomView(wed);

        }

        TextView tue = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab_2, null);
        tue.setText(context.getString(R.string.tuesday));
        TabLayout.Tab tueTab = tabLayout.getTabAt(2);
        if(tueTab != null)
        {
            tueTab.setCustomView(tue);

        }

        TextView mon = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab_2, null);
        mon.setText(context.getString(R.string.monday));
        TabLayout.Tab monTab = tabLayout.getTabAt(3);
        if(monTab != null)
        {
            monTab.setCustomView(mon);

        }

        TextView sun = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab_2, null);
        sun.setText(context.getString(R.string.sunday));
        TabLayout.Tab sunTab = tabLayout.getTabAt(4);
        if(sunTab != null)
        {
            sunTab.setCustomView(sun);

        }

        TextView sat = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tab_2, null);
        sat.setText(context.getString(R.string.saturday));
        TabLayout.Tab satTab = tabLayout.getTabAt(5);
        if(satTab != null)
        {
            satTab.setCustomView(sat);

        }

        // Converts the Calendar day back to a tab position; for example, Calendar.MONDAY (2)
        // selects position 3. Friday has no page, so both Friday and Saturday select the Saturday
        // tab at position 5.
        switch (index)
        {
            case Calendar.SUNDAY:
                sunTab = tabLayout.getTabAt(4);
                if(sunTab != null)
                {
                    sunTab.select();

                }
                break;
            case Calendar.MONDAY:
                monTab = tabLayout.getTabAt(3);
                if(monTab != null)
                {
                    monTab.select();

                }
                break;
            case Calendar.TUESDAY:
                tueTab = tabLayout.getTabAt(2);
                if(tueTab != null)
                {
                    tueTab.select();

                }
                break;
            case Calendar.WEDNESDAY:
                wedTab = tabLayout.getTabAt(1);
                if(wedTab != null)
                {
                    wedTab.select();

                }
                break;
            case Calendar.THURSDAY:
                thuTab = tabLayout.getTabAt(0);
                if(thuTab != null)
                {
                    thuTab.select();

                }
                break;
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
                satTab = tabLayout.getTabAt(5);
                if(satTab != null)
                {
                    satTab.select();

                }
                break;
        }
    }
}
