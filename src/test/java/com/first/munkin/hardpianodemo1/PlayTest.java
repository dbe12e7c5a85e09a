package com.first.munkin.hardpianodemo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Opens a mode from the start menu and sets up its tiles as a round of play needs them. */
abstract class PlayTest<T extends Activity> {
    private final int button;
    private final Class<T> modeClass;
    private final int[] laneIds;
    ActivityController<T> controller;
    T mode;
    /**
     * Lanes are numbered 1 to 4 in the helpers. Lane n is lanes[n - 1].
     */
    ImageView[] lanes = new ImageView[4];
    List<ImageView> tiles;
    float row;
    int tileHeight;

    /** The start menu's button for the mode, the mode, and its four lane buttons from left to right. */
    PlayTest(int button, Class<T> modeClass, int... laneIds) {
        this.button = button;
        this.modeClass = modeClass;
        this.laneIds = laneIds;
    }

    /** Gives tile p its colour and lane through the mode's own methods. */
    abstract void place(int p, int colour, int lane);

    /** One tick of the movement timer for tile p. */
    abstract void tick(int p);

    @Before
    public void openMode() throws Exception {
        controller = Game.openMode(button, modeClass);
        mode = controller.get();
        for (int i = 0; i < 4; i++) {
            lanes[i] = mode.findViewById(laneIds[i]);
        }
        tiles = Game.tiles(lanes[0]);
        // All four lane buttons are taken to share the first one's top and height.
        row = lanes[0].getY();
        tileHeight = lanes[0].getLayoutParams().height;
    }

    /**
     * Stacks the tiles above the screen again and pauses a game still open with no dialog open,
     * which freezes them: its timers go on after the test.
     */
    @After
    public void freezeTheGame() {
        park();
        // A destroyed mode, or one with a dialog open, is left as it is.
        if (!mode.isDestroyed() && (Game.dialog() == null || !Game.dialog().isShowing())) {
            controller.pause();
        }
    }

    @Test
    public void continueWithTheNetworkOffToastsAndKeepsTheDialog() throws Exception {
        // The mode from @Before is frozen first, because a second one is opened below.
        freezeTheGame();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMode();
        Dialog over = letPass(1, 1);
        over.findViewById(R.id.btnContinue).performClick();
        Game.idle();
        assertEquals("Continue fail, please make sure your wife has be on", ShadowToast.getTextOfLatestToast());
        assertTrue(over.isShowing());
    }

    @Test
    public void leavingTheGameStopsItsTimersAndReleasesItsSounds() throws Exception {
        mode.onBackPressed();
        Game.dialog().findViewById(R.id.btnHome).performClick();
        // The mode owns two timer threads, counted here before it is destroyed.
        long timers = timerThreads();
        controller.pause().stop().destroy();
        // Cancelled timer threads end on their own schedule, so the test waits rather than
        // asserting at once.
        Game.waitFor(() -> timerThreads() == timers - 2);
        // END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Game.player(R.raw.correctanswersoundeffect)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Game.player(R.raw.level_up)).getState());
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number. Threads from elsewhere cancel
        // out in the difference.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Gives every tile one colour, lane and height, so the tile in front has them too. */
    void tiles(int colour, int lane, float y) {
        for (int p = 0; p < tiles.size(); p++) {
            place(p, colour, lane);
            tiles.get(p).setY(y);
        }
    }

    /** Puts the tiles above the screen, three tile heights apart, as the game stacks them. */
    void park() {
        for (int p = 0; p < tiles.size(); p++) {
            // Tile p goes to -3 × tileHeight × (p + 1). With a tileHeight of 147, that is -441,
            // -882 and so on.
            tiles.get(p).setY(-3 * tileHeight * (p + 1));
        }
    }

    /** Hits a tile of this colour in this lane; the next tick moves on to the next tile. */
    void hit(int colour, int lane) {
        tiles(colour, lane, row);
        Game.press(lanes[lane - 1]);
        // The tick after the press lets the mode move on to the next tile before the tiles are
        // restacked.
        tick(0);
        park();
    }

    /** Lets a tile of this colour in this lane pass the button row. */
    Dialog letPass(int colour, int lane) {
        // One pixel below the row's bottom edge. The tick then judges the pass.
        tiles(colour, lane, row + tileHeight + 1);
        tick(0);
        park();
        // The latest dialog, or null when none was ever shown.
        return Game.dialog();
    }

    String score() {
        return Game.text(mode, R.id.point);
    }
}
