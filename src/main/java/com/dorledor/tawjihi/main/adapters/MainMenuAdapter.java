/*
 * Feeds an AdapterView menu from a list of Option entries, choosing among three row layouts. A
 * null entry becomes an advertisement row, an entry whose name equals the dynamic mainMenu text
 * becomes a title row, and any other entry becomes a menu row with text and icon. One Sponsors
 * object is created on the first advertisement row drawn and started at once; the host then drives
 * it through start and stop, which do nothing before it exists.
 */
package com.dorledor.tawjihi.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.ArrayList;

public class MainMenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Option> options;
    /**
     * Created lazily in getView; null until an advertisement row has been drawn.
     */
    private Sponsors sponsors;

    public MainMenuAdapter(Context context, ArrayList<Option> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    /**
     * Records which layout a row view was inflated with, so getView can tell whether a recycled
     * view fits the row it is asked for.
     */
    private static class ViewHolder {

        TextView menuText;
        TextView sponsorText;
        ImageView menuIcon;
        ImageView sponsor;
        LinearLayout linearLayout;
        /**
         * Set to the constructor's type; getView compares it before reusing a view.
         */
        String type;

        public ViewHolder(View v, String type) {

            // Only the views of the given layout are looked up; the rest stay null.
            switch (type) {

                case "menu":
                    menuText = v.findViewById(R.id.menuText);
                    menuIcon = v.findViewById(R.id.menuIcon);
                    this.type = "menu";
                    break;

                case "title":
                    sponsorText = v.findViewById(R.id.sponsorText);
                    this.type = "title";
                    break;

                case "sponsor":
                    sponsor = v.findViewById(R.id.sponsor);
                    this.type = "sponsor";
                    break;

                case "disabilities":
                    linearLayout = v.findViewById(R.id.linearLayout);
                    this.type = "disabilities";
                    break;

            }
        }
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null Option marks the advertisement slot.
        if (options.get(position) != null) {
            // getName() is compared with equals, so every non-null entry needs a non-null name.
            if (!options.get(position).getName().equals(UtilityManager.getDynamic().getTexts().mainMenu)) {

                // A recycled view is reused only if it was built as a menu row; otherwise a fresh
                // one is inflated, because a holder of another type has no menuText or menuIcon.
                if (view != null && ((ViewHolder) view.getTag()).type.equals("menu")) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.item_option_1, parent, false);
                    viewHolder = new ViewHolder(view, "menu");
                    view.setTag(viewHolder);
                }

                viewHolder.menuText.setText(options.get(position).getName());
                // getImage() supplies a drawable resource id; if setting it throws, the row still
                // shows its name.
                try {
                    viewHolder.menuIcon.setBackgroundResource(options.get(position).getImage());
                } catch (Exception e) {

                }

            } else {

                if (view != null && ((ViewHolder) view.getTag()).type.equals("title")) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.item_option_2, parent, false);
                    viewHolder = new ViewHolder(view, "title");
                    view.setTag(viewHolder);
                }

                viewHolder.sponsorText.setText(options.get(position).getName());
                viewHolder.sponsorText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }
        } else {

            // Advertisement rows reuse only views built as sponsor rows.
            if (view != null && ((ViewHolder) view.getTag()).type.equals("sponsor")) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_advertisement, parent, false);
                viewHolder = new ViewHolder(view, "sponsor");
                view.setTag(viewHolder);
            }

            // Only the first advertisement row drawn creates Sponsors, bound to that row's image
            // view; later advertisement rows do not create another.
            if (sponsors == null) {
                sponsors = new Sponsors(context, viewHolder.sponsor, "main menu", Enums.Analytics.Main_Menu);
                start();
            }

        }

        return view;
    }

    /**
     * start and stop pass through to Sponsors only once it exists, so the host may call them
     * before any advertisement row is drawn.
     */
    public void start() {
        if (sponsors != null) {
            sponsors.start();
        }
    }

    public void stop() {
        if (sponsors != null) {
            sponsors.stop();
        }
    }

}
