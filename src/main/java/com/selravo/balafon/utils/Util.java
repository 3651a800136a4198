package com.selravo.balafon.utils;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;

/**
 * Small helpers for preferences and screen units.
 */
@SuppressWarnings("deprecation")
public class Util {

    /**
     * Saves an int into the app's default SharedPreferences.
     */
    public static void saveInPreferences(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Converts dp to whole pixels at the display's density.
     */
    public static int convertDpToPixels(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
