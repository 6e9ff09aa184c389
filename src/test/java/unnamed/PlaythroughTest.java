/*
 * Plays stage 1 through as seven tests that JUnit runs in name order. As a result, cDuel runs
 * before dInventory even though it appears later in the file, and each test relies on the game
 * state the previous one left in the shared singletons. The first test points user.home at a new
 * temporary directory and starts with file-backed RMS, and the last test restarts the MIDlet in
 * the same way to read the save back. The helpers poll game fields to wait for popups, to fire
 * until ammo drops and to turn until a target is locked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import javax.microedition.m3g.Group;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage 1 played through, as its script leads: the pickups and the timer, the fight with the
 * beast, the inventory, the duel with the hound and the door it opens, the brute, the stage's end
 * and its saved progress after a restart of the MIDlet.
 * Each step goes on from the one before.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaythroughTest {

    private static Hero player() {
        return GameLogic.instance.player;
    }

    private static Monster enemy(int index) {
        return GameLogic.instance.enemies[index];
    }

    /**
     * The slot number indexes player().inventory.items directly and returns that item's count.
     */
    private static int held(int slot) {
        return player().inventory.items[slot].count;
    }

    /**
     * Compares each active popup's text to levelTexts[text] with ==, so the popup must hold that
     * very String object; an equal copy would not match.
     */
    private static boolean popupShows(int text) {
        Popup[] popups = TextRenderer.instance.popups;
        for (int i = 0; i < popups.length; i++) {
            if (popups[i].active && popups[i].text == SceneRenderer.instance.levelTexts[text]) {
                return true;
            }
        }
        return false;
    }

    private static void waitForPopup(final int text) {
        Host.waitFor("popup " + text, new Host.Condition() {
            public boolean holds() {
                return popupShows(text);
            }
        });
    }

    /** Fires with the key until a shot spends the weapon's ammo; strikes may interrupt the attack. */
    private static void fire(int key, final int ammoSlot) {
        // The ammo count before firing is the baseline. The outer loop makes up to 30 presses, and
        // after each press the inner loop waits up to 20 × 40 ms = 800 ms for a round to be spent.
        // Both loops stop as soon as the count drops.
        final int ammo = held(ammoSlot);
        for (int i = 0; i < 30 && held(ammoSlot) == ammo; i++) {
            Host.waitFor("the player to stand", new Host.Condition() {
                public boolean holds() {
                    // Each press waits until the player is out of state 4 and its cooldown is 0;
                    // RulesTest shows both can make setState refuse an attack.
                    return player().animation.state != 4 && player().animation.cooldown == 0;
                }
            });
            Host.press(key);
            for (int k = 0; k < 20 && held(ammoSlot) == ammo; k++) {
                Host.sleep(40);
            }
        }
        assertTrue(held(ammoSlot) < ammo);
    }

    private static int trigger(int index) {
        return GameLogic.instance.triggers[index].state;
    }

    @Test
    public void aScriptSpawnsPickupsHintsAndTimer() throws Exception {
        // RMS in files under a home of its own, so that a restart of the MIDlet finds the save
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        // This is set before the first start so that both file-backed starts, here and in the last
        // test, use the same directory.
        System.setProperty("user.home", home.getPath());
        Host.startToMenu("file");
        Host.newGame();
        SceneRenderer scene = SceneRenderer.instance;
        assertEquals(3, GameLogic.instance.enemyCount);
        assertEquals(100, scene.sprites[30].type);
        assertEquals(1, scene.sprites[1].state);
        assertEquals(0, GameLogic.instance.triggers[0].initialActionCount);
        assertEquals(1, GameLogic.instance.timerRunning[0]);
        assertEquals(0, trigger(5));

        // Reaching (1, -1) within 0.5 gives one item in slot 0, shows popup 2, hides sprite 1 and
        // sets trigger 1's state to 0.
        Host.walkTo(1, -1, 0.5f);
        waitForPopup(2);
        assertEquals(1, held(0));
        assertEquals(0, scene.sprites[1].state);
        assertEquals(0, trigger(1));

        Host.waitFor("the timer to wake the beast", new Host.Condition() {
            public boolean holds() {
                return enemy(0).aiState == 1;
            }
        });
        // By the time the beast woke, timer 0 had counted at least 3000, and popup 4 is showing.
        assertTrue(GameLogic.instance.timers[0] >= 3000);
        assertTrue(popupShows(4));

        Host.walkTo(-1, -3, 0.5f);
        Host.waitFor("the hint", new Host.Condition() {
            public boolean holds() {
                return SceneRenderer.instance.hintVisible && SceneRenderer.instance.hintTrigger == 2;
            }
        });
        assertEquals(0, held(3));
        // While trigger 2's hint shows, the right soft key collects it: slot 3 goes from 0 to 1
        // and slot 12 to 20.
        Host.press(Host.RIGHT_SOFT);
        assertEquals(1, held(3));
        assertEquals(20, held(12));
        waitForPopup(8);
    }

    /** Turns to the monster until it is the target (an enemy dead ahead is not taken). */
    private static void aim(Monster monster, int target) {
        // Up to 20 rounds are made. turnTo is called until it returns false, and if the target
        // still differs, a 10 ms left turn moves the monster off dead-ahead before the next round.
        for (int i = 0; i < 20 && player().target != target; i++) {
            while (Host.turnTo(monster.position[0], monster.position[2])) {
            }
            if (player().target != target) {
                Host.hold(Host.LEFT, 10);
            }
        }
        assertEquals(target, player().target);
    }

    private static double distanceTo(Monster monster) {
        return Math.hypot(monster.position[0] - player().position[0], monster.position[2] - player().position[2]);
    }

    @Test
    public void bBeastChasesStaggersAndDies() {
        final Monster beast = enemy(0);
        Host.press(Host.STAR);
        Host.waitForState(4);
        // Moves the inventory cursor right onto slot 3 and selects it, which arms weapon 2, then
        // closes the inventory.
        while (SceneRenderer.instance.inventoryCursor != 3) {
            Host.press(Host.RIGHT);
        }
        Host.press(Host.SELECT);
        Host.press(Host.STAR);
        Host.waitForState(2);
        assertEquals(2, player().animation.weapon);

        // Firing waits until the beast is within 3.2 units.
        Host.waitFor("the beast to come in range", new Host.Condition() {
            public boolean holds() {
                return distanceTo(beast) < 3.2;
            }
        });
        boolean staggered = false;
        // The beast's health before the shots, used to check that the shots hurt it.
        int ticks = beast.health;
        // Makes up to 18 shots, alternating '5' and select as fire keys, and stops once the beast
        // is stunned. Each shot must spend exactly one shell from slot 12, and any shot that
        // leaves the beast in state 4 counts as a stagger.
        for (int shot = 0; shot < 18 && !beast.stunned; shot++) {
            aim(beast, 1);
            int shells = held(12);
            fire(shot % 2 == 0 ? '5' : Host.SELECT, 12);
            assertEquals(shells - 1, held(12));
            staggered |= beast.animation.state == 4;
        }
        assertTrue(beast.stunned && beast.health < ticks);
        // shot from beyond 1.9, it staggers; knocked down, the script finishes it
        assertTrue(staggered);
        Host.waitFor("the beast to fall and die", new Host.Condition() {
            public boolean holds() {
                return beast.dead == 1;
            }
        });
        // its knock-down enables the duel trigger, which wakes the hound
        assertEquals(0, trigger(4));
        assertEquals(1, trigger(5));
        assertEquals(1, enemy(1).aiState);
    }

    @Test
    public void dInventoryBrowsesHealsAndArms() {
        Host.press(Host.STAR);
        Host.waitForState(4);
        SceneRenderer scene = SceneRenderer.instance;
        // shotgun (3) armed; the held items are the medkit, pistol, shotgun, gun ammo and shells
        int[] held = { 10, 12, 0, 1, 3 };
        // Each right press moves to the next held item and wraps around: from 3 the cursor goes
        // 10, 12, 0, 1 and back to 3, then two lefts go 1 and 0.
        for (int i = 0; i < held.length; i++) {
            Host.press(Host.RIGHT);
            assertEquals(held[i], scene.inventoryCursor);
        }
        Host.press(Host.LEFT);
        Host.press(Host.LEFT);
        assertEquals(0, scene.inventoryCursor);
        int health = player().health;
        assertTrue(health < 100);
        // Using slot 0 raises health to 100, empties the slot and moves the cursor to 1.
        Host.press(Host.SELECT);
        assertEquals(100, player().health);
        assertEquals(0, held(0));
        assertEquals(1, scene.inventoryCursor);
        // Selecting slot 1 arms weapon 0, which enables the model node with user ID 248 and
        // disables 252. Selecting slot 3 then swaps them back with weapon 2.
        Host.press(Host.SELECT);
        assertEquals(0, player().animation.weapon);
        Group model = player().group;
        assertTrue(((Group) model.find(248)).isRenderingEnabled());
        assertFalse(((Group) model.find(252)).isRenderingEnabled());
        Host.press(Host.RIGHT);
        Host.press(Host.SELECT);
        assertEquals(2, player().animation.weapon);
        assertTrue(((Group) model.find(252)).isRenderingEnabled());
        assertFalse(((Group) model.find(248)).isRenderingEnabled());
        Host.press(Host.STAR);
        Host.waitForState(2);
        // back in play, the door the script opened is still open
        assertEquals(1, scene.squares[3].type);
    }

    @Test
    public void cDuelWithTheHoundOpensTheDoor() {
        final Monster hound = enemy(1);
        Host.waitFor("the duel", new Host.Condition() {
            public boolean holds() {
                return GameLogic.instance.inDuel;
            }
        });
        SceneRenderer scene = SceneRenderer.instance;
        // Once the duel starts, the field of view is 70 and the hound is in animation state 7.
        assertEquals(70.0f, scene.fieldOfView, 0.0f);
        assertEquals(7, hound.animation.state);
        assertEquals(1, GameLogic.instance.duelEnemy);
        // digitX must fall over 150 ms, so the duel digit is moving left.
        int x = scene.digitX;
        Host.sleep(150);
        assertTrue(scene.digitX < x);

        int hits = 0;
        while (GameLogic.instance.inDuel && hound.animation.state != 8) {
            int window = GameLogic.instance.duelInterval;
            int time = scene.digitTimer;
            // Answers only in the middle of a round and only for the first two rounds. The middle
            // runs from a quarter of the window plus 60 to three quarters minus 200; with a 2000
            // window that is 560 to 1300. A correct digit advances duelRound and costs no health.
            if (time > window / 4 + 60 && time < 3 * window / 4 - 200 && hits < 2) {
                int count = GameLogic.instance.duelRound;
                int health = player().health;
                // '0' plus the digit gives the key code of that digit's character.
                Host.press('0' + GameLogic.instance.duelDigit);
                assertEquals(count + 1, GameLogic.instance.duelRound);
                assertEquals(health, player().health);
                hits++;
            } else if (hits == 2) {
                // let the last round run out: a miss costs the hound's 5
                final int health = player().health;
                Host.waitFor("a missed wave", new Host.Condition() {
                    public boolean holds() {
                        return player().health < health || hound.animation.state == 8;
                    }
                });
                assertEquals(health - 5, player().health);
                break;
            } else {
                Host.sleep(10);
            }
        }
        // The hound must be dead and the cut scene running before the door is checked.
        Host.waitFor("the hound to die", new Host.Condition() {
            public boolean holds() {
                return hound.dead == 1 && GameLogic.instance.inCutScene;
            }
        });
        // the door zone is open, and the cut scene pages with the right soft key
        assertEquals(1, scene.squares[3].type);
        assertTrue(scene.squares[3].visible);
        assertEquals(5, GameLogic.instance.cameraId);
        assertEquals(5, GameLogic.instance.cutScenePage);
        // The first right soft key turns page 5 to 6; the second ends the cut scene and leaves
        // camera 6 active.
        Host.press(Host.RIGHT_SOFT);
        assertEquals(6, GameLogic.instance.cutScenePage);
        Host.press(Host.RIGHT_SOFT);
        assertFalse(GameLogic.instance.inCutScene);
        assertEquals(6, GameLogic.instance.cameraId);
    }

    @Test
    public void eTheBruteWakesAtTheDoor() {
        final Monster brute = enemy(2);
        assertEquals(3, brute.kind);
        // Reaching (0, -11) within 0.6 must wake enemy 2, which is of kind 3.
        Host.walkTo(0, -11, 0.6f);
        Host.waitFor("the brute to wake", new Host.Condition() {
            public boolean holds() {
                return brute.aiState == 1;
            }
        });
        // The gap between the brute and the player when it wakes is the baseline; when the player
        // first loses health, the brute must be closer, so it came before striking.
        final float distance = (float) Math.hypot(brute.position[0] - player().position[0], brute.position[2] - player().position[2]);
        final int health = player().health;
        Host.waitFor("the brute to come and strike", new Host.Condition() {
            public boolean holds() {
                return player().health < health;
            }
        });
        assertTrue(Math.hypot(brute.position[0] - player().position[0], brute.position[2] - player().position[2]) < distance);
        assertNotNull(player());
    }

    @Test
    public void fExitEndsTheStageWithItsScore() throws Exception {
        // Reaching (0, -17) ends the stage and opens screen 106 with the controller in state 3.
        Host.walkTo(0, -17, 0.8f);
        Host.waitForScreen(106);
        assertEquals(3, GameController.instance.state);
        GameLogic logic = GameLogic.instance;
        ScreenController screens = ScreenController.instance;
        assertEquals(2, logic.stage);
        // playTime equals the loop's stageTime in ms. The time bonus is 100 per second under 900,
        // never below 0, so 120 s gives 78000. The level bonus is 200 per shot under 200, so 10
        // shots give 38000.
        assertEquals((float) GameLoop.instance.stageTime, logic.playTime, 0.0f);
        assertTrue(logic.shotsFired > 0);
        assertEquals(Math.max(0, (900 - GameLoop.instance.stageTime / 1000) * 100), screens.timeBonus);
        assertEquals((200 - logic.shotsFired) * 200, screens.levelBonus);
        assertEquals(screens.timeBonus + screens.levelBonus, screens.totalScore);
        assertEquals(screens.totalScore, logic.score);

        Host.press(Host.SELECT);
        Host.waitForScreen(5);
        // Record 1 of "level" is read in order as two ints, both 2 here, then the play time as a
        // float, then the score.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("level", false).getRecord(1)));
        assertEquals(2, saved.readInt());
        assertEquals(2, saved.readInt());
        assertEquals(logic.playTime, saved.readFloat(), 0.0f);
        assertEquals(logic.score, saved.readInt());
    }

    @Test
    public void gContinueAfterARestartResumesTheSavedStageAndWeapons() {
        // quit from the briefing to the main menu, and from there quit the MIDlet
        Host.briefingToMenu();
        // The quit screen 109 opens with its cursor on 1; up then select takes the other item, and
        // the MIDlet counts as destroyed once the controller's screen is null.
        Host.choose(6, 109);
        Host.press(Host.UP);
        Host.press(Host.SELECT);
        Host.waitFor("the MIDlet to be destroyed", new Host.Condition() {
            public boolean holds() {
                return GameController.instance.screen == null;
            }
        });

        // The second start uses the same user.home, so continue is enabled, holds the cursor and
        // leads to the stage 2 briefing on screen 5.
        Host.startToMenu("file");
        assertTrue(ScreenController.instance.mainMenu.items[0].enabled);
        assertEquals(0, ScreenController.instance.mainMenu.cursor);
        Host.press(Host.SELECT);
        Host.waitForScreen(5);
        assertEquals(2, GameLogic.instance.stage);
        Host.press(Host.SELECT);
        Host.waitForPlay();
        assertEquals("the hall", SceneRenderer.instance.levelTexts[1]);
        // After continuing, slots 2 and 3 each hold one item and slot 4 holds none.
        assertEquals(1, held(2));
        assertEquals(1, held(3));
        assertEquals(0, held(4));
    }
}
