/*
 * Drives the game by key presses through the briefing to a loaded stage, quits through the pause
 * menu to the main menu, and loads the stage again. Each press is followed by a wait for the
 * screen or condition it should lead to, so the screens are reached in their real order.
 * assertLoaded checks the same scene, triggers, walk grid and player after both loads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The briefing, the loading screen and the stage's load; quitting and loading it again. */
public class StageTest {

    @Test
    public void briefingLoadsTheStageAgainAfterQuitting() {
        // Per StartTest, start leaves the sound screen with cursor 0, and SELECT there leads to
        // the main menu, screen 1.
        Host.start();
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        Host.newGame();
        assertLoaded();
        assertEquals(100, ScreenController.instance.screen);
        // Polls until a music player exists and volumeDirty is cleared, so the volume level below
        // is read only after that point.
        Host.waitFor("the game music", new Host.Condition() {
            public boolean holds() {
                return GameController.instance.musicPlayer != null && !GameController.instance.volumeDirty;
            }
        });
        assertEquals(33, ScreenController.instance.volumeLevel);
        // the loop counts camera 1's index run 0, 1003 as 0, 1, 2, 3
        CameraView camera = SceneRenderer.instance.cameras[1];
        assertEquals(5, camera.indexCount);
        assertEquals(3, camera.indices[3]);
        assertEquals(500, camera.indices[4]);

        // Kept so the end of the test can show that the second load builds a new Hero instead of
        // reusing this one.
        Hero first = GameLogic.instance.player;
        Host.press(Host.LEFT_SOFT);
        Host.waitForScreen(101);
        // Moves down until the cursor is on entry 3, whatever entry the pause menu opens on.
        while (ScreenController.instance.pauseMenu.cursor != 3) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.SELECT);
        Host.waitForScreen(109);
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        // Quitting clears the player and empties the squares, so the second load starts from
        // nothing.
        assertNull(GameLogic.instance.player);
        assertEquals(0, SceneRenderer.instance.squareCount);
        Host.press(Host.SELECT);
        Host.waitForScreen(5);
        Host.press(Host.SELECT);
        Host.waitForPlay();
        assertLoaded();
        assertNotSame(first, GameLogic.instance.player);
    }

    private static void assertLoaded() {
        SceneRenderer scene = SceneRenderer.instance;
        assertEquals(2, GameController.instance.state);
        assertEquals(6, scene.squareCount);
        assertEquals(6, scene.squares[3].cameraId);
        assertNotNull(scene.cameras[6]);
        assertNotNull(scene.staticObjects[7]);
        assertNotNull(scene.lights[1]);
        assertEquals(13, GameLogic.instance.triggerCount);
        assertEquals("the yard", scene.levelTexts[1]);
        // the walk grid marks the cells inside the zones
        assertTrue(!GameLogic.instance.solid[(int) (0 - GameLogic.instance.gridMinX) * 4][(int) (0 - GameLogic.instance.gridMinZ) * 4]);
        // A coordinate maps to a cell as (int)(coordinate - gridMin) * 4, cast before scaling;
        // with gridMinX -10, x 0 gives column 40 and x 20 gives column 120, so the origin is open
        // and x 20 is solid.
        assertTrue(GameLogic.instance.solid[(int) (20 - GameLogic.instance.gridMinX) * 4][(int) (0 - GameLogic.instance.gridMinZ) * 4]);
        Hero player = GameLogic.instance.player;
        assertEquals(0.0f, player.position[0], 0.0f);
        assertEquals(0.0f, player.position[2], 0.0f);
        assertEquals(player.group, scene.sprites[0].group);
        assertEquals(1, scene.sprites[0].state);
    }
}
