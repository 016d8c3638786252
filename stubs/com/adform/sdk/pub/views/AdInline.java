// Stand-in for Adform's AdInline (the Adform SDK is not served): an empty frame that loads no paid ad.
package com.adform.sdk.pub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.adform.sdk.network.entities.AdformEnum;
import com.adform.sdk.utils.AdSize;

/**
 * Keeps the tag, size and settings it is given; loading shows nothing.
 */
public class AdInline extends FrameLayout {

    private int masterTagId;
    private AdSize adSize;
    private boolean debugMode;
    private AdformEnum.AnimationType bannerAnimationType, modalPresentationStyle;

    public AdInline(Context context) {
        super(context);
    }

    public AdInline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdInline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setBannerAnimationType(AdformEnum.AnimationType type) {
        bannerAnimationType = type;
    }

    public void setModalPresentationStyle(AdformEnum.AnimationType type) {
        modalPresentationStyle = type;
    }

    public void loadAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }
}
