/*
 * Lets the student pick a file type, grade, branch and course from spinners, then lists the
 * matching files, which it fetches page by page from a remote JSON service through Volley. File
 * types are a fixed local list. Grades come from one request and the branches under the last grade
 * from a second. Courses come from a third request once a grade is chosen, or a branch when the
 * last grade is chosen. Every spinner array has a name-only placeholder at index 0, so position 0
 * means nothing chosen and each listener returns early on it; the fields page, stop and loading
 * let the selection listeners and the scroll listener share one paging state for getResult.
 */
package com.dorledor.tawjihi.materials.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Awa2elFragment extends Fragment {

    Spinner types, branches, grades, courses;
    LinearLayout linearLayout, branchesAndGrades;
    ProgressBar progressBar;
    ListView listView;
    JSONArray typesArray, gradesArray, branchesArray, coursesArray;
    JSONObject jsonObject;
    ImageView imageView;
    /**
     * Grade name taken from the stored student; getGrades compares it with one fixed name and
     * matches it against the grade entries to preselect one.
     */
    String grade;
    /**
     * Set to true whenever a request fails or a response cannot be parsed; this class never sets
     * it back to false, and being static it is shared by every instance.
     */
    public static boolean error;
    MaterialAdapter materialAdapter;
    /**
     * Backing list for materialAdapter; it is replaced by a new list on a fresh query or a course
     * reload, so each change is passed to the adapter again through update1.
     */
    ArrayList<Material> materials;
    /**
     * Zero-based page sent to the files-list request; reset to 0 by the type and course listeners,
     * raised by the scroll listener and lowered again when that page fails.
     */
    int page;
    /**
     * Set once a page comes back with fewer than ten entries, which marks the end of the results
     * and keeps the scroll listener from asking for more.
     */
    boolean stop;
    /**
     * Set while a page request is on its way, so scrolling asks for no further page until it is
     * answered.
     */
    boolean loading;
    /**
     * Created in onCreate and stopped in onDestroy; getResult tags its requests with this fragment
     * so that a fresh query can cancel the one still pending.
     */
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_awa2el, container, false);

        Utility.analytics(getActivity(), Enums.Analytics.Contributions_Activity);

        // Starts empty, so the scroll listener's isEmpty check blocks paging until a first result
        // arrives.
        materials = new ArrayList<>();
        
        linearLayout = view.findViewById(R.id.linearLayout);
        branchesAndGrades = view.findViewById(R.id.branchesAndGrades);
        types = view.findViewById(R.id.types);
        grades = view.findViewById(R.id.grades);
        branches = view.findViewById(R.id.branches);
        courses = view.findViewById(R.id.courses);
        listView = view.findViewById(R.id.listView);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);
        
        types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting an adapter makes the spinner report position 0, the placeholder, so that
                // report sends nothing; a real type restarts the results from page 0.
                if (types.getSelectedItemPosition() == 0) return;

                page = 0;
                stop = false;
                getResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        grades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the last grade entry has branches beneath it (getBranches loads them from
                // that entry's tid), so the branch spinner is usable only then and is reset to its
                // placeholder otherwise.
                if (position == gradesArray.length() - 1) {
                    branches.setEnabled(true);
                } else {
                    branches.setSelection(0);
                    branches.setEnabled(false);
                }

                // Any grade change drops the course list back to the placeholder alone and
                // disables it until getCourses fills it again.
                try {
                    coursesArray = new JSONArray();
                    jsonObject = new JSONObject();
                    jsonObject.put("name", "المادة");
                    coursesArray.put(0, jsonObject);
                    courses.setAdapter(new SpinnerAdapter(getActivity(), coursesArray));
                    courses.setEnabled(false);
                } catch (Exception ignored) {
                }

                if (grades.getSelectedItemPosition() == 0) return;

                // getGradeId hands over the branch's tid instead of the grade's when the last
                // grade is selected.
                getCourses(getGradeId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        branches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (branches.getSelectedItemPosition() == 0) return;

                // getCourses itself returns early if no real grade is chosen.
                getCourses(getGradeId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        courses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (courses.getSelectedItemPosition() == 0) return;

                // Picking a course starts a fresh query from page 0; getResult sends it only once
                // type, grade, branch where needed, and course are all real choices.
                page = 0;
                stop = false;
                getResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // canScrollVertically(1) is false once the list sits at its bottom; the other
                // checks skip paging before any result, after the last page and while a page is
                // still on its way. Example: with page 0 showing ten files, reaching the end sets
                // page to 1 and fetches it.
                if (!listView.canScrollVertically(1) && !materials.isEmpty() && !stop && !loading) {
                    page++;
                    getResult();
                }
            }
        });

        // Every spinner stays disabled until the grades response arrives and enables them.
        types.setEnabled(false);
        branches.setEnabled(false);
        grades.setEnabled(false);
        courses.setEnabled(false);

        getTypes();
        getGrades();

        materialAdapter = new MaterialAdapter(getActivity()).materials(materials, "Awa2el",
                Enums.Analytics.Contributions_Activity);
        listView.setAdapter(materialAdapter);
        
        Student student = SharedPreferences.getInstance(getActivity()).getStudent();
        if (student != null && student.getGrade() != null) {
            grade = student.getGrade();

            // Only for that one grade name does the branch and grade container keep its space; for
            // any other grade it is collapsed to zero height (width -1 is MATCH_PARENT), and the
            // grade is preselected later in getGrades.
            if (!grade.equals("الثاني ثانوي"))
                branchesAndGrades.setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
        } else {
            // Without a stored student or grade the app is restarted through MainManager, and the
            // grade field stays null.
            MainManager.getInstance(getActivity()).restart(getActivity(), true);
        }
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate so its dispatcher threads end with the fragment.
        requestQueue.stop();
    }

    /**
     * Builds the file-type list locally: a placeholder with no id, then four entries whose id is
     * sent as type_tid_raw by getResult. Because the placeholder has no id key, getId gives an
     * empty string for position 0.
     */
    private void getTypes() {
        try {
            typesArray = new JSONArray();

            jsonObject = new JSONObject();
            jsonObject.put("name", "نوع الملف");
            typesArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("id", "80");
            jsonObject.put("name", "دوسيات");
            typesArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("id", "82");
            jsonObject.put("name", "امتحانات مقترحة - ملخصات");
            typesArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("id", "83");
            jsonObject.put("name", "امتحانات وزارية سابقة");
            typesArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("id", "81");
            jsonObject.put("name", "دفاتر تحضير / خطط دراسية");
            typesArray.put(jsonObject);

            types.setAdapter(new SpinnerAdapter(getActivity(), typesArray));

            // Until a grade is chosen the course spinner holds only its placeholder.
            coursesArray = new JSONArray();
            jsonObject = new JSONObject();
            jsonObject.put("name", "المادة");
            coursesArray.put(jsonObject);
            courses.setAdapter(new SpinnerAdapter(getActivity(), coursesArray));

            branches.setEnabled(false);
            courses.setEnabled(false);
        } catch (Exception exception) {
            progressBar.setVisibility(View.GONE);
            error = true;
        }
    }

    private void getGrades() {
        progressBar.setVisibility(View.VISIBLE);

        // Volley delivers the response on the main thread after onCreateView has returned, so the
        // grade field read in the callback has already been set from the stored student.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=grades",
                gradesArray -> {
                    try {
                        types.setEnabled(true);
                        branches.setEnabled(true);
                        grades.setEnabled(true);
                        courses.setEnabled(true);

                        // The lambda parameter shares the field's name, hence the explicit this. A
                        // response with fewer than two entries makes getJSONObject(1) throw, and
                        // the catch hides the progress bar and sets error.
                        this.gradesArray = gradesArray;
                        // Drop a leading duplicate entry
                        if (this.gradesArray.getJSONObject(0).getString("tid").equals(this.gradesArray.getJSONObject(1).getString("tid")))
                            this.gradesArray.remove(0);

                        jsonObject = new JSONObject();
                        jsonObject.put("name", "الصف");
                        // The placeholder is added after the duplicate check, so that check
                        // compares server entries only.
                        this.gradesArray = add(this.gradesArray, jsonObject);

                        grades.setAdapter(new SpinnerAdapter(getActivity(), this.gradesArray));
                        // getId matches the stored grade name against the entry names and falls
                        // back to 0, the placeholder; a real position fires the grades listener,
                        // which loads that grade's courses.
                        grades.setSelection(getId(this.gradesArray, grade));

                        // For that grade the grade spinner is hidden and the choice is made
                        // through the branch spinner instead.
                        if (grade.equals("الثاني ثانوي")) {
                            grades.setVisibility(View.GONE);
                            courses.setEnabled(false);
                        }

                        // Branches are the children of the last grade entry, the same entry the
                        // grades listener treats as having branches.
                        getBranches(this.gradesArray.getJSONObject(this.gradesArray.length() - 1).getString("tid"));
                    } catch (Exception exception) {
                        progressBar.setVisibility(View.GONE);
                        error = true;
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            Awa2elFragment.error = true;
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches the children of tid and reveals the whole selection area only when they arrive, also
     * hiding the progress bar that getGrades showed.
     */
    private void getBranches(String tid) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=" + tid,
                branchesArray -> {
                    try {
                        this.branchesArray = branchesArray;

                        jsonObject = new JSONObject();
                        jsonObject.put("name", "الفرع");
                        this.branchesArray = add(this.branchesArray, jsonObject);

                        branches.setAdapter(new SpinnerAdapter(getActivity(), this.branchesArray));

                        linearLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            Awa2elFragment.error = true;
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Clears the shown files at once, then loads the courses under tid if the grade and branch
     * choice is complete.
     */
    private void getCourses(String tid) {
        materials = new ArrayList<>();
        materialAdapter.subject = getSubject(coursesArray, courses.getSelectedItemPosition());
        materialAdapter.update1(materials);

        // Java groups this as (last grade and no branch) or no grade, so it returns when the last
        // grade lacks a branch or when no grade is chosen at all.
        if (grades.getSelectedItemPosition() == gradesArray.length() - 1 && (branches.getSelectedItemPosition() == 0) || grades.getSelectedItemPosition() == 0)
            return;

        // imageView is shown only for an empty result, so a new course list hides it until the
        // next result decides again.
        if (imageView.getVisibility() == View.VISIBLE)
            imageView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=" + tid,
                coursesArray -> {
                    try {
                        this.coursesArray = coursesArray;

                        jsonObject = new JSONObject();
                        jsonObject.put("name", "المادة");
                        this.coursesArray = add(this.coursesArray, jsonObject);

                        courses.setAdapter(new SpinnerAdapter(getActivity(), this.coursesArray));
                        courses.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            Awa2elFragment.error = true;
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Requests one page of files for the current type and course, replacing materials when page is
     * 0 and appending to it otherwise.
     */
    private void getResult() {
        // Uses the same grouping as getCourses, and also returns unless a type and a course are
        // chosen.
        if (grades.getSelectedItemPosition() == gradesArray.length() - 1 && (branches.getSelectedItemPosition() == 0) || grades.getSelectedItemPosition() == 0 || types.getSelectedItemPosition() == 0 || courses.getSelectedItemPosition() == 0)
            return;

        progressBar.setVisibility(View.VISIBLE);

        // Only a fresh query jumps back to the top, and it drops the answer that an earlier query
        // still awaits.
        if (page == 0) {
            listView.smoothScrollToPosition(0);
            requestQueue.cancelAll(this);
        }

        // type is the fixed id from getTypes and course the tid of the chosen course entry.
        String type = getId(typesArray, types.getSelectedItemPosition()),
                course = getTid(coursesArray, courses.getSelectedItemPosition());

        String url = "https://www.awa2el.net/ar/mobile/files-list?_format=json&page=" + page
                + "&type_tid_raw=" + type
                + "&grade_material_id=" + course;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                response -> {
                    // Cleared before parsing so the scroll listener can ask again even if the
                    // parsing below throws.
                    loading = false;
                    try {
                        // A fresh query replaces the list; a later page appends to it.
                        if (page == 0) materials = new ArrayList<>();

                        // A full page is taken to hold ten entries, so a shorter one ends paging:
                        // with 23 results, pages 0 and 1 bring 10 each and page 2 brings 3, which
                        // sets stop.
                        if (response.length() < 10) stop = true;

                        for (int i = 0; i < response.length(); i++) {
                            jsonObject = response.getJSONObject(i);
                            // Attachments come back as paths and are joined to the host to form a
                            // full URL.
                            materials.add(new Material(jsonObject.getString("title"), jsonObject.getString("teacher_name"), "https://www.awa2el.net" + jsonObject.getString("attachment")));
                        }

                        if (!materials.isEmpty())
                            imageView.setVisibility(View.GONE);
                        else
                            imageView.setVisibility(View.VISIBLE);

                        materialAdapter.subject = getSubject(coursesArray, courses.getSelectedItemPosition());
                        materialAdapter.update1(materials);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }, error -> {
            // The page that failed is asked for again at the next scroll to the end.
            loading = false;
            // Page 0 is never lowered, so a failed fresh query stays at page 0.
            if (page > 0) page--;
            progressBar.setVisibility(View.GONE);
            Awa2elFragment.error = true;
        });
        // The tag lets the next fresh query drop this request through cancelAll(this).
        jsonArrayRequest.setTag(this);
        // Set before queuing, so a scroll during the wait finds it set.
        loading = true;
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * The last grade holds branches, so it uses the chosen branch's tid; any other grade uses its
     * own. Example: a placeholder plus four grades gives length 5, so position 4 uses the branch.
     */
    private String getGradeId() {
        return grades.getSelectedItemPosition() != gradesArray.length() - 1 ?
                getTid(gradesArray, grades.getSelectedItemPosition()) :
                getTid(branchesArray, branches.getSelectedItemPosition());
    }

    /**
     * Reads grade_and_classe from the entry at position; the placeholder, a missing key or a bad
     * position all give an empty string.
     */
    private String getSubject(JSONArray array, int position) {
        try {
            return array.getJSONObject(position).getString("grade_and_classe");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Same fallback as getSubject, for the tid key of the fetched entries.
     */
    private String getTid(JSONArray array, int position) {
        try {
            return array.getJSONObject(position).getString("tid");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Reads the id key that the entries built in getTypes carry; position 0 gives an empty string.
     */
    private String getId(JSONArray array, int position) {
        try {
            return array.getJSONObject(position).getString("id");
        } catch (Exception exception) {
            return "";
        }
    }

    // Returns a new array with the given object placed first
    private JSONArray add(JSONArray array, JSONObject jsonObject) {
        JSONArray temp = new JSONArray();
        temp.put(jsonObject);
        // An entry that is not an object ends the copy early, keeping what was copied so far.
        try {
            for (int i = 0; i < array.length(); i++) {
                temp.put(array.getJSONObject(i));
            }
        } catch (Exception ignored) {
        }

        return temp;
    }

    /**
     * Returns the first entry whose name contains value after both are passed through replaceA; an
     * empty value, no match or a parse failure all give 0, the placeholder. Example: if only entry
     * 3 contains the value, 3 is returned.
     */
    private int getId(JSONArray jsonArray, String value) {
        if (value.isEmpty()) return 0;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (replaceA(jsonArray.getJSONObject(i).getString("name")).contains(replaceA(value))) {
                    return i;
                }
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * Folds three marked alef forms to the bare alef so getId matches names that differ only in
     * those marks.
     */
    private String replaceA(String text) {
        return text.replace("أ", "ا")
                .replace("إ", "ا")
                .replace("آ", "ا");
    }
}
