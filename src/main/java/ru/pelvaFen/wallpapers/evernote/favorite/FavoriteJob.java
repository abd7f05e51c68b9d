/*
 * An android-job task that collects the ids of images liked under the saved email and posts them,
 * with the saved token, in one blocking call. start() queues it to run at once, and
 * FonApplication's job creator builds it from TAG.
 */
package ru.pelvaFen.wallpapers.evernote.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.User;

/** Sends the ids of the logged-in user's liked images to the server. */
public class FavoriteJob extends Job {

    public static final String TAG = "favorite_job";

    public static void start() {
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Context c = getContext();
        List<Long> ids = new ArrayList<>();
        // Only rows stored under the current email with is_liked equal to 1 are sent. Rows still
        // kept under another user, such as the device identifier, are left out.
        for (ImgObj img : new Select().from(ImgObj.class).where("user = ? and is_liked = ?", User.getEmail(c), 1).<ImgObj>execute()) {
            ids.add(img.imgId);
        }
        try {
            HttpHelper.getInstance().getHttpService().sendFavorites(User.getAuch(c), ids);
            return Result.SUCCESS;
        } catch (RetrofitError e) {
            return Result.FAILURE;
        }
    }
}
