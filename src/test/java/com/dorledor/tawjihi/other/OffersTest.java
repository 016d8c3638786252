/*
 * Opens the offers page from the main menu's daleel row and checks its list, its empty state and
 * the image viewer reached from an offer. openOffers signs in, builds MainActivity, throws away
 * any screens it started at launch, finds the row by its label and clicks it, then returns the
 * view of the fragment now in the container. The first test uses the two offers in other.json: the
 * first offer's link opens outside and can be saved to the student's notes, and the second offer's
 * image opens ImageActivity. The second test deletes the Offers node first and expects the empty
 * picture.
 */
package com.dorledor.tawjihi.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.TestBase;
import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.fragments.MainMenuFragment;
import com.dorledor.tawjihi.utilities.activities.ImageActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/**
 * O2: the offers list opened from the drawer's "daleel" row, and O8's image viewer from an offer.
 */
public class OffersTest extends TestBase {

    @Override
    protected String[] data() {
        // The fixture supplies the two offers the list test counts.
        return new String[]{"other.json"};
    }

    /**
     * Set by openOffers, and used afterwards to read the intents the page starts.
     */
    MainActivity activity;

    /**
     * Opens the main screen and taps the drawer's "daleel" row; answers the page shown.
     */
    View openOffers() {
        // Settings and sign-in happen here, not in a setup method, so a test can change the
        // database first.
        loadDynamic();
        signIn("other-amal");
        MainActivity.hideDialogs = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (started(activity) != null) ;

        MainMenuFragment menu = (MainMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainMenuFragment);
        int row = 0;
        // Rows are matched by label, not position; a menu without a daleel row would run past the
        // end of options.
        while (!activity.getString(R.string.daleel).equals(menu.options.get(row).getName()))
            row++;
        // A null view is passed, and the row index serves as both position and id.
        menu.listView.performItemClick(null, row, row);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void daleelRowListsTheOffersToOpenViewAndSave() {
        View page = openOffers();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so its view holders are bound; without it
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(0, 0);
        // A 5000-pixel-tall frame is enough for both offers to get view holders.
        list.layout(0, 0, 1080, 5000);
        assertEquals(2, list.getAdapter().getItemCount());
        // The empty picture shares R.id.imageView with the offer rows, but here it is looked up on
        // the page and must be hidden.
        assertEquals(View.GONE, page.findViewById(R.id.imageView).getVisibility());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("خصم للطلاب على دورات الرياضيات", ((TextView) first.findViewById(R.id.textView)).getText().toString());

        first.findViewById(R.id.openLayout).performClick();
        // The open row of an offer starts a view intent whose data is the offer's link.
        assertEquals("https://offers.example/math", started(activity).getDataString());

        first.findViewById(R.id.saveLayout).performClick();
        idle();
        // Saving stores the offer under the student's myNotes list, so the first note carries the
        // same link.
        List<?> notes = (List<?>) value("Students/other-amal/myNotes");
        assertEquals("https://offers.example/math", ((Map<?, ?>) notes.get(0)).get("link"));

        View second = list.findViewHolderForAdapterPosition(1).itemView;
        second.findViewById(R.id.imageView).performClick();
        Intent image = started(activity);
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        // Pinch zoom works through the image matrix.
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) viewer.findViewById(R.id.imageView)).getScaleType());
        // The image extra is a full address whose path ends with the offer's picture file.
        assertTrue(image.getStringExtra("image").endsWith("/offers/grant.png"));
    }

    @Test
    public void noOffersShowTheEmptyPicture() {
        // The node is removed before openOffers builds the screen, so the page loads an empty
        // list.
        FirebaseDatabase.getInstance().getReference().child("Offers").removeValue();
        View page = openOffers();
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageView).getVisibility());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The progress bar is hidden once the empty result arrives.
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }
}
