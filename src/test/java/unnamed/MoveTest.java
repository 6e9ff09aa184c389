package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Turning, walking forward and back, zone edges, the camera switch and the HUD. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoveTest {

    private static Hero player() {
        return GameLogic.instance.player;
    }

    /** Holds the key and returns the seconds it was held. */
    private static float hold(int key, long millis) {
        long start = System.currentTimeMillis();
        Host.hold(key, millis);
        // The 60 ms that Host.hold sleeps after release is taken off; frame waits still count.
        return (System.currentTimeMillis() - start - 60) / 1000.0f;
    }

    private static float[] at() {
        return new float[] { player().position[0], player().position[2] };
    }

    @Test
    public void aTurnWalkAndSwitchCameras() {
        Host.startToMenu();
        Host.newGame();
        assertEquals(0.0f, player().yaw, 0.0f);
        float seconds = hold(Host.LEFT, 400);
        float left = player().yaw;
        // About 270 degrees a second, with 60 allowed for frame timing.
        assertEquals(270.0f, left / seconds, 60.0f);
        seconds = hold(Host.RIGHT, 400);
        assertEquals(-270.0f, (player().yaw - left) / seconds, 60.0f);
        // Turning must not move the player from the origin that the step below is measured from.
        assertEquals(0.0f, at()[0] + at()[1], 0.0f);

        // walk forward and back along the heading
        float yaw = player().yaw;
        seconds = hold(Host.UP, 600);
        float[] p = at();
        // The walk starts at the origin, so the distance from it is the step.
        float step = (float) Math.sqrt(p[0] * p[0] + p[1] * p[1]);
        // Forward runs at about 1.3 units a second, and backward at about half that.
        assertEquals(1.3f, step / seconds, 0.3f);
        // The walk follows (-sin yaw, -cos yaw), the same heading Host.turnTo assumes.
        assertEquals(-Math.sin(Math.toRadians(yaw)), p[0] / step, 0.01f);
        assertEquals(-Math.cos(Math.toRadians(yaw)), p[1] / step, 0.01f);
        seconds = hold(Host.DOWN, 600);
        float[] q = at();
        assertEquals(0.65f, (float) Math.hypot(q[0] - p[0], q[1] - p[1]) / seconds, 0.2f);
        // Backing up raises z, since forward at yaw 0 goes toward negative z.
        assertTrue(q[1] > p[1]);
        assertEquals(1, GameLogic.instance.cameraId);

        // north into the hall: camera 2; the raised spot: camera 3, which outranks the hall
        hold(Host.UP, 1600);
        assertTrue(at()[1] < -2);
        assertEquals(2, GameLogic.instance.cameraId);
        assertTrue(SceneRenderer.instance.squares[1].visible);
        hold(Host.UP, 1600);
        // Camera 3 holds only on the raised spot, between z -6 and -4.
        assertTrue(at()[1] < -4 && at()[1] > -6);
        assertEquals(3, GameLogic.instance.cameraId);
        hold(Host.UP, 1600);
        assertEquals(2, GameLogic.instance.cameraId);

        // the closed zone's edge stops the walk
        hold(Host.UP, 3000);
        // The edge at z = -10 stops the walk; the player may stand on it but never past it.
        assertEquals(-10.0f, at()[1], 0.1f);
        assertTrue(at()[1] >= -10.0f);

        // the HUD: heart at (10, 7) and the menu sign at the bottom left
        Host.waitForPixel(12, 9, 0xD00000);
        Host.waitForPixel(7, GameScreen.screenHeight - 8, 0xC0C0C0);
    }

    @Test
    public void bClosedZoneEdgeSlidesADiagonalWalk() {
        // continues in the same game: the player stands at the hall's north edge
        float[] before = at();
        // Past 40 degrees the heading lowers both x and z, so the edge blocks z and the walk
        // slides along x.
        while (player().yaw < 40.0f) {
            Host.hold(Host.LEFT, 20);
        }
        hold(Host.UP, 800);
        float[] after = at();
        // The slide must gain more than 0.3 in x during the 0.8 s walk.
        assertTrue(after[0] < before[0] - 0.3f);
        assertEquals(-10.0f, after[1], 0.1f);
        assertTrue(after[1] >= -10.0f);
    }
}
