/*
 * Fetches a single link for a feed type from the server and opens it, showing a progress bar while
 * the request runs. The request asks for the type with Link appended, and the answer's link field
 * is kept for onPostExecute. Each step checks that the context and the progress bar are still
 * alive, so once either is gone nothing is requested or opened.
 */
package com.dorledor.tawjihi.feeds.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.dorledor.tawjihi.utilities.data.SharedPreferences;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class GetFeedsLink extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> context;
    private WeakReference<ProgressBar> progressBar;
    /**
     * link stays null when the request or the parsing fails, or when the views are already gone.
     */
    private String type, link;

    public GetFeedsLink(Context context, String type, ProgressBar progressBar) {
        this.context = new WeakReference<>(context);
        this.type = type;
        this.progressBar = new WeakReference<>(progressBar);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (notNull())
            progressBar.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (notNull()) {
                SharedPreferences.getInstance(context.get()).getStudent().getSchool();
                Document document = Jsoup.connect(UtilityManager.getDynamic().getKeys().api + "/data")
                        .data("university", "MOE")
                        .data("type", type + "Link")
                        .parser(Parser.xmlParser())
                        .ignoreContentType(true)
                        .timeout(10000).get();
                JSONObject jsonObject;
                // Entities are decoded first; the raw text is the fallback when the decoded text
                // is not valid JSON.
                try {
                    jsonObject = new JSONObject(Parser.unescapeEntities(document.toString(), false));
                } catch (Exception e) {
                    jsonObject = new JSONObject(document.toString());
                }
                link = jsonObject.getString("link");
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (notNull()) {
            progressBar.get().setVisibility(View.GONE);
            // Utility.isNotLink decides whether the fetched value is opened; the progress bar is
            // hidden either way.
            if (Utility.isNotLink(link))
                return;
            if (!type.equals("facebook"))
                context.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            else
                // Open the page in the Facebook app when installed, otherwise in the browser
                try {
                    context.get().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    context.get().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/" + link.replace("https://www.facebook.com/", ""))));
                } catch (Exception e) {
                    context.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
        }
    }

    private boolean notNull() {
        return context.get() != null && progressBar.get() != null;
    }

}
