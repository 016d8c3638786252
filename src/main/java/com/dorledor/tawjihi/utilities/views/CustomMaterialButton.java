/*
 * Material Components button that leaves the theme's shape and colors alone but overrides the
 * typeface with the app-wide font after construction.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;
import com.google.android.material.button.MaterialButton;

public class CustomMaterialButton extends MaterialButton {

    public CustomMaterialButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * The typeface comes from FontCache, keyed by the R.string.font name. A later setTypeface call
     * on this view would replace it.
     */
    public void applyTypeface(Context context) {
        setTypeface(FontCache.getTypeface(context.getString(R.string.font), context));
    }
}
