/*
 * Auto-complete text field that swaps in the app-wide font: every constructor defers to the
 * AppCompat superclass, then calls applyTypeface.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);

    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);

    }

    /**
     * The font name comes from R.string.font and is resolved through FontCache. Because this runs
     * after super, it replaces any typeface the XML attributes or style set.
     */
    public void applyTypeface(Context context) {
        Typeface typeface = FontCache.getTypeface(context.getString(R.string.font),
                context);

        setTypeface(typeface);
    }
}
