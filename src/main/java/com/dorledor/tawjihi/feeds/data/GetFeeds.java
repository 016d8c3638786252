/*
 * Downloads the feeds of one type from the server, replaces that type's stored feeds in the
 * database and then works out how many are new. Built with views, it shows progress while loading
 * and afterwards fills the list with a FeedsAdapter or shows the empty image. Built with only a
 * context, it runs without a screen and may post a notification. New feed counts are saved per
 * type in SharedPreferences, while the static newFeeds sums them across instances until a youtube
 * run reports and clears the total, so the youtube fetch must come after the other types that
 * should count towards it.
 */
package com.dorledor.tawjihi.feeds.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.feeds.adapters.FeedsAdapter;
import com.dorledor.tawjihi.utilities.activities.LandingActivity;
import com.dorledor.tawjihi.utilities.data.Database;
import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.notifications.DismissReceiver;
import com.dorledor.tawjihi.utilities.objects.Feed;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class GetFeeds extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> context;
    private Database database;
    private SharedPreferences sharedPreferences;
    private WeakReference<SwipeRefreshLayout> swipeRefreshLayout;
    private WeakReference<ProgressBar> progressBar;
    private WeakReference<ListView> listView;
    private WeakReference<TextView> textView;
    private WeakReference<Button> button;
    private WeakReference<ImageView> imageView;
    private String type, university;
    /**
     * Shared by all instances: every type's background run adds to it, and each youtube run clears
     * it.
     */
    private static int newFeeds;
    /**
     * Start at 0 in each new task, so the value saved with setNew is this run's count.
     */
    private int newAnnouncements, newNews, newTwitter, newFacebook, newYoutube;
    /**
     * True for the constructor with views. It selects the UI updates and, in getNewFeeds, turns
     * off new feed counting.
     */
    private boolean flag;

    /**
     * Background form: no view references are set, so notNull is false and only the database, the
     * counts and the notification are touched.
     */
    public GetFeeds(Context context, String type) {
        this.context = new WeakReference<>(context);
        database = Database.getInstance(context);
        sharedPreferences = SharedPreferences.getInstance(context);
        this.type = type;
        university = sharedPreferences.getStudent().getSchool();
        flag = false;
    }

    /**
     * Screen form. onPostExecute hides the progress bar when it is still alive and otherwise ends
     * the swipe refresh, so either of the two may be null.
     */
    public GetFeeds(Context context, String type, SwipeRefreshLayout swipeRefreshLayout, ListView listView, TextView textView, Button button, ImageView imageView, ProgressBar progressBar) {
        this.context = new WeakReference<>(context);
        database = Database.getInstance(context);
        sharedPreferences = SharedPreferences.getInstance(context);
        this.type = type;
        this.swipeRefreshLayout = new WeakReference<>(swipeRefreshLayout);
        this.listView = new WeakReference<>(listView);
        this.textView = new WeakReference<>(textView);
        this.button = new WeakReference<>(button);
        this.imageView = new WeakReference<>(imageView);
        this.progressBar = new WeakReference<>(progressBar);
        university = sharedPreferences.getStudent().getSchool();
        flag = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only the first-load case with a live progress bar shows indicators here; a pull to
        // refresh already shows its own.
        if (notNull() && progressBar.get() != null) {
            progressBar.get().setVisibility(View.VISIBLE);
            if (type.equals("news") || type.equals("announcements"))
                textView.get().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A server that stalls ends the call after ten seconds, as the app's Volley requests do.
            // The JSON body is read through the XML parser.
            Document document = Jsoup.connect(UtilityManager.getDynamic().getKeys().api + "/data")
                    .data("university", "MOE")
                    .data("type", type)
                    .parser(Parser.xmlParser())
                    .ignoreContentType(true)
                    .timeout(10000).get();
            ArrayList<Feed> feeds = new ArrayList<>();
            JSONObject jsonObject;
            // The XML serializer writes some characters back as entities, so they are decoded
            // before parsing. If that text is not valid JSON, the raw text is tried.
            try {
                jsonObject = new JSONObject(Parser.unescapeEntities(document.toString(), false));
            } catch (Exception e) {
                jsonObject = new JSONObject(document.toString());
            }
            // When result is false the stored feeds stay as they are. getString throws on any
            // missing key, and the outer catch then drops the whole batch before the delete, which
            // again leaves the stored feeds unchanged.
            if (jsonObject.getBoolean("result")) {
                JSONArray jsonArray = jsonObject.getJSONArray("feeds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Feed feed = new Feed();
                    jsonObject = jsonArray.getJSONObject(i);
                    feed.setTitle(jsonObject.getString("title"));
                    feed.setImage(jsonObject.getString("image"));
                    feed.setDetails(jsonObject.getString("details"));
                    feed.setLink(jsonObject.getString("link"));
                    feed.setDate(jsonObject.getString("date"));
                    feed.setType(type);
                    feeds.add(feed);
                }
                // Old rows of this type are removed first, so the table holds only the latest
                // batch.
                database.deleteTable(Enums.TableName.Feeds, "Type = '" + type + "'");
                database.setFeeds(feeds);
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (flag) {
            if (notNull()) {
                // Reads the database rather than the download, so after a failed request any feeds
                // stored earlier are still shown.
                if (database.getFeeds(type).size() == 0)
                    imageView.get().setVisibility(View.VISIBLE);
                else {
                    listView.get().setAdapter(new FeedsAdapter(context.get(), type, listView.get()));
                    button.get().setVisibility(View.VISIBLE);
                    imageView.get().setVisibility(View.GONE);
                }
                // A live progress bar means a first load; otherwise this run came from a pull to
                // refresh.
                if (progressBar.get() != null) {
                    progressBar.get().setVisibility(View.GONE);
                    textView.get().setVisibility(View.GONE);
                } else
                    swipeRefreshLayout.get().setRefreshing(false);
            }
        }
        // Runs in both forms, even after a failed download.
        getNewFeeds(type);
    }

    private void getNewFeeds(String type) {
        // Feeds are taken as newest first, since index 0 is saved below as the last seen link.
        ArrayList<Feed> feeds = database.getFeeds(type);
        if (!feeds.isEmpty()) {
            // The else below belongs to the inner if, so both counting branches run only in the
            // background form. A run with views just moves the last seen link forward, so those
            // feeds are never counted later.
            if (!flag)
                if (Utility.isEmptyOrNull(sharedPreferences.getLastFeed(type))) {
                    // No last seen link yet, so every stored feed counts as new.
                    newFeeds += feeds.size();
                    switch (type) {
                        case "announcements":
                            newAnnouncements = feeds.size();
                            sharedPreferences.setNew(type, newAnnouncements);
                            break;
                        case "news":
                            newNews = feeds.size();
                            sharedPreferences.setNew(type, newNews);
                            break;
                        case "twitter":
                            newTwitter = feeds.size();
                            sharedPreferences.setNew(type, newTwitter);
                            break;
                        case "facebook":
                            newFacebook = feeds.size();
                            sharedPreferences.setNew(type, newFacebook);
                            break;
                        case "youtube":
                            newYoutube = feeds.size();
                            sharedPreferences.setNew(type, newYoutube);
                            break;
                    }
                } else
                    // Count feeds newer than the last one seen
                    for (Feed feed : feeds)
                        if (feed.getLink().equals(sharedPreferences.getLastFeed(type)))
                            break;
                        else {
                            // Example: with stored links C, B, A and A last seen, C and B are
                            // counted, so newFeeds grows by 2 and the type's count is saved as 2.
                            // If the last seen link is absent, every feed counts.
                            newFeeds++;
                            // A type other than these five still adds to newFeeds but saves no
                            // per-type count.
                            switch (type) {
                                case "announcements":
                                    newAnnouncements++;
                                    sharedPreferences.setNew(type, newAnnouncements);
                                    break;
                                case "news":
                                    newNews++;
                                    sharedPreferences.setNew(type, newNews);
                                    break;
                                case "twitter":
                                    newTwitter++;
                                    sharedPreferences.setNew(type, newTwitter);
                                    break;
                                case "facebook":
                                    newFacebook++;
                                    sharedPreferences.setNew(type, newFacebook);
                                    break;
                                case "youtube":
                                    newYoutube++;
                                    sharedPreferences.setNew(type, newYoutube);
                                    break;
                            }
                        }
            // Saved in both forms whenever feeds exist, so the next background run counts only the
            // feeds above this one.
            sharedPreferences.setLastFeed(type, feeds.get(0).getLink());
        }
        if (type.equals("youtube")) {
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so below 6 means Sunday to
            // Thursday. No notification is posted on Friday or Saturday, yet the total is cleared
            // all the same.
            if ((!flag) && (newFeeds != 0) && (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) < 6))
                showNotification();
            newFeeds = 0;
        }
    }

    /**
     * Posts a notification that opens LandingActivity with alarm and type extras, and that sends a
     * broadcast to DismissReceiver when the user dismisses it.
     */
    private void showNotification() {
        Intent intent = new Intent(context.get(), LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("alarm", true);
        intent.putExtra("type", "new feeds");
        // Random request codes keep each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // merge it with an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.get(),
                new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent dismissIntent = new Intent(context.get(), DismissReceiver.class);
        dismissIntent.putExtra("type", "new feeds");
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context.get(),
                new Random().nextInt(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(context.get(), "com.dorledor.tawjihi")
                        .setLargeIcon(BitmapFactory.decodeResource(context.get().getResources(), R.drawable.logo2))
                        .setSmallIcon(R.drawable.icon_notification_2)
                        .setContentTitle(context.get().getString(R.string.app_name_notification))
                        .setContentText(context.get().getString(R.string.there_are) + " " +
                                context.get().getString(R.string.new_feeds))
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 500, 2000)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(dismissPendingIntent);
        // The builder's sound applies below API 26; from API 26 the channel's settings govern
        // sound.
        if (sharedPreferences.getStudent() != null)
            if (sharedPreferences.getStudent().getEnableSound())
                notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager notificationManager =
                (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channels exist from API 26 on. The id matches the one given to the builder, and
            // creating the channel again on later calls is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.dorledor.tawjihi",
                        "Skoolz JO", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Skoolz JO");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // A random id keeps earlier notifications from being replaced.
            notificationManager.notify(new Random().nextInt(), notification.build());
        }
        // Both analytics events are logged even when no NotificationManager was returned.
        Utility.analytics(context.get(), Enums.Analytics.Notification, Enums.Analytics.Show, "new feeds");
        Utility.analytics(context.get(), Enums.Analytics.Notification_Activity);
    }

    /**
     * True only when the context, the progress bar or (on a refresh) the refresh layout, and the
     * other four views are still alive. The background constructor leaves the view references
     * null, so for that constructor this is always false.
     */
    private boolean notNull() {
        return context != null && context.get() != null &&
                progressBar != null && (progressBar.get() != null || swipeRefreshLayout.get() != null) &&
                listView != null && listView.get() != null &&
                textView != null && textView.get() != null &&
                button != null && button.get() != null &&
                imageView != null && imageView.get() != null;
    }

}
