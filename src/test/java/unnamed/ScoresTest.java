package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The high-score table saved in RMS "scores" is read back sorted on screen 107. */
public class ScoresTest {

    @Test
    public void aSavedTableShowsSorted() {
        Host.startToMenu();
        ScreenController screens = ScreenController.instance;
        // An unsorted table is saved, then replaced in memory, so screen 107 must read it back
        // from RMS.
        screens.highScores = new int[] { 5, 70, 0, 40, 12 };
        screens.highScoreNames = new String[] { "e", "a", "z", "b", "c" };
        GameLogic.instance.saveScores();
        // as a fresh run of the MIDlet starts
        screens.highScores = new int[] { 30, 25, 20, 15, 10 };
        screens.highScoreNames = new String[] { "raven", "flint", "cobra", "viper", "ghost" };

        Host.choose(5, 107);
        // Sorted by score from high to low, with each name kept with its score.
        assertArrayEquals(new int[] { 70, 40, 12, 5, 0 }, screens.highScores);
        assertArrayEquals(new String[] { "a", "b", "c", "e", "z" }, screens.highScoreNames);
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
    }
}
