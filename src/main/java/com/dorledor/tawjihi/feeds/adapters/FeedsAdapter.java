/*
 * Builds the rows of a feed list from the feeds stored for one type, inserting a sponsor row at
 * list indices 0, 5, 10 and so on and ending with one button row. The constructor fixes this row
 * order and records each sponsor's list index in positions, whose entries line up one to one with
 * sponsors. The scroll listener it installs then starts the sponsors whose rows come into view and
 * stops those that leave. getView binds each row kind to its own layout and, for feed rows, sets
 * the image, the text and the click actions.
 */
package com.dorledor.tawjihi.feeds.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.dialogs.AcademicStudentDialog;
import com.dorledor.tawjihi.utilities.dialogs.ShareDialog;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class FeedsAdapter extends BaseAdapter {
    private List<Feed> feeds;
    private List<Sponsors> sponsors;
    /**
     * List indices of the sponsor rows, in the same order as sponsors, so positions.get(i) is
     * where sponsors.get(i) is drawn.
     */
    private List<Integer> positions;
    private Context context;
    private String type;
    private ImageView imageView;
    /**
     * Set until the first sponsor row is bound in getView, which uses it to start one sponsor
     * once.
     */
    private boolean start;
    /**
     * The visible range read at the latest scroll-state change, and the range last acted on, so
     * the sponsors are rescanned only when the range moves.
     */
    private int first, last, lastFirst, lastLast;

    public FeedsAdapter(Context context, String type, ListView listView) {
        this.context = context;
        feeds = Database.getInstance(context).getFeeds(type);
        sponsors = new ArrayList<>();
        positions = new ArrayList<>();
        this.type = type;
        start = true;
        int position = 0;
        // Insert a sponsor row at every fifth list position
        for (int i = 0; i < feeds.size(); i++) {
            // The list grows while it is walked, so the check runs on indices of the mixed list.
            // With 8 feeds a sponsor goes in at 0 (size 9) and at 5 (size 10), and the loop stops
            // at 10, giving S f f f f S f f f f. With 4 feeds only index 0 gets one, and with no
            // feeds there are no sponsors. position always equals i, so positions holds the
            // sponsor's list index.
            if (i % 5 == 0) {
                feeds.add(i, new Feed("sponsor"));
                sponsors.add(new Sponsors(context, Enums.Analytics.Feeds_Activity));
                positions.add(position);
            }
            position++;
        }
        // Added after the loop, so the button row is always last and never takes a sponsor slot.
        feeds.add(new Feed("button"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a change of scroll state triggers this work; onScroll below does nothing.
                first = listView.getFirstVisiblePosition();
                last = listView.getLastVisiblePosition();
                if (first != lastFirst || last != lastLast) {
                    // getChildAt takes an index among the visible children, hence the subtraction
                    // of first: a sponsor at index 10 with first at 8 is child 2. Sponsors whose
                    // rows are outside the range are stopped, so only visible ones run.
                    for (int i = 0; i < positions.size(); i++)
                        if (first <= positions.get(i) && positions.get(i) <= last) {
                            // start receives the ImageView of the row at positions.get(i).
                            if (!sponsors.get(i).isStarted())
                                sponsors.get(i).start(((ViewHolder) listView.getChildAt(positions.get(i) - first).getTag()).imageView);
                        } else if (sponsors.get(i).isStarted())
                            sponsors.get(i).stop();
                    // Remembered so that a later state change with the same visible range does
                    // nothing.
                    lastFirst = first;
                    lastLast = last;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });
    }

    @Override
    public int getCount() {
        // Counts the sponsor rows and the button row as well as the feeds.
        return feeds.size();
    }

    @Override
    public Object getItem(int i) {
        return feeds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        switch (feeds.get(position).getType()) {
            case "sponsor":
                // BaseAdapter reports a single view type, so the ListView may pass back a recycled
                // row of any kind. wrongView makes a fresh row inflate when the recycled one was
                // built for another kind.
                if (wrongView(view, "sponsor")) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_feed_1, viewGroup, false);
                    view.setTag(new ViewHolder(view, "sponsor"));
                }
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                imageView = viewHolder.imageView;
                // The scroll listener acts only after scrolling, so the sponsor visible on first
                // display is started here, and only once. positions.get(0) is 0 whenever sponsors
                // is not empty, because the first sponsor is always inserted at index 0.
                if ((start) && (!sponsors.isEmpty())) {
                    sponsors.get(positions.get(0)).start(imageView);
                    start = false;
                }
                break;
            case "button":
                if (wrongView(view, "button")) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_empty_1, viewGroup, false);
                    view.setTag(new ViewHolder(view, "button"));
                }
                break;
            default:
                if (wrongView(view, "feed")) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_feed_2, viewGroup, false);
                    view.setTag(new ViewHolder(view, "feed"));
                }
                viewHolder = (ViewHolder) view.getTag();
                if (!Utility.isEmptyOrNull(feeds.get(position).getImage())) {
                    // Recycled rows keep their earlier visibility and height. The row is switched
                    // between the 310 dp layout with an image and the 110 dp layout without one
                    // only when its current state differs.
                    if (viewHolder.imageView.getVisibility() == View.GONE) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        viewHolder.feedLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, context.getResources().getDisplayMetrics()))));
                    }
                    viewHolder.imageView.setPadding(0, 0, 0, 0);
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Utility.loadImage(context, feeds.get(position).getImage(), viewHolder.imageView);
                } else if (viewHolder.imageView.getVisibility() == View.VISIBLE) {
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.feedLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, context.getResources().getDisplayMetrics()))));
                }
                viewHolder.title.setText(feeds.get(position).getTitle());
                viewHolder.date.setText(feeds.get(position).getDate());
                // Listeners are set on every bind, so a recycled row acts on the feed at its
                // current position.
                viewHolder.feedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Enums.Analytics event;
                            // The link is opened first. If parsing or startActivity throws, the
                            // catch below swallows it and no analytics event is recorded.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feeds.get(position).getLink())));
                            // Social feed types and university feed types log different events;
                            // any other type passes a null event.
                            switch (type) {
                                case "youtube":
                                case "twitter":
                                case "facebook":
                                    event = Enums.Analytics.Social_Media_Feed;
                                    break;
                                case "announcements":
                                case "news":
                                    event = Enums.Analytics.University_Feed;
                                    break;
                                default:
                                    event = null;
                                    break;
                            }
                            Utility.analytics(context, Enums.Analytics.Feeds_Activity, event, feeds.get(position).getLink());
                        } catch (Exception ignore) {

                        }
                    }
                });
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A student whose type is null gets the share dialog with this feed as its
                        // argument; any other student gets AcademicStudentDialog instead.
                        if (SharedPreferences.getInstance(context).getStudent().getType() == null) {
                            ShareDialog shareDialog = new ShareDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "feed");
                            bundle.putSerializable("feed", feeds.get(position));
                            shareDialog.setArguments(bundle);
                            Utility.showDialog(context,
                                    shareDialog);
                        } else
                            Utility.showDialog(context, new AcademicStudentDialog(Enums.Screen.feeds));
                    }
                });
                break;
        }
        return view;
    }

    /**
     * True when there is no view to reuse or its holder was built for another row kind, which
     * forces a new inflation.
     */
    private boolean wrongView(View view, String type) {
        return (view == null) || !((ViewHolder) view.getTag()).type.equals(type);
    }

    /**
     * Caches the child views of one row kind. type records which layout the holder belongs to, so
     * wrongView can compare it; a button row caches no views.
     */
    private class ViewHolder {
        RelativeLayout feedLayout;
        ImageView imageView;
        TextView title, date;
        Button button;
        String type;

        ViewHolder(View view, String type) {
            switch (type) {
                case "sponsor":
                    imageView = view.findViewById(R.id.imageView);
                    this.type = "sponsor";
                    break;
                case "feed":
                    feedLayout = view.findViewById(R.id.feedLayout);
                    imageView = view.findViewById(R.id.imageView);
                    title = view.findViewById(R.id.title);
                    date = view.findViewById(R.id.date);
                    button = view.findViewById(R.id.button);
                    this.type = "feed";
                    break;
                case "button":
                    this.type = "button";
            }
        }
    }

}
