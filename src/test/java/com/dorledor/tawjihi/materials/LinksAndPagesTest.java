/*
 * Robolectric tests of the link lists and web pages behind the hub's tabs. Each test opens one tab
 * through tab(uid, label), which lays out every child page of the hub, and then finds pages among
 * fragments(activity). list selects an ExtraLinksFragment by its "type" argument, and web selects
 * a WebViewFragment by the first entry of its "links" argument. Rows are checked by building them
 * from the list adapter, and loaded pages through Robolectric's shadow of the WebView. Taps are
 * checked through the intent that the activity starts.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.materials.fragments.shared.WebViewFragment;
import com.dorledor.tawjihi.utilities.activities.WebViewActivity;
import com.dorledor.tawjihi.utilities.objects.NameValue;

import org.junit.Test;

import java.util.Arrays;

/**
 * M4 and M5: the link lists and the web pages of the hub's tabs.
 */
public class LinksAndPagesTest extends MaterialsBase {

    /**
     * Walks the fragments in the order that fragments gives, the activity's first and then their
     * children, and returns the first page whose links array starts with the given address. It
     * returns null when no page matches, so the callers' getView calls would then throw. Each
     * WebViewFragment met must carry a non-empty "links" array.
     */
    static WebViewFragment web(FragmentActivity activity, String link) {
        for (Fragment fragment : fragments(activity))
            if (fragment instanceof WebViewFragment && link.equals(fragment.getArguments().getStringArray("links")[0]))
                return (WebViewFragment) fragment;
        return null;
    }

    @Test
    public void contributionsListTheGradesLinks() {
        MainActivity activity = tab("mat-student", "المساهمات");
        assertEquals(Arrays.asList("دليل المعلم - الكيمياء"), titles(list(activity, "MOE")));
        // Students' links, newest key first; they can be rated but not downloaded.
        ListView links = list(activity, "Links");
        assertEquals(Arrays.asList("قوانين نيوتن", "شرح الاشتقاق"), titles(links));
        // Row 1 is built rather than row 0 because titles leaves out rows without a title view, so
        // adapter positions and title positions need not match.
        View row = links.getAdapter().getView(1, null, links);
        assertEquals(View.GONE, row.findViewById(R.id.downloadLayout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rateLayout).getVisibility());
    }

    @Test
    public void booksBrowseTheGradesPageAndListItsBooks() {
        MainActivity activity = tab("mat-student", "الكتب");
        WebView browse = web(activity, "https://www.awa2el.net/ar/books/12-scientific").getView().findViewById(R.id.webView);
        // The shadow reports the last address passed to loadUrl, so this proves that the grade's
        // own books page was the one loaded.
        assertEquals("https://www.awa2el.net/ar/books/12-scientific", shadowOf(browse).getLastLoadedUrl());
        ListView books = list(activity, "Books");
        assertEquals(Arrays.asList("كتاب الرياضيات - الفصل الأول"), titles(books));
        View row = books.getAdapter().getView(1, null, books);
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rateLayout).getVisibility());
    }

    @Test
    public void aGradeWithoutItsOwnBooksPageBrowsesTheGeneralOne() {
        MainActivity activity = tab("mat-eleventh", "الكتب");
        // The lookup uses the general address, so web returns null and the test fails if this
        // grade's page got a grade-specific link.
        WebView browse = web(activity, "https://www.awa2el.net/ar/books").getView().findViewById(R.id.webView);
        assertEquals("https://www.awa2el.net/ar/books", shadowOf(browse).getLastLoadedUrl());
        assertEquals(Arrays.asList("كتاب التاريخ"), titles(list(activity, "Books")));
    }

    @Test
    public void unicefListOpensItsFilesInTheDocumentViewer() {
        MainActivity activity = tab("mat-fifth", "يونيسف");
        ListView students = list(activity, "UNICEF/Students");
        assertEquals(Arrays.asList("بطاقات القراءة"), titles(students));
        // click builds row 1 afresh, clicks its card and idles, so the intent is recorded before
        // started reads it.
        click(students, 1, R.id.cardView);
        Intent open = started(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file's address goes into the viewer's address as its url parameter, and the intent
        // opens that with ACTION_VIEW rather than an in-app page.
        assertEquals("https://docs.google.com/gview?url=https://www.unicef.org/jordan/cards.pdf", open.getDataString());
    }

    @Test
    public void helpingPagesOpenFullScreenAndSwitchPages() {
        MainActivity activity = tab("mat-student", "مواد مساندة 1");
        // The electronic teacher is not shown inline: a tap opens it full screen.
        WebViewFragment teacher = web(activity, "https://electronicteacher.moe.gov.jo/");
        // The inline WebView is hidden, so this page only opens through its click handler.
        assertEquals(View.GONE, teacher.getView().findViewById(R.id.webView).getVisibility());
        teacher.getView().findViewById(R.id.clickHandler).performClick();
        Intent open = started(activity);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The page's address travels as the value of the NameValue extra named "nameValue".
        assertEquals("https://electronicteacher.moe.gov.jo/", ((NameValue) open.getSerializableExtra("nameValue")).getValue());

        // Awa2el's three pages are picked in its spinner, under Dynamic's labels.
        WebViewFragment awa2el = web(activity, "https://www.awa2el.net/ar/summaries");
        WebView webView = awa2el.getView().findViewById(R.id.webView);
        Spinner spinner = awa2el.getView().findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(3, spinner.getAdapter().getCount());
        // setSelection alone does not run the spinner's listener. The layout that follows does,
        // and the listener loads the third of the three pages, index 2.
        spinner.setSelection(2);
        layout(spinner);
        assertEquals("https://www.awa2el.net/ar/exams", shadowOf(webView).getLastLoadedUrl());
        // Full screen opens the page picked.
        awa2el.getView().findViewById(R.id.floatingActionButton).performClick();
        open = started(activity);
        assertEquals("https://www.awa2el.net/ar/exams", ((NameValue) open.getSerializableExtra("nameValue")).getValue());
    }
}
