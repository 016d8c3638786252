/*
 * Backs a ListView that shows one of four kinds of rows: study materials, Darsak subjects, Darsak
 * courses or name/value entries. Which kind is shown depends on which builder method filled its
 * list, and ad rows are mixed in. The builder methods store a list in place, then injectAds puts a
 * null placeholder every fifth row and checkList strips those again when ads are off.
 * getItemViewType later treats each remaining null as an ad row. In firebase ad mode the adapter
 * also keeps one Sponsors object per ad row and starts or stops them as rows scroll in and out of
 * view, while item rows carry a Statistics object that their card click and action buttons use to
 * count actions and open, download, save, rate or share the link.
 */
package com.dorledor.tawjihi.materials.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.main.dialogs.RateDialog;
import com.dorledor.tawjihi.materials.activities.DarsakCoursesActivity;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.fragments.darsak.SubjectsFragment;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsUtility;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.DarsakCourse;
import com.dorledor.tawjihi.utilities.objects.DarsakSubject;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Statistics;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * AD and ITEM are the two view types returned by getItemViewType, matching the count of 2 from
     * getViewTypeCount when ads are on; AD_POSITION is the spacing of injected ad rows.
     */
    private final static int AD_POSITION = 5, AD = 0, ITEM = 1;
    private final Context context;
    private final ListView listView;
    private final MaterialsManager materialsManager;
    /**
     * Grade label built once in the constructor and used as a prefix in analytics titles and when
     * building each row's Statistics.
     */
    private String grade;
    private ArrayList<Material> materials;
    private ArrayList<DarsakSubject> subjects;
    private ArrayList<DarsakCourse> courses;
    private ArrayList<NameValue> namesValues;
    public String subject;
    /**
     * start stays true in firebase mode until the first ad row is drawn, so getView starts the
     * first sponsor only once.
     */
    private boolean disableAds, hideRate, hideDownload, start;
    private Enums.ADSModes adMode;
    /**
     * Parallel with positions and filled only in firebase mode: sponsor i rotates the ad shown at
     * list row positions.get(i).
     */
    public final List<Sponsors> sponsors;
    private final List<Integer> positions;
    /**
     * Image view of the most recently bound ad row; every sponsor started in onScrollStateChanged
     * draws into this one view.
     */
    private ImageView imageView;
    private SubjectsFragment subjectsFragment;
    /**
     * Visible row range now and at the last scroll-state change, compared so the sponsor loop is
     * skipped when the range has not moved.
     */
    private int first, last, lastFirst, lastLast;
    private String provider;
    private Enums.Analytics analytics;

    public MaterialAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        disableAds = !UtilityManager.getDynamic().getADS().enable;
        materialsManager = MaterialsManager.getInstance(context);
        try {
            Student student = SharedPreferences.getInstance(context).getStudent();
            // With grade "12" and branch "Science" this gives "12 Science"; an empty or null
            // branch leaves just the grade, and any failure reading the student leaves an empty
            // label.
            grade = Utility.isEmptyOrNull(student.getBranch()) ? student.getGrade() : (student.getGrade() + " " + student.getBranch());
        } catch (Exception ignored) {
            grade = "";
        }
        adMode = UtilityManager.getMode();
        sponsors = new ArrayList<>();
        positions = new ArrayList<>();
        // The adapter takes over the list's scroll listener only in firebase mode, for sponsor
        // rotation and loadMore(); in other modes the screen's own listener asks for more.
        if (adMode == Enums.ADSModes.firebase) {
            start = true;
            if (listView != null)
                listView.setOnScrollListener(this);
        }
    }

    public MaterialAdapter subjectsFragment(SubjectsFragment subjectsFragment) {
        this.subjectsFragment = subjectsFragment;

        return this;
    }

    /**
     * The list is kept by reference and changed in place by injectAds and checkList, so the
     * caller's own list gains the ad placeholders, or keeps none when ads are off.
     */
    public MaterialAdapter materials(ArrayList<Material> materials, String provider, boolean hideRate, boolean hideDownload) {
        this.materials = materials;
        this.provider = provider;
        this.hideRate = hideRate;
        this.hideDownload = hideDownload;

        // Sponsors built in injectAdsFirebase take the analytics value held at this point, so
        // analytics() has to be called before this method for them to receive it.
        injectAds(this.materials);
        checkList(this.materials);

        return this;
    }

    /**
     * Subjects get no ad placeholders, and disableAds is set so getItemViewType reports ITEM for
     * every row without reading a list, since the subjects list is not among the lists it checks.
     */
    public MaterialAdapter subjects(ArrayList<DarsakSubject> subjects) {
        this.subjects = subjects;
        disableAds = true;

        return this;
    }

    public MaterialAdapter courses(ArrayList<DarsakCourse> courses, String subject) {
        this.courses = courses;
        this.subject = subject;

        injectAds(this.courses);
        checkList(this.courses);

        return this;
    }

    public MaterialAdapter namesValues(ArrayList<NameValue> namesValues) {
        this.namesValues = namesValues;

        injectAds(this.namesValues);
        checkList(this.namesValues);

        return this;
    }

    public MaterialAdapter analytics(Enums.Analytics analytics) {
        this.analytics = analytics;

        return this;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reads the visible range from the ListView rather than from the callback arguments; with
        // ad rows 0, 5 and 10 and rows 3 to 8 on screen, the sponsor for row 5 is started and
        // those for rows 0 and 10 are stopped if running.
        first = listView.getFirstVisiblePosition();
        last = listView.getLastVisiblePosition();

        if (first != lastFirst || last != lastLast) {
            for (int i = 0; i < positions.size(); i++)
                if (first <= positions.get(i) && positions.get(i) <= last) {
                    if (!sponsors.get(i).isStarted())
                        sponsors.get(i).start(imageView);
                } else if (sponsors.get(i).isStarted())
                    sponsors.get(i).stop();
            lastFirst = first;
            lastLast = last;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks the subjects fragment for more rows once the list can no longer scroll down; this
        // callback fires on every scroll, so loadMore can be called repeatedly while the bottom is
        // showing.
        if (subjectsFragment != null && !listView.canScrollVertically(1))
            subjectsFragment.loadMore();
    }

    // Inserts a null placeholder for an ad row every AD_POSITION entries
    private void injectAds(List<?> list) {
        // The loop runs over the growing list, so each insertion shifts later items: eight items a
        // to h become null,a,b,c,d,null,e,f,g,h, after which index 10 is past the end. An empty
        // list gets no ad row, and the recorded indices are final row numbers.
        for (int i = 0; i < list.size(); i++)
            if (i % AD_POSITION == 0) {
                list.add(i, null);
                injectAdsFirebase(i);
            }
    }

    private void injectAdsFirebase(int index) {
        // Records a sponsor and its row only in firebase mode; other modes keep just the null
        // placeholder.
        if (adMode == Enums.ADSModes.firebase) {
            sponsors.add(new Sponsors(context, analytics));
            positions.add(index);
        }
    }

    private void checkList(List<?> list) {
        // When ads are off, removes every null placeholder; walking backwards keeps the indices
        // still to be visited from shifting after each removal.
        if (disableAds)
            for (int index = list.size() - 1; index >= 0; index--)
                if (list.get(index) == null)
                    list.remove(index);
    }

    @Override
    public int getCount() {
        // Only the first non-null list, checked in the order materials, subjects, courses,
        // name/values, is counted.
        if (materials != null) return materials.size();
        if (subjects != null) return subjects.size();
        if (courses != null) return courses.size();
        if (namesValues != null) return namesValues.size();

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's object; click handlers read the lists
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return disableAds ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An ad row is a null placeholder from injectAds; rows that updateMaterials and
        // updateCourses add hold none.
        return disableAds || (materials != null ? materials : courses != null ? courses : namesValues).get(position) != null ? ITEM : AD;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == AD) {
            AdViewHolder holder;

            // A recycled view is reused only if it was built as an ad row; otherwise a new ad view
            // is made for the current ad mode.
            if (view != null && view.getTag() instanceof AdViewHolder)
                holder = (AdViewHolder) view.getTag();
            else {
                switch (adMode) {
                    case firebase:
                        view = ADsUtility.initializeAdInListFirebase(context, parent);
                        break;
                    case atd:
                        view = ADsUtility.initializeAdInListATD(context, parent);
                        break;
                    case admob:
                        view = ADsUtility.initializeAdInListAdmob(context);
                        break;
                }
                holder = new AdViewHolder(view);
                view.setTag(holder);
            }

            // In firebase mode the image of the latest bound ad row becomes the shared drawing
            // target for all sponsors.
            if (adMode == Enums.ADSModes.firebase) {
                imageView = holder.imageView;
                if (start && !sponsors.isEmpty()) {
                    // positions.get(0) is always 0, since the first injectAds pass that records
                    // anything inserts at index 0, so this starts the first sponsor once.
                    sponsors.get(positions.get(0)).start(imageView);
                    start = false;
                }
            }

            return view;
        }

        ItemViewHolder holder;

        if (view != null && view.getTag() instanceof ItemViewHolder)
            holder = (ItemViewHolder) view.getTag();
        else {
            view = LayoutInflater.from(context).inflate(R.layout.item_material, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        }

        // Stays null for subject and name/value rows, so their button tags and card click carry no
        // Statistics.
        Statistics statistics = null;

        if (materials != null) {
            statistics = new Statistics(materials.get(position), grade, subject, provider);

            if (hideRate) {
                holder.rateLayout.setVisibility(View.GONE);
                holder.relativeLayoutLeft.setVisibility(View.GONE);
            }

            if (hideDownload) {
                holder.downloadLayout.setVisibility(View.GONE);
                holder.relativeLayoutRight.setVisibility(View.GONE);
            }

            holder.title.setText(materials.get(position).getTitle());

            // A student name takes precedence over the teacher name; with neither, the second line
            // is hidden.
            if (!Utility.isEmptyOrNull(materials.get(position).getStudentName())) {
                holder.teacher.setVisibility(View.VISIBLE);
                holder.teacher.setText(materials.get(position).getStudentName());
            } else if (!Utility.isEmptyOrNull(materials.get(position).getTeacher())) {
                holder.teacher.setVisibility(View.VISIBLE);
                holder.teacher.setText(materials.get(position).getTeacher());
            } else
                holder.teacher.setVisibility(View.GONE);
        } else if (subjects != null) {
            // Subject rows are mirrored horizontally and lose their action buttons and second
            // line.
            holder.linearLayout.setRotationY(180);
            holder.title.setText(subjects.get(position).getTitle());
            holder.teacher.setVisibility(View.GONE);
            holder.actionLayout.setVisibility(View.GONE);
        } else if (courses != null) {
            statistics = new Statistics(courses.get(position), grade, subject);

            // A null course entry is replaced in the list by a course with an empty title, so the
            // title and date reads below have an object.
            if (courses.get(position) == null) {
                courses.set(position, new DarsakCourse());
                courses.get(position).setTitle("");
            }
            holder.title.setText(courses.get(position).getTitle());
            holder.downloadLayout.setVisibility(View.GONE);
            holder.relativeLayoutRight.setVisibility(View.GONE);

            // The course date fills the second line; without one the line is hidden.
            if (courses.get(position).getDate() == null)
                holder.teacher.setVisibility(View.GONE);
            else {
                holder.teacher.setVisibility(View.VISIBLE);
                holder.teacher.setText(courses.get(position).getDate());
            }
        } else if (namesValues != null) {
            // Name/value rows are shown like subject rows: mirrored, with no actions and no second
            // line.
            holder.linearLayout.setRotationY(180);
            holder.actionLayout.setVisibility(View.GONE);
            holder.title.setText(namesValues.get(position).getName());
            holder.teacher.setVisibility(View.GONE);
        }

        // Each action button carries the row's Statistics as its tag, read back in
        // ItemViewHolder.onClick.
        holder.downloadLayout.setTag(statistics);
        holder.saveLayout.setTag(statistics);
        holder.rateLayout.setTag(statistics);
        holder.shareLayout.setTag(statistics);

        Statistics finalStatistics = statistics;

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every card click counts a view; for subject and name/value rows the Statistics
                // passed is null.
                materialsManager.setStatistics(finalStatistics, Enums.Field.views, 0);
                if (materials != null) {
                    try {
                        String title = grade + " - " + materials.get(position).getTitle();
                        // Links containing either of these two hosts are opened through the Google
                        // Docs viewer by prefixing its gview URL; all other links open as they
                        // are.
                        String url = materials.get(position).getLink().contains("noorspacestg.blob.core.windows.net") || materials.get(position).getLink().contains("unicef.org/jordan") ? ("https://docs.google.com/gview?url=" + materials.get(position).getLink()) : materials.get(position).getLink();

                        Utility.analytics(context, analytics, Enums.Analytics.Open_Material, title);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Student student = SharedPreferences.getInstance(context).getStudent();
                        com.dorledor.tawjihi.utilities.objects.Error error = new com.dorledor.tawjihi.utilities.objects.Error();

                        error.setId(student.getFirebaseId());
                        error.setSchool(student.getSchool());
                        error.setGrade(student.getGrade());
                        error.setBranch(student.getBranch());
                        error.setLink(materials.get(position).getLink());
                        error.setScreen("Material");
                        AcademicManager.getInstance(context).sendError(error);
                    }
                } else if (subjects != null) {
                    String title = grade + " - " + subjects.get(position).getTitle();

                    Utility.analytics(context, analytics, Enums.Analytics.Open_Course, title);

                    // The courses screen receives the full subject list and the clicked index.
                    Intent intent = new Intent(context, DarsakCoursesActivity.class);

                    intent.putExtra("title", title);
                    intent.putExtra("position", position);
                    intent.putExtra("subjects", subjects);
                    context.startActivity(intent);
                } else if (courses != null) {
                    String title = grade + " - " + courses.get(position).getTitle();

                    Utility.analytics(context, analytics, Enums.Analytics.Open_Video, title);

                    Intent intent;

                    // A non-empty m3u8 stream opens the video player with the stream and link;
                    // otherwise the link opens in the web view screen.
                    if (!courses.get(position).getM3u8().isEmpty()) {
                        intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("video", courses.get(position).getM3u8());
                        intent.putExtra("link", courses.get(position).getLink());
                    } else {
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("flag", true);
                        intent.putExtra("nameValue", new NameValue("", courses.get(position).getLink()));
                    }
                    context.startActivity(intent);
                } else if (namesValues != null) {

                }
            }
        });

        return view;
    }

    /**
     * Holds the views of one item row and handles its four action buttons; as an inner class it
     * uses the adapter's managers, context and analytics value.
     */
    class ItemViewHolder implements View.OnClickListener {

        LinearLayout linearLayout, actionLayout, downloadLayout, saveLayout, rateLayout,
                shareLayout;
        RelativeLayout relativeLayoutRight, relativeLayoutLeft;
        CardView cardView;
        TextView title, teacher;


        ItemViewHolder(View view) {
            linearLayout = view.findViewById(R.id.linearLayout);
            actionLayout = view.findViewById(R.id.actionLayout);
            downloadLayout = view.findViewById(R.id.downloadLayout);
            saveLayout = view.findViewById(R.id.saveLayout);
            rateLayout = view.findViewById(R.id.rateLayout);
            shareLayout = view.findViewById(R.id.shareLayout);
            relativeLayoutRight = view.findViewById(R.id.relativeLayoutRight);
            relativeLayoutLeft = view.findViewById(R.id.relativeLayoutLeft);
            cardView = view.findViewById(R.id.cardView);
            title = view.findViewById(R.id.title);
            teacher = view.findViewById(R.id.teacher);

            downloadLayout.setOnClickListener(this);
            saveLayout.setOnClickListener(this);
            rateLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The tag set in getView supplies the row's Statistics, which is null for subject and
            // name/value rows.
            Statistics statistics = (Statistics) view.getTag();
            Context context = view.getContext();

            switch (view.getId()) {
                case R.id.downloadLayout:
                    materialsManager.setStatistics(statistics, Enums.Field.downloads, 0);

                    try {
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                        String url = statistics.getLink();
                        // The file extension is the last dot-separated piece of the URL: a link
                        // ending in "notes.docx" is saved as the title followed by ".docx".
                        String[] link = url.split("\\.");

                        if (url.contains("drive.google.com")) {
                            // A Drive link such as ".../file/d/ABC/view" becomes the direct
                            // download URL with id ABC; its last dot piece is not an extension, so
                            // the file is named as a PDF.
                            url = "https://drive.google.com/u/0/uc?id=" + url.substring(url.indexOf("/d/") + 3, url.indexOf("/view")) + "&export=download";
                            link[link.length - 1] = "pdf";
                        }

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                                .setTitle(statistics.getTitle())
                                .setDescription(statistics.getTitle())
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, statistics.getTitle() + "." + link[link.length - 1]);

                        downloadManager.enqueue(request);
                        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_LONG).show();
                        Utility.analytics(context, analytics, Enums.Analytics.Download_Material, url);
                    } catch (Exception ignored) {
                        // Any failure above either shows an error when write access is already
                        // granted or asks for it with request code 100, which needs the context to
                        // be an Activity.
                        if (Utility.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            Toast.makeText(context, context.getString(R.string.an_error_has_occured_2), Toast.LENGTH_LONG).show();
                        else
                            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                    break;
                case R.id.saveLayout:
                    // Students whose stored record has a type get the academic student dialog
                    // instead of saving.
                    if (showAcademicStudentDialog())
                        Utility.showDialog(context, new AcademicStudentDialog(Enums.Screen.materials));
                    else {
                        materialsManager.setStatistics(statistics, Enums.Field.saves, 0);
                        UtilityManager.getInstance(view.getContext()).save(view.getContext(), statistics);
                        // The analytics event is chosen by whether the Statistics has an m3u8
                        // stream: null means a material, otherwise a video.
                        Utility.analytics(context, analytics, statistics.getM3u8() == null ? Enums.Analytics.Save_Material : Enums.Analytics.Save_Video, statistics.getLink());
                    }
                    break;
                case R.id.rateLayout:
                    if (showAcademicStudentDialog()) {
                        Utility.showDialog(context, new AcademicStudentDialog(Enums.Screen.materials));
                    } else {
                        // The rate dialog receives the Statistics, its title and the type
                        // "material" through its arguments bundle.
                        RateDialog rateDialog = new RateDialog();
                        Bundle bundle = new Bundle();

                        bundle.putString("type", "material");
                        bundle.putSerializable("statistics", statistics);
                        bundle.putString("title", statistics.getTitle());
                        rateDialog.setArguments(bundle);
                        Utility.showDialog(context, rateDialog);
                        Utility.analytics(context, analytics, statistics.getM3u8() == null ? Enums.Analytics.Rate_Material : Enums.Analytics.Rate_Video, statistics.getLink());
                    }
                    break;
                case R.id.shareLayout:
                    materialsManager.setStatistics(statistics, Enums.Field.shares, 0);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The shared text fills the share_3 string with the material link and the app
                    // link.
                    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_3, statistics.getLink(), Uri.parse(context.getString(R.string.app_link))));
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_1)));
                    Utility.analytics(context, analytics, statistics.getM3u8() == null ? Enums.Analytics.Share_Material : Enums.Analytics.Share_Video, statistics.getLink());
                    break;
            }
        }

        /**
         * Uses the adapter's context, not the clicked view's; true when a student is stored and
         * has any type.
         */
        private boolean showAcademicStudentDialog() {
            Student student = SharedPreferences.getInstance(context).getStudent();

            return student != null && student.getType() != null;
        }
    }

    static class AdViewHolder {
        public ImageView imageView;

        public AdViewHolder(View view) {
            // The ad layout's image view, handed to sponsors in firebase mode.
            imageView = view.findViewById(R.id.imageView);
        }
    }

    /**
     * No ads are injected here: only the null placeholders that the list already holds are drawn
     * as ads.
     */
    public void updateMaterials(ArrayList<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    /**
     * As with updateMaterials, the new list gets no ad placeholders added or removed.
     */
    public void updateCourses(ArrayList<DarsakCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }
}
