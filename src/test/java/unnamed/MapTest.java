/*
 * Walks the player north for 2.2 s and checks which squares became visible. It then toggles the
 * squares map with '#' and reads screen pixels for the zones entered and the player's marker.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** '#' shows the squares map with the zones entered and the player. */
public class MapTest {

    /**
     * Maps world x and z to a screen pixel with the renderer's map offset and scale, then waits
     * for dark green 0x006400 there; for example, offset 20 and scale 4 put x = 1 at pixel 24.
     */
    private static void green(float x, float z) {
        SceneRenderer scene = SceneRenderer.instance;
        Host.waitForPixel((int) (scene.mapOffsetX + scene.mapScale * x), (int) (scene.mapOffsetY + scene.mapScale * z), 0x006400);
    }

    @Test
    public void poundTogglesTheMapOfTheZonesEntered() {
        Host.startToMenu();
        Host.newGame();
        Host.hold(Host.UP, 2200);
        SceneRenderer scene = SceneRenderer.instance;
        assertTrue(scene.squares[0].visible);
        assertTrue(scene.squares[1].visible);
        assertFalse(scene.squares[4].visible);
        Host.press(Host.POUND);
        assertTrue(scene.showSquaresMap);
        green(1.0f, 1.0f);
        green(1.0f, -8.0f);
        // The player's marker is read one pixel right of and below the player's mapped position,
        // and must be yellow 0xFFFF00.
        Host.waitForPixel((int) (scene.mapOffsetX + scene.mapScale * GameLogic.instance.player.position[0]) + 1,
                (int) (scene.mapOffsetY + scene.mapScale * GameLogic.instance.player.position[2]) + 1, 0xFFFF00);
        Host.press(Host.POUND);
        assertFalse(scene.showSquaresMap);
    }
}
