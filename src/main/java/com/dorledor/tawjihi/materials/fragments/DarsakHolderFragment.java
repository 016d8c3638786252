/*
 * Shows two pages in a ViewPager tied to a TabLayout, subjects by name and subjects by date, and
 * opens on the date page. The call order in onCreateView matters: the adapter must be set before
 * setupWithViewPager builds the tabs from its page titles. setupTab must run after that, because
 * it fetches those tabs by index and gives them a custom view.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.tabs.TabLayout;

public class DarsakHolderFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean is12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_darsak_holder, container, false);

        Utility.analytics(getActivity(), Enums.Analytics.Darsak_Activity);

        is12 = true;
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        if (!is12) {
            tabLayout.setVisibility(View.GONE);
            MaterialsManager.getInstance(getActivity()).getDates(null);
        }

        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTab();

        return view;
    }

    /**
     * getChildFragmentManager and getString need the fragment attached, hence the isAdded check;
     * setupTab treats index 0 as by name and 1 as by date, the order the fragments are added here.
     */
    private void setupViewPager() {
        if (isAdded()) {
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
            viewPagerAdapter.addFragment(new SubjectsFragment(), getString(R.string.by_name));
            viewPagerAdapter.addFragment(new DatesFragment(), getString(R.string.by_date));
            viewPager.setAdapter(viewPagerAdapter);
        }
    }

    /**
     * Each custom view is inflated from item_tab_4 and cast straight to TextView, so that layout's
     * root must be a TextView; getTabAt gives null for a missing index, hence the checks.
     */
    private void setupTab() {
        if (is12) {
            View byDate = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_4, null);
            ((TextView) byDate).setText(getString(R.string.by_date));
            TabLayout.Tab byDateTab = tabLayout.getTabAt(1);
            if (byDateTab != null) byDateTab.setCustomView(byDate);
        }

        View byName = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_4, null);
        ((TextView) byName).setText(getString(R.string.by_name));
        TabLayout.Tab byNameTab = tabLayout.getTabAt(0);
        if (byNameTab != null) byNameTab.setCustomView(byName);

        // Selecting index 1 makes the date page the first one shown.
        TabLayout.Tab byDateTab = tabLayout.getTabAt(1);
        if (byDateTab != null) byDateTab.select();
    }
}
