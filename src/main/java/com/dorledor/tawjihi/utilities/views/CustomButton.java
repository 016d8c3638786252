/*
 * Button that, in each of its three constructors, lets AppCompatButton apply the XML attributes
 * first and then overrides the typeface with the app-wide font.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /**
     * Public, so it can also be called after construction to restore the app font if something
     * else has changed the typeface.
     */
    public void applyTypeface(Context context) {
        Typeface typeface =
                FontCache.getTypeface(context.getString(R.string.font), context);

        setTypeface(typeface);
    }
}
