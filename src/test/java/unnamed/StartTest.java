package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;

import org.junit.Test;

/** From the logo through the sound screen to the main menu over its backdrop. */
public class StartTest {

    @Test
    public void soundOnLeadsToTheMainMenuWithMusic() {
        Host.start();
        // the logo (state 5) was drawn and released, then state 6 loaded the menus
        assertEquals(6, GameController.instance.previousState);
        assertEquals(null, GameController.instance.logo);
        assertEquals(108, ScreenController.instance.screen);
        assertEquals(0, ScreenController.instance.soundMenu.cursor);
        // Cursor 0 is the sound-on entry; selecting it should bring screen 1 and volume 33.
        Host.press(Host.SELECT);
        Host.waitForScreen(1);
        assertEquals(33, ScreenController.instance.volumeLevel);
        // The music player may appear after screen 1 does, so this polls instead of asserting
        // once.
        Host.waitFor("the menu music", new Host.Condition() {
            public boolean holds() {
                return GameController.instance.musicPlayer != null;
            }
        });

        // the menu scene's camera 1 and the menu model in the main menu's weapon 3
        assertNotNull(SceneRenderer.instance.level99Cameras[1]);
        assertEquals(3, SceneRenderer.instance.level99Cameras[1].indexCount);
        assertNotNull(SceneRenderer.instance.meshes[0]);
        Group model = SceneRenderer.instance.heroModel;
        assertEquals(3, GameController.instance.heroAnimation.weapon);
        // With weapon 3, group 250 alone of these four is shown.
        assertTrue(((Group) model.find(250)).isRenderingEnabled());
        assertFalse(((Group) model.find(248)).isRenderingEnabled());
        assertFalse(((Group) model.find(240)).isRenderingEnabled());
        assertFalse(((Group) model.find(252)).isRenderingEnabled());
    }
}
