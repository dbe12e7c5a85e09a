package com.first.munkin.hardpianodemo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens the screens as a player reaches them and reads what they show. */
final class Game {
    private Game() {
    }

    /**
     * Every MediaPlayer the app creates, in creation order. It is cleared per app opening so
     * lookups see only this test's players.
     */
    private static final List<MediaPlayer> players = new ArrayList<>();

    static ActivityController<MainActivity> openApp() throws Exception {
        players.clear();
        // This is registered before Host.start, so MusicServer's bgm player is recorded first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Host.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during setup, such as the service binding and layout.
        idle();
        return main;
    }

    /** Presses a mode button on the start menu and opens the screen it asks for. */
    static <T extends Activity> ActivityController<T> openMode(int button, Class<T> mode) throws Exception {
        MainActivity main = openApp().get();
        main.findViewById(button).performClick();
        // Fails unless the click started the expected mode. The mode is then built from that same
        // intent, so its extras reach it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(mode.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(mode, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game's timers tick until the condition holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms is ten seconds. The real sleep lets the game's timer threads run,
        // and idle runs what they post to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The falling tiles: the views the mode adds to its root layout. */
    static List<ImageView> tiles(View lane) {
        ViewGroup root = (ViewGroup) lane.getParent();
        List<ImageView> tiles = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Tiles are told apart from the layout's own views only by having no id. Any other
            // id-less child would be counted too.
            if (root.getChildAt(i).getId() == View.NO_ID) {
                tiles.add((ImageView) root.getChildAt(i));
            }
        }
        return tiles;
    }

    /** A finger down and up on a lane button. */
    static void press(View lane) {
        // Both events land at (1, 1) inside the button, so listeners on either action fire.
        lane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first player made for a raw sound: for bgm, the one MusicServer plays. */
    static MediaPlayer player(int raw) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == raw) {
                return player;
            }
        }
        // Null when no player was made for that sound.
        return null;
    }

    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Dialog dialog() {
        // The latest dialog even if it has been dismissed since, so callers check isShowing. Null
        // when none was shown.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
