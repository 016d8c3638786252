package com.dorledor.tawjihi.utilities.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adform.sdk.network.entities.AdformEnum;
import com.adform.sdk.pub.views.AdInline;
import com.adform.sdk.pub.views.AdInlineLW;
import com.adform.sdk.utils.AdSize;
import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.adapters.Sponsors;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ADsUtility
{
    /**
     * Read once when the class loads, so later changes to the ADS config never reach
     * checkVisibility.
     */
    private static boolean enable = UtilityManager.getDynamic().getADS().enable;

    //---------------------------------------- Universal ----------------------------------------//

    /**
     * Medium Ad will be added to "R.id.mediumAdHolder" & Banner Ad will be added to "R.id.bannerAdHolder".
     * When ads are disabled the medium holder's parent is hidden and the banner holder is collapsed.
     *
     * @param mediumAdHolder Medium Ad Layout Holder
     * @param bannerAdHolder Banner Ad Layout Holder
     */
    private static void checkVisibility(RelativeLayout mediumAdHolder, RelativeLayout bannerAdHolder)
    {
        // Disabling hides the holders. The set-up methods then add and load no ad.
        if (!enable)
        {
            if (mediumAdHolder != null)
            {
                ViewParent mediumAdHolderParent = mediumAdHolder.getParent();
                // Only a RelativeLayout parent gets hidden. With any other parent type the medium
                // holder stays, empty.
                if (mediumAdHolderParent instanceof RelativeLayout)
                    ((RelativeLayout) mediumAdHolderParent).setVisibility(View.GONE);
            }

            if (bannerAdHolder != null)
            {
                // INVISIBLE alone keeps the space, so the height is also set to 0 to collapse the
                // holder.
                bannerAdHolder.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = bannerAdHolder.getLayoutParams();
                layoutParams.height = 0;
                bannerAdHolder.setLayoutParams(layoutParams);
            }
        }
    }

    //---------------------------------------- ATD ----------------------------------------//

    /**
     * SetUp ATD
     *
     * @param view Given View
     *
     * @return Array List of AdInline
     */
    public static List<AdInline> setUpATD(View view)
    {
        // Holds the medium view, then the banner, each only if its holder exists, so it may end up
        // with 0, 1 or 2 entries.
        List<AdInline> adInlines = new ArrayList<>();

        RelativeLayout mediumAdHolder = view.findViewById(R.id.mediumAdHolder),
                bannerAdHolder = view.findViewById(R.id.bannerAdHolder);
        ADsUtility.checkVisibility(mediumAdHolder, bannerAdHolder);
        if (!enable) return adInlines;

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        if (mediumAdHolder != null)
        {
            // Inflated without a root, so the holder's default layout params apply. The root of
            // item_ad_atd must be an AdInline for the cast below.
            View mediumView = inflater.inflate(R.layout.item_ad_atd, null);
            mediumAdHolder.addView(mediumView);
            adInlines.add((AdInline) mediumView);

            // The last element is the view just added.
            initializeMediumAdATD(adInlines.get(adInlines.size() - 1));
        }
        if (bannerAdHolder != null)
        {
            View bannerView = inflater.inflate(R.layout.item_ad_atd, null);
            bannerAdHolder.addView(bannerView);
            adInlines.add((AdInline) bannerView);

            initializeBannerAdATD(adInlines.get(adInlines.size() - 1));
        }

        return adInlines;
    }

    /**
     * Initialize Medium Ad for ATD
     *
     * @param adInline Ad View
     */
    public static void initializeMediumAdATD(AdInline adInline)
    {
        String masterTagId = UtilityManager.getDynamic().getADS().getATD().medium;

        // With no tag the view stays in its holder but never loads. parseInt throws on a
        // non-numeric tag.
        if (masterTagId == null) return;

        adInline.setMasterTagId(Integer.parseInt(masterTagId));
        // 300 x 250 for the medium slot. The banner uses 320 x 50.
        adInline.setAdSize(new AdSize(300, 250));

        initializeATD(adInline);
    }

    /**
     * Initialize Banner Ad for ATD
     *
     * @param adInline Ad View
     */
    public static void initializeBannerAdATD(AdInline adInline)
    {
        String masterTagId = UtilityManager.getDynamic().getADS().getATD().banner;

        if (masterTagId == null) return;

        adInline.setMasterTagId(Integer.parseInt(masterTagId));
        adInline.setAdSize(new AdSize(320, 50));

        initializeATD(adInline);
    }

    /**
     * Get Ad View for List Adapters for ATD
     *
     * @param context Given Context
     * @param parent Parent View
     *
     * @return Ad View for List
     */
    public static View initializeAdInListATD(Context context, ViewGroup parent)
    {
        // attachToRoot is false, so parent only supplies layout params and the adapter attaches
        // the row. The layout needs an AdInlineLW with id adInline.
        View adView = LayoutInflater.from(context).inflate(R.layout.item_ad_atd_list, parent, false);
        ADsUtility.initializeMediumAdATD((AdInlineLW) adView.findViewById(R.id.adInline));
        return adView;
    }

    /**
     * Initialize ATD
     *
     * @param adInline Ad View
     */
    private static void initializeATD(AdInline adInline)
    {
        adInline.setDebugMode(UtilityManager.getDynamic().getADS().testMode);
        adInline.setBannerAnimationType(AdformEnum.AnimationType.NO_ANIMATION);
        adInline.setModalPresentationStyle(AdformEnum.AnimationType.NO_ANIMATION);
        // Called last so the debug and animation settings apply to this load.
        adInline.loadAd();
    }

    //---------------------------------------- Ad Mob ----------------------------------------//

    /**
     * SetUp Admob
     *
     * @param view Given View
     */
    public static void setUpAdmob(View view)
    {
        RelativeLayout mediumAdHolder = view.findViewById(R.id.mediumAdHolder),
                bannerAdHolder = view.findViewById(R.id.bannerAdHolder);
        ADsUtility.checkVisibility(mediumAdHolder, bannerAdHolder);
        if (!enable) return;

        if (mediumAdHolder != null)
        {
            // Created in code, so the holder gives it default layout params when added.
            AdView mediumAdView = new AdView(view.getContext());
            mediumAdHolder.addView(mediumAdView);

            initializeMediumAdAdmob(mediumAdView);
        }
        if (bannerAdHolder != null)
        {
            AdView bannerAdView = new AdView(view.getContext());
            bannerAdHolder.addView(bannerAdView);

            initializeBannerAdAdmob(bannerAdView);
        }
    }

    /**
     * Initialize Medium Ad for Admob
     *
     * @param adView Ad View
     */
    public static void initializeMediumAdAdmob(AdView adView)
    {
        String unitId = UtilityManager.getDynamic().getADS().getAdMob().medium;

        // Without a unit id the size is never set either, and the AdView stays empty in its
        // holder.
        if (unitId == null) return;

        // Both size and unit id have to be set before loadAd.
        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Initialize Banner Ad for Admob
     *
     * @param adView Ad View
     */
    public static void initializeBannerAdAdmob(AdView adView)
    {
        String unitId = UtilityManager.getDynamic().getADS().getAdMob().banner;

        if (unitId == null) return;

        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Get Ad View for List Adapters for Admob
     *
     * @param context Given Context
     *
     * @return Ad View for List
     */
    public static View initializeAdInListAdmob(Context context)
    {
        // Not attached to any parent. A missing medium unit id returns an empty AdView.
        AdView adView = new AdView(context);
        ADsUtility.initializeMediumAdAdmob(adView);
        return adView;
    }

    //---------------------------------------- Firebase ----------------------------------------//

    /**
     * SetUp Firebase
     *
     * @param view      Given View
     * @param analytics Given Analytics
     *
     * @return Array List of Sponsors
     */
    public static List<Sponsors> setUpFirebase(View view, Enums.Analytics analytics)
    {
        List<Sponsors> sponsors = new ArrayList<>();

        RelativeLayout mediumAdHolder = view.findViewById(R.id.mediumAdHolder),
                bannerAdHolder = view.findViewById(R.id.bannerAdHolder);
        ADsUtility.checkVisibility(mediumAdHolder, bannerAdHolder);
        if (!enable) return sponsors;

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        if (mediumAdHolder != null)
        {
            // item_ad_firebase must inflate to an ImageView root for this cast.
            ImageView mediumAdView =
                    (ImageView) inflater.inflate(R.layout.item_ad_firebase, null);
            mediumAdHolder.addView(mediumAdView);

            // The host starts and stops the returned Sponsors in onResume and onPause.
            sponsors.add(new Sponsors(view.getContext(), mediumAdView, "firebase medium", analytics));
        }
        if (bannerAdHolder != null)
        {
            ImageView bannerAdView =
                    (ImageView) inflater.inflate(R.layout.item_ad_firebase, null);
            bannerAdHolder.addView(bannerAdView);

            sponsors.add(new Sponsors(view.getContext(), bannerAdView, "firebase banner", analytics));
        }

        return sponsors;
    }

    //---------------------------------------- Firebase ----------------------------------------//

    /**
     * Get Ad View for List Adapters for Firebase
     *
     * @param context Given Context
     * @param parent Parent View
     *
     * @return Ad View for List
     */
    public static View initializeAdInListFirebase(Context context, ViewGroup parent)
    {
        // Only inflates the row. No Sponsors is created for it here.
        return LayoutInflater.from(context).inflate(R.layout.item_ad_firebase_list, parent, false);
    }
}
