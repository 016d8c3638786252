/*
 * Lets a student pick a file type, grade, branch and course from four spinners, then lists
 * matching files fetched page by page from a web service through Volley. The file types are built
 * locally. Grades, branches and courses are each requested as a JSON tree, and the chain runs in
 * order: grades are loaded, then the branches of the last grade, then a course list whenever a
 * grade or branch is chosen. Choosing a type or course starts a fresh search at page 0, and
 * scrolling to the bottom of the list asks for the next page. Every spinner list gets a
 * placeholder entry at index 0, so position 0 means nothing is chosen. The callbacks share the
 * JSON arrays, the scratch jsonObject and the page, stop and loading flags.
 */
package com.dorledor.tawjihi.materials.fragments.awa2el;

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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The analytics and materialAdapter fields it assigns are not declared here, so they come from
 * ADsFragment.
 */
public class Awa2elFragment extends ADsFragment {
    ListView listView;
    ImageView imageView;
    ProgressBar progressBar;
    Spinner types, grades, branches, courses;
    /**
     * Each of these arrays starts with a placeholder object that has only a "name", so real
     * entries begin at index 1 and match spinner positions one to one.
     */
    JSONArray typesArray;
    JSONArray gradesArray;
    JSONArray branchesArray;
    JSONArray coursesArray;
    /**
     * Scratch object reused by the list builders and by every response callback, so it holds no
     * lasting value.
     */
    JSONObject jsonObject;
    /**
     * Replaced by a new list when a fresh search or a new grade or branch starts, and appended to
     * when a later page arrives.
     */
    ArrayList<Material> materials;
    /**
     * Static flag, set when the types or grades cannot be loaded or a later request fails; nothing
     * in this class resets it.
     */
    public static boolean error = false;
    /**
     * Set when a page brings back fewer than 10 items, which ends paging; choosing a type or
     * course clears it again.
     */
    boolean stop;
    /**
     * Set while a page request is on its way, so scrolling asks for no further page until it is
     * answered.
     */
    boolean loading;
    /**
     * The grade saved for the student, used to preselect the grade spinner and to decide which
     * rows of spinners are hidden.
     */
    String grade;
    /**
     * Zero-based page number sent with each files-list request.
     */
    int page;
    LinearLayout linearLayout, branchesAndGrades;
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue belongs to this fragment instance and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_awa2el, container, false);
        analytics = Enums.Analytics.Awa2el_Activity;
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
                // The placeholder choice starts no search; getResult itself still checks that
                // grade, branch and course are chosen.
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
                // Branches are loaded for the last grade entry only, so only that grade enables
                // the branch spinner; any other grade puts the branch back on its placeholder.
                if (position == gradesArray.length() - 1) {
                    branches.setEnabled(true);
                } else {
                    branches.setSelection(0);
                    branches.setEnabled(false);
                }
                // The course spinner drops back to a placeholder-only list, so a course from the
                // previous grade can no longer be picked while the new list loads.
                try {
                    //Courses
                    coursesArray = new JSONArray();
                    jsonObject = new JSONObject();
                    jsonObject.put("name", "المادة");
                    coursesArray.put(0, jsonObject);
                    courses.setAdapter(new SpinnerAdapter(getActivity(), coursesArray));
                    courses.setEnabled(false);
                } catch (Exception e) {
                }
                if (grades.getSelectedItemPosition() == 0) return;
                // getGradeId returns the branch tid instead of the grade tid when the last grade
                // is chosen.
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
                getCourses(getGradeId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        courses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new course restarts paging from the first page.
                if (courses.getSelectedItemPosition() == 0) return;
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
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // its end is in view.
                boolean scrolled = !listView.canScrollVertically(1);
                // The empty check keeps scrolling from fetching before a first page exists; stop
                // and loading keep it from asking past the last page or twice for one page.
                if (scrolled && !materials.isEmpty() && !stop && !loading) {
                    page++;
                    getResult();
                }
            }
        });
        // The spinners stay disabled until the grades response arrives and turns them on.
        types.setEnabled(false);
        branches.setEnabled(false);
        grades.setEnabled(false);
        courses.setEnabled(false);
        // getTypes fills its spinner at once, while getGrades only sends a request and finishes in
        // its callback.
        getTypes();
        getGrades();
        // The adapter is given new lists later through updateMaterials, since materials is
        // replaced rather than cleared.
        materialAdapter = new MaterialAdapter(getActivity(), listView).analytics(analytics).materials(materials, "Awa2el", false, false);
        listView.setAdapter(materialAdapter);
        Student student = SharedPreferences.getInstance(getActivity()).getStudent();
        // Without a saved student grade, MainManager restarts the app; for any grade other than
        // the one tested here, the branch and grade row is collapsed to zero height.
        if (student != null && student.getGrade() != null) {
            grade = student.getGrade();
            if (!grade.equals("الثاني ثانوي"))
                branchesAndGrades.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        } else
            MainManager.getInstance(getActivity()).restart(getActivity(), true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending requests from being sent after the fragment is gone.
        requestQueue.stop();
    }

    /**
     * The id of each entry is sent later as type_tid_raw, and the list order here is the order
     * shown in the spinner. The course spinner is also seeded with its placeholder so it has an
     * adapter before any grade is chosen.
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
            coursesArray = new JSONArray();//Initialize jsonArray
            jsonObject = new JSONObject();
            jsonObject.put("name", "المادة");
            coursesArray.put(jsonObject);
            courses.setAdapter(new SpinnerAdapter(getActivity(), coursesArray));
            branches.setEnabled(false);
            courses.setEnabled(false);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            // The flag is static, so it stays set on every instance of this fragment.
            error = true;
        }
    }

    /**
     * On a response it turns on the spinners, drops a repeated first entry, adds the placeholder,
     * preselects the student's grade and then asks for the branches of the last grade.
     */
    private void getGrades() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest request = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=grades", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    types.setEnabled(true);
                    branches.setEnabled(true);
                    grades.setEnabled(true);
                    courses.setEnabled(true);
                    gradesArray = response;
                    // The first two entries share a tid only when the service repeats an entry,
                    // and only the first of them is removed; a response with fewer than two
                    // entries throws here and ends in the catch, which sets error.
                    if (gradesArray.getJSONObject(0).getString("tid").equals(gradesArray.getJSONObject(1).getString("tid"))) {
                        gradesArray.remove(0);
                    }
                    jsonObject = new JSONObject();
                    jsonObject.put("name", "الصف");
                    gradesArray = add(gradesArray, jsonObject);
                    grades.setAdapter(new SpinnerAdapter(getActivity(), gradesArray));
                    // getPosition gives 0, the placeholder, when no grade name contains the saved
                    // grade.
                    grades.setSelection(getPosition(gradesArray, grade));
                    // For this grade the grade spinner is hidden but keeps the selection made
                    // above, and the courses wait for a branch.
                    if (grade.equals("الثاني ثانوي")) {
                        grades.setVisibility(View.GONE);
                        courses.setEnabled(false);
                    }
                    // The last entry is the grade that has branches; with a placeholder and three
                    // grades the length is 4, so index 3 is used.
                    getBranches(gradesArray.getJSONObject(gradesArray.length() - 1).getString("tid"));
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    error = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Awa2elFragment.error = true;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Ends the start-up chain: once branches arrive, the spinner row is shown and the progress bar
     * hidden.
     */
    private void getBranches(String tid) {
        JsonArrayRequest request = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=" + tid, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    branchesArray = response;
                    jsonObject = new JSONObject();
                    jsonObject.put("name", "الفرع");
                    branchesArray = add(branchesArray, jsonObject);
                    branches.setAdapter(new SpinnerAdapter(getActivity(), branchesArray));
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Awa2elFragment.error = true;
            }
        });
        requestQueue.add(request);
    }

    /**
     * The shown list is emptied first, so changing grade or branch clears old results even when
     * the guard below sends no request.
     */
    private void getCourses(String tid) {
        materials = new ArrayList<>();

        // getSubject gives "" when the current course entry has no grade_and_classe, as the
        // placeholder does.
        materialAdapter.subject = getSubject(coursesArray, courses.getSelectedItemPosition());
        materialAdapter.updateMaterials(materials);

        // No course request is sent while no grade is chosen, or while the last grade is chosen
        // but no branch is.
        if ((grades.getSelectedItemPosition() == gradesArray.length() - 1 && branches.getSelectedItemPosition() == 0)
                || grades.getSelectedItemPosition() == 0) return;

        if (imageView.getVisibility() == View.VISIBLE)
            imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The children of the given grade or branch tid are the courses.
        JsonArrayRequest request = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=" + tid, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    coursesArray = response;
                    jsonObject = new JSONObject();
                    jsonObject.put("name", "المادة");
                    coursesArray = add(coursesArray, jsonObject);
                    courses.setAdapter(new SpinnerAdapter(getActivity(), coursesArray));
                    courses.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Awa2elFragment.error = true;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Sends a request only when a type, a grade and a course are chosen and, for the last grade, a
     * branch as well.
     */
    private void getResult() {
        if ((grades.getSelectedItemPosition() != gradesArray.length() - 1 || branches.getSelectedItemPosition() != 0)
                && grades.getSelectedItemPosition() != 0 && types.getSelectedItemPosition() != 0 && courses.getSelectedItemPosition() != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // A fresh search scrolls back to the top and drops the answer that an earlier search
            // still awaits.
            if (page == 0) {
                listView.smoothScrollToPosition(0);
                // Requests are tagged with this fragment, so this drops the unanswered page
                // requests of an earlier search.
                requestQueue.cancelAll(this);
            }
            String type_tid_raw = getId(typesArray, types.getSelectedItemPosition());
            String grade_material_id = getTid(coursesArray, courses.getSelectedItemPosition());
            // For page 2 the URL carries page=2 together with the chosen type id and the course
            // tid.
            String url = "https://www.awa2el.net/ar/mobile/files-list?_format=json&page=" + page + "&type_tid_raw=" + type_tid_raw + "&grade_material_id=" + grade_material_id;
            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    loading = false;
                    try {
                        // Page 0 starts a new list; any later page is appended to the current one.
                        if (page == 0) materials = new ArrayList<>();
                        // A page with fewer than 10 items is taken as the last one: 7 items set
                        // stop, so scrolling asks for nothing more.
                        if (response.length() < 10) stop = true;
                        for (int i = 0; i < response.length(); i++) {
                            jsonObject = response.getJSONObject(i);
                            // The attachment value is a path that is joined to the site host to
                            // make the file link.
                            materials.add(new Material(jsonObject.getString("title"), jsonObject.getString("teacher_name"), "https://www.awa2el.net" + jsonObject.getString("attachment")));
                        }
                        // The image is shown only when the search found nothing at all.
                        if (!materials.isEmpty()) imageView.setVisibility(View.GONE);
                        else imageView.setVisibility(View.VISIBLE);
                        materialAdapter.subject = getSubject(coursesArray, courses.getSelectedItemPosition());
                        materialAdapter.updateMaterials(materials);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page that failed is asked for again at the next scroll to the end.
                    loading = false;
                    // Stepping page back means the next scroll asks for the same page again; page
                    // 0 is not lowered.
                    if (page > 0) page--;
                    progressBar.setVisibility(View.GONE);
                    Awa2elFragment.error = true;
                }
            });
            request.setTag(this);
            // Set just before the request is queued, and cleared by either callback.
            loading = true;
            requestQueue.add(request);
        }
    }

    /**
     * Example: with a placeholder and three grades, choosing position 3 returns the tid of the
     * chosen branch, while any other position returns that grade's tid.
     */
    private String getGradeId() {
        return grades.getSelectedItemPosition() != gradesArray.length() - 1 ?
                getTid(gradesArray, grades.getSelectedItemPosition()) :
                getTid(branchesArray, branches.getSelectedItemPosition());
    }

    /**
     * These three lookups return "" for a missing key or a bad position, so callers put an empty
     * value into the URL instead of throwing.
     */
    private String getSubject(JSONArray array, int position) {
        try {
            return array.getJSONObject(position).getString("grade_and_classe");
        } catch (Exception e) {
        }
        return "";
    }

    private String getTid(JSONArray array, int position) {
        try {
            return array.getJSONObject(position).getString("tid");
        } catch (Exception e) {
        }
        return "";
    }

    private String getId(JSONArray array, int position) {
        try {
            return array.getJSONObject(position).getString("id");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns a new array with the placeholder first and the source entries after it. If an entry
     * is not a JSON object, copying stops there and only the entries before it are kept.
     */
    private JSONArray add(JSONArray source, JSONObject model) {
        JSONArray destination = new JSONArray();
        destination.put(model);
        try {
            for (int i = 0; i < source.length(); i++) destination.put(source.getJSONObject(i));
        } catch (Exception e) {
        }
        return destination;
    }

    /**
     * Returns the first index whose name, after alef folding, contains the folded grade, or 0 when
     * the grade is empty or nothing matches.
     */
    private int getPosition(JSONArray array, String grade) {
        if (grade.isEmpty()) return 0;
        try {
            for (int i = 0; i < array.length(); i++) {
                if (replaceA(array.getJSONObject(i).getString("name")).contains(replaceA(grade))) {
                    return i;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Folds the three hamza and madda alef forms into a bare alef, so names that differ only in
     * those letters still match.
     */
    private String replaceA(String name) {
        return name.replace("أ", "ا").replace("إ", "ا").replace("آ", "ا");
    }
}
