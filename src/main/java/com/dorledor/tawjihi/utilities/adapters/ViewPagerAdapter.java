package com.dorledor.tawjihi.utilities.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager in the order they are added, each with an optional title. Pages
 * added with a tab also append it to tabs, so tabs.get(i) is the kind of page i when every page
 * is added that way.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    public final List<Enums.Tab> tabs = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, (String) null);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * The tab's label is set by the caller on its tab view.
     */
    public void addFragment(Fragment fragment, Enums.Tab tab) {
        addFragment(fragment, (String) null);
        tabs.add(tab);
    }
}
