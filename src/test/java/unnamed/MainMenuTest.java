package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's cursor, "continue" with and without a saved stage, and each item's screen. */
public class MainMenuTest {

    @Test
    public void eachItemReachesItsScreen() {
        Host.startToMenu();
        Menu menu = ScreenController.instance.mainMenu;
        // With a fresh memory RMS no stage is saved, so continue (item 0) is disabled and the
        // cursor starts on item 1.
        assertFalse(menu.items[0].enabled);
        assertEquals(1, menu.cursor);
        // UP from 1 wraps to 6, skipping the disabled item 0.
        Host.press(Host.UP);
        assertEquals(6, menu.cursor);
        Host.press(Host.DOWN);
        assertEquals(1, menu.cursor);
        assertEquals(1, menu.items[1].selected);

        int[][] itemScreens = { { 2, 102 }, { 3, 103 }, { 4, 105 }, { 5, 107 } };
        for (int i = 0; i < itemScreens.length; i++) {
            Host.choose(itemScreens[i][0], itemScreens[i][1]);
            Host.press(Host.LEFT_SOFT);
            Host.waitForScreen(1);
        }
        Host.choose(6, 109);
        // DOWN picks the confirm's other answer, which returns to the main menu.
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitForScreen(1);

        // new game saves stage 1, so "continue" is enabled on the way back and reaches the briefing
        Host.choose(1, 6);
        // From the new game screen, DOWN then SELECT goes back to the menu.
        Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        assertTrue(menu.items[0].enabled);
        assertEquals(0, menu.cursor);
        Host.choose(0, 5);
        assertEquals(1, GameLogic.instance.stage);
    }
}
