/*
 * Finds the launcher activity through the package manager's launch intent, sets it up with
 * MusicServer bound by Host, and lets the main looper run. It then walks the decor view tree,
 * printing each visible app view's resource name, class, position and text. It also prints the
 * service the activity started and saves the whole window as a PNG.
 */
package com.first.munkin.hardpianodemo1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens the app as its user does, from the manifest's launcher activity, in Robolectric. It prints
 * the views on screen and writes a screenshot to target/start-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the activity the manifest marks as launcher, so no activity
        // class is written into the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        print(activity, screen);
        System.out.println("Services started: " + shadowOf(activity).getNextStartedService());
        // Under the NATIVE graphics mode, draw paints real pixels into this bitmap, which is sized
        // to the decor view.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/start-menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(Activity activity, View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids above 0x7f000000 lie in the app's own resource range, so getResourceEntryName can
        // name them. Framework and id-less views are not printed, but their children are still
        // walked.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println(activity.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getSimpleName() + " at (" + (int) view.getX() + ", " + (int) view.getY() + ")"
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
