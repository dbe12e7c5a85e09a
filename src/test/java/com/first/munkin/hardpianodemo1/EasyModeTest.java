/*
 * Drives Easy mode through PlayTest's round helpers, placing tiles with the mode's own getColor,
 * getWay and changePos and pressing the lane buttons. It then reads the score and level texts, the
 * dialogs, the sound players and the "HighScore" preferences. A colour-1 tile in lane 1 must be
 * hit, and a colour-2 tile in lane 1 must pass.
 */
package com.first.munkin.hardpianodemo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EasyModeTest extends PlayTest<EasyMode> {
    /**
     * The preference file where the mode keeps Easy_High_Score and the "admob" game-over
     * countdown.
     */
    private SharedPreferences settings;

    public EasyModeTest() {
        super(R.id.buttonE, EasyMode.class, R.id.btnR, R.id.btnB, R.id.btnG, R.id.btnY);
    }

    @Before
    public void readSettings() {
        settings = mode.getSharedPreferences("HighScore", 0);
    }

    @Override
    void place(int p, int colour, int lane) {
        mode.getColor(tiles.get(p), p, colour);
        mode.getWay(tiles.get(p), p, lane);
    }

    @Override
    void tick(int p) {
        mode.changePos(tiles.get(p), p);
    }

    @Test
    public void tilesFallAndAMatchingTileMustBeHit() throws Exception {
        float start = tiles.get(0).getY();
        // Waits on the mode's real timer rather than a tick, so the tiles are shown to fall by
        // themselves.
        Game.waitFor(() -> tiles.get(0).getY() > start);
        assertNotEquals(mode.getColor(R.color.strip), ((ColorDrawable) mode.findViewById(R.id.i1).getBackground()).getColor());

        // Half a tile above the button row is within reach, so the press scores, plays the
        // correct-answer sound and hides tile 0.
        tiles(1, 1, row - tileHeight / 2);
        Game.press(lanes[0]);
        assertEquals("Score: 1", score());
        assertTrue(Game.player(R.raw.correctanswersoundeffect).isPlaying());
        assertEquals(View.INVISIBLE, tiles.get(0).getVisibility());

        // Tile 1 starts at the button row with the rest stacked three tile heights apart above it.
        // Left unpressed, the timer carries it past and the game-over dialog opens.
        for (int p = 1; p < tiles.size(); p++) {
            tiles.get(p).setY(row - 3 * tileHeight * (p - 1));
        }
        Game.waitFor(() -> Game.dialog() != null);
        assertEquals("Mode: Easy", Game.text(Game.dialog(), R.id.txtMode));
    }

    @Test
    public void pressingTheLaneOfATileThatMustPassEndsTheGameOnce() {
        // A colour-2 tile at the row must pass, so pressing its lane ends the game with no point
        // and exactly one shown dialog.
        tiles(2, 1, row);
        Game.press(lanes[0]);
        assertEquals("Score: 0", score());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(R.drawable.gameover, Game.resourceOf(Game.dialog().findViewById(R.id.title_image).getBackground()));
    }

    @Test
    public void aTileThatMustPassPassesFreely() {
        // One pixel below the lane button's bottom edge, the tile is past the row, and ticking it
        // on ends nothing.
        tiles(2, 1, row + tileHeight + 1);
        tick(0);
        assertNull(Game.dialog());
    }

    @Test
    public void pressesInAnotherLaneOrBeforeReachOnlyMoveTheHighlight() {
        // A press in lane 2 only moves the ontouch highlight to lane 2's x. A full tile height
        // above the row is out of reach, so the lane-1 press below scores nothing.
        tiles(1, 1, row);
        Game.press(lanes[1]);
        assertEquals(lanes[1].getX(), mode.findViewById(R.id.ontouch).getX(), 0);
        tiles(1, 1, row - tileHeight);
        Game.press(lanes[0]);
        assertEquals(lanes[0].getX(), mode.findViewById(R.id.ontouch).getX(), 0);
        assertEquals("Score: 0", score());
        assertNull(Game.dialog());
    }

    @Test
    public void levelRisesAtFiftyAndAHundredPointsAndStopsAtThree() {
        // 49 hits plus the press below make 50 points, the first level-up. 50 more make 100 and
        // level 3, and 100 more reach 200 with the level still 3.
        for (int i = 0; i < 49; i++) {
            hit(1, 1);
        }
        assertEquals("Level: 1", Game.text(mode, R.id.lv));
        tiles(1, 1, row);
        Game.press(lanes[0]);
        assertEquals("Level: 2", Game.text(mode, R.id.lv));
        assertTrue(Game.player(R.raw.level_up).isPlaying());
        // The level-up press also moves tile 1 to three tile heights above the screen top.
        assertEquals(-3 * tileHeight, tiles.get(1).getY(), 0);
        for (int i = 0; i < 50; i++) {
            hit(1, 1);
        }
        assertEquals("Level: 3", Game.text(mode, R.id.lv));
        for (int i = 0; i < 100; i++) {
            hit(1, 1);
        }
        assertEquals("Score: 200", score());
        assertEquals("Level: 3", Game.text(mode, R.id.lv));
    }

    @Test
    public void pauseFreezesPlayAndResumeGoesOnWhereItStopped() {
        hit(1, 1);
        mode.findViewById(R.id.btnPause).performClick();
        Dialog pause = Game.dialog();
        assertEquals(R.drawable.pause, Game.resourceOf(pause.findViewById(R.id.title_image).getBackground()));
        assertEquals(View.INVISIBLE, pause.findViewById(R.id.txtMode).getVisibility());
        assertEquals(View.INVISIBLE, pause.findViewById(R.id.txtScore).getVisibility());
        // Back is ignored while the pause dialog is up, and a tick then leaves tile 1 where it is.
        pause.onBackPressed();
        assertTrue(pause.isShowing());
        float y = tiles.get(1).getY();
        tick(1);
        assertEquals(y, tiles.get(1).getY(), 0);

        pause.findViewById(R.id.btnContinue).performClick();
        assertFalse(pause.isShowing());
        tick(1);
        // After Continue one tick moves tile 1 down 20 pixels, and the score from before the pause
        // is kept.
        assertEquals(y + 20, tiles.get(1).getY(), 0);
        assertEquals("Score: 1", score());
    }

    @Test
    public void replayFromBackResetsScoreAndLevel() {
        for (int i = 0; i < 50; i++) {
            hit(1, 1);
        }
        mode.onBackPressed();
        Game.dialog().findViewById(R.id.btnReplay).performClick();
        assertEquals("Score: 0", score());
        assertEquals("Level: 1", Game.text(mode, R.id.lv));
        assertFalse(Game.dialog().isShowing());
    }

    @Test
    public void homeClosesTheMode() {
        mode.findViewById(R.id.btnPause).performClick();
        Game.dialog().findViewById(R.id.btnHome).performClick();
        assertTrue(mode.isFinishing());
    }

    @Test
    public void leavingAPlayingScreenOpensThePauseDialogOnce() {
        // The first pause opens the pause dialog; resuming and pausing again shows no second one.
        controller.pause().resume().pause();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(R.drawable.pause, Game.resourceOf(Game.dialog().findViewById(R.id.title_image).getBackground()));
    }

    @Test
    public void gameOverShowsModeAndScoreAndSavesABeatenBest() {
        hit(1, 1);
        hit(1, 1);
        Dialog over = letPass(1, 1);
        assertEquals("Mode: Easy", Game.text(over, R.id.txtMode));
        assertEquals("Score: 2", Game.text(over, R.id.txtScore));
        // Two points beat the stored best of 0, so they are saved and the score text turns
        // colorAccent2. Back on the game-over dialog then finishes the mode once the looper is
        // idled.
        assertEquals(2, settings.getInt("Easy_High_Score", 0));
        assertEquals(mode.getColor(R.color.colorAccent2), ((TextView) over.findViewById(R.id.txtScore)).getCurrentTextColor());
        over.onBackPressed();
        Game.idle();
        assertTrue(mode.isFinishing());
    }

    @Test
    public void aScoreThatOnlyEqualsTheBestIsNotHighlighted() {
        // A stored best of 1 against a score of 1 is equal, not beaten, so nothing is highlighted
        // or saved.
        settings.edit().putInt("Easy_High_Score", 1).commit();
        hit(1, 1);
        Dialog over = letPass(1, 1);
        assertNotEquals(mode.getColor(R.color.colorAccent2), ((TextView) over.findViewById(R.id.txtScore)).getCurrentTextColor());
        assertEquals(1, settings.getInt("Easy_High_Score", 0));
    }

    @Test
    public void continueAfterTheAdResumesOnceWithTheSameScore() {
        hit(1, 1);
        Dialog over = letPass(1, 1);
        // Continue stops the background music. After idling, the dialog closes and play goes on at
        // score 1, 20 pixels a tick. The second game over hides Continue, so a game continues only
        // once.
        over.findViewById(R.id.btnContinue).performClick();
        assertFalse(Game.player(R.raw.bgm).isPlaying());
        Game.idle();
        assertFalse(over.isShowing());
        assertEquals("Score: 1", score());
        float y = tiles.get(1).getY();
        tick(1);
        assertEquals(y + 20, tiles.get(1).getY(), 0);

        Dialog again = letPass(1, 1);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnContinue).getVisibility());
    }

    @Test
    public void everyFourthGameOverShowsAnAd() {
        // openApp leaves "admob" at 3, and each game over counts it down to 2, 1, 0 with the music
        // playing on. The fourth resets it to 3 and stops the music.
        for (int left = 2; left >= 0; left--) {
            letPass(1, 1).findViewById(R.id.btnReplay).performClick();
            assertEquals(left, settings.getInt("admob", -1));
            assertTrue(Game.player(R.raw.bgm).isPlaying());
        }
        letPass(1, 1);
        assertEquals(3, settings.getInt("admob", -1));
        assertFalse(Game.player(R.raw.bgm).isPlaying());
    }
}
