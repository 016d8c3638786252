package com.dorledor.tawjihi.feeds;

import android.content.Intent;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.feeds.activities.FeedsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DebugTest extends TestBase {
    @Override
    protected String[] data() { return new String[]{"academic.json"}; }

    @Test
    public void more() throws Exception {
        loadDynamic();
        signIn("tacad-student");
        System.out.println("API " + com.dorledor.tawjihi.utilities.data.UtilityManager.getDynamic().getKeys().api);
        org.jsoup.nodes.Document d = org.jsoup.Jsoup.connect(com.dorledor.tawjihi.utilities.data.UtilityManager.getDynamic().getKeys().api + "/data").data("university", "MOE").data("type", "announcementsLink").parser(org.jsoup.parser.Parser.xmlParser()).ignoreContentType(true).timeout(0).get();
        System.out.println("DOC " + d);
        FeedsActivity activity = Robolectric.buildActivity(FeedsActivity.class, new Intent(context, FeedsActivity.class).putExtra("type", "announcements")).setup().get();
        waitFor(() -> false);
        activity.findViewById(R.id.button).performClick();
        long t = System.currentTimeMillis();
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = started(activity)) != null);
        System.out.println("MORE " + i[0] + " after " + (System.currentTimeMillis() - t));
        System.out.println("ISNOTLINK " + com.dorledor.tawjihi.utilities.utility.Utility.isNotLink("https://moe.gov.jo/ar/announcements"));
        com.dorledor.tawjihi.feeds.data.GetFeedsLink g = new com.dorledor.tawjihi.feeds.data.GetFeedsLink(activity, "announcements", activity.findViewById(R.id.progressBar));
        g.execute();
        waitFor(() -> g.getStatus() == android.os.AsyncTask.Status.FINISHED);
        java.lang.reflect.Field f = g.getClass().getDeclaredField("link"); f.setAccessible(true);
        System.out.println("STATUS " + g.getStatus() + " LINK " + f.get(g) + " " + started(activity));
    }
}
