/*
 * Drives Normal mode, whose lane buttons change colour: a tile must be hit when its colour is the
 * one its lane's button shows at that moment. The helpers hit until a button takes a new colour,
 * then check that the rule follows it. They also check that replay restores each lane n to colour
 * n.
 */
package com.first.munkin.hardpianodemo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalModeTest extends PlayTest<NormalMode> {
    /**
     * Button drawables by colour number, at index colour minus 1.
     */
    private static final int[] SHOWN = {R.drawable.btnred, R.drawable.btnblue, R.drawable.btngreen, R.drawable.btnyellow};

    public NormalModeTest() {
        super(R.id.buttonN, NormalMode.class, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4);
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

    /** The colour, 1 to 4, that the button in a lane shows; 0 for none of the four. */
    private int shown(int lane) {
        int art = Game.resourceOf(lanes[lane - 1].getDrawable());
        for (int colour = 1; colour <= 4; colour++) {
            if (SHOWN[colour - 1] == art) {
                return colour;
            }
        }
        return 0;
    }

    /** Hits tiles of the colour a lane's button shows until a hit gives it another colour. */
    private int hitUntilRecoloured(int lane) {
        int before = shown(lane);
        int hits = 0;
        do {
            hit(before, lane);
            hits++;
        } while (shown(lane) == before && hits < 50);
        assertEquals("Score: " + hits, score());
        return shown(lane);
    }

    @Test
    public void aTileMustBeHitWhenItsColourIsWhatTheButtonInItsLaneShowsNow() {
        int now = hitUntilRecoloured(2);
        assertNotEquals(0, now);
        assertNotEquals(2, now);
        // Lane 2 now shows another colour, so a colour-2 tile there must pass. Letting it go shows
        // no dialog, and pressing it ends the game.
        assertNull(letPass(2, 2));
        tiles(2, 2, row);
        Game.press(lanes[1]);
        assertEquals(R.drawable.gameover, Game.resourceOf(Game.dialog().findViewById(R.id.title_image).getBackground()));
        assertEquals("Mode: Normal", Game.text(Game.dialog(), R.id.txtMode));
    }

    @Test
    public void replayRestoresTheStartingColours() {
        hitUntilRecoloured(1);
        mode.onBackPressed();
        Game.dialog().findViewById(R.id.btnReplay).performClick();
        for (int lane = 1; lane <= 4; lane++) {
            assertEquals(lane, shown(lane));
        }
        hit(1, 1);
        assertEquals("Score: 1", score());
    }
}
