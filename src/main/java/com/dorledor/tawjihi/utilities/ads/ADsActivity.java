/*
 * Hosts ads across an activity's whole window. After creation it picks the ad network from
 * UtilityManager.getMode(), lets ADsUtility fill the window's ad holders, and keeps the list that
 * call returns. Resume, pause and destroy then pass the lifecycle on to those AdInline views and
 * Sponsors. Pause also stops the sponsors held by materialAdapter. Admob mode keeps no list, so
 * the later callbacks have nothing to act on for it.
 */
package com.dorledor.tawjihi.utilities.ads;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.adform.sdk.pub.views.AdInline;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.List;

/**
 * Ad host for the whole window. Set analytics in onCreate so Sponsors receive it, and
 * materialAdapter before onPause so its sponsors get stopped.
 */
public class ADsActivity extends AppCompatActivity
{
    /**
     * Filled only in atd mode and null in the others, which is why each callback checks it first.
     */
    List<AdInline> adInlines;
    List<Sponsors> sponsors;
    public Enums.Analytics analytics;
    public MaterialAdapter materialAdapter;

    /**
     * Runs once, after onCreate and the first onStart, so a screen the user comes back to keeps
     * the ads it has.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Holders are looked up from the window's root, so mediumAdHolder and bannerAdHolder are
        // found wherever they sit in the layout.
        View view = getWindow().getDecorView().getRootView();
        switch (UtilityManager.getMode())
        {
            case admob:
                ADsUtility.setUpAdmob(view);
                break;
            case firebase:
                sponsors = ADsUtility.setUpFirebase(view, analytics);
                break;
            case atd:
                adInlines = ADsUtility.setUpATD(view);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adInlines != null)
            for (AdInline adInline : adInlines)
                if (adInline != null)
                    adInline.onResume();

        if (sponsors != null)
            for (Sponsors sponsor : sponsors)
                if (sponsor != null && !sponsor.isStarted())
                    sponsor.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (adInlines != null)
            for (AdInline adInline : adInlines)
                if (adInline != null)
                    adInline.onPause();

        if (sponsors != null)
            for (Sponsors sponsor : sponsors)
                if (sponsor != null)
                    sponsor.stop();

        if (materialAdapter != null && materialAdapter.sponsors != null)
            for (Sponsors sponsor : materialAdapter.sponsors)
                if (sponsor != null)
                    sponsor.stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (adInlines != null)
            for (AdInline adInline : adInlines)
                adInline.destroy();
    }
}
