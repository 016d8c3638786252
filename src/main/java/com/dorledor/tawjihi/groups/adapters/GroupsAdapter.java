/*
 * Shows a list of groups as logo-and-name rows, and a tap on a row does one of two things chosen
 * at construction. With the flag set, a tap opens GroupActivity for that group's id. Without it, a
 * tap appends the group to the selection lists held statically on ShareActivity, then asks the
 * hosting context, which must implement Invoker, to react. The constructor can sort the caller's
 * list in place before any row is bound.
 */
package com.dorledor.tawjihi.groups.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.groups.activities.GroupActivity;
import com.dorledor.tawjihi.utilities.activities.ShareActivity;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Group;
import com.dorledor.tawjihi.utilities.utility.Invoker;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupsHolder> {
    private ArrayList<Group> groups;
    /**
     * True means browse mode, where a tap opens the group; false means pick mode, where a tap adds
     * the group to the share selection.
     */
    private boolean flag;
    /**
     * Read once here, so every row shows this same logo image rather than a picture per group.
     */
    private String logo;

    public GroupsAdapter(ArrayList<Group> groups, boolean flag, boolean sort) {
        this.groups = groups;
        this.flag = flag;
        logo = UtilityManager.getDynamic().getBackgrounds().logo;
        // Collections.sort reorders the very list passed in, so the caller sees the new order too;
        // for example, orders -5, -9, -7 become -9, -7, -5.
        if (sort) {
            // Ascending by order, a negated creation time, so the newest group comes first
            Collections.sort(groups, new Comparator<Group>() {
                public int compare(Group first, Group second) {
                    return Long.compare(first.getOrder(), second.getOrder());
                }
            });
        }
    }

    @Override
    public GroupsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_group, parent, false);
        return new GroupsHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupsHolder holder, final int position) {
        Utility.loadImageFitCenter(holder.imageView.getContext(), logo, R.drawable.logo_place_holder2, holder.imageView);
        holder.textView.setText(groups.get(position).getName());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    Intent intent = new Intent(holder.imageView.getContext(), GroupActivity.class);
                    intent.putExtra("type", "key");
                    // getAdapterPosition reads the row's position at tap time rather than the
                    // position captured at bind time, which can be stale after the list shifts.
                    intent.putExtra("key", groups.get(holder.getAdapterPosition()).getId());
                    holder.imageView.getContext().startActivity(intent);
                }
                else {
                    String id = groups.get(holder.getAdapterPosition()).getId();
                    // The ids list guards against duplicates: tapping a group already chosen does
                    // nothing, so this path adds each group at most once. The id and the group are
                    // appended together, which keeps the two static lists index-aligned.
                    if (!ShareActivity.ids.contains(id)) {
                        ShareActivity.ids.add(id);
                        ShareActivity.groups.add(groups.get(holder.getAdapterPosition()));
                        ((Invoker) holder.imageView.getContext()).invoke();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class GroupsHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        GroupsHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
