/*
 * Shows links being added as materials in a RecyclerView, one card per Material with its title,
 * subject, grade and upload progress. Binding stores each Material as the tag of the four
 * clickable views, so the one click handler in the holder gets the item back from whichever view
 * was tapped. Clicks do nothing until every material in the list reports progress 100. After that,
 * the card opens the link, the button asks the owning fragment to delete it, and the subject or
 * grade rows open an EditDialog for that item.
 */
package com.dorledor.tawjihi.materials.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.data.AcademicManager;
import com.dorledor.tawjihi.materials.dialogs.EditDialog;
import com.dorledor.tawjihi.materials.fragments.add.AddLinksFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.objects.Error;
import com.dorledor.tawjihi.utilities.objects.Material;
import com.dorledor.tawjihi.utilities.objects.Student;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.List;

public class AddLinkAdapter extends RecyclerView.Adapter<AddLinkAdapter.AddedMaterialHolder>{
    /**
     * Owning fragment; it receives delete requests and is handed to EditDialog.
     */
    private AddLinksFragment addLinksFragment;
    /**
     * The list given to the constructor; every bind, count and click reads this same list.
     */
    private List<Material> materials;

    public AddLinkAdapter(AddLinksFragment addLinksFragment, List<Material> materials) {
        this.addLinksFragment = addLinksFragment;
        this.materials = materials;

    }

    @NonNull
    @Override
    public AddedMaterialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_link, parent, false);
        return new AddedMaterialHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AddedMaterialHolder holder, int position) {
        Material material = materials.get(position);
        Context context = holder.cardView.getContext();
        holder.title.setText(material.getTitle());
        // An empty subject is shown as "-" so the label is never blank.
        holder.subject.setText(context.getString(R.string.the_subject, material.getSubject().isEmpty() ? "-" : material.getSubject()));
        holder.grade.setText(context.getString(R.string.the_grade, material.getGrade()));
        // Tags must be set on all four views that have click listeners, because onClick reads its
        // Material from view.getTag().
        holder.cardView.setTag(material);
        holder.button.setTag(material);
        holder.subjectLayout.setTag(material);
        holder.gradeLayout.setTag(material);
        // Progress 100 hides the bar. Any other non-zero value, such as 45, shows a determinate
        // bar at 45. At 0 the bar is only made visible and its mode is left as it was.
        if(material.getProgress() == 100){
            holder.progressBar.setVisibility(View.GONE);
        }else if(material.getProgress() != 0){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setIndeterminate(false);
            holder.progressBar.setProgress(material.getProgress());
        }
        else{
            holder.progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return materials.size();
    }


    class AddedMaterialHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        LinearLayout linearLayout, subjectLayout, gradeLayout;
        RelativeLayout relativeLayout;
        CardView cardView;
        Button button;
        TextView title, subject, grade;
        ProgressBar progressBar;

        AddedMaterialHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            subjectLayout = itemView.findViewById(R.id.subjectLayout);
            gradeLayout = itemView.findViewById(R.id.gradeLayout);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            cardView = itemView.findViewById(R.id.cardView);
            button = itemView.findViewById(R.id.button);
            title = itemView.findViewById(R.id.title);
            subject = itemView.findViewById(R.id.subject);
            grade = itemView.findViewById(R.id.grade);
            progressBar = itemView.findViewById(R.id.progressBar);

            cardView.setOnClickListener(this);
            button.setOnClickListener(this);
            subjectLayout.setOnClickListener(this);
            gradeLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            // Set by onBindViewHolder for all four views that can be clicked.
            Material material = (Material) view.getTag();
            // Ignore clicks while any link is still uploading
            for (Material m : materials) {
                if(m.getProgress() != 100)
                    return;
            }
            switch (view.getId()){
                case R.id.cardView:
                    // A card with a null or empty link does nothing when tapped.
                    if(Utility.isEmptyOrNull(material.getLink()))
                        return;
                    try {
                        Utility.analytics(context, Enums.Analytics.Add_Materials_Activity,Enums.Analytics.Open_Material,material.getTitle());
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(material.getLink())));
                        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        Student student = SharedPreferences.getInstance(context).getStudent();
                        Error error = new Error();
                        error.setId(student.getFirebaseId());
                        error.setSchool(student.getSchool());
                        error.setGrade(student.getGrade());
                        error.setBranch(student.getBranch());
                        error.setLink(material.getLink());
                        error.setScreen("Material");
                        AcademicManager.getInstance(context).sendError(error);
                    }
                    break;
                case R.id.button:
                    // Materials with getShow() true cannot be deleted; a toast explains this
                    // instead.
                    if(material.getShow()){
                        Toast.makeText(context, context.getString(R.string.cant_edit), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The fragment is given the link, not the Material, as the key for deletion.
                    addLinksFragment.deleteLink(material.getLink());
                    break;
                case R.id.subjectLayout:
                case R.id.gradeLayout:
                    // Finds the item's index by matching ids in the list, and the first match
                    // wins. That index i is passed to EditDialog along with the current grade.
                    for (int i = 0; i < materials.size(); i++) {
                        if(material.getId().equals(materials.get(i).getId())){
                            if(material.getShow()){
                                Toast.makeText(context, context.getString(R.string.cant_edit), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The tapped row chooses the dialog type: "grades" for the grade row
                            // and "subjects" for the subject row.
                            Utility.showDialog(context, new EditDialog(view.getId() == R.id.gradeLayout ? "grades" : "subjects", material.getGrade(), i, addLinksFragment));
                            return;
                        }
                    }
                    break;

            }
        }
    }
}
