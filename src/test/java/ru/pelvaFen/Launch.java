/*
 * Starts whichever activity the manifest marks as the launcher, found through the package manager.
 * It prints the text of each visible TextView in depth-first order and draws the whole window into
 * target/screen.png with Robolectric's native graphics.
 */
package ru.pelvaFen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, not a test: mvn test -Dtest=Launch. Prints the launcher screen's texts and draws it to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        // Gives null when the manifest declares no launcher activity, and the next line then
        // fails.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.pelvaFen");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(launcher, intent).setup().get().getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's size as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must exist; an earlier image
        // is overwritten.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View v) {
        // isShown is false for a view that is hidden itself or under a hidden parent, so neither
        // kind is printed.
        if (v instanceof TextView && v.isShown()) System.out.println(((TextView) v).getText());
        // Visits children in index order, so texts print top-down through the tree.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
