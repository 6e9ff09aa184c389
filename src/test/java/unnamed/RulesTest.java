/*
 * Exercises game rules on plain values or freshly built objects, with no host and no resources. It
 * covers signed vector angles, point-in-polygon with a reference point, line of sight over a grid
 * of cells, time formatting, and the animation state transitions that setState allows or refuses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;

import org.junit.Test;

/** Rules the game rests on that need no resources and no host. */
public class RulesTest {

    /**
     * A 4 by 4 square in x and z, with its corners listed in order around the edge.
     */
    private static final float[][] SQUARE = { { 0, 0 }, { 4, 0 }, { 4, 4 }, { 0, 4 } };
    /**
     * A reference point well outside the square, at x = z = -200.
     */
    private static final float[] FAR = { -200, 0, -200 };

    @Test
    public void angleBetweenFindsTheAngleAndItsSign() {
        new VectorMath();
        float[] forward = { 0, 0, -1 };
        assertEquals(0.0f, VectorMath.angleBetween(forward, forward), 0.0f);
        // For opposite vectors, any result from 178 to 180 degrees is accepted.
        assertEquals(179.0f, Math.abs(VectorMath.angleBetween(forward, new float[] { 0, 0, 1 })), 1.0f);
        float left = VectorMath.angleBetween(new float[] { -1, 0, 0 }, forward);
        float right = VectorMath.angleBetween(new float[] { 1, 0, 0 }, forward);
        assertEquals(90.0f, Math.abs(left), 1.0f);
        // Mirrored vectors give angles of the same size and opposite sign, so the sign tells which
        // side a vector lies on.
        assertEquals(-left, right, 0.0f);
        assertEquals(45.0f, Math.abs(VectorMath.angleBetween(new float[] { 1, 0, -1 }, forward)), 1.0f);
    }

    @Test
    public void isInsidePolygonTellsInsideOutsideAndEdge() {
        assertTrue(GameLogic.isInsidePolygon(new float[] { 2, 0, 2 }, FAR, SQUARE, 4));
        assertFalse(GameLogic.isInsidePolygon(new float[] { 5, 0, 2 }, FAR, SQUARE, 4));
        assertFalse(GameLogic.isInsidePolygon(new float[] { 2, 0, -1 }, FAR, SQUARE, 4));
        // Points on the square's z = 4 and x = 4 edges count as inside.
        assertTrue(GameLogic.isInsidePolygon(new float[] { 2, 0, 4 }, FAR, SQUARE, 4));
        assertTrue(GameLogic.isInsidePolygon(new float[] { 4, 0, 2 }, FAR, SQUARE, 4));
        // the point itself as reference, and too few corners, are never inside
        assertFalse(GameLogic.isInsidePolygon(new float[] { 2, 0, 2 }, new float[] { 2, 0, 2 }, SQUARE, 4));
        assertFalse(GameLogic.isInsidePolygon(new float[] { 2, 0, 2 }, FAR, SQUARE, 2));
    }

    @Test
    public void lineOfSightIsCutOnlyByLeavingAnOpenStretch() {
        // A fresh GameLogic with a 1-unit grid at the origin maps x and z straight to cell
        // indices, and every cell from 0 to 9 is set solid.
        GameLogic logic = new GameLogic();
        logic.gridMinX = 0;
        logic.gridMinZ = 0;
        logic.gridCellSize = 1;
        for (int x = 0; x < 10; x++) {
            for (int z = 0; z < 10; z++) {
                logic.solid[x][z] = true;
            }
        }
        assertTrue(logic.hasLineOfSight(new float[] { 0, 0, 0 }, new float[] { 8, 0, 0 }));
        // Once cell (4, 0) is cleared, lines ending at 4 or 5 still pass, but the line running on
        // to 8 is cut.
        logic.solid[4][0] = false;
        assertFalse(logic.hasLineOfSight(new float[] { 0, 0, 0 }, new float[] { 8, 0, 0 }));
        assertTrue(logic.hasLineOfSight(new float[] { 0, 0, 0 }, new float[] { 4, 0, 0 }));
        assertTrue(logic.hasLineOfSight(new float[] { 0, 0, 0 }, new float[] { 5, 0, 0 }));
        assertTrue(logic.hasLineOfSight(new float[] { 0, 0, 0 }, new float[] { 0, 0, 8 }));
        logic.solid[0][4] = false;
        // At z = 4 the line to (1, 8) is at x = 0.5, inside the cleared cell (0, 4).
        assertFalse(logic.hasLineOfSight(new float[] { 0, 0, 0 }, new float[] { 1, 0, 8 }));
    }

    @Test
    public void formatTimeGivesMinutesAndPaddedSeconds() {
        // 125400 ms is 125 s, which gives 2:05. Leftover milliseconds are dropped, so 999 gives
        // 0:00, and minutes do not roll over into hours, so 3660000 gives 61:00.
        assertEquals("2:05", GameLogic.formatTime(125400));
        assertEquals("0:00", GameLogic.formatTime(999));
        assertEquals("61:00", GameLogic.formatTime(3660000));
    }

    @Test
    public void setStateRefusesWhatItsRulesForbid() {
        GameLogic logic = new GameLogic();
        AnimationController beast = new AnimationController(new Group(), 1, 1.0f, true);
        assertEquals(1, beast.state);
        // stagger is left only at its end, or for death; asked again, it starts over
        beast.setState(4);
        beast.setState(1);
        assertEquals(4, beast.state);
        // With time at timings[0][6] + 50, asking for 4 again sets time back to timings[0][6];
        // once time reaches timings[0][7], state 1 is accepted.
        beast.time = beast.timings[0][6] + 50;
        beast.setState(4);
        assertEquals(beast.timings[0][6], beast.time);
        beast.time = beast.timings[0][7];
        beast.setState(1);
        assertEquals(1, beast.state);
        beast.setState(4);
        beast.setState(5);
        assertEquals(5, beast.state);
        // death is left only for the second rise
        beast.setState(1);
        assertEquals(5, beast.state);
        beast.setState(9);
        assertEquals(9, beast.state);
        // an attack waits for the cooldown counter
        beast.setState(1);
        beast.cooldown = 1;
        beast.setState(3);
        assertEquals(1, beast.state);
        beast.cooldown = 0;
        beast.setState(3);
        assertEquals(3, beast.state);
        // in a duel, only the pause state is taken
        logic.inDuel = true;
        beast.setState(2);
        assertEquals(3, beast.state);
        beast.setState(8);
        assertEquals(8, beast.state);
    }
}
