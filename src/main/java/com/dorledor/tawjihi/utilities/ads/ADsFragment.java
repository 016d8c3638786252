/*
 * Does for a fragment's own view what ADsActivity does for a window. When the view is created it
 * sets up the ad network given by UtilityManager.getMode() and keeps the returned AdInline or
 * Sponsors list. Resume, pause and destroy then pass on to those lists. Pause also stops
 * materialAdapter's sponsors, and start and stop are empty hooks for subclasses.
 */
package com.dorledor.tawjihi.utilities.ads;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.adform.sdk.pub.views.AdInline;
import com.dorledor.tawjihi.materials.adapters.MaterialAdapter;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Enums;

import java.util.List;

public class ADsFragment extends Fragment
{
    List<AdInline> adInlines;
    List<Sponsors> sponsors;
    public Enums.Analytics analytics;
    public MaterialAdapter materialAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Holders are looked up inside this fragment's view only, and this runs each time that
        // view is created, replacing the kept lists.
        switch (UtilityManager.getMode())
        {
            case admob:
                ADsUtility.setUpAdmob(view);
                break;
            case firebase:
                // analytics is read here, so it has to be set before the fragment's view is
                // created.
                sponsors = ADsUtility.setUpFirebase(view, analytics);
                break;
            case atd:
                adInlines = ADsUtility.setUpATD(view);
                break;
        }
    }

    @Override
    public void onResume()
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
    public void onPause()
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

        // onResume does not restart these adapter sponsors; only the fragment's own list is
        // restarted there.
        if (materialAdapter != null && materialAdapter.sponsors != null)
            for (Sponsors sponsor : materialAdapter.sponsors)
                if (sponsor != null)
                    sponsor.stop();
    }

    /**
     * Called by the pages' host when this page is shown or left; pages override what they need.
     */
    public void start() {}

    public void stop() {}

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (adInlines != null)
            for (AdInline adInline : adInlines)
                adInline.destroy();
    }
}
