package com.dorledor.tawjihi.utilities.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets by path, each loaded once for the whole process.
 */
public class FontCache {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Null when the asset can't be loaded, which leaves a view on its default typeface.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
