/*
 * Builds a tabbed ViewPager of material sections. initialize shows a progress bar and hands this
 * fragment to MaterialsManager. The tabs are built only when load(booksTab, linksTab) runs. load
 * combines those two flags with the stored student's user type and grade to choose the pages. It
 * then builds the adapter, binds the TabLayout and gives each tab a custom label. Static fields
 * carry state between instances, such as whether this is the first load and whether the next setup
 * should open the add tab.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.ContinueDialog;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;
import com.dorledor.tawjihi.materials.fragments.awa2el.Awa2elFragment;
import com.dorledor.tawjihi.materials.fragments.joacademy.JOAcademyFragment;
import com.dorledor.tawjihi.utilities.adapters.ViewPagerAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class MainHolderFragment extends Fragment {

    /**
     * Shared static flags: firstTime and connect are each consumed once here, while booksDialog
     * and darsakDialog are only written in this class, by load.
     */
    public static boolean connect, booksDialog, darsakDialog, firstTime;

    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton floatingActionButton;

    private ViewPagerAdapter viewPagerAdapter;
    /**
     * booksTab and linksTab come from load's arguments, and the other flags come from the stored
     * student.
     */
    private boolean booksTab, linksTab, addTab, teacherFlag, joAcademyTab, unicefTab, rampTab;

    /**
     * Reset to Books_Browse_Activity on every load.
     */
    public static Enums.Analytics firstAnalytics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_holder, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists only after load has run, so a pause before that skips the children;
        // otherwise onPause is forwarded to every page fragment.
        if (viewPagerAdapter != null)
            for (int i = 0; i < viewPagerAdapter.getCount(); i++)
                viewPagerAdapter.getItem(i).onPause();
    }

    private void initialize(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);
        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until load hides it after the tabs are in place.
        progressBar.setVisibility(View.VISIBLE);
        MaterialsManager.getInstance(getActivity()).getShowExtraTabs(this);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showDialog(getActivity(), new ContinueDialog());
            }
        });
    }

    public void load(boolean booksTab, boolean linksTab) {
        // If reading the student throws, for example because none is stored, the flags not yet
        // assigned keep their previous values, which are false on the first call.
        try {
            Student student = SharedPreferences.getInstance(getActivity()).getStudent();
            String grade = student.getGrade();
            // Any user type adds the add tab; being a teacher only moves it from first place to
            // last.
            addTab = student.getUserType() != null;
            teacherFlag = "teacher".equals(student.getUserType());
            joAcademyTab = "الثاني ثانوي".equals(grade);
            unicefTab = "الرابع".equals(grade) || "الخامس".equals(grade) ||
                    "السادس".equals(grade) || "السابع".equals(grade) ||
                    "الثامن".equals(grade) || "التاسع".equals(grade);
            rampTab = "الأول".equals(grade) || "الثاني".equals(grade) ||
                    "الثالث".equals(grade);
        } catch (Exception e) {
        }
        firstAnalytics = Enums.Analytics.Books_Browse_Activity;
        // On the first load booksDialog is false and darsakDialog equals booksTab; on later loads
        // booksDialog equals booksTab and darsakDialog is true.
        booksDialog = booksTab && !firstTime;
        // Only suppressed on the first load when there is no books tab
        darsakDialog = booksTab || !firstTime;
        // Cleared only after both dialog flags are computed, so later loads count as not first.
        if (firstTime)
            firstTime = false;
        this.booksTab = booksTab;
        this.linksTab = linksTab;
        // The pager needs its adapter before setupWithViewPager creates the tabs, and
        // setupTabLayout can only relabel tabs that already exist, so these three calls must stay
        // in this order.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();
        tabLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        if (getActivity() == null) return;
        // Each call builds a new adapter on the child fragment manager and replaces the previous
        // one.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The page order is fixed. For example, a non-teacher in grade "الثاني ثانوي" with both
        // flags true gets add, links, jo, webviews, darsak and books.
        if (addTab && !teacherFlag)
            addFragment(new AddLinksFragment(), Enums.Tab.add);
        if (linksTab)
            addFragment(SubHolderFragment.newInstance(Enums.Tab.links),
                    Enums.Tab.links);
        if (joAcademyTab)
            addFragment(new JOAcademyFragment(), Enums.Tab.jo);
        if (unicefTab)
            addFragment(SubHolderFragment.newInstance(Enums.Tab.unicef),
                    Enums.Tab.unicef);
        if (rampTab)
            addFragment(SubHolderFragment.newInstance(Enums.Tab.ramp),
                    Enums.Tab.ramp);
        addFragment(SubHolderFragment.newInstance(Enums.Tab.webviews),
                Enums.Tab.webviews);
        addFragment(SubHolderFragment.newInstance(Enums.Tab.darsak),
                Enums.Tab.darsak);
        if (booksTab)
            addFragment(SubHolderFragment.newInstance(Enums.Tab.books),
                    Enums.Tab.books);
        if (addTab && teacherFlag)
            addFragment(new AddLinksFragment(), Enums.Tab.add);
        // Only the optional tabs are counted, not webviews or darsak; in the example above add,
        // links, jo and books give 4, so the tabs scroll.
        int tabs = 0;
        if (addTab)
            tabs++;
        if (joAcademyTab)
            tabs++;
        if (unicefTab)
            tabs++;
        if (rampTab)
            tabs++;
        if (booksTab)
            tabs++;
        if (linksTab)
            tabs++;
        if (tabs >= 3)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The adapter's tabs list is indexed like the pages, so position maps directly
                    // to a section for analytics.
                    switch (viewPagerAdapter.tabs.get(position)) {
                        case books:
                            Utility.analytics(getActivity(), Enums.Analytics.Books_Activity);
                            break;
                        case links:
                            Utility.analytics(getActivity(), Enums.Analytics.Materials_Activity);
                            break;
                        case darsak:
                            Utility.analytics(getActivity(), Enums.Analytics.Darsak_Activity);
                            break;
                        case jo:
                            Utility.analytics(getActivity(), Enums.Analytics.JOAcademy_Activity);
                            break;
                        case webviews:
                            Utility.analytics(getActivity(), Enums.Analytics.WebViews_Activity);
                            break;
                        case add:
                            Utility.analytics(getActivity(), Enums.Analytics.Add_Materials_Activity);
                            break;
                        case unicef:
                            Utility.analytics(getActivity(), Enums.Analytics.UNICEF_Activity);
                            break;
                        case ramp:
                            Utility.analytics(getActivity(), Enums.Analytics.RAMP_Activity);
                            break;
                    }
                    // Shows the stored webviews error once, then clears the flag so returning to
                    // the page does not show it again.
                    if (viewPagerAdapter.tabs.get(position) == Enums.Tab.webviews && Awa2elFragment.error) {
                        MessageDialog messageDialog = new MessageDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("text", getString(R.string.an_error_has_occured));
                        messageDialog.setArguments(bundle);
                        Utility.showDialog(getActivity(), messageDialog);
                        Awa2elFragment.error = false;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupTabLayout() {
        if (getActivity() == null) return;
        // Rebuilds the pager if load has not filled it yet.
        if (viewPagerAdapter == null || viewPagerAdapter.getCount() == 0) setupViewPager();
        // Index of the add tab, left at 0 when there is none.
        int add = 0;
        TextView textView;
        TabLayout.Tab tab;
        for (int i = 0; i < viewPagerAdapter.tabs.size(); i++) {
            textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_3, null);
            switch (viewPagerAdapter.tabs.get(i)) {
                case links:
                    textView.setText(getString(R.string.contributions));
                    break;
                case darsak:
                    textView.setText(getString(R.string.darsak_material));
                    break;
                case books:
                    textView.setText(getString(R.string.books));
                    break;
                case webviews:
                    // When the JO tab is present, the webviews label gets number 1 and the jo
                    // label number 2.
                    textView.setText(joAcademyTab ? getString(R.string.helping_materials_2, 1) : getString(R.string.helping_materials));
                    break;
                case add:
                    textView.setText(getString(R.string.add_materials));
                    add = i;
                    break;
                case jo:
                    textView.setText(getString(R.string.helping_materials_2, 2));
                    break;
                case unicef:
                    textView.setText(getString(R.string.unicef));
                    break;
                case ramp:
                    textView.setText(getString(R.string.ramp));
                    break;
            }
            // Stops if the TabLayout has fewer tabs than the adapter has pages.
            if ((tab = tabLayout.getTabAt(i)) == null) return;
            tab.setCustomView(textView);
            // Select the last tab, or the add tab when coming from a connect request
            if (i == viewPagerAdapter.tabs.size() - 1) {
                // connect is consumed once: it redirects the selection to the add tab, or to the
                // first tab when there is no add tab.
                if (connect) {
                    connect = false;
                    tab = tabLayout.getTabAt(add);
                }
                tab.select();
            }
        }
    }

    private void addFragment(Fragment fragment, Enums.Tab tab) {
        viewPagerAdapter.addFragment(fragment, tab);
    }

    /**
     * Sets the button's left margin to 10dp and its bottom margin to 10dp plus the banner ad's
     * height; at density 2.0 that is 20px on the left and 20 + 100 = 120px at the bottom. Any
     * failure, such as being detached, is ignored.
     */
    private void floatingButtonPosition() {
        try {
            int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) floatingActionButton.getLayoutParams();
            layoutParams.setMargins(margin, 0, 0, margin + AdSize.BANNER.getHeightInPixels(getActivity()));
        } catch (Exception e) {
        }
    }
}
