/*
 * Lets the user narrow files down by type, grade, optional branch and course through four
 * spinners, then lists the matching files page by page. The type list is built locally, while
 * grades, branches and courses each come from the same tree endpoint keyed by a parent id, with a
 * placeholder prepended so that position 0 means nothing is chosen. Choosing a grade (or, for the
 * last grade, a branch) loads its courses; choosing a type or course starts a search at page 0,
 * and scrolling to the end of the list asks for the next page. Grade, branch and course names from
 * the intent preselect matching entries as each list arrives. Results pile up in the materials
 * list, which is handed to the adapter after each page.
 */
package com.dorledor.tawjihi.materials.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.ads.ADsActivity;
import com.dorledor.tawjihi.utilities.dialogs.MessageDialog;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Awa2elActivity extends ADsActivity {
    /**
     * Static, so it outlives this activity: once any failure has shown the error dialog, later
     * failures in any instance show none while the class stays loaded.
     */
    private static boolean error;
    LinearLayout linearLayout;
    Spinner types, grades, branches, courses;
    ListView listView;
    WebView webView;
    /**
     * Backing data of the four spinners; entry 0 of each is a placeholder with only a name, so id
     * and tid lookups on it yield an empty string.
     */
    JSONArray typesArray, gradesArray, branchesArray, coursesArray;
    ProgressBar progressBar;
    ArrayList<Material> materials;
    ImageView imageView;
    /**
     * Names from the launching intent, matched against entry names to preselect spinner items as
     * each list arrives.
     */
    String grade, branch, course;
    /**
     * Set once a page comes back with fewer than 10 entries, taken as the last page; cleared
     * whenever a new search starts at page 0.
     */
    boolean stop;
    /**
     * Set while a page request is on its way, so scrolling asks for no further page until it is
     * answered.
     */
    boolean loading;
    TextView toolbarTextView;
    ImageView toolbarImageView;
    /**
     * Zero-based page index sent to the files list; reset to 0 for a new search and raised by one
     * for each scroll to the end.
     */
    int page;
    /**
     * Scratch object reused by every builder and response handler; Volley delivers responses on
     * the main thread, so these uses don't overlap.
     */
    JSONObject jsonObject;
    Sponsors sponsors;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awa2el);
        analytics = Enums.Analytics.Awa2el_Activity;

        materials = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        course = getIntent().getStringExtra("course");
        grade = getIntent().getStringExtra("grade");
        branch = getIntent().getStringExtra("branch");

        toolbarTextView = findViewById(R.id.toolbarTextView);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        imageView = findViewById(R.id.imageView);
        linearLayout = findViewById(R.id.linearLayout);
        types = findViewById(R.id.types);
        grades = findViewById(R.id.grades);
        branches = findViewById(R.id.branches);
        courses = findViewById(R.id.courses);
        listView = findViewById(R.id.listView);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        sponsors = new Sponsors(this, toolbarImageView, "banner", analytics);

        Utility.setupToolbar(this, findViewById(R.id.toolbar));
        toolbarTextView.setText(getString(R.string.helping_materials));

        types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder starts no search; any other type restarts paging from page 0.
                if (types.getSelectedItemPosition() == 0)
                    return;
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
                // Only the last grade has branches, so the branch spinner is enabled for it alone;
                // for any other grade it is reset to its placeholder, whose listener then returns
                // without loading.
                if (position == gradesArray.length() - 1)
                    branches.setEnabled(true);
                else {
                    branches.setSelection(0);
                    branches.setEnabled(false);
                }

                // Courses belong to the previous grade, so they are replaced with a lone
                // placeholder and disabled until getCourses fills them.
                try {
                    coursesArray = new JSONArray();
                    jsonObject = new JSONObject();
                    jsonObject.put("name", "المادة");
                    coursesArray.put(0, jsonObject);
                    courses.setAdapter(new SpinnerAdapter(Awa2elActivity.this, coursesArray));
                    courses.setEnabled(false);
                } catch (Exception e) {
                }

                // A grade left on its placeholder loads nothing; otherwise getGradeId picks the
                // grade's tid, or the branch's for the last grade, and getCourses still returns
                // early if that branch is unchosen.
                if (grades.getSelectedItemPosition() == 0)
                    return;

                getCourses(getGradeId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        branches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (branches.getSelectedItemPosition() == 0)
                    return;

                // For the last grade, getGradeId returns this branch's tid, so the courses under
                // the branch are loaded.
                getCourses(getGradeId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        courses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a course starts a fresh search; getResult itself checks that type and
                // grade are set too.
                if (courses.getSelectedItemPosition() == 0)
                    return;
                page = 0;
                stop = false;
                getResult();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set before the paging listener below, which must replace the one that the adapter sets
        // on the list in firebase ad mode.
        materialAdapter = new MaterialAdapter(this, listView).analytics(analytics)
                .materials(materials, "Awa2el", false, false);
        listView.setAdapter(materialAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only at the bottom of a non-empty list, and not while a page is loading or
                // after the last page, so each page is requested once. Example: after page 0
                // brings 10 entries, reaching the end raises page to 1 and asks for it.
                if (!listView.canScrollVertically(1) && !materials.isEmpty() && !stop && !loading) {
                    page++;
                    getResult();
                }
            }
        });

        // getTypes fills the local lists at once; getGrades then starts the network chain of
        // grades followed by branches.
        getTypes();
        getGrades();

        Utility.analytics(this, analytics);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sponsors.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sponsors.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so pending requests are no longer dispatched once the activity is gone.
        requestQueue.stop();
    }

    /**
     * Builds the type list by hand, with a placeholder first and each other entry carrying the id
     * later sent as type_tid_raw, and sets the courses spinner to a lone placeholder. Branch and
     * course spinners stay disabled until a grade calls for them.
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
            types.setAdapter(new SpinnerAdapter(this, typesArray));

            coursesArray = new JSONArray();
            jsonObject = new JSONObject();
            jsonObject.put("name", "المادة");
            coursesArray.put(jsonObject);
            courses.setAdapter(new SpinnerAdapter(this, coursesArray));

            branches.setEnabled(false);
            courses.setEnabled(false);
        } catch (Exception e) {
            if (!error)
                showError();
        }
    }

    /**
     * Fetches the grades, then hands the last grade's id to getBranches; the progress bar shown
     * here is hidden by getBranches on success or by an error listener.
     */
    private void getGrades() {
        progressBar.setVisibility(View.VISIBLE);
        // Every request reports its failure to the user in the same dialog.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=grades", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    gradesArray = response;
                    // When the first two entries share a tid the first is a duplicate and is
                    // dropped; a response with fewer than two entries throws here and shows the
                    // error dialog.
                    if (gradesArray.getJSONObject(0).getString("tid").equals(gradesArray.getJSONObject(1).getString("tid")))
                        gradesArray.remove(0);

                    jsonObject = new JSONObject();
                    jsonObject.put("name", "الصف");
                    // Prepending the placeholder shifts every grade up one position, so the last
                    // grade stays at length() - 1.
                    gradesArray = add(gradesArray, jsonObject);

                    grades.setAdapter(new SpinnerAdapter(Awa2elActivity.this, gradesArray));
                    grades.setSelection(getPosition(gradesArray, grade));
                    // Branches hang under the last grade, looked up by its id rather than its tid.
                    getBranches(gradesArray.getJSONObject(gradesArray.length() - 1).getString("id"));
                } catch (Exception e) {
                    if (!error)
                        showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if (!Awa2elActivity.error)
                    showError();
            }
        });

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Sets the static flag before showing the dialog, so the callers' checks keep further dialogs
     * from opening.
     */
    public void showError() {
        error = true;
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text", getString(R.string.an_error_has_occured));
        messageDialog.setArguments(bundle);
        Utility.showDialog(this, messageDialog);
    }

    /**
     * Fetches the branches under the given parent, prepends the placeholder and preselects the
     * intent's branch; only on success does the filter layout appear and the progress bar hide.
     */
    private void getBranches(String parent) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=" + parent, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    branchesArray = response;

                    jsonObject = new JSONObject();
                    jsonObject.put("name", "الفرع");
                    branchesArray = add(branchesArray, jsonObject);

                    branches.setAdapter(new SpinnerAdapter(Awa2elActivity.this, branchesArray));
                    branches.setSelection(getPosition(branchesArray, branch));
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if (!Awa2elActivity.error)
                    showError();
            }
        });

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Clears the current results before fetching courses, so results from the earlier grade or
     * branch never stay next to the new course list.
     */
    private void getCourses(String parent) {
        materials = new ArrayList<>();
        // The course spinner usually sits on its placeholder here, which has no subject, so the
        // adapter gets an empty subject.
        materialAdapter.subject = getSubject(coursesArray, courses.getSelectedItemPosition());
        materialAdapter.updateMaterials(materials);
        // No request while the grade is unchosen, or is the last grade with no branch chosen.
        if ((grades.getSelectedItemPosition() == gradesArray.length() - 1 &&
                branches.getSelectedItemPosition() == 0) ||
                grades.getSelectedItemPosition() == 0)
            return;

        if (imageView.getVisibility() == View.VISIBLE)
            imageView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.awa2el.net/ar/mobile/files-tree?_format=json&parent=" + parent, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    coursesArray = response;

                    jsonObject = new JSONObject();
                    jsonObject.put("name", "المادة");
                    coursesArray = add(coursesArray, jsonObject);

                    courses.setAdapter(new SpinnerAdapter(Awa2elActivity.this, coursesArray));
                    // Selecting the intent's course can fire the course listener and so start a
                    // search; with no match the placeholder stays selected and nothing starts.
                    courses.setSelection(getPosition(coursesArray, course));
                    courses.setEnabled(true);

                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if (!Awa2elActivity.error)
                    showError();
            }
        });

        requestQueue.add(jsonArrayRequest);
    }

    private void getResult() {
        // All four choices must be made, and the last grade also needs a branch; otherwise no
        // request is sent.
        if ((grades.getSelectedItemPosition() == gradesArray.length() - 1 && branches.getSelectedItemPosition() == 0) ||
                grades.getSelectedItemPosition() == 0 || types.getSelectedItemPosition() == 0 || courses.getSelectedItemPosition() == 0)
            return;

        progressBar.setVisibility(View.VISIBLE);

        // A fresh search scrolls back to the top and drops the answer that an earlier search still
        // awaits; appended pages keep the position.
        if (page == 0) {
            listView.smoothScrollToPosition(0);
            requestQueue.cancelAll(this);
        }

        String type = getId(typesArray, types.getSelectedItemPosition());
        String course = getTid(coursesArray, courses.getSelectedItemPosition());
        // The type is sent by its id and the course by its tid.
        String url = "https://www.awa2el.net/ar/mobile/files-list?_format=json&page=" + page + "&type_tid_raw=" + type + "&grade_material_id=" + course;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loading = false;
                try {
                    // A page-0 answer starts a new list; later pages append to the current one.
                    if (page == 0)
                        materials = new ArrayList<>();

                    // A page shorter than 10 ends paging. Example: page 0 returns 10 entries and
                    // paging goes on; page 1 returns 4, stop is set and scrolling asks for no
                    // more.
                    if (response.length() < 10)
                        stop = true;

                    for (int i = 0; i < response.length(); i++) {
                        jsonObject = response.getJSONObject(i);
                        // The attachment is a site path, so the site's origin is prefixed to build
                        // a full link.
                        materials.add(new Material(jsonObject.getString("title"), jsonObject.getString("teacher_name"), "https://www.awa2el.net" + jsonObject.getString("attachment")));
                    }

                    // The image is shown only when the whole result list is empty.
                    if (!materials.isEmpty())
                        imageView.setVisibility(View.GONE);
                    else
                        imageView.setVisibility(View.VISIBLE);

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
                // Example: a failing page 2 sets page to 1, and the next scroll raises it back to
                // 2; page 0 stays at 0.
                if (page > 0)
                    page--;
                progressBar.setVisibility(View.GONE);
                if (!Awa2elActivity.error)
                    showError();
            }
        });

        // Only search requests carry this tag, so cancelAll(this) on a new search drops them and
        // leaves grade, branch and course requests alone. loading is set before queueing so the
        // scroll listener cannot ask twice.
        jsonArrayRequest.setTag(this);
        loading = true;
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Example: with a placeholder and three grades, length() is 4; positions 1 and 2 give the
     * grade's own tid, while position 3 gives the chosen branch's tid.
     */
    private String getGradeId() {
        if (grades.getSelectedItemPosition() != gradesArray.length() - 1)
            return getTid(gradesArray, grades.getSelectedItemPosition());
        else
            return getTid(branchesArray, branches.getSelectedItemPosition());
    }

    /**
     * Returns an empty string when the entry or key is missing, as for a placeholder; getTid and
     * getId below do the same for their keys.
     */
    private String getSubject(JSONArray jsonArray, int position) {
        try {
            return jsonArray.getJSONObject(position).getString("grade_and_classe");
        } catch (Exception e) {
            return "";
        }
    }

    private String getTid(JSONArray jsonArray, int position) {
        try {
            return jsonArray.getJSONObject(position).getString("tid");
        } catch (Exception e) {
            return "";
        }
    }

    private String getId(JSONArray jsonArray, int position) {
        try {
            return jsonArray.getJSONObject(position).getString("id");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns a new array with jsonObject first and the entries of jsonArray after it, leaving
     * jsonArray as it was. Example: [A, B] gives [placeholder, A, B]. An entry that is not an
     * object ends the copy there.
     */
    private JSONArray add(JSONArray jsonArray, JSONObject jsonObject) {
        JSONArray result = new JSONArray();
        result.put(jsonObject);
        try {
            for (int i = 0; i < jsonArray.length(); i++)
                result.put(jsonArray.getJSONObject(i));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the first index whose name contains pattern once both pass through replaceA, or 0
     * for an empty pattern or no match, which selects the placeholder. Index 0 is tested too, so a
     * pattern found in the placeholder's name also gives 0.
     */
    private int getPosition(JSONArray jsonArray, String pattern) {
        if (pattern.isEmpty())
            return 0;
        try {
            for (int i = 0; i < jsonArray.length(); i++)
                if (replaceA(jsonArray.getJSONObject(i).getString("name")).contains(replaceA(pattern)))
                    return i;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Folds the alef forms carrying hamza or madda into the bare alef, so names that differ only
     * in these spellings still match.
     */
    private String replaceA(String text) {
        return text.replace("أ", "ا").replace("إ", "ا").replace("آ", "ا");
    }
}
