/*
 * Opens the start menu through Game, with the music service bound by Host, and checks its layout
 * and the buttons that start each mode. It covers the high-score, share and tutorial dialogs, the
 * toasts, and how the background music follows the home keys and the screen. The last test opens
 * each mode in turn and calls its options menu directly.
 */
package com.first.munkin.hardpianodemo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startMenuLaysOutTheScreenAndStartsTheMusic() throws Exception {
        MainActivity main = Game.openApp().get();
        View logo = main.findViewById(R.id.logo);
        // These are pixel sizes and positions under Robolectric's default screen. The three mode
        // buttons share one size, and their tops step down by 211: 1040, 1251, 1462.
        assertEquals(720, logo.getLayoutParams().width);
        assertEquals(180, logo.getX(), 0);
        assertEquals(192, logo.getY(), 0);
        int[] buttons = {R.id.buttonE, R.id.buttonN, R.id.buttonH};
        int[] tops = {1040, 1251, 1462};
        for (int i = 0; i < 3; i++) {
            View button = main.findViewById(buttons[i]);
            assertEquals(471, button.getLayoutParams().width);
            assertEquals(147, button.getLayoutParams().height);
            assertEquals(tops[i], button.getY(), 0);
        }
        // A fresh start leaves the "admob" counter at 3 and starts MusicServer, whose bgm player
        // is then playing.
        assertEquals(3, main.getSharedPreferences("HighScore", 0).getInt("admob", 0));
        assertEquals(MusicServer.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(Game.player(R.raw.bgm).isPlaying());
    }

    @Test
    public void modeButtonsOpenTheirModes() throws Exception {
        MainActivity main = Game.openApp().get();
        int[] buttons = {R.id.buttonE, R.id.buttonN, R.id.buttonH};
        Class<?>[] modes = {EasyMode.class, NormalMode.class, HardMode.class};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the
            // activity started by that pass's click.
            assertEquals(modes[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void highScoresShowEachModesBestAndClose() throws Exception {
        MainActivity main = Game.openApp().get();
        // Only Normal has a stored best, so Easy and Hard show the 0 default. The spaces after
        // each name are part of the shown text.
        main.getSharedPreferences("HighScore", 0).edit().putInt("Normal_High_Score", 42).commit();
        main.findViewById(R.id.high).performClick();
        Dialog dialog = Game.dialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.object1).getVisibility());
        assertEquals("Easy      : 0", Game.text(dialog, R.id.EasyHighScore));
        assertEquals("Normal : 42", Game.text(dialog, R.id.NormalHighScore));
        assertEquals("Hard      : 0", Game.text(dialog, R.id.HardHighScore));
        // Idling lets the dialog lay out before its buttons' positions are read. The close button
        // must end inside the dialog's layout.
        Game.idle();
        View share = dialog.findViewById(R.id.btnShare);
        View close = dialog.findViewById(R.id.btnX);
        assertEquals(108, share.getX(), 0);
        assertEquals(540, close.getX(), 0);
        assertTrue(close.getX() + close.getWidth() <= dialog.findViewById(R.id.HighScoreRelativeLayout).getWidth());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsTheDialogAsAPng() throws Exception {
        MainActivity main = Game.openApp().get();
        main.findViewById(R.id.high).performClick();
        Game.idle();
        Game.dialog().findViewById(R.id.btnShare).performClick();
        // Share starts a chooser wrapping an ACTION_SEND of type image/png, whose stream is a
        // non-empty file named share.png.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("share.png", png.getName());
        assertTrue(png.length() > 0);
    }

    @Test
    public void shareFailureShowsTheException() throws Exception {
        MainActivity main = Game.openApp().get();
        // An ImageView never attached to a window makes share fail, and the toast shows the
        // exception's text.
        main.share(new ImageView(main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NullPointerException"));
    }

    @Test
    public void tutorialShowsItsPageWithoutScores() throws Exception {
        MainActivity main = Game.openApp().get();
        main.findViewById(R.id.tutorial).performClick();
        Dialog dialog = Game.dialog();
        // The tutorial reuses the high-score dialog with the tutorialf background and object1
        // hidden.
        assertEquals(R.drawable.tutorialf, Game.resourceOf(dialog.findViewById(R.id.HighScoreRelativeLayout).getBackground()));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.object1).getVisibility());
    }

    @Test
    public void logoLongPressNamesTheDeveloper() throws Exception {
        MainActivity main = Game.openApp().get();
        main.findViewById(R.id.logo).performLongClick();
        assertEquals("Develop by Sample Studio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicPausesOnHomeKeysAndScreenOffAndResumesWithTheScreen() throws Exception {
        ActivityController<MainActivity> controller = Game.openApp();
        Context app = RuntimeEnvironment.getApplication();
        for (String reason : new String[] {"homekey", "recentapps"}) {
            // Each reason HomeWatcher reacts to pauses the music, and pausing then resuming the
            // activity plays it again.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            Game.idle();
            assertFalse(reason, Game.player(R.raw.bgm).isPlaying());
            controller.pause().resume();
            assertTrue(reason, Game.player(R.raw.bgm).isPlaying());
        }
        // With the screen reported as off, pausing the activity also pauses the music.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause();
        assertFalse(Game.player(R.raw.bgm).isPlaying());
    }

    @Test
    public void eachModesOptionsMenuHandlesSettings() throws Exception {
        int[] buttons = {R.id.buttonE, R.id.buttonN, R.id.buttonH};
        Class<?>[] modes = {EasyMode.class, NormalMode.class, HardMode.class};
        for (int i = 0; i < 3; i++) {
            ActivityController<? extends Activity> controller =
                    Game.openMode(buttons[i], modes[i].asSubclass(Activity.class));
            Menu menu = new RoboMenu(controller.get());
            assertTrue(controller.get().onCreateOptionsMenu(menu));
            assertTrue(controller.get().onOptionsItemSelected(menu.findItem(R.id.action_settings)));
            // Pausing leaves each opened mode frozen, as PlayTest's cleanup does, before the next
            // mode opens.
            controller.pause();
        }
    }
}
