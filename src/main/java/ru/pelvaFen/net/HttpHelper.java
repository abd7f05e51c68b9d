/*
 * Builds one Retrofit HttpService on first use, pointed at the server_url string resource, and
 * hands it out from a synchronized singleton.
 */
package ru.pelvaFen.net;

import retrofit.RestAdapter;
import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

public class HttpHelper {

    /** The app's key, sent with the login. */
    public static final String AUCH = "fon_android";
    private static HttpHelper sInstance;
    private final HttpService mHttpService;

    private HttpHelper() {
        mHttpService = new RestAdapter.Builder()
                .setEndpoint(FonApplication.getInstance().getString(R.string.server_url))
                .build().create(HttpService.class);
    }

    /**
     * Synchronized so that two first callers can't both build an adapter. The constructor reads
     * FonApplication.getInstance(), so FonApplication.onCreate must have run first.
     */
    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) sInstance = new HttpHelper();
        return sInstance;
    }

    public HttpService getHttpService() {
        return mHttpService;
    }
}
