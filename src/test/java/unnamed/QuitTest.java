package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import underworld.GameMIDlet;

/** Quit from the main menu, after declining once. */
public class QuitTest {

    @Test
    public void noReturnsAndYesEndsTheLoop() {
        Host.startToMenu();
        // The cursor starts on 1, so five downs land on 6.
        for (int i = 0; i < 5; i++) {
            Host.press(Host.DOWN);
        }
        assertEquals(6, ScreenController.instance.mainMenu.cursor);
        Host.press(Host.SELECT);
        Host.waitForScreen(109);
        // Down picks the quit menu's item 1, which returns to the menu.
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        // the main menu puts its cursor back on its first enabled item
        assertEquals(1, ScreenController.instance.mainMenu.cursor);
        // Up from the first enabled item wraps to the last, 6.
        Host.press(Host.UP);
        assertEquals(6, ScreenController.instance.mainMenu.cursor);
        Host.press(Host.SELECT);
        Host.waitForScreen(109);
        assertEquals(1, ScreenController.instance.quitMenu.cursor);
        // The quit menu opens on item 1. Its item 0 ends the MIDlet.
        Host.press(Host.UP);
        Host.press(Host.SELECT);
        Host.waitFor("the MIDlet to be destroyed", new Host.Condition() {
            public boolean holds() {
                return GameController.instance.screen == null;
            }
        });
        // the loop runs no frame after the MIDlet is destroyed
        int frames = GameLoop.instance.frameCount;
        Host.sleep(300);
        assertEquals(frames, GameLoop.instance.frameCount);
        assertFalse(GameMIDlet.running);
    }
}
