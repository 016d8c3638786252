/*
 * Lists the grade names from the all_grades string array for the sign-in screen, drawing three
 * fixed labels as plain header lines and every other entry as a tappable card. Tapping a card
 * splits its name into a main grade and a subgrade and passes both to SignInActivity.selectGrade,
 * so the Context given to the constructor has to be a SignInActivity.
 */
package com.dorledor.tawjihi.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.SignInActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradesAdapter extends RecyclerView.Adapter {

    private List<String> grades;
    private Context context;

    public GradesAdapter(Context context) {
        this.context = context;
        // Copied into a modifiable list; positions in this list also serve as view types.
        grades = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.all_grades)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row's position (see getItemViewType), so the grade name can be looked up
        // here to choose the layout.
        String grade = grades.get(viewType);
        View view;
        // These three labels are headers and get the line layout; any other entry gets the card
        // layout.
        if (grade.equals("الروضة حتى العاشر") || grade.equals("الأول ثانوي") || grade.equals("الثاني ثانوي")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade_line, parent, false);
            return new GradeLineHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade_card, parent, false);
            return new GradeCardHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String grade = grades.get(position);
        if (grade.equals("الروضة حتى العاشر") || grade.equals("الأول ثانوي") || grade.equals("الثاني ثانوي")) {
            ((GradeLineHolder) holder).textView.setText(grade);
        } else {
            ((GradeCardHolder) holder).textView.setText(grade);
            ((GradeCardHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Entries containing ثانوي are split: the matching main label is removed and
                    // the rest trimmed, so an entry of الأول ثانوي followed by a track name gives
                    // mainGrade الأول ثانوي and that track name as subGrade. Other entries are
                    // passed whole with an empty subGrade.
                    String grade = grades.get(position);
                    String mainGrade, subGrade;
                    if (grade.contains("ثانوي")) {
                        // Any ثانوي entry without الأول is treated as الثاني ثانوي.
                        if (grade.contains("الأول")) {
                            mainGrade = "الأول ثانوي";
                        } else {
                            mainGrade = "الثاني ثانوي";
                        }
                        subGrade = grades.get(position).replace(mainGrade, "").trim();
                    } else {
                        mainGrade = grade;
                        subGrade = "";
                    }
                    ((SignInActivity) context).selectGrade(mainGrade, subGrade);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return grades.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, which lets onCreateViewHolder
        // pick the layout by name and keeps a line view from being rebound as a card.
        return position;
    }

    public class GradeLineHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        GradeLineHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    public class GradeCardHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView textView;

        GradeCardHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            textView = itemView.findViewById(R.id.textView);
            // This empty listener is replaced by the one set in onBindViewHolder.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

}
