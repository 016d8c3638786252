/*
 * Shows the materials the current student has contributed and lets them add, edit or delete links
 * and uploaded files. onCreateView reads the student, derives the user type and grade, shows a
 * progress bar and asks MaterialsManager for the links; load then fills the list. The button opens
 * FileOrLinkDialog. The file route checks storage permission, opens a chooser, stores the picked
 * path and opens AddLinkDialog with the file's name. The public add, edit and delete methods
 * change the shared links list, refresh the adapter, pass the change to MaterialsManager and log
 * an analytics event.
 */
package com.dorledor.tawjihi.materials.fragments.add;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.adapters.AddLinkAdapter;
import com.dorledor.tawjihi.materials.data.MaterialsManager;
import com.dorledor.tawjihi.materials.dialogs.AddLinkDialog;
import com.dorledor.tawjihi.materials.dialogs.FileOrLinkDialog;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.FileUtility;
import com.dorledor.tawjihi.utilities.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dorledor.tawjihi.utilities.utility.Enums.Analytics.Add_Material;
import static com.dorledor.tawjihi.utilities.utility.Enums.Analytics.Add_Materials_Activity;
import static com.dorledor.tawjihi.utilities.utility.Enums.Analytics.Delete_Material;
import static com.dorledor.tawjihi.utilities.utility.Enums.Analytics.Edit_Material;

public class AddLinksFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView textView;
    private FloatingActionButton floatingActionButton;
    private ProgressBar progressBar;

    /**
     * "student" when the student's user type is empty or null, otherwise "teacher"; it is attached
     * to every new material.
     */
    private String userType;
    /**
     * Path of the file picked most recently in onActivityResult; the three-argument addLink
     * uploads it, so a pick must come first.
     */
    private String path;
    private String grade;

    public AddLinkAdapter addLinkAdapter;
    /**
     * Newest entries sit at index 0: load reverses the list, and both addLink methods insert at 0.
     */
    private List<Material> links;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.fragment_add_links, container, false);

        Student student = SharedPreferences.getInstance(getActivity()).getStudent();
        // Without a student or grade, the layout is returned with the button hidden; no list or
        // adapter is created and nothing is loaded.
        if(student == null || student.getGrade() == null) {
            convertView.findViewById(R.id.floatingActionButton).setVisibility(View.GONE);
            return convertView;
        }

        userType = Utility.isEmptyOrNull(student.getUserType()) ? "student" : "teacher";

        grade = student.getGrade();
        // Grades containing this text get the branch appended, so grade G with branch B becomes "G
        // B".
        if(grade.contains("ثانوي")) {
            grade += " " + student.getBranch();
        }

        links = new ArrayList<>();
        addLinkAdapter = new AddLinkAdapter(this, links);

        recyclerView = convertView.findViewById(R.id.recyclerView);
        textView = convertView.findViewById(R.id.textView);
        floatingActionButton = convertView.findViewById(R.id.floatingActionButton);
        progressBar = convertView.findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(addLinkAdapter);

        floatingActionButton.setOnClickListener(this);

        // Stays visible until load hides it and shows the button.
        progressBar.setVisibility(View.VISIBLE);

        // MaterialsManager receives this fragment; load is the method that fills the list and
        // hides the progress bar.
        MaterialsManager.getInstance(getActivity()).getLinks(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Utility.showDialog(getActivity(), new FileOrLinkDialog(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request whose first result is granted retries addFiles, which then opens the
        // chooser.
        if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addFiles();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick that returns no data leaves path unchanged.
        if(data == null) {
            return;
        }

        path = null;
        if (data.getClipData() != null) {
            // For a selection of several items each path overwrites the one before, so path ends
            // as the last item's path.
            for(int i = 0; i < data.getClipData().getItemCount(); i++) {
                path = FileUtility.getPath(getActivity(), data.getClipData().getItemAt(i).getUri());
            }
        }

        else if(data.getData() != null) {
            path = FileUtility.getPath(getActivity(), data.getData());
        }

        if(path != null && getActivity() != null) {
            // The title offered in AddLinkDialog is the picked file's name, read back from the
            // path parsed as a Uri.
            String title = FileUtility.getFileName(getActivity(), Uri.parse(path));
            Utility.showDialog(getActivity(), new AddLinkDialog(this, title));
        }
    }

    public void load(List<Material> linkList) {
        // Appends the new items and then reverses the whole list, including any entries already
        // present.
        links.addAll(linkList);

        Collections.reverse(links);

        if(links.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            addLinkAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.GONE);
        floatingActionButton.setVisibility(View.VISIBLE);
    }

    public void addFiles() {
        // Without write storage permission it asks for it under code 100, and
        // onRequestPermissionsResult then calls this method again.
        if(!Utility.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Accepts any MIME type, through a system chooser with request code 1.
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent,null), 1);
        }
    }

    public void addLink(String link, String grade, String subject, String title) {
        Material material = new Material();
        material.setUpLink(link, grade, subject, title, userType);

        // Inserted at 0 to keep newest-first order; MaterialsManager then saves it, and the link
        // itself is logged.
        links.add(0, material);
        addLinkAdapter.notifyDataSetChanged();

        MaterialsManager.getInstance(getActivity()).addLink(getActivity(), material);
        Utility.analytics(getActivity(), Add_Materials_Activity, Add_Material, link);

        visibility();
    }

    public void addLink(String grade, String subject, String title) {
        Material material = new Material();
        // Uses the path saved by onActivityResult.
        material.setUpFile(grade, path, subject, title, userType);

        links.add(0, material);
        addLinkAdapter.notifyDataSetChanged();

        MaterialsManager instance = MaterialsManager.getInstance(getActivity());
        // Only the new entry is uploaded and logged; an earlier one still uploading keeps its own
        // upload.
        for (int i = 0; i < links.size(); i++) {
            if(links.get(i) == material) {
                instance.uploadLinks(this, links.get(i));
                Utility.analytics(getActivity(), Add_Materials_Activity, Add_Material, links.get(i).getTitle());
            }
        }

        visibility();
    }

    public void deleteLink(String link) {
        // Removes only the first material whose link matches and then stops; with no match nothing
        // changes.
        for (int i = 0; i < links.size(); i++) {
            if(links.get(i).getLink().equals(link)) {
                Utility.analytics(getActivity(), Add_Materials_Activity, Delete_Material, links.get(i).getTitle());
                MaterialsManager.getInstance(getActivity()).deleteLink(getActivity(), links.get(i));
                links.remove(i);
                addLinkAdapter.notifyItemRemoved(i);

                visibility();

                return;
            }
        }
    }

    public void editLink(String spinnerName, String name, int position) {
        // Logs with the title as it was before the change.
        Utility.analytics(getActivity(), Add_Materials_Activity, Edit_Material, links.get(position).getTitle());

        // Choosing a grade also resets the subject to item 1 of the new grade's subjects list; any
        // other spinner sets only the subject.
        if(spinnerName.equals("grades")) {
            links.get(position).setGrade(name);
            links.get(position).setSubject(Utility.getList(getActivity(), "subjects", name).get(1));
        } else {
            links.get(position).setSubject(name);
        }

        addLinkAdapter.notifyItemChanged(position);
        MaterialsManager.getInstance(getActivity()).editLink(links.get(position));
    }

    /**
     * Shows the empty text when links is empty and the list otherwise; used after both adding and
     * deleting.
     */
    private void visibility() {
        if(links.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
    }
}
