package ru.pelvaFen.ui.utils;

import android.util.Patterns;

public class Validator {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Whether the length of s is within min..max, both included. */
    public static boolean length(String s, int min, int max) {
        return s.length() >= min && s.length() <= max;
    }
}
