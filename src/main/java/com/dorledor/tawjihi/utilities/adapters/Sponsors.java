/*
 * Rotates sponsor images in an ImageView on a timer, reporting an impression for each image shown
 * and a click when one is tapped. The sponsor list and the delay in milliseconds come from
 * UtilityManager's dynamic settings, either chosen by placement or fixed to the Firebase medium
 * list. load posts a Runnable on a Handler that shows one sponsor and then schedules the next,
 * wrapping at the end; stop cancels the pending post. lastCounter holds the position scheduled
 * next, which start uses to resume.
 */
package com.dorledor.tawjihi.utilities.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorledor.tawjihi.materials.activities.DarsakWebViewActivity;
import com.dorledor.tawjihi.utilities.data.UtilityManager;
import com.dorledor.tawjihi.utilities.objects.Dynamic;
import com.dorledor.tawjihi.utilities.objects.Sponsor;
import com.dorledor.tawjihi.utilities.utility.Enums;
import com.dorledor.tawjihi.utilities.utility.Utility;

import java.util.List;

public class Sponsors {
    private final Context context;
    /**
     * Created with the no-argument Handler constructor, it uses the constructing thread's looper,
     * so rotations run on that thread.
     */
    private final Handler handler;

    private Enums.Analytics analytics;
    private ImageView imageView;

    private List<Sponsor> sponsors;
    private int refreshRate, counter, lastCounter;
    /**
     * firstStart lets start(ImageView) tell its first call, which shows position 0, apart from
     * later resumes.
     */
    private boolean started, firstStart = true;

    public Sponsors(Context context, ImageView imageView, String placement, Enums.Analytics analytics) {
        this.context = context;
        this.analytics = analytics;
        this.imageView = imageView;

        handler = new Handler();

        Dynamic.Sponsors sponsorSettings = UtilityManager.getDynamic().getSponsors();
        Dynamic.ADS ads = UtilityManager.getDynamic().getADS();

        switch (placement) {
            case "splash":
                sponsors = sponsorSettings.splash;
                refreshRate = sponsorSettings.splashRefreshRate;
                break;
            case "main menu":
                sponsors = sponsorSettings.mainMenu;
                refreshRate = sponsorSettings.mainMenuRefreshRate;
                break;
            case "banner":
                sponsors = sponsorSettings.banner;
                refreshRate = sponsorSettings.bannerRefreshRate;
                break;
            case "firebase medium":
                sponsors = ads.getFirebase().medium;
                refreshRate = ads.refreshRate;
                break;
            case "firebase banner":
                sponsors = ads.getFirebase().banner;
                refreshRate = ads.refreshRate;
                break;
        }

        if (sponsors.isEmpty()) {
            return;
        }

        // Shows the first sponsor at once and moves lastCounter to 1, so a later start() waits one
        // delay before showing position 1.
        try {
            loadImage(sponsors.get(lastCounter));
            lastCounter++;
        } catch (Exception ignored) {
        }
    }

    /**
     * imageView stays unset here until start(ImageView) assigns it.
     */
    public Sponsors(Context context, Enums.Analytics analytics) {
        this.context = context;
        this.analytics = analytics;

        handler = new Handler();

        Dynamic.ADS ads = UtilityManager.getDynamic().getADS();
        sponsors = ads.getFirebase().medium;
        refreshRate = ads.refreshRate;
    }

    public void start() {
        if (started) {
            return;
        }

        started = true;
        load(lastCounter);
    }

    public void start(ImageView imageView) {
        if (started) {
            return;
        }

        this.imageView = imageView;
        started = true;

        // On the first call, position 0 is shown now and lastCounter becomes 1. Later calls
        // re-show the last image shown before stop: with 3 sponsors and lastCounter 2, index 1 is
        // shown now and index 2 after the delay. A lastCounter of 0 means the wrap was pending, so
        // index 2 is shown.
        int position = 0;
        if (firstStart) {
            lastCounter++;
            firstStart = false;
        } else {
            position = (lastCounter == 0 ? sponsors.size() : lastCounter) - 1;
        }
        try {
            loadImage(sponsors.get(position));
            load(lastCounter);
        } catch (Exception ignored) {
        }
    }

    // Shows the sponsor at the given position after the refresh delay, then schedules the next one.
    private void load(final int position) {
        // Recorded before posting, so after stop lastCounter names the sponsor that was due but
        // not yet shown.
        lastCounter = position;
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    loadImage(sponsors.get(position));
                    counter = nextPosition(position);
                    // An exception inside is swallowed and no further post is made, which ends the
                    // rotation.
                    load(counter);
                } catch (Exception ignored) {
                }
            }
        }, refreshRate);
    }

    // Next position, wrapping back to the first sponsor after the last one.
    private int nextPosition(int position) {
        return position == sponsors.size() - 1 ? 0 : position + 1;
    }

    public void stop() {
        started = false;
        // A null token removes every pending callback and message on this handler, cancelling the
        // queued rotation.
        handler.removeCallbacksAndMessages(null);
    }

    public void changeAnalytics(Enums.Analytics analytics) {
        // Existing click listeners read this field when tapped, so they also report under the new
        // value.
        this.analytics = analytics;
    }

    public boolean isStarted() {
        return started;
    }

    private void loadImage(final Sponsor sponsor) {
        try {
            imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            Glide.with(context).load(sponsor.getImage()).dontAnimate().into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Links containing the given domain open inside DarsakWebViewActivity
                        // through the "link" extra; others go to whatever app handles ACTION_VIEW.
                        if (!sponsor.getLink().contains("darsak.gov.jo")) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.getLink())));
                        } else {
                            Intent intent = new Intent(context, DarsakWebViewActivity.class);
                            intent.putExtra("link", sponsor.getLink());
                            context.startActivity(intent);
                        }
                        // Logged only after startActivity returns without throwing.
                        Utility.analytics(context, analytics, Enums.Analytics.Click, sponsor.getLink());
                    } catch (Exception ignored) {
                    }
                }
            });

            // Each display, including re-shows on resume, records an impression.
            Utility.analytics(context, analytics, Enums.Analytics.Impression, sponsor.getLink());
        } catch (Exception ignored) {
        }
    }
}
