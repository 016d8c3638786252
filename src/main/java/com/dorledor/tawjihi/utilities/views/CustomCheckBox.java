/*
 * Check box whose label text uses the app-wide font. The font is applied after the
 * AppCompatCheckBox constructor, so it takes precedence over any typeface from XML or styles.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

public class CustomCheckBox extends AppCompatCheckBox {
    public CustomCheckBox(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * The font name is read from the R.string.font resource of the given context and turned into a
     * Typeface by FontCache.
     */
    public void applyTypeface(Context context) {
        Typeface typeface =
                FontCache.getTypeface(context.getString(R.string.font), context);
        setTypeface(typeface);
    }
}
