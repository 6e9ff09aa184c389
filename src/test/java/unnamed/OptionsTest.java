/*
 * Opens the options screen 102 from the main menu and checks its volume and vibration settings.
 * Select steps the volume through 0, 33, 66 and 99 and wraps to 0, while right and left step
 * through the same levels but stop at 99 and at 0. Each non-zero level is waited on until it
 * reaches the music, and level 0 leaves no music player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import underworld.GameMIDlet;

/** The volume by select (wrapping) and by right/left (stopping at the ends), and vibration. */
public class OptionsTest {

    private static int volume() {
        return ScreenController.instance.volumeLevel;
    }

    /** The host's MIDI VolumeControl keeps no level, so this waits for the level to be handed to it. */
    private static void musicAt(final int level) {
        Host.waitFor("the music at " + level, new Host.Condition() {
            public boolean holds() {
                return GameController.instance.musicPlayer != null && !GameController.instance.volumeDirty
                        && GameController.instance.volumeControl != null && volume() == level;
            }
        });
    }

    @Test
    public void volumeAndVibration() {
        Host.startToMenu();
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitForScreen(102);
        assertEquals(0, volume());
        // Each select raises the level by 33, and musicAt must see that level applied before the
        // next press.
        int[] steps = { 33, 66, 99 };
        for (int i = 0; i < steps.length; i++) {
            Host.press(Host.SELECT);
            assertEquals(steps[i], volume());
            musicAt(steps[i]);
        }
        Host.press(Host.SELECT);
        assertEquals(0, volume());
        assertNull(GameController.instance.musicPlayer);

        // Left at 0 stays at 0 and does not wrap the way select does.
        Host.press(Host.LEFT);
        assertEquals(0, volume());
        for (int i = 0; i < steps.length; i++) {
            Host.press(Host.RIGHT);
            assertEquals(steps[i], volume());
        }
        // Right at 99 stays at 99.
        Host.press(Host.RIGHT);
        assertEquals(99, volume());
        musicAt(99);
        Host.press(Host.LEFT);
        Host.press(Host.LEFT);
        assertEquals(33, volume());
        musicAt(33);
        Host.press(Host.LEFT);
        assertEquals(0, volume());
        assertNull(GameController.instance.musicPlayer);

        // Vibration starts on; on the second item, select turns it off and right turns it back on,
        // all without leaving screen 102.
        assertTrue(GameMIDlet.instance.vibrateOn);
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        assertFalse(GameMIDlet.instance.vibrateOn);
        Host.press(Host.RIGHT);
        assertTrue(GameMIDlet.instance.vibrateOn);
        assertEquals(102, ScreenController.instance.screen);
        Host.press(Host.LEFT_SOFT);
        Host.waitForScreen(1);
    }
}
