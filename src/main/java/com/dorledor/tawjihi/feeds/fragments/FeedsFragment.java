/*
 * Builds a grid of feed tiles from the keyword string and extra list in UtilityManager's dynamic
 * feeds config, then opens the screen behind whichever tile is tapped. Three structures stay in
 * step by position: options holds what each tile shows, types names its kind, and extraFeeds maps
 * positions of extra link tiles to their NameValue. generateGridView runs before the adapter is
 * created, since the adapter is given options and the grid height is taken from size. The click
 * listener routes on types.get(position), clearing the new-item count for news, announcements and
 * youtube, and onResume updates the last tile, which holds the student's first link or an add
 * prompt.
 */
package com.dorledor.tawjihi.feeds.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.activities.FeedsActivity;
import com.dorledor.tawjihi.feeds.activities.StudentLinkActivity;
import com.dorledor.tawjihi.utilities.activities.LinksActivity;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.adapters.GridViewAdapter;
import com.dorledor.tawjihi.utilities.ads.ADsFragment;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.objects.NameValue;
import com.dorledor.tawjihi.utilities.objects.Option;
import com.dorledor.tawjihi.utilities.utility.Enums.Analytics;
import com.dorledor.tawjihi.utilities.utility.Enums.Screen;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedsFragment extends ADsFragment {

    SharedPreferences sharedPreferences;
    List<Option> options;
    GridViewAdapter gridViewAdapter;
    GridView gridView;
    ImageView imageView;
    /**
     * Number of tiles added by generateGridView; it equals options.size() after generation and
     * sets the grid height.
     */
    int size;
    /**
     * Tile kind by grid position, in the same order as options; the click listener depends on both
     * lists lining up.
     */
    List<String> types;
    /**
     * Keyed by tile position and filled only for "link" tiles, so a lookup is valid only where
     * types holds "link".
     */
    Map<Integer, NameValue> extraFeeds;

    public void start() {

    }

    public void stop() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_view, container, false);
        // Sets the analytics value inherited from ADsFragment for this screen.
        analytics = Analytics.Feeds_Activity;
        sharedPreferences = SharedPreferences.getInstance(getActivity());
        options = new ArrayList<>();
        types = new ArrayList<>();
        extraFeeds = new HashMap<>();
        size = 0;
        generateGridView();
        gridViewAdapter = new GridViewAdapter(getActivity(), options);
        gridView = view.findViewById(R.id.gridView);
        imageView = view.findViewById(R.id.imageView);
        gridView.setAdapter(gridViewAdapter);
        // The height is set once here from the tile count through Utility.getGridViewHeight; later
        // tile replacements keep the count unchanged.
        gridView.getLayoutParams().height = Utility.getGridViewHeight(getActivity(), size);
        gridView.requestLayout();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Each value generateGridView puts in types has a case that either sets intent or
                // returns, so startActivity below gets a non-null intent.
                switch (types.get(position)) {
                    case "news":
                        // News and the social tiles open fixed public pages in WebViewActivity,
                        // passing the title and URL as a NameValue extra.
                        NameValue nameValue = new NameValue(getString(R.string.news), "https://moe.gov.jo/news");
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("nameValue", nameValue);
                        // Tapping news, announcements or youtube clears that tile's new-item count
                        // before the activity starts.
                        notifyGridView("news", position, getString(R.string.news), R.drawable.icon_news1);
                        Utility.analytics(getActivity(), Analytics.News_Activity);
                        break;
                    case "announcements":
                        intent = new Intent(getActivity(), FeedsActivity.class);
                        intent.putExtra("type", "announcements");
                        notifyGridView("announcements", position, getString(R.string.announcements), R.drawable.icon_announcements1);
                        Utility.analytics(getActivity(), Analytics.Announcement_Activity);
                        break;
                    case "facebook":
                        nameValue = new NameValue(getString(R.string.facebook), "https://m.facebook.com/edugovjo");
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("nameValue", nameValue);
                        Utility.analytics(getActivity(), Analytics.Web_Activity);
                        // Web tiles log two events: the screen view and a view event carrying the
                        // opened URL.
                        Utility.analytics(getActivity(), Analytics.Web_Activity, Analytics.View, nameValue.getValue());
                        break;
                    case "twitter":
                        nameValue = new NameValue(getString(R.string.twitter), "https://twitter.com/edugovjo");
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("nameValue", nameValue);
                        Utility.analytics(getActivity(), Analytics.Web_Activity);
                        Utility.analytics(getActivity(), Analytics.Web_Activity, Analytics.View, nameValue.getValue());
                        break;
                    case "youtube":
                        intent = new Intent(getActivity(), FeedsActivity.class);
                        intent.putExtra("type", "youtube");
                        notifyGridView("youtube", position, getString(R.string.youtube), R.drawable.icon_youtube1);
                        Utility.analytics(getActivity(), Analytics.YouTube_Activity);
                        break;
                    case "links":
                        intent = new Intent(getActivity(), LinksActivity.class);
                        intent.putExtra("type", "all");
                        Utility.analytics(getActivity(), Analytics.Feeds_Links_Activity);
                        break;
                    case "link":
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        // extraFeeds has an entry for every "link" position, so this lookup finds
                        // the configured feed.
                        intent.putExtra("nameValue", extraFeeds.get(position));
                        Utility.analytics(getActivity(), Analytics.Web_Activity);
                        Utility.analytics(getActivity(), Analytics.Web_Activity, Analytics.View, extraFeeds.get(position).getValue());
                        break;
                    case "add":
                        // Students whose type is set get AcademicStudentDialog and no activity
                        // starts; others open StudentLinkActivity to edit link1.
                        if (sharedPreferences.getStudent().getType() != null) {
                            Utility.showDialog(getActivity(), new AcademicStudentDialog(Screen.feeds));
                            return;
                        } else {
                            intent = new Intent(getActivity(), StudentLinkActivity.class);
                            intent.putExtra("type", "link1");
                            Utility.analytics(getActivity(), Analytics.Add_Link_Activity);
                        }
                        break;
                }
                startActivity(intent);
            }
        });
        return view;
    }

    private void generateGridView() {
        // With an empty keyword string no tile is added, not even the add tile, so options stays
        // empty and onResume skips notifyAddLink.
        if (!UtilityManager.getDynamic().getFeeds().main.isEmpty()) {
            // The lowercased string is written back into the shared dynamic config, so matching
            // ignores case and later reads see the lowercased value.
            UtilityManager.getDynamic().getFeeds().main = UtilityManager.getDynamic().getFeeds().main.toLowerCase();
            // Matching is by substring and tile order comes from these checks, not from the
            // string: for "YouTube,News" with two extra feeds, news is 0, youtube 1, the extras 2
            // and 3 (the keys stored in extraFeeds), the add tile 4, and size ends at 5.
            if (UtilityManager.getDynamic().getFeeds().main.contains("news")) {
                options.add(new Option(getString(R.string.news), R.drawable.icon_news1, sharedPreferences.getNew("news")));
                types.add("news");
                size++;
            }
            if (UtilityManager.getDynamic().getFeeds().main.contains("announcements")) {
                options.add(new Option(getString(R.string.announcements), R.drawable.icon_announcements1, sharedPreferences.getNew("announcements")));
                types.add("announcements");
                size++;
            }
            if (UtilityManager.getDynamic().getFeeds().main.contains("facebook")) {
                options.add(new Option(getString(R.string.facebook), R.drawable.icon_facebook1, sharedPreferences.getNew("facebook")));
                types.add("facebook");
                size++;
            }
            if (UtilityManager.getDynamic().getFeeds().main.contains("twitter")) {
                options.add(new Option(getString(R.string.twitter), R.drawable.icon_twitter1, sharedPreferences.getNew("twitter")));
                types.add("twitter");
                size++;
            }
            if (UtilityManager.getDynamic().getFeeds().main.contains("youtube")) {
                options.add(new Option(getString(R.string.youtube), R.drawable.icon_youtube1, sharedPreferences.getNew("youtube")));
                types.add("youtube");
                size++;
            }
            if (UtilityManager.getDynamic().getFeeds().main.contains("links")) {
                // The links tile is built without a getNew value, unlike the feed tiles above.
                options.add(new Option(getString(R.string.links), R.drawable.icon_add_link11));
                types.add("links");
                size++;
            }
            for (NameValue feed : UtilityManager.getDynamic().getFeeds().extra) {
                options.add(new Option(feed.getName(), R.drawable.icon_link));
                types.add("link");
                // options.size() - 1 is the position just added, which is the key the click
                // listener looks up.
                extraFeeds.put(options.size() - 1, feed);
                size++;
            }

            // The final tile sits last and shows link1's name when set, else the add prompt; its
            // type stays "add" either way, so tapping it opens the link editor.
            if (sharedPreferences.getStudent().getLink1() == null) {
                options.add(new Option(getString(R.string.add_link), R.drawable.icon_add));
            } else {
                options.add(new Option(sharedPreferences.getStudent().getLink1().getName(), R.drawable.icon_link));
            }
            types.add("add");
            size++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from StudentLinkActivity, the last tile follows the link1 kept there.
        if (!options.isEmpty())
            notifyAddLink();
    }

    private void notifyGridView(String field, int position, String text, int icon) {
        // Only a positive stored count triggers the reset; the tile is rebuilt with the
        // constructor that takes no count, and the adapter is refreshed.
        if (sharedPreferences.getNew(field) > 0) {
            sharedPreferences.setNew(field, 0);
            options.set(position, new Option(text, icon));
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Precondition: options is non-empty, since its last entry, the tile generateGridView appends
     * for link1, is replaced; onResume checks this before calling.
     */
    public void notifyAddLink() {
        if (sharedPreferences.getStudent().getLink1() == null) {
            options.set(options.size() - 1, new Option(getString(R.string.add_link), R.drawable.icon_add));
        } else {
            options.set(options.size() - 1, new Option(sharedPreferences.getStudent().getLink1().getName(), R.drawable.icon_link));
        }
        gridViewAdapter.notifyDataSetChanged();
    }
}
