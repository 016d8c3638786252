/*
 * Builds a three-page tab screen from a ViewPager of child fragments and a TabLayout whose tabs
 * get custom title views. onCreateView inflates the layout, fills the pager, binds the tabs to it
 * and then restyles them. That order matters because the tabs are only created from the adapter's
 * pages. Tab positions 0, 1 and 2 follow the order in which the pages are added, and the third
 * page is selected when the screen opens.
 */
package com.dorledor.tawjihi.about.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.fragments.LinkFragment;
import com.google.android.material.tabs.TabLayout;

public class AboutUsHolderFragment extends Fragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_holder, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();
        return view;
    }

    public void setupViewPager() {
        if (getActivity() != null) {
            // The child fragment manager ties the pages to this fragment; with no activity
            // attached no adapter is set, so no tabs exist and the null checks in setupTabLayout
            // skip every tab.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            adapter.addFragment(new OpportunitiesFragment());
            adapter.addFragment(new TolAppFragment());
            LinkFragment linkFragment = new LinkFragment();
            Bundle bundle = new Bundle();
            // The link page gets its address through its arguments, under the key link.
            bundle.putString("link", "https://social.example/app-page");
            linkFragment.setArguments(bundle);
            adapter.addFragment(linkFragment);
            viewPager.setAdapter(adapter);
        }
    }

    public void setupTabLayout() {
        // Each title view is inflated with no parent so it can be handed to setCustomView, where
        // it replaces the tab's default label.
        TextView opportunitiesTitle = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_3, null);
        opportunitiesTitle.setText(getString(R.string.opportunities));
        TabLayout.Tab opportunitiesTab = tabLayout.getTabAt(0);
        if (opportunitiesTab != null) {
            opportunitiesTab.setCustomView(opportunitiesTitle);
        }

        TextView tolAppTitle = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_3, null);
        tolAppTitle.setText("\u0645\u0628\u0627\u062f\u0631\u062a\u0646\u0627");
        TabLayout.Tab tolAppTab = tabLayout.getTabAt(1);
        if (tolAppTab != null) {
            tolAppTab.setCustomView(tolAppTitle);
        }

        TextView linkTitle = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_3, null);
        linkTitle.setText("\u0637\u0644\u0627\u0628");
        TabLayout.Tab linkTab = tabLayout.getTabAt(2);
        if (linkTab != null) {
            linkTab.setCustomView(linkTitle);
            // Because the tabs are bound to the pager, selecting this tab also moves the pager to
            // page 2, so the link page is shown first.
            linkTab.select();
        }
    }

}
