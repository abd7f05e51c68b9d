/*
 * Maps a Retrofit failure to a message: a network failure gives no_internet, and every other kind
 * gives general_error.
 */
package ru.pelvaFen.net;

import android.content.Context;

import retrofit.RetrofitError;
import ru.pelvaFen.R;

public class ErrorHelper {

    public static String handle(Context c, RetrofitError error) {
        return c.getString(error.getKind() == RetrofitError.Kind.NETWORK ? R.string.no_internet : R.string.general_error);
    }
}
