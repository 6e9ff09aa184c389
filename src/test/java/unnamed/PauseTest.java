/*
 * Plays into the hall, then works the pause menu on screen 101. Resume must bring back the same
 * camera, its field of view and the player's position. Options opens screen 102 and comes back to
 * 101 either by the left soft key or by its third item, and restart builds a new Hero at the
 * start. A second test checks that opening and closing the inventory with '*' keeps the same music
 * Player object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu's resume, restart and options (quit is in StageTest). */
public class PauseTest {

    /**
     * Besides opening the menu with the left soft key, it checks that the controller is in state 3
     * with fromGame set, then moves down until the cursor rests on item.
     */
    private static void pauseAt(int item) {
        Host.press(Host.LEFT_SOFT);
        Host.waitForScreen(101);
        assertEquals(3, GameController.instance.state);
        assertTrue(ScreenController.instance.fromGame);
        while (ScreenController.instance.pauseMenu.cursor != item) {
            Host.press(Host.DOWN);
        }
    }

    @Test
    public void resumeRestartAndOptions() {
        Host.startToMenu();
        Host.newGame();
        Host.hold(Host.UP, 2200);
        assertEquals(2, GameLogic.instance.cameraId);
        float z = GameLogic.instance.player.position[2];

        pauseAt(0);
        Host.press(Host.SELECT);
        Host.waitForState(2);
        assertEquals(2, GameLogic.instance.cameraId);
        // After resume, the field of view must equal camera 2's own fov exactly.
        assertEquals(SceneRenderer.instance.cameras[2].fov, SceneRenderer.instance.fieldOfView, 0.0f);
        assertEquals(z, GameLogic.instance.player.position[2], 0.0f);

        pauseAt(2);
        Host.press(Host.SELECT);
        Host.waitForScreen(102);
        Host.press(Host.LEFT_SOFT);
        Host.waitForScreen(101);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitForScreen(102);
        // On the options screen, the third item returns to the pause menu just as the left soft
        // key did.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitForScreen(101);

        Hero before = GameLogic.instance.player;
        // Restart must produce a new Hero object on camera 1 at z = 0.
        while (ScreenController.instance.pauseMenu.cursor != 1) {
            Host.press(Host.UP);
        }
        Host.press(Host.SELECT);
        Host.waitForPlay();
        assertNotSame(before, GameLogic.instance.player);
        assertEquals(1, GameLogic.instance.cameraId);
        assertEquals(0.0f, GameLogic.instance.player.position[2], 0.0f);
    }

    @Test
    public void theGameMusicPlaysOnThroughTheInventory() {
        Host.start();
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        Host.newGame();
        Host.waitFor("the game music", new Host.Condition() {
            public boolean holds() {
                // The wait ends once a music player exists and the playGameMusic flag has been
                // cleared.
                return GameController.instance.musicPlayer != null && !GameController.instance.playGameMusic;
            }
        });
        javax.microedition.media.Player music = GameController.instance.musicPlayer;
        Host.press(Host.STAR);
        Host.waitForState(4);
        Host.press(Host.STAR);
        Host.waitForState(2);
        // The 200 ms sleep gives any restart of the music time to happen before the player object
        // is compared by identity.
        Host.sleep(200);
        assertSame(music, GameController.instance.musicPlayer);
    }
}
