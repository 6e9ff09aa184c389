/*
 * Lets the beast kill the player in a fresh stage 1, then times the end phase. From the moment
 * raining is set until screen 106 appears, the phase should last about SceneRenderer's rainTime,
 * and the rain drops should move down. The failure keeps stage 1 and shows no result. A select,
 * then a select on the briefing, replays the stage with health 100.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player's death, the timed end phase, the failure result and the same stage again. */
public class DeathTest {

    @Test
    public void deathRunsTheFallingBarsThenRetriesTheStage() {
        Host.startToMenu();
        Host.newGame();
        // the beast wakes, comes and strikes until the player dies
        Host.waitFor("the player's death", new Host.Condition() {
            public boolean holds() {
                return GameLogic.instance.player.dead == 1;
            }
        });
        assertEquals(0, GameLogic.instance.player.health);
        Host.waitFor("the end phase", new Host.Condition() {
            public boolean holds() {
                return GameLogic.instance.raining;
            }
        });
        long start = System.currentTimeMillis();
        // The second coordinate of each of the first ten drops is kept, and it is enough for one
        // of them to have grown by the end.
        int[] drops = new int[10];
        for (int i = 0; i < 10; i++) {
            drops[i] = SceneRenderer.instance.rainDrops[i][1];
        }
        Host.waitForScreen(106);
        long phase = System.currentTimeMillis() - start;
        // The 1500 ms of slack absorbs Host's polling and the 100 ms settle that comes after
        // raining was seen.
        assertEquals(SceneRenderer.instance.rainTime, phase, 1500);
        boolean fell = false;
        for (int i = 0; i < 10; i++) {
            fell |= SceneRenderer.instance.rainDrops[i][1] > drops[i];
        }
        assertTrue(fell);
        assertFalse(GameLogic.instance.raining);
        assertEquals(1, GameLogic.instance.stage);
        assertFalse(ScreenController.instance.showingResult);
        assertEquals(1, GameLogic.instance.player.dead);

        Host.press(Host.SELECT);
        Host.waitForScreen(5);
        assertEquals(1, GameLogic.instance.stage);
        Host.press(Host.SELECT);
        Host.waitForPlay();
        assertEquals(100, GameLogic.instance.player.health);
    }
}
