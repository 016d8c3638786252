/*
 * Hosts a tab strip over a view pager of material pages. onCreateView shows the progress bar and
 * asks the MaterialsManager singleton, with this fragment, for the extra-tab settings. load takes
 * the two extra-tab flags, reads the stored student to choose the other tabs, and builds the pager
 * and tab views in order. The two static flags outlive each instance: one controls the attendance
 * dialog on later creations, and one makes the next tab build open the add tab.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.AttendanceDialog;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.tabs.TabLayout;

public class MaterialsHolderFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private ProgressBar progressBar;
    private boolean showAddTab, showThirdTab, showFourthTab, showFifthTab, teacherFlag;

    /**
     * Static, so it keeps its value across instances for as long as the process runs.
     */
    public static boolean attendanceDialogFlag;
    /**
     * When set, the next setupTabLayout selects the add tab instead of the last one, then clears
     * the flag.
     */
    public static boolean connectFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        Utility.loadAd(view.findViewById(R.id.adView));

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        progressBar = view.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        MaterialsManager.getInstance(getActivity()).getShowExtraTabs(this);

        // The first creation only sets the flag; every later creation in the same process shows
        // the attendance dialog.
        if (attendanceDialogFlag)
            Utility.showDialog(getActivity(), new AttendanceDialog());
        else
            attendanceDialogFlag = true;

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void load(boolean showFourthTab, boolean showFifthTab) {
        try {
            Student student = SharedPreferences.getInstance(getActivity()).getStudent();
            // If reading the student throws partway, the flags set before that point keep their
            // new values and the rest keep their old ones (false by default). For example, a null
            // grade still leaves showAddTab and teacherFlag updated.
            showAddTab = student.getUserType() != null;
            teacherFlag = "teacher".equals(student.getUserType());
            showThirdTab = student.getGrade().equals("الثاني ثانوي");
        } catch (Exception ignored) {}

        this.showFourthTab = showFourthTab;
        this.showFifthTab = showFifthTab;

        // Order matters: the adapter must hold its pages before setupWithViewPager creates one tab
        // per page, and setupTabLayout then replaces those tabs' views.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();

        tabLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        if (getActivity() == null) return;

        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Non-teachers get the add tab first; teachers get it last (below), which also makes it
        // the tab selected by default.
        if (showAddTab && !teacherFlag)
            viewPagerAdapter.addFragment(new AddLinksFragment(), Enums.Tab.add);

        // The fifth-tab flag adds the "Links" list and the fourth-tab flag adds the "Books" list;
        // both come from load's arguments.
        if (showFifthTab) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "Links");
            ExtraLinksFragment fragment = new ExtraLinksFragment();
            fragment.setArguments(bundle);
            viewPagerAdapter.addFragment(fragment, Enums.Tab.extra);
        }

        if (showFourthTab) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "Books");
            ExtraLinksFragment fragment = new ExtraLinksFragment();
            fragment.setArguments(bundle);
            viewPagerAdapter.addFragment(fragment, Enums.Tab.books);
        }

        if (showThirdTab)
            viewPagerAdapter.addFragment(new JOAcademyFragment(), Enums.Tab.jo);

        // These two tabs are always present, after any optional ones except a teacher's add tab.
        viewPagerAdapter.addFragment(new Awa2elFragment(), Enums.Tab.awa2el);
        viewPagerAdapter.addFragment(new DarsakHolderFragment(), Enums.Tab.darsak);

        if (showAddTab && teacherFlag)
            viewPagerAdapter.addFragment(new AddLinksFragment(), Enums.Tab.add);

        // Counts the optional tabs only; the two fixed tabs aren't counted. For example, add, jo
        // and books give 3, so with the fixed two there are 5 tabs and the strip becomes
        // scrollable.
        int totalTabs = 0;
        totalTabs += showAddTab ? 1 : 0;
        totalTabs += showThirdTab ? 1 : 0;
        totalTabs += showFourthTab ? 1 : 0;
        totalTabs += showFifthTab ? 1 : 0;

        if (totalTabs >= 3)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Selecting the tab whose fragment reported an error shows one message and
                    // clears the static flag, so it won't appear again until the error is set
                    // anew.
                    Enums.Tab tab = viewPagerAdapter.tabs.get(position);
                    if (tab == Enums.Tab.awa2el && Awa2elFragment.error) {
                        MessageDialog messageDialog = new MessageDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("text", getString(R.string.an_error_has_occured));
                        messageDialog.setArguments(bundle);
                        Utility.showDialog(getActivity(), messageDialog);
                        Awa2elFragment.error = false;
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabLayout() {
        if (getActivity() == null) return;

        // Rebuilds the pager if it has no adapter or no pages yet.
        if (viewPagerAdapter == null || viewPagerAdapter.getCount() == 0)
            setupViewPager();

        // Stays 0 when there is no add tab, so connectFlag then selects the first tab.
        int addTab = 0;

        for (int i = 0; i < viewPagerAdapter.tabs.size(); i++) {

            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_3, null);

            switch (viewPagerAdapter.tabs.get(i)) {
                case add:
                    textView.setText(getString(R.string.add_materials));
                    addTab = i;
                    break;
                case jo:
                    textView.setText(getString(R.string.helping_materials_2, 2));
                    break;
                case awa2el:
                    // When the jo tab exists it carries number 2, so this tab is labelled with
                    // number 1; otherwise it gets the plain label.
                    textView.setText(showThirdTab ? getString(R.string.helping_materials_2, 1) : getString(R.string.helping_materials));
                    break;
                case darsak:
                    textView.setText(getString(R.string.darsak_material));
                    break;
                case extra:
                    textView.setText(getString(R.string.contributions));
                    break;
                case books:
                    textView.setText(getString(R.string.books));
                    break;
            }

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setCustomView(textView);

                // Only after the last tab is built does it select one: the last tab normally, or
                // the add tab once when connectFlag is set.
                if (i == viewPagerAdapter.tabs.size() - 1) {
                    if (!connectFlag)
                        tab.select();
                    else {
                        connectFlag = false;
                        tabLayout.getTabAt(addTab).select();
                    }
                }
            }
        }
    }
}
