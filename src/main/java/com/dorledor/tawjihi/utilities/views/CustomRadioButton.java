/*
 * Radio button that shows its label in the app-wide font, applied by every constructor after
 * AppCompatRadioButton has read the XML attributes.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

public class CustomRadioButton extends AppCompatRadioButton {
    public CustomRadioButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * Fetches the Typeface for the name in R.string.font from FontCache and sets it, replacing
     * whatever typeface construction left in place.
     */
    public void applyTypeface(Context context) {
        Typeface typeface =
                FontCache.getTypeface(context.getString(R.string.font), context);
        setTypeface(typeface);
    }
}
