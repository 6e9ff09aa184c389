/*
 * Plays out the end of the game from a save: stage 10 is stored and reloaded from the main menu,
 * and the player walks toward (0, -17) until the cut scene starts. Two right soft presses skip the
 * cut scene, and screen 106 must then show stage 11 with a score above 30. Select enters that
 * score in the table and resets the stage to 1, and both RMS records are read back field by field.
 * Host waits after each key, so every step sees a frame the game loop has already run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Stage 10 ends through its cut scene; the game's total time, then the score in the table. */
public class CompletionTest {

    @Test
    public void finishingStageTenEntersTheScore() throws Exception {
        Host.startToMenu();
        // a game saved at stage 10, read back as the main menu is entered again
        GameLogic.instance.stage = 10;
        GameLogic.instance.saveLevel();
        // Going to screen 102 and backing out with the left soft key enters the main menu afresh,
        // and its cursor is expected back at 0.
        Host.choose(2, 102);
        Host.press(Host.LEFT_SOFT);
        Host.waitForScreen(1);
        assertEquals(0, ScreenController.instance.mainMenu.cursor);
        Host.press(Host.SELECT);
        Host.waitForScreen(5);
        assertEquals(10, GameLogic.instance.stage);
        Host.press(Host.SELECT);
        Host.waitForPlay();

        Host.walkTo(0, -17, 1.1f);
        Host.waitFor("the cut scene", new Host.Condition() {
            public boolean holds() {
                return GameLogic.instance.inCutScene;
            }
        });
        assertEquals(41, GameLogic.instance.returnCameraId);
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.RIGHT_SOFT);
        Host.waitForScreen(106);
        assertEquals(11, GameLogic.instance.stage);
        int score = GameLogic.instance.score;
        // A score above 30 outranks the 30 that is read back as the next stored entry, so it must
        // be placed first.
        assertTrue(score > 30);

        Host.press(Host.SELECT);
        assertTrue(ScreenController.instance.showingResult);
        assertEquals(1, GameLogic.instance.stage);
        assertEquals(106, ScreenController.instance.screen);
        Host.press(Host.SELECT);
        Host.waitForScreen(5);
        assertEquals(score, ScreenController.instance.highScores[0]);
        assertEquals("player", ScreenController.instance.highScoreNames[0]);
        // Record 1 of "scores" holds the top entry's score and name, then the next score.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("scores", false).getRecord(1)));
        assertEquals(score, saved.readInt());
        assertEquals("player", saved.readUTF());
        assertEquals(30, saved.readInt());
        // Record 1 of "level" holds the stage, then an int skipped here (the weapon tier, as
        // GameRulesTest reads it), then a float and an int, both back at zero.
        saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("level", false).getRecord(1)));
        assertEquals(1, saved.readInt());
        saved.readInt();
        assertEquals(0.0f, saved.readFloat(), 0.0f);
        assertEquals(0, saved.readInt());

        // the high scores (107) show it, read back from RMS
        Host.briefingToMenu();
        // Zeroing the entry in memory shows that screen 107 reloads the table from RMS.
        ScreenController.instance.highScores[0] = 0;
        Host.choose(5, 107);
        assertEquals(score, ScreenController.instance.highScores[0]);
        assertEquals(30, ScreenController.instance.highScores[1]);
    }
}
