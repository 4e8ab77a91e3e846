package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from assets/fonts once and hands out the same Typeface afterwards.
 */
public class FontCache {

    private static final Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    /**
     * Null when the font cannot be loaded, which setTypeface treats as the default font. That also
     * covers a Context whose base is not attached yet (ReportActivity asks from its field
     * initialisers) while the font is not cached.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
