package ru.pelvaFen;

import android.app.Application;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.evernote.android.job.JobManager;

import java.util.Locale;
import java.util.UUID;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

public class FonApplication extends Application {

    /** The device's language, set at start; the server falls back to mLangDef. */
    public static String Lang;
    public static String mLangDef = "en";
    private static FonApplication sInstance;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Lang = Locale.getDefault().getLanguage();
        ActiveAndroid.initialize(this, ImgObj.class);
        JobManager.create(this).addJobCreator(tag -> FavoriteJob.TAG.equals(tag) ? new FavoriteJob() : null);
    }

    /** A random identifier made once and kept, so it is stable and never empty. */
    public String getIdentificator() {
        SharedPreferences p = getSharedPreferences("app", MODE_PRIVATE);
        String id = p.getString("id", null);
        if (id == null) p.edit().putString("id", id = UUID.randomUUID().toString()).apply();
        return id;
    }
}
