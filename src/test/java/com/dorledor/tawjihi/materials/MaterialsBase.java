package com.dorledor.tawjihi.materials;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.fragments.shared.ExtraLinksFragment;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Data and look-ups shared by the materials tests: a student of the data in materials.json, the
 * main screen on its materials page, and the tabs and rows that the pages show.
 */
abstract class MaterialsBase extends TestBase {

    @Override
    protected String[] data() {
        return new String[]{"materials.json"};
    }

    /**
     * The main screen, opened on the materials page for the given student of materials.json.
     */
    MainActivity main(String uid) {
        loadDynamic();
        signIn(uid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idle();
        return activity;
    }

    /**
     * The main screen with the hub's tab of the given label selected and its pages laid out.
     */
    MainActivity tab(String uid, String label) {
        MainActivity activity = main(uid);
        View hub = page(activity).getView();
        selectTab(hub.findViewById(R.id.tabLayout), hub.findViewById(R.id.viewPager), label);
        for (Fragment fragment : page(activity).getChildFragmentManager().getFragments())
            if (fragment.getView() != null)
                layout(fragment.getView());
        return activity;
    }

    /**
     * The list page of the given database node ("Links", "Books", "UNICEF/Students"...).
     */
    static ListView list(FragmentActivity activity, String type) {
        for (Fragment fragment : fragments(activity))
            if (fragment instanceof ExtraLinksFragment && type.equals(fragment.getArguments().getString("type")))
                return fragment.getView().findViewById(R.id.listView);
        return null;
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The last added fragment of the given type among the activity's and its fragments' children.
     */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : fragments(activity))
            if (type.isInstance(fragment))
                found = type.cast(fragment);
        return found;
    }

    /**
     * The added fragments of the activity and, after them, of their children.
     */
    static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.isAdded())
                all.add(fragment);
        for (int i = 0; i < all.size(); i++)
            for (Fragment child : all.get(i).getChildFragmentManager().getFragments())
                if (child.isAdded())
                    all.add(child);
        return all;
    }

    /**
     * The labels of a tab strip, from the custom views that the holders set.
     */
    static List<String> tabs(TabLayout tabLayout) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            labels.add(((TextView) tabLayout.getTabAt(i).getCustomView()).getText().toString().trim());
        return labels;
    }

    /**
     * Selects the tab with the given label and lets its page come up.
     */
    static void selectTab(TabLayout tabLayout, ViewPager viewPager, String label) {
        int index = tabs(tabLayout).indexOf(label);
        tabLayout.getTabAt(index).select();
        layout(viewPager);
    }

    /**
     * Waits for the servers' answers, running only what they post to the main thread, so that
     * views are laid out (and lists report their ends) only where a test does it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * The direct child of a holder's view with the given id, passing over its pages' views.
     */
    static View child(View root, int id) {
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getId() == id)
                return group.getChildAt(i);
        return null;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Scrolls a list to its last row, as the user does to see more.
     */
    static void toEnd(AbsListView listView) {
        layout(listView);
        listView.setSelection(listView.getAdapter().getCount() - 1);
        layout(listView);
    }

    /**
     * The titles of a materials list's rows (ad rows left out).
     */
    static List<String> titles(AbsListView listView) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            TextView title = row.findViewById(R.id.title);
            if (title != null)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Builds row i of a list and clicks the view with the given id in it.
     */
    static void click(AbsListView listView, int position, int id) {
        View row = listView.getAdapter().getView(position, null, (ViewGroup) listView);
        row.findViewById(id).performClick();
        idle();
    }
}
