/*
 * Stores the chosen screen width and height as ints in the private "settings" preferences; each
 * setter writes one key, and apply() saves it in the background.
 */
package ru.pelvaFen.helpers;

import android.content.Context;

public class SettingsPref {

    private static void putInt(Context c, String key, int value) {
        c.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void setScreenWidth(Context c, int width) {
        putInt(c, "screen_width", width);
    }

    public static void setScreenHeight(Context c, int height) {
        putInt(c, "screen_height", height);
    }
}
