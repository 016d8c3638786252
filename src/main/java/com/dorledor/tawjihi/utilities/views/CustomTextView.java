/*
 * Text view that displays its text in the app-wide font. Each constructor lets AppCompatTextView
 * apply the XML attributes, then calls applyTypeface to override the typeface.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTypeface(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /**
     * Looks up the font name in R.string.font and loads the matching Typeface through FontCache
     * before applying it.
     */
    public void applyTypeface(Context context) {
        Typeface typeface =
                FontCache.getTypeface(context.getString(R.string.font), context);

        setTypeface(typeface);
    }
}
