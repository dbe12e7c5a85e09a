/*
 * Drives Hard mode with PlayTest's helpers to check that falling tiles switch to the white
 * drawable, under the real timer and one tick at a time. A white tile still keeps the hit-or-pass
 * rule of its colour.
 */
package com.first.munkin.hardpianodemo1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardModeTest extends PlayTest<HardMode> {

    public HardModeTest() {
        super(R.id.buttonH, HardMode.class, R.id.btnR, R.id.btnB, R.id.btnG, R.id.btnY);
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
    public void fallingTilesTurnWhite() throws Exception {
        Game.waitFor(() -> Game.resourceOf(tiles.get(0).getDrawable()) == R.drawable.buttonwhite);
    }

    @Test
    public void aTileTurnsWhitePastAThirdOfTheScreenAndKeepsItsColoursRule() {
        int third = mode.getResources().getDisplayMetrics().heightPixels / 3;
        // Placed exactly at a third of the screen height, tile 0 stays red after one tick and
        // turns white after the next. A white colour-1 tile in lane 1 still scores when pressed.
        tiles(1, 1, third);
        tick(0);
        assertEquals(R.drawable.red, Game.resourceOf(tiles.get(0).getDrawable()));
        tick(0);
        assertEquals(R.drawable.buttonwhite, Game.resourceOf(tiles.get(0).getDrawable()));

        tiles.get(0).setY(row);
        Game.press(lanes[0]);
        assertEquals("Score: 1", score());
        tick(0);
        assertEquals("Mode: Hard", Game.text(letPass(1, 1), R.id.txtMode));
    }
}
