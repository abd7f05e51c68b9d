/*
 * Keeps the logged-in user's name, token and email in the private "user" preferences. save writes
 * all three together, and both getters return null until a save has run.
 */
package ru.pelvaFen.net.entities;

import android.content.Context;
import android.content.SharedPreferences;

public class User {

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static void save(Context c, String name, String auch, String email) {
        prefs(c).edit().putString("name", name).putString("auch", auch).putString("email", email).apply();
    }

    /** The token of the logged-in user, null while none is saved. */
    public static String getAuch(Context c) {
        return prefs(c).getString("auch", null);
    }

    public static String getEmail(Context c) {
        return prefs(c).getString("email", null);
    }
}
