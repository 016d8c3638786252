/*
 * Editable text field set to the app-wide font: each constructor finishes the AppCompatEditText
 * setup, then calls applyTypeface.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * Reads the font name from R.string.font on every call, so the lookup follows the context's
     * resources, including configuration-specific values.
     */
    public void applyTypeface(Context context) {
        setTypeface(FontCache.getTypeface(context.getString(R.string.font), context));
    }
}
