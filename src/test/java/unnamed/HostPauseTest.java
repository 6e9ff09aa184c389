/*
 * Drives the MIDlet through a host pause and resume from the main menu. It waits for the menu
 * music, calls pauseApp, and checks that the music player is gone and that the game loop thread
 * sits WAITING with a frame count that stays the same over 300 ms. It then calls startApp and
 * waits for the music to return.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host pauses the MIDlet (music closed, loop waiting) and resumes it (menu music again). */
public class HostPauseTest {

    @Test
    public void pauseClosesTheMusicAndResumeRestartsIt() throws Exception {
        Host.start();
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        Host.waitFor("the menu music", new Host.Condition() {
            public boolean holds() {
                return GameController.instance.musicPlayer != null;
            }
        });
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(GameController.instance.musicPlayer);
        Host.waitFor("the loop to wait", new Host.Condition() {
            public boolean holds() {
                return GameLoop.instance.getState() == Thread.State.WAITING;
            }
        });
        int frames = GameLoop.instance.frameCount;
        Host.sleep(300);
        assertEquals(frames, GameLoop.instance.frameCount);

        MIDletBridge.getMIDletAccess().startApp();
        Host.waitFor("the menu music again", new Host.Condition() {
            public boolean holds() {
                // The resume counts as done only when the player exists, the volumeDirty flag is
                // cleared and the level is back at 33, so the screen check runs after the restart
                // has settled.
                return GameController.instance.musicPlayer != null && !GameController.instance.volumeDirty
                        && ScreenController.instance.volumeLevel == 33;
            }
        });
        assertEquals(1, ScreenController.instance.screen);
    }
}
