/*
 * Switch built on the platform Switch rather than SwitchCompat, as the SuppressLint acknowledges,
 * with its label drawn in the app-wide font set by every constructor.
 */
package com.dorledor.tawjihi.utilities.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.utilities.utility.FontCache;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class CustomSwitch extends Switch {
    public CustomSwitch(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    public CustomSwitch(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public CustomSwitch(@NonNull Context context) {
        super(context);
        applyTypeface(context);
    }

    /**
     * Runs after the superclass constructor, so the R.string.font typeface from FontCache replaces
     * any typeface set through XML attributes.
     */
    public void applyTypeface(Context context) {
        setTypeface(FontCache.getTypeface(context.getString(R.string.font), context));
    }
}
