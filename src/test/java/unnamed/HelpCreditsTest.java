/*
 * Checks that texts 43 to 51 are loaded. It then opens help (item 3, screen 103) and credits (item
 * 4, screen 105) twice each, leaving once by select and once by the left soft key, and each time
 * the main menu must come back.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Help (103) and credits (105) show their texts, and back or select leaves them. */
public class HelpCreditsTest {

    @Test
    public void backAndSelectLeaveHelpAndCredits() {
        Host.startToMenu();
        for (int i = 43; i <= 51; i++) {
            assertNotNull(TextRenderer.instance.texts[i]);
        }
        int[] items = { 3, 4 };
        int[] screens = { 103, 105 };
        int[] leave = { Host.SELECT, Host.LEFT_SOFT };
        for (int s = 0; s < 2; s++) {
            for (int k = 0; k < 2; k++) {
                Host.choose(items[s], screens[s]);
                Host.press(leave[k]);
                Host.waitForScreen(1);
            }
        }
    }
}
