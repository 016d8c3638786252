// Stand-in for AdMob's AdSize: the banner and medium-rectangle sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width, height;

    /**
     * Any size is taken here; AdMob rejects most negative sizes.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics()));
    }
}
