/*
 * Browses an online catalogue of files with three chained spinners (branch, subject, teacher) and
 * a paged list, all fetched as JSON through a Volley queue that lives from onCreate to onDestroy.
 * Each spinner's JSON array holds a header entry at index 0, so a spinner position is also an
 * index into its array, and position 0 means nothing is chosen. Picking a branch loads subjects
 * and picking a subject loads teachers. A teacher choice resets the list and runs getCourses, and
 * scrolling to the bottom asks for the next page. The fields page, stop, loading and materials
 * carry the paging state between these calls.
 */
package com.dorledor.tawjihi.materials.fragments;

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

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.materials.adapters.SpinnerAdapter;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JOAcademyFragment extends Fragment implements AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener {

    private Spinner branches;
    private Spinner subjects;
    private Spinner teachers;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ListView listView;
    private MaterialAdapter materialAdapter;

    /**
     * Each array lines up with its spinner: index 0 is the header entry, and the server's items
     * follow from index 1 (from index 2 for teachers).
     */
    private JSONArray branchesArray;
    private JSONArray coursesArray;
    private JSONArray subjectsArray;
    private JSONArray teachersArray;

    /**
     * Backs the adapter and grows page by page; a new teacher choice replaces it with an empty
     * list.
     */
    private ArrayList<Material> materials;

    /**
     * One-based number of the page last asked for; it goes into the search query.
     */
    private int page;
    /**
     * Set once the server reports no next page, which stops onScroll from asking for more.
     */
    private boolean stop;
    /**
     * Set while a page request is on its way, so scrolling asks for no further page until it is
     * answered.
     */
    private boolean loading;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jo_academy, container, false);

        Utility.analytics(getActivity(), Enums.Analytics.Contributions_Activity);

        // The list and adapter exist before the spinners get listeners, because selection
        // callbacks read and replace them.
        materials = new ArrayList<>();
        materialAdapter = new MaterialAdapter(getActivity()).materials(materials, "JO Academy", Enums.Analytics.Contributions_Activity);
        page = 1;
        stop = false;

        branches = view.findViewById(R.id.branches);
        subjects = view.findViewById(R.id.subjects);
        teachers = view.findViewById(R.id.teachers);
        listView = view.findViewById(R.id.listView);
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);

        // Setting an adapter can make a spinner report a selection. Position 0 is handled as
        // nothing chosen, so such early callbacks only reset state, and getCourses returns without
        // a request.
        branches.setOnItemSelectedListener(this);
        subjects.setOnItemSelectedListener(this);
        teachers.setOnItemSelectedListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(materialAdapter);

        // initialize gives every spinner a header-only array before getBranches fills the
        // branches.
        initialize();
        getBranches();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no more requests are processed after the fragment is
        // destroyed.
        requestQueue.stop();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A missing or non-numeric "id" throws JSONException, which ends the change quietly and
        // leaves the spinners as they were.
        try {
            switch (adapterView.getId())
            {
                case R.id.branches:

                    // Going back to the branch header puts both lower spinners on their headers
                    // and disables them. Otherwise the selected position indexes branchesArray
                    // directly; for example, position 2 is the server's second section, one place
                    // on from its index in the reply.
                    if (branches.getSelectedItemPosition() == 0) {
                        subjects.setSelection(0);
                        teachers.setSelection(0);
                        subjects.setEnabled(false);
                        teachers.setEnabled(false);
                    } else
                        getSubjects(branchesArray.getJSONObject(branches.getSelectedItemPosition()).getInt("id"));

                    break;

                case R.id.subjects:

                    // Same as for branches, one level down: the subject header disables the
                    // teachers, and any other position loads the teachers of that subject's id.
                    if (subjects.getSelectedItemPosition() == 0) {
                        teachers.setSelection(0);
                        teachers.setEnabled(false);
                    } else
                        getTeachers(subjectsArray.getJSONObject(subjects.getSelectedItemPosition()).getInt("id"));

                    break;

                case R.id.teachers:

                    // A teacher change starts a new search. It uses a fresh list, page 1, cleared
                    // stop flag and hidden empty-state image; the search drops the answer that the
                    // earlier one still awaits.
                    materials = new ArrayList<>();
                    // The adapter gets the subject name now, before any course arrives, and is
                    // handed the empty list so the old results vanish at once.
                    materialAdapter.subject = getSubject();
                    materialAdapter.update1(materials);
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
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // The list can't scroll further down, there is at least one result, the last page hasn't
        // been reached and no page is in flight. onScroll fires many times while the list sits at
        // the bottom, so loading is what keeps it from sending duplicate requests. For example,
        // with page 3 shown and the end reached, page becomes 4 and one request is made.
        if (!listView.canScrollVertically(1) && !materials.isEmpty() && !stop && !loading) {
            page++;
            getCourses();
        }
    }

    /**
     * Fetches the sections once for the branch spinner; the progress bar is hidden on every
     * outcome, including errors and parse failures.
     */
    private void getBranches() {
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(
                "https://joacademy.com/api/joacademy/sections/all",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The flag is read as text and compared with "true"; any other value
                            // leaves the spinner unchanged.
                            if (response.getString("success").equals("true")) {
                                branchesArray = response.getJSONArray("sections");

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", "الفرع");
                                // add puts the header first, so a reply of sections [A, B] becomes
                                // [header, A, B] and spinner position 1 means A.
                                branchesArray = add(branchesArray, jsonObject);

                                branches.setAdapter(new SpinnerAdapter(getActivity(), branchesArray));
                            }

                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Loads the subjects of one section into the subject spinner; called only for a non-header
     * branch.
     */
    private void getSubjects(int sectionID) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(
                "https://joacademy.com/api/joacademy/subjects?sectionID=" + sectionID,
                null,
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

                                // A length above 1 means the server returned at least one subject
                                // besides the header. An empty reply shows the empty-state image
                                // and keeps the spinner disabled.
                                if (subjectsArray.length() > 1) {
                                    imageView.setVisibility(View.GONE);
                                    subjects.setEnabled(true);
                                }
                                else {
                                    imageView.setVisibility(View.VISIBLE);
                                    subjects.setEnabled(false);
                                }
                            }

                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Loads the teachers of one subject, adds an entry for all teachers, and chooses it.
     */
    private void getTeachers(int subjectID) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(
                "https://joacademy.com/api/joacademy/teachers?subjectID=" + subjectID,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getString("success").equals("true")) {

                                teachersArray = response.getJSONArray("teachers");

                                // Two prepends build the order: the all-teachers entry goes in
                                // first, then the header in front of it. The result is header at
                                // 0, all teachers at 1 and the server's teachers from 2. Its id is
                                // the text "0", which getInt in getCourses reads as 0.
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("name", "جميع المدرسين");
                                jsonObject1.put("id", "0");
                                teachersArray = add(teachersArray, jsonObject1);

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", "المدرس");
                                teachersArray = add(teachersArray, jsonObject);

                                teachers.setAdapter(new SpinnerAdapter(getActivity(), teachersArray));
                                // Choosing position 1 goes through the selection listener, which
                                // starts a search over all teachers without a further tap.
                                teachers.setSelection(1);
                                teachers.setEnabled(true);
                            }

                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Requests one page of files for the chosen section, subject and teacher, and appends it to
     * materials.
     */
    private void getCourses() {
        // A header in any spinner means the search is incomplete, so nothing is sent and page and
        // loading are untouched.
        if (branches.getSelectedItemPosition() == 0 || subjects.getSelectedItemPosition() == 0 || teachers.getSelectedItemPosition() == 0)
            return;

        String URL;
        try {
            // Each id is read at the selected spinner position, which matches the array index;
            // page picks the slice of results.
            URL = "https://joacademy.com/api/joacademy/files/search?"
                    + "section_id=" + branchesArray.getJSONObject(branches.getSelectedItemPosition()).getInt("id")
                    + "&subject_id=" + subjectsArray.getJSONObject(subjects.getSelectedItemPosition()).getInt("id")
                    + "&teacher_id=" + teachersArray.getJSONObject(teachers.getSelectedItemPosition()).getInt("id")
                    + "&page=" + page;
        } catch (JSONException exception) {return;}

        progressBar.setVisibility(View.VISIBLE);
        // The first page of a new search starts from the top of the list, without the answer that
        // an earlier search still awaits.
        if (page == 1) {
            listView.smoothScrollToPosition(0);
            // Only course requests carry this tag (set below), so this cancels earlier searches
            // and leaves spinner loads running.
            requestQueue.cancelAll(this);
        }

        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(
                URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before parsing, so a malformed reply doesn't block later
                        // scrolls.
                        loading = false;
                        try {

                            if (response.getString("success").equals("true")) {

                                JSONObject files = response.getJSONObject("files");

                                // A JSON null read with getString comes back as the text "null",
                                // so that text marks the last page; onScroll moves to the next page.
                                if (files.getString("next_page_url").equals("null"))
                                    stop = true;

                                coursesArray = files.getJSONArray("data");

                                // Each entry gives the file name, its teacher's name and the file
                                // path; a missing field ends the loop through the catch, keeping
                                // the entries already added.
                                for (int i = 0; i < coursesArray.length(); i++) {

                                    String name = coursesArray.getJSONObject(i).getString("name");
                                    String by = coursesArray.getJSONObject(i).getJSONObject("teacher").getString("name");
                                    String link = coursesArray.getJSONObject(i).getString("file_path");

                                    materials.add(new Material(name, by, link));
                                }

                                // On page 1 the adapter is set on the list again; later pages give
                                // update1 the grown list and the current subject name.
                                if (page == 1)
                                    listView.setAdapter(materialAdapter);
                                else {
                                    materialAdapter.subject = getSubject();
                                    materialAdapter.update1(materials);
                                }

                                // Only an empty first page can get here with no materials, since
                                // onScroll pages only a non-empty list.
                                if (materials.isEmpty())
                                    imageView.setVisibility(View.VISIBLE);
                            }

                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The page that failed is asked for again at the next scroll to the end.
                        loading = false;
                        // Page 1 isn't lowered, so a failed first page stays page 1. For example,
                        // if page 4 fails, page goes back to 3, and the next scroll to the end
                        // asks for 4 again.
                        if (page > 1)
                            page--;
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        // The tag is what cancelAll(this) matches when a later search starts at page 1.
        jsonArrayRequest.setTag(this);
        // Set before the request is queued, so onScroll sees it at once and can't queue a second
        // page.
        loading = true;
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Gives each spinner a header-only array and disables the lower two, so the arrays are never
     * null when a selection callback reads them. A failure here is ignored.
     */
    private void initialize() {
        try {

            branchesArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "الفرع");
            branchesArray.put(jsonObject);
            branches.setAdapter(new SpinnerAdapter(getActivity(), branchesArray));

            subjectsArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("name", "المادة");
            subjectsArray.put(jsonObject1);
            subjects.setAdapter(new SpinnerAdapter(getActivity(), subjectsArray));

            teachersArray = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("name", "المدرس");
            teachersArray.put(jsonObject2);
            teachers.setAdapter(new SpinnerAdapter(getActivity(), teachersArray));

            subjects.setEnabled(false);
            teachers.setEnabled(false);

        }catch (Exception ignored){}
    }

    /**
     * Returns a new array with object first and then array1's entries in order; for example, [A,
     * B] with H gives [H, A, B]. Copying stops at the first entry that isn't an object, and the
     * part copied so far is returned. array1 itself is left unchanged.
     */
    private JSONArray add(JSONArray array1, JSONObject object) {
        JSONArray array2 = new JSONArray();
        array2.put(object);
        try {
            for (int i = 0; i < array1.length(); i++)
                array2.put(array1.getJSONObject(i));
        } catch (Exception ignored) {
        }
        return array2;
    }

    /**
     * Name of the selected subject, or an empty string when it can't be read.
     */
    private String getSubject() {
        try {return subjectsArray.getJSONObject(subjects.getSelectedItemPosition()).getString("name");} catch (JSONException exception) {return "";}
    }
}
