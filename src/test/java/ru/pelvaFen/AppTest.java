/*
 * Drives the app's screens under Robolectric at xhdpi, where 360x640 dp becomes 720x1280 pixels.
 * Tests that need the network start the local server from stubs/server/Server.java in a separate
 * JVM. They click views, idle the main looper so Retrofit callbacks are delivered, and then check
 * views, toasts, preferences, database rows and the server's printed output. The server process
 * and its output list are static, so they outlive single tests. JobManager is reset after each
 * test.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.evernote.android.job.*;
import com.evernote.android.job.v14.PlatformAlarmService;
import com.google.android.material.textfield.TextInputLayout;

import java.io.*;
import java.lang.reflect.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.activities.*;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

/** The app on a 720x1280 screen, the stand-in server started as the README does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTest {

    static Process server;
    /**
     * Thread-safe because the reader thread appends lines while tests poll contains().
     */
    static final List<String> serverOutput = new CopyOnWriteArrayList<>();

    static void startServer() throws Exception {
        // Reuses a live server. After stopServer the process is dead, so a fresh one is started.
        if (server != null && server.isAlive()) return;
        // Runs the current JDK's java in single-file source mode. The path, and the data files the
        // server loads, are relative, so tests must run from the project folder.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/Server.java").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the first output line, which the server prints only after start(), so later
        // requests find it listening. If the process dies first, readLine gives null and the test
        // errors.
        assertTrue(out.readLine().startsWith("listening"));
        // Drains the remaining output on its own thread so the pipe never fills, and so tests can
        // wait for a line such as the favorites sync.
        new Thread(() -> out.lines().forEach(serverOutput::add)).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server == null) return;
        // waitFor makes sure the process is gone, so the next request fails as a network error, as
        // the tests that stop the server mid-way expect.
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper, where Retrofit's callbacks arrive, until done or 10 s have passed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each sleep lets Retrofit's HTTP thread progress, and idle() then runs whatever callbacks
        // it posted to the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so running out of rounds fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** JobManager is a singleton that would keep this test's Application. */
    @After
    public void resetJobManager() throws Exception {
        // Clearing the private static field lets the next test's Application create a new manager.
        // The name must match android-job's field.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Throws if no view with that id exists under v or it isn't a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void launchShowsDeviceWithoutLenovoPrefixAndSizeShorterSideFirst() {
        ShadowBuild.setModel("Lenovo TB-X505");
        View screen = Robolectric.setupActivity(DeviceActivity.class).getWindow().getDecorView();
        // The model's leading maker word is dropped, and Build.BRAND is put in front.
        assertEquals(Build.BRAND + " TB-X505", text(screen, R.id.tvDevice));
        assertEquals("720x1280", text(screen, R.id.tvSize));
    }

    @Test
    public void skipAndNextOpenMainActivityOnlySkipWithMessage() {
        // Both buttons must finish DeviceActivity and start MainActivity; only Skip passes a
        // message for the snackbar.
        for (int button : new int[]{R.id.btnNext, R.id.btnSkip}) {
            DeviceActivity device = Robolectric.setupActivity(DeviceActivity.class);
            device.findViewById(button).performClick();
            assertTrue(device.isFinishing());
            Intent next = shadowOf(device).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The snackbar appears through a posted message, so the looper must run before its
            // text view exists.
            shadowOf(Looper.getMainLooper()).idle();
            TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
            // For Next no snackbar view exists, so null is compared with null.
            assertEquals(button == R.id.btnSkip ? main.getString(R.string.displays_all_sizes_of_wallpaper) : null,
                    snackbar == null ? null : snackbar.getText().toString());
        }
    }

    @Test
    public void resolutionDialogListsSortedSectionsAndStoresThePickedOne() throws Exception {
        startServer();
        DeviceActivity device = Robolectric.setupActivity(DeviceActivity.class);
        // No sections exist for this language, so the server answers "{}" and the dialog must
        // close on its own with a toast.
        FonApplication.Lang = FonApplication.mLangDef = "xx";
        device.findViewById(R.id.tvResolution).performClick();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> !empty.isShowing());
        assertEquals("No available resolutions", ShadowToast.getTextOfLatestToast());

        // lang is still the unknown language, so the server falls back to the list for lang_def.
        FonApplication.mLangDef = "en";
        device.findViewById(R.id.tvResolution).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The progress bar is visible while the request is still running.
        assertTrue(dialog.findViewById(R.id.pb_dialog_device_resolution).isShown());
        RecyclerView rv = dialog.findViewById(R.id.rv_dialog_device_resolution);
        idleUntil(() -> rv.getChildCount() == 6);
        // Sorted by numbers, not text: as strings, "1080x1920" would come before "720x1280". Equal
        // widths such as 1080 are ordered by height.
        String[] sorted = {"480x800", "540x960", "720x1280", "1080x1920", "1080x2340", "1440x2560"};
        for (int i = 0; i < 6; i++) {
            View row = rv.getChildAt(i);
            assertEquals(sorted[i], text(row, R.id.title));
            // Row 2 is the current size, 720x1280 from the default qualifiers, and only it gets
            // the pressed colour.
            int color = device.getColor(i == 2 ? R.color.bg_menu_dark_pressed : R.color.bg_pane_dark);
            assertEquals(color, ((ColorDrawable) row.getBackground()).getColor());
            // The divider is hidden under the current row and under the last row.
            assertEquals(i != 2 && i != 5, row.findViewById(R.id.divider).isShown());
        }
        // Picking row 3 (1080x1920) must update the size label, store both values through
        // SettingsPref and dismiss the dialog.
        rv.getChildAt(3).performClick();
        assertEquals("1080x1920", text(device.getWindow().getDecorView(), R.id.tvSize));
        // The default of 0 makes a missing key fail the check.
        assertEquals(1080, device.getSharedPreferences("settings", 0).getInt("screen_width", 0));
        assertEquals(1920, device.getSharedPreferences("settings", 0).getInt("screen_height", 0));
        assertFalse(dialog.isShowing());

        // With the server stopped, the request fails, and the dialog must still close.
        stopServer();
        device.findViewById(R.id.tvResolution).performClick();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> !failed.isShowing());
    }

    /**
     * JUnit makes a new test object for each test, so every test sets up its own MainActivity
     * here.
     */
    MainActivity main;

    /**
     * Types both fields, presses the login button and returns the email field's error, or null
     * when there is none.
     */
    private CharSequence logIn(String mail, String password) {
        // On first use, no token is saved yet, so the activity shows the login form.
        if (main == null) main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.et_email)).setText(mail);
        ((EditText) main.findViewById(R.id.et_pass)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
        return ((TextInputLayout) main.findViewById(R.id.et_email_input_layout)).getError();
    }

    private CharSequence passError() {
        return ((TextInputLayout) main.findViewById(R.id.et_pass_input_layout)).getError();
    }

    @Test
    public void loginFormShowsErrorsAsTheUserTypesAndOnTheButton() {
        FonApplication app = FonApplication.getInstance();
        // An incomplete address gives the invalid-email error, and an empty one gives the
        // empty-email error.
        assertEquals(app.getString(R.string.error_invalid_email), logIn("user@", ""));
        assertEquals(app.getString(R.string.error_empty_email), logIn("", ""));
        // A 3-character password leaves the email valid but shows the length error on the password
        // field.
        assertNull(logIn("user@example.com", "abc"));
        assertEquals(app.getString(R.string.error_pass_length_between), passError());
        // The 24-character input must be cut to 20 in the field itself, which then counts as
        // valid.
        assertNull(logIn("user@example.com", "a123456789b123456789c123"));
        assertEquals(20, ((EditText) main.findViewById(R.id.et_pass)).length());
        assertNull(passError());
        ((EditText) main.findViewById(R.id.et_pass)).setText("");
        // Clearing the field shows the empty-password error without pressing the button, so the
        // form checks while the user types.
        assertEquals(app.getString(R.string.error_empty_pass), passError());
    }

    @Test
    public void loginSavesUserMovesLikedImagesAndFavoriteJobSyncsThem() throws Exception {
        startServer();
        // Images liked before login are stored under this device identifier.
        String device = FonApplication.getInstance().getIdentificator();
        // Image 1 is liked on this device, image 2 is not liked, and image 3 belongs to another
        // user. Only image 1 may move to the email.
        for (Object[] row : new Object[][]{{1, device, 1}, {2, device, 0}, {3, "other", 1}}) {
            ActiveAndroid.getDatabase().execSQL("INSERT INTO img (img_id, user, is_liked) VALUES (?, ?, ?)", row);
        }
        // A password the server's accounts file accepts.
        logIn("user@example.com", "secret12");
        // Login has finished once MainActivity has removed the fragment tagged "login".
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("login") == null);
        assertEquals("user@example.com", User.getEmail(main));
        List<ImgObj> moved = new Select().from(ImgObj.class).where("user = ?", "user@example.com").execute();
        assertEquals(1, moved.size());
        assertEquals(1, moved.get(0).imgId);

        // runFavoriteJob takes the newest queued request, so the login itself must have queued a
        // FavoriteJob. That job must send exactly [1].
        assertEquals(Job.Result.SUCCESS, runFavoriteJob());
        // The server prints each sync, so this line proves the ids arrived.
        idleUntil(() -> serverOutput.contains("favorites of user@example.com: [1]"));
        // A token the server never issued makes /favorites answer 401, so the next job must end in
        // FAILURE.
        User.save(main, "", "unknown-token", "user@example.com");
        FavoriteJob.start();
        assertEquals(Job.Result.FAILURE, runFavoriteJob());
    }

    /** Runs the newest job that FavoriteJob.start() queued, as android-job's alarm service does. */
    private Job.Result runFavoriteJob() throws Exception {
        // The highest id is the newest request; getAsInt throws when none is queued.
        int id = JobManager.instance().getAllJobRequestsForTag(FavoriteJob.TAG).stream().mapToInt(r -> r.getJobId()).max().getAsInt();
        // Calls the service's protected onHandleWork by reflection, with the job id extra it
        // reads, so the job runs here and finishes before the result is read.
        Method work = PlatformAlarmService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(PlatformAlarmService.class), new Intent().putExtra("EXTRA_JOB_ID", id));
        // Results are kept by job id once a job has run.
        return JobManager.instance().getAllJobResults().get(id);
    }

    @Test
    public void refusedOrFailedLoginShowsToast() throws Exception {
        startServer();
        // The server refuses the login, and its message from mass must appear as the toast.
        logIn("user@example.com", "wrong-pass");
        idleUntil(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the login fails as a network error, which ErrorHelper shows as
        // no_internet.
        stopServer();
        logIn("user@example.com", "secret12");
        idleUntil(() -> main.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure may leave a saved token.
        assertNull(User.getAuch(main));
    }
}
