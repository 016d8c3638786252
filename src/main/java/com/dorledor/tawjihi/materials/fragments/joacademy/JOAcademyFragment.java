/*
 * Lets the user narrow course files from a remote JSON API through three chained spinners (branch,
 * then subject, then teacher) and shows the matching files in a list that loads more pages as it
 * is scrolled. Choosing a branch fetches its subjects, choosing a subject fetches its teachers,
 * and a teacher choice starts a file search through getCourses. Each spinner is backed by a
 * JSONArray whose index 0 is a header entry, so a spinner position is also the array index and
 * position 0 means nothing is chosen. The fields page, stop and loading are shared by onScroll and
 * getCourses to drive paging. All requests go through one Volley queue, which is made in onCreate
 * and stopped in onDestroy.
 */
package com.dorledor.tawjihi.materials.fragments.joacademy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JOAcademyFragment extends ADsFragment implements
        AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener {
    private Spinner branches, subjects, teachers;
    private ListView listView;
    private ImageView imageView;
    private ProgressBar progressBar;

    private ArrayList<Material> materials;
    /**
     * Arrays behind the three spinners, each with a header entry at index 0, so a selected
     * position indexes straight into the matching array; coursesArray holds only the latest page
     * of search results.
     */
    private JSONArray branchesArray, subjectsArray, teachersArray, coursesArray;
    /**
     * One-based number of the results page to request; it is raised by onScroll and reset to 1 for
     * each new search.
     */
    private int page;
    /**
     * Set once the server reports no next page, so scrolling to the end stops asking for more.
     */
    private boolean stop;
    /**
     * Set while a page request is on its way, so scrolling asks for no further page until it is
     * answered.
     */
    private boolean loading;
    private RequestQueue requestQueue;

    public JOAcademyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, before onCreateView runs, because getBranches adds to this queue as the view
        // is built.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jo_academy, container, false);

        analytics = Enums.Analytics.JOAcademy_Activity;

        materials = new ArrayList<>();
        materialAdapter = new MaterialAdapter(getActivity(), listView).analytics(analytics).materials(materials, "JO Academy", false, false);
        page = 1;
        stop = false;

        branches = view.findViewById(R.id.branches);
        subjects = view.findViewById(R.id.subjects);
        teachers = view.findViewById(R.id.teachers);
        listView = view.findViewById(R.id.listView);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);

        branches.setOnItemSelectedListener(this);
        subjects.setOnItemSelectedListener(this);
        teachers.setOnItemSelectedListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(materialAdapter);

        // Gives every spinner a one-entry header array before any network answer, so selected
        // positions read 0 and the subject and teacher spinners start disabled.
        initialize();

        getBranches();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching when the fragment goes away, so queued requests are not
        // processed afterwards.
        requestQueue.stop();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.branches:
                    // Position 0 is the header entry, so the lower spinners are reset to their
                    // headers and disabled rather than loaded.
                    if (branches.getSelectedItemPosition() == 0) {
                        subjects.setSelection(0);
                        teachers.setSelection(0);
                        subjects.setEnabled(false);
                        teachers.setEnabled(false);
                    } else {
                        // The position can be used as an index into branchesArray because the
                        // spinner's adapter was built from that same array.
                        getSubjects(branchesArray.getJSONObject(branches.getSelectedItemPosition()).getInt("id"));
                    }
                    break;
                case R.id.subjects:
                    if (subjects.getSelectedItemPosition() == 0) {
                        teachers.setSelection(0);
                        teachers.setEnabled(false);
                    } else {
                        getTeachers(subjectsArray.getJSONObject(subjects.getSelectedItemPosition()).getInt("id"));
                    }
                    break;
                case R.id.teachers:
                    // A new teacher choice starts a fresh search. A new list, page 1 and a cleared
                    // stop flag are set before fetching, and the fetch drops the answer that the
                    // earlier search still awaits, so old results are never appended to.
                    materials = new ArrayList<>();
                    materialAdapter.subject = getSubject();
                    materialAdapter.updateMaterials(materials);
                    imageView.setVisibility(View.GONE);
                    page = 1;
                    stop = false;
                    getCourses();
                    break;
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // canScrollVertically(1) is false once the list is at its bottom; the isEmpty check keeps
        // an empty, unscrollable list from requesting page 2. For example, after page 1 has loaded
        // and the user reaches the end, page becomes 2 and getCourses asks for page=2.
        if (!listView.canScrollVertically(1)) {
            if (!materials.isEmpty() && !stop && !loading) {
                page++;
                getCourses();
            }
        }
    }

    private void getBranches() {
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://joacademy.com/api/joacademy/sections/all", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString also turns a JSON boolean into text, so either "true" or
                            // true passes this check.
                            if (response.getString("success").equals("true")) {
                                branchesArray = response.getJSONArray("sections");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", "الفرع");
                                // Puts the header before the server's sections, so position 0
                                // stays the unchosen state.
                                branchesArray = add(branchesArray, jsonObject);
                                branches.setAdapter(new SpinnerAdapter(getActivity(), branchesArray));
                            }

                            progressBar.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void getSubjects(int id) {
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://joacademy.com/api/joacademy/subjects?sectionID=" + id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("success").equals("true")) {
                                subjectsArray = response.getJSONArray("subjects");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", "المادة");
                                subjectsArray = add(subjectsArray, jsonObject);
                                subjects.setAdapter(new SpinnerAdapter(getActivity(), subjectsArray));
                                // More than one entry means at least one real subject follows the
                                // header; otherwise the image is shown and the spinner stays
                                // disabled.
                                if (subjectsArray.length() > 1) {
                                    imageView.setVisibility(View.GONE);
                                    subjects.setEnabled(true);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    subjects.setEnabled(false);
                                }
                            }

                            progressBar.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void getTeachers(int id) {
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://joacademy.com/api/joacademy/teachers?subjectID=" + id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("success").equals("true")) {
                                teachersArray = response.getJSONArray("teachers");
                                JSONObject object = new JSONObject();
                                object.put("name", "جميع المدرسين");
                                // Stored as text; getInt in getCourses reads it as the number 0,
                                // which is sent as teacher_id for this entry.
                                object.put("id", "0");
                                teachersArray = add(teachersArray, object);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", "المدرس");
                                // The order of the two add calls matters: each add places its
                                // object first, so the result is header, then the all-teachers
                                // entry, then the teachers. With three teachers from the server
                                // the array has 5 entries.
                                teachersArray = add(teachersArray, jsonObject);
                                teachers.setAdapter(new SpinnerAdapter(getActivity(), teachersArray));
                                // Choosing position 1, the all-teachers entry, fires the teachers
                                // case of onItemSelected and so starts a search as soon as the
                                // teachers arrive.
                                teachers.setSelection(1);
                                teachers.setEnabled(true);
                            }

                            progressBar.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void getCourses() {
        // A search runs only when all three spinners are past their header entries.
        if (branches.getSelectedItemPosition() != 0 && subjects.getSelectedItemPosition() != 0 &&
                teachers.getSelectedItemPosition() != 0) {
            String link;
            try {
                // Each selected position indexes the array behind its spinner, as in
                // onItemSelected.
                link = "https://joacademy.com/api/joacademy/files/search?section_id="
                        + branchesArray.getJSONObject(branches.getSelectedItemPosition()).getInt("id") +
                        "&subject_id=" + subjectsArray.getJSONObject(subjects.getSelectedItemPosition()).getInt("id") +
                        "&teacher_id=" + teachersArray.getJSONObject(teachers.getSelectedItemPosition()).getInt("id") +
                        "&page=" + page;
            } catch (JSONException e) {
                // Returns before the progress bar is shown or loading is set, so a failed lookup
                // leaves no request marked as pending.
                return;
            }

            progressBar.setVisibility(View.VISIBLE);

            // A new search starts at the top of the list, without the answer that an earlier
            // search still awaits.
            if (page == 1) {
                listView.smoothScrollToPosition(0);
                requestQueue.cancelAll(this);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(link, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a malformed answer cannot leave paging
                            // blocked.
                            loading = false;
                            try {
                                if (response.getString("success").equals("true")) {
                                    JSONObject jsonObject = response.getJSONObject("files");

                                    // A JSON null is returned by getString as the text "null",
                                    // which marks the last page. After that, stop prevents further
                                    // scroll-triggered loads; onScroll moves to the next page.
                                    if (jsonObject.getString("next_page_url").equals("null")) stop = true;

                                    coursesArray = jsonObject.getJSONArray("data");

                                    // Each item gives a title, the teacher's name and a file path;
                                    // a missing field throws into the catch below, ending the loop
                                    // while keeping the items already added from this page.
                                    for (int i = 0; i < coursesArray.length(); i++) {
                                        String title = coursesArray.getJSONObject(i).getString("name");
                                        String by = coursesArray.getJSONObject(i).getJSONObject("teacher").getString("name");
                                        String code = coursesArray.getJSONObject(i).getString("file_path");
                                        materials.add(new Material(title, by, code));
                                    }

                                    // On page 1 the adapter is attached again; later pages hand
                                    // the grown list to the adapter so the new items show below
                                    // the earlier ones.
                                    if (page == 1) {
                                        listView.setAdapter(materialAdapter);
                                    } else {
                                        materialAdapter.subject = getSubject();
                                        materialAdapter.updateMaterials(materials);
                                    }

                                    // Shows the image only when the search found no files at all,
                                    // since later pages only add to a list that already has items.
                                    if (materials.isEmpty()) {
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }

                                progressBar.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The page that failed is asked for again at the next scroll to the end.
                    loading = false;
                    // Undoes the increment made in onScroll; a failed page 1 stays at 1.
                    if (page > 1) page--;
                    progressBar.setVisibility(View.GONE);
                }
            });

            // The tag lets cancelAll(this) in a later page-1 search find this request, and loading
            // is set before queuing so onScroll cannot send a second request in the meantime.
            jsonObjectRequest.setTag(this);
            loading = true;
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Fills each spinner with a one-entry array holding only its header, then disables the subject
     * and teacher spinners until their lists load. Any JSON error is swallowed, which leaves the
     * spinners as they were.
     */
    private void initialize() {
        try {
            branchesArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "الفرع");
            branchesArray.put(jsonObject);
            branches.setAdapter(new SpinnerAdapter(getActivity(), branchesArray));

            subjectsArray = new JSONArray();
            jsonObject = new JSONObject();
            jsonObject.put("name", "المادة");
            subjectsArray.put(jsonObject);
            subjects.setAdapter(new SpinnerAdapter(getActivity(), subjectsArray));

            teachersArray = new JSONArray();
            jsonObject = new JSONObject();
            jsonObject.put("name", "المدرس");
            teachersArray.put(jsonObject);
            teachers.setAdapter(new SpinnerAdapter(getActivity(), teachersArray));

            subjects.setEnabled(false);
            teachers.setEnabled(false);
        } catch (Exception ignored) {
        }
    }

    // Returns a new array with the given object placed before the existing items
    private JSONArray add(JSONArray jsonArray, JSONObject jsonObject) {
        // The input array is not changed; for example, adding h to [a, b] returns [h, a, b]. An
        // entry that is not a JSON object ends the copy there, dropping it and everything after
        // it.
        JSONArray newJSONArray = new JSONArray();
        newJSONArray.put(jsonObject);

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                newJSONArray.put(jsonArray.getJSONObject(i));
            }
        } catch (Exception ignored) {
        }

        return newJSONArray;
    }

    /**
     * Returns the name of the selected subject, which is the header text when position 0 is
     * selected, or an empty string when the lookup fails; the adapter uses it as its subject.
     */
    private String getSubject() {
        try {
            return subjectsArray.getJSONObject(subjects.getSelectedItemPosition()).getString("name");
        } catch (JSONException e) {
            return "";
        }
    }
}
