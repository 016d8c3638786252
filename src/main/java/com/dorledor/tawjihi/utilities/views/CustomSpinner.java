/*
 * Thin subclass of AppCompatSpinner whose six constructors only forward their arguments, so it
 * behaves like the superclass. Unlike its sibling views, it applies no font.
 */
package com.dorledor.tawjihi.utilities.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    public CustomSpinner(@NonNull Context context) {
        super(context);
    }

    /**
     * The mode argument picks how the choices are shown, such as Spinner.MODE_DIALOG or
     * Spinner.MODE_DROPDOWN.
     */
    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    /**
     * popupTheme styles the drop-down or dialog popup separately from the spinner itself.
     */
    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
    }
}
