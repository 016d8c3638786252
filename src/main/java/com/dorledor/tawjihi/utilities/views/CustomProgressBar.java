/*
 * Platform progress bar rather than an AppCompat one, as the SuppressLint notes, given the
 * custom_progress_bar drawable as its background by every constructor.
 */
package com.dorledor.tawjihi.utilities.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.dorledor.tawjihi.R;

@SuppressLint("AppCompatCustomView")
public class CustomProgressBar extends ProgressBar {
    public CustomProgressBar(@NonNull Context context) {
        super(context);
        setBackground();
    }

    public CustomProgressBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground();
    }

    public CustomProgressBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground();
    }

    /**
     * No-argument overload beside View.setBackground(Drawable). Calling it after super means it
     * replaces any android:background from XML.
     */
    public void setBackground() {
        setBackgroundResource(R.drawable.custom_progress_bar);
    }
}
