// Stand-in for Adform's AdInlineLW, the list-row variant of AdInline: an empty frame that loads no paid ad.
package com.adform.sdk.pub.views;

import android.content.Context;
import android.util.AttributeSet;

public class AdInlineLW extends AdInline {

    public AdInlineLW(Context context) {
        super(context);
    }

    public AdInlineLW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
