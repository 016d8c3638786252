package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.fragments.MainHolderFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Arrays;

/**
 * M1: the materials hub and its tabs by grade.
 */
public class HubTest extends MaterialsBase {

    @Test
    public void hubShowsTabsOfTheGrade() {
        MainActivity activity = main("mat-student");
        MainHolderFragment hub = (MainHolderFragment) page(activity);
        TabLayout tabLayout = hub.getView().findViewById(R.id.tabLayout);
        ViewPager viewPager = hub.getView().findViewById(R.id.viewPager);
        System.out.println("TABS " + tabs(tabLayout) + " sel=" + viewPager.getCurrentItem());
        System.out.println("FRAGS " + activity.getSupportFragmentManager().getFragments());
    }
}
