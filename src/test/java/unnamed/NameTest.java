/*
 * Starts a new game from the menu and checks that it saves stage 1 to the "level" store and one
 * record to "scores". It then edits the player's name on screen 4 by multi-tap, covering letter
 * cycling on a repeated key, a new letter after an 800 ms pause, upper case after '#', and keys
 * ignored once eight letters are typed. It ends by checking that an empty name is stored as text
 * 18.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** New game saves progress; the player's name is typed by multi-tap on screen 4. */
public class NameTest {

    private static String name() {
        return ScreenController.instance.displayName;
    }

    @Test
    public void newGameThenTypeAndConfirmAName() throws Exception {
        Host.startToMenu();
        Host.press(Host.SELECT);
        Host.waitForScreen(6);
        RecordStore level = RecordStore.openRecordStore("level", false);
        // The first int of record 1 in "level" is the stage; a new game writes 1.
        assertEquals(1, new java.io.DataInputStream(new java.io.ByteArrayInputStream(level.getRecord(1))).readInt());
        assertEquals(1, RecordStore.openRecordStore("scores", false).getNumRecords());
        Menu player = ScreenController.instance.playerMenu;
        assertEquals(1, player.cursor);
        assertEquals(4, player.items[0].target);
        assertEquals("player", ScreenController.instance.playerName);

        Host.press(Host.UP);
        Host.press(Host.SELECT);
        Host.waitForScreen(4);
        assertEquals("player", name());
        // Seven clears remove the seven letters of "player".
        for (int i = 0; i < 7; i++) {
            Host.press(Host.CLEAR);
        }
        assertEquals("", name());
        // Two quick presses of '2' cycle from a to b.
        Host.press('2');
        Host.press('2');
        assertEquals("b", name());
        // After 800 ms the pending letter is fixed, so the next '2' starts a new letter.
        Host.sleep(800);
        Host.press('2');
        assertEquals("ba", name());
        // '#' switches to upper case, so three presses of '3' step d, e, f and give F.
        Host.press(Host.POUND);
        Host.press('3');
        Host.press('3');
        Host.press('3');
        assertEquals("baF", name());
        // The digit '5' types a letter here, so screen 4 must stay showing.
        Host.press('5');
        assertEquals(4, ScreenController.instance.screen);
        Host.press('4');
        Host.press('6');
        Host.press('7');
        Host.press('8');
        assertEquals("baFJGMPT", name());
        // With eight letters typed, the later '8' and '9' presses leave the name unchanged.
        Host.sleep(800);
        Host.press('8');
        Host.press('9');
        assertEquals("baFJGMPT", name());
        Host.press(Host.RIGHT_SOFT);
        Host.waitForScreen(6);
        assertEquals("baFJGMPT", ScreenController.instance.playerName);

        // back keeps the name; an empty name becomes the default name
        Host.press(Host.UP);
        Host.press(Host.SELECT);
        Host.waitForScreen(4);
        Host.press(Host.CLEAR);
        Host.press(Host.LEFT_SOFT);
        Host.waitForScreen(6);
        assertEquals("baFJGMPT", ScreenController.instance.playerName);
        Host.press(Host.UP);
        Host.press(Host.SELECT);
        Host.waitForScreen(4);
        // Eight clears remove every letter of "baFJGMPT", leaving the name empty before
        // confirming.
        for (int i = 0; i < 8; i++) {
            Host.press(Host.CLEAR);
        }
        Host.press(Host.RIGHT_SOFT);
        Host.waitForScreen(6);
        assertEquals(TextRenderer.instance.texts[18], ScreenController.instance.playerName);
    }
}
