/*
 * Checks trigger conditions and actions, ammo use, duels, key latches, medkits, stage bonuses,
 * weapon tier saves and the score table by calling the game's methods directly on the test thread.
 * The class setup pauses the MIDlet and waits until the loop thread blocks, so nothing else
 * touches the fields these tests set. Each test builds a tiny trigger array or sets a few fields,
 * then calls one method such as processTriggers, update or updateScreen, and reads the results.
 * The @After step puts the stage's own script back, and tests undo other changes by hand because
 * they all share one loaded stage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import underworld.GameMIDlet;

/**
 * Rules the game rests on, checked in a loaded stage 1 while the host has paused the game loop, so
 * that this thread alone drives the game's own methods.
 */
public class GameRulesTest {

    /**
     * The stage's own trigger script is kept once, so that it can be restored after each test that
     * swaps in its own.
     */
    private static Trigger[] script;
    private static int scriptLength;

    @BeforeClass
    public static void loadStageAndHoldTheLoop() {
        Host.startToMenu();
        Host.newGame();
        // Waiting until the loop thread blocks means it cannot run frames while this thread calls
        // update and processTriggers on the same fields.
        MIDletBridge.getMIDletAccess().pauseApp();
        Host.waitFor("the loop to wait", new Host.Condition() {
            public boolean holds() {
                return GameLoop.instance.getState() == Thread.State.WAITING;
            }
        });
        // the loop stays asleep until startApp; the game's own code runs from here
        GameMIDlet.paused = false;
        script = GameLogic.instance.triggers;
        scriptLength = GameLogic.instance.triggerCount;
    }

    @After
    public void restoreTheScript() {
        GameLogic.instance.triggers = script;
        GameLogic.instance.triggerCount = scriptLength;
    }

    private static Hero player() {
        return GameLogic.instance.player;
    }

    /** Runs a one-trigger script with these conditions and tells whether they all held. */
    private static boolean holds(float[]... conditions) {
        Trigger trigger = new Trigger();
        trigger.state = 1;
        // With a hint set, a trigger whose conditions pass shows its hint, which the first
        // distance check reads back.
        trigger.hintText = 1;
        trigger.conditionCount = (short) conditions.length;
        trigger.conditions = new TriggerCondition[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            trigger.conditions[i] = new TriggerCondition();
            // The first value of each array is the condition type, and the rest fill params from
            // index 0, so { 1, 3, 4, 5, 0 } is type 1 with params 3, 4, 5 and 0.
            trigger.conditions[i].type = (int) conditions[i][0];
            System.arraycopy(conditions[i], 1, trigger.conditions[i].params, 0, conditions[i].length - 1);
        }
        // The trigger under test sits at index 0, followed by an empty Trigger, with triggerCount
        // 2.
        GameLogic.instance.triggers = new Trigger[] { trigger, new Trigger() };
        GameLogic.instance.triggerCount = 2;
        TriggerProcessor.processTriggers();
        return TriggerProcessor.allConditionsMet;
    }

    @Test
    public void conditionsPassAndFailAtTheirBounds() {
        Hero player = player();
        Monster beast = GameLogic.instance.enemies[0];
        player.position[0] = 0;
        player.position[2] = 0;
        // distance: strictly inside the radius, for the player or each enemy with the id
        assertFalse(holds(new float[] { 1, 3, 4, 5, 0 }));
        assertTrue(holds(new float[] { 1, 3, 4, 5.01f, 0 }));
        assertTrue(SceneRenderer.instance.hintVisible);
        assertEquals(0, SceneRenderer.instance.hintTrigger);
        // Id 30 picks the beast, placed 3 away along x here, so enemies follow the same strict
        // bound.
        assertFalse(holds(new float[] { 1, beast.position[0] + 3, beast.position[2], 3, 30 }));
        assertTrue(holds(new float[] { 1, beast.position[0] + 3, beast.position[2], 3.01f, 30 }));
        // No enemy has id 77, and the condition holds even though nothing is within 1 of (100,
        // 100).
        assertTrue(holds(new float[] { 1, 100, 100, 1, 77 }));
        // death: the player's or an enemy's dead flag
        assertFalse(holds(new float[] { 2, 0 }));
        player.dead = 1;
        assertTrue(holds(new float[] { 2, 0 }));
        player.dead = 0;
        assertFalse(holds(new float[] { 2, 30 }));
        beast.dead = 1;
        assertTrue(holds(new float[] { 2, 30 }));
        beast.dead = 0;
        // an item held: the spawn type of sprite 5 is the shotgun's id
        player.inventory.items[3].count = 0;
        assertFalse(holds(new float[] { 4, 5 }));
        player.inventory.items[3].count = 1;
        assertTrue(holds(new float[] { 4, 5 }));
        assertFalse(holds(new float[] { 4, 30 }));
        player.inventory.items[3].count = 0;
        // a timer that has run at least so long
        GameLogic.instance.timers[3] = 999;
        // Type 5 with the params 1000 and 3 passes once timers[3] reaches 1000: 999 fails and 1000
        // passes.
        assertFalse(holds(new float[] { 5, 1000, 3 }));
        GameLogic.instance.timers[3] = 1000;
        assertTrue(holds(new float[] { 5, 1000, 3 }));
        // the right soft key, used up by the trigger that takes it
        GameScreen.rightSoftPressed = false;
        assertFalse(holds(new float[] { 6 }));
        GameScreen.rightSoftPressed = true;
        assertTrue(holds(new float[] { 6 }));
        // A type 6 pass clears rightSoftPressed, so one press satisfies one check.
        assertFalse(GameScreen.rightSoftPressed);
        // a knocked-down enemy; every condition must hold
        assertFalse(holds(new float[] { 7, 30 }));
        beast.stunned = true;
        assertTrue(holds(new float[] { 7, 30 }));
        // The added type 6 condition finds the key already used up by the check above, so the pair
        // fails even though the stun check alone passes.
        assertFalse(holds(new float[] { 7, 30 }, new float[] { 6 }));
        beast.stunned = false;
    }

    @Test
    public void conditionThreeReadsTheOtherTriggersState() {
        // Type 3 compares the state of the trigger at index params[0] with params[1], so here
        // trigger 1 must be in state 5.
        Trigger other = new Trigger();
        other.state = 5;
        Trigger trigger = new Trigger();
        trigger.state = 1;
        trigger.conditionCount = 1;
        trigger.conditions = new TriggerCondition[] { new TriggerCondition() };
        trigger.conditions[0].type = 3;
        trigger.conditions[0].params[0] = 1;
        trigger.conditions[0].params[1] = 5;
        GameLogic.instance.triggers = new Trigger[] { trigger, other, new Trigger() };
        // triggerCount is 2 while the array has three entries, so the trailing empty Trigger lies
        // outside the count.
        GameLogic.instance.triggerCount = 2;
        TriggerProcessor.processTriggers();
        assertTrue(TriggerProcessor.allConditionsMet);
        other.state = 4;
        TriggerProcessor.processTriggers();
        assertFalse(TriggerProcessor.allConditionsMet);
    }

    /**
     * Only the first two params are set; the other six stay 0 from TriggerAction's constructor.
     */
    private static TriggerAction action(int type, float first, float second) {
        TriggerAction action = new TriggerAction();
        action.type = type;
        action.params[0] = first;
        action.params[1] = second;
        return action;
    }

    @Test
    public void initialActionsRunOnceThenSuccessOrFailOnEachCall() {
        Monster beast = GameLogic.instance.enemies[0];
        Monster hound = GameLogic.instance.enemies[1];
        int beastTicks = beast.health;
        int houndTicks = hound.health;
        Trigger trigger = new Trigger();
        trigger.state = 1;
        trigger.conditionCount = 1;
        trigger.conditions = new TriggerCondition[] { new TriggerCondition() };
        trigger.conditions[0].type = 6;
        // Initial action 13 with param 5 is expected to set timerRunning[5]. The success and fail
        // actions are both type 16, on monsters 30 and 31, and each run takes 1 health.
        trigger.initialActionCount = 1;
        trigger.initialActions = new TriggerAction[] { action(13, 5, 0) };
        trigger.successActionCount = 1;
        trigger.successActions = new TriggerAction[] { action(16, 30, 1) };
        trigger.failActionCount = 1;
        trigger.failActions = new TriggerAction[] { action(16, 31, 1) };
        GameLogic.instance.triggers = new Trigger[] { trigger, new Trigger() };
        GameLogic.instance.triggerCount = 2;
        GameLogic.instance.timerRunning[5] = 0;
        GameScreen.rightSoftPressed = false;
        TriggerProcessor.processTriggers();
        TriggerProcessor.processTriggers();
        // Two failing calls cost the hound 2 health, one per call, while the initial action ran
        // only on the first call: initialActionCount falls to 0 and initialActionTotal keeps its
        // 1.
        assertEquals(1, GameLogic.instance.timerRunning[5]);
        assertEquals(0, trigger.initialActionCount);
        assertEquals(1, trigger.initialActionTotal);
        assertEquals(houndTicks - 2, hound.health);
        assertEquals(beastTicks, beast.health);
        // The flag is cleared so that a passing call which does not rerun the initial action
        // leaves it at 0.
        GameLogic.instance.timerRunning[5] = 0;
        GameScreen.rightSoftPressed = true;
        TriggerProcessor.processTriggers();
        assertEquals(0, GameLogic.instance.timerRunning[5]);
        assertEquals(beastTicks - 1, beast.health);
        assertEquals(houndTicks - 2, hound.health);
        // a trigger set going again gets its initial actions back
        TriggerActions.setTriggerState(0, 1);
        TriggerProcessor.processTriggers();
        assertEquals(1, GameLogic.instance.timerRunning[5]);
        beast.health = beastTicks;
        hound.health = houndTicks;
    }

    @Test
    public void actionsOnAMonsterFindItById() {
        Monster beast = GameLogic.instance.enemies[0];
        Monster hound = GameLogic.instance.enemies[1];
        float x = beast.position[0], z = beast.position[2], yaw = beast.yaw, houndX = hound.position[0];
        // action 7 copies the monster's ground position into a trigger of the pair
        Trigger[] triggers = { new Trigger(), new Trigger(), new Trigger() };
        for (int i = 0; i < triggers.length; i++) {
            triggers[i].conditionCount = 1;
            triggers[i].conditions = new TriggerCondition[] { new TriggerCondition() };
            triggers[i].conditions[0].type = 1;
        }
        GameLogic.instance.triggers = triggers;
        GameLogic.instance.triggerCount = 3;
        beast.position[2] = -3.5f;
        TriggerActions.setTriggerParams(0, 1, 30);
        // The z of -3.5 is expected in params[1]. Which trigger of the pair 0 and 1 takes it is
        // left open, so either one passes.
        assertTrue(triggers[0].conditions[0].params[1] == -3.5f || triggers[1].conditions[0].params[1] == -3.5f);
        // action 12 moves the monster in the slot, whatever an overlay search left behind
        TriggerActions.searchIndex = 1;
        // Argument 2 is x, 4 is z and 6 is yaw, as the restore below also uses them. The hound, in
        // slot 1, keeps its x.
        TriggerActions.setObjectTransform(30, 1.5f, 0, -2, 0, 45, 0);
        assertEquals(1.5f, beast.position[0], 0.0f);
        assertEquals(45, beast.yaw, 0.0f);
        assertEquals(houndX, hound.position[0], 0.0f);
        // action 15 with no such monster starts no duel
        TriggerActions.startDuel(77, 0, 3, 2000);
        assertFalse(GameLogic.instance.inDuel);
        TriggerActions.setObjectTransform(30, x, 0, z, 0, yaw, 0);
    }

    /** One strike of the player's weapon, from the attack's start to its strike point. */
    private static void strike(int weapon) {
        AnimationController animation = player().animation;
        animation.setWeapon(weapon, player().group);
        animation.setState(1);
        animation.cooldown = 0;
        animation.setState(3);
        animation.update();
        // Jumping time to timings[weapon][12] lets the second update reach the strike without
        // waiting out the attack.
        animation.time = animation.timings[weapon][12];
        animation.update();
    }

    @Test
    public void aStrikeSpendsTheAmmoOfItsWeapon() {
        InventoryItem[] items = player().inventory.items;
        items[10].count = 10;
        items[12].count = 5;
        items[13].count = 5;
        // The rows are weapons 0 to 3, and the columns are the counts of items 10, 12 and 13 after
        // each strike. Weapon 0 takes item 10 from 10 to 9, weapon 1 from 9 to 7, weapon 2 takes
        // item 12 from 5 to 4, and weapon 3 takes item 13 from 5 to 4. The loop variable named
        // stage is the weapon.
        int[][] spent = { { 9, 5, 5 }, { 7, 5, 5 }, { 7, 4, 5 }, { 7, 4, 4 } };
        for (int stage = 0; stage < 4; stage++) {
            strike(stage);
            assertEquals(spent[stage][0], items[10].count);
            assertEquals(spent[stage][1], items[12].count);
            assertEquals(spent[stage][2], items[13].count);
        }
        // two pistols need two rounds
        items[10].count = 1;
        // With 1 round left, weapon 1 spends nothing rather than one of its two; weapon 0 then
        // spends the last one.
        strike(1);
        assertEquals(1, items[10].count);
        strike(0);
        assertEquals(0, items[10].count);
    }

    @Test
    public void duelCountsTheRightKeyInTheMiddleHalfAndMissesCostByKind() {
        GameLogic logic = GameLogic.instance;
        SceneRenderer scene = SceneRenderer.instance;
        logic.inDuel = true;
        logic.duelTarget = 100;
        logic.duelRound = 0;
        logic.duelInterval = 2000;
        logic.duelTimer = 0;
        logic.duelEnemy = 0;
        // deltaTime 0 keeps the round timer from running out, so each update judges only the key
        // against digitTimer.
        GameLoop.instance.deltaTime = 0;
        // With a 2000 ms interval the key counts only while digitTimer lies within 500 to 1500
        // inclusive: 499 and 1501 add nothing, while 500 and 1500 add one each.
        int[] times = { 499, 500, 1500, 1501 };
        int[] counts = { 0, 1, 2, 2 };
        for (int i = 0; i < times.length; i++) {
            scene.digitTimer = times[i];
            logic.duelDigit = 3;
            GameScreen.key3Pressed = true;
            GameScreen.key3Handled = false;
            logic.update();
            assertEquals(counts[i], logic.duelRound);
        }
        // a wrong key in the window counts nothing and is latched
        scene.digitTimer = 1000;
        logic.duelDigit = 4;
        GameScreen.key3Handled = false;
        logic.update();
        assertEquals(2, logic.duelRound);
        assertTrue(GameScreen.key3Handled);
        GameScreen.key3Pressed = false;

        // duelTimer one below the interval plus a deltaTime of 1 makes each update end a round
        // unanswered, and the miss costs 10, 5 or 20 health for duelEnemy 0, 1 or 2.
        int[] costs = { 10, 5, 20 };
        for (int kind = 0; kind < 3; kind++) {
            logic.duelEnemy = kind;
            player().health = 100;
            logic.duelTimer = logic.duelInterval - 1;
            GameLoop.instance.deltaTime = 1;
            logic.update();
            assertEquals(100 - costs[kind], player().health);
        }
        // the interval shrinks with each missed round, but no lower than 500
        for (int i = 0; i < 3; i++) {
            logic.duelTimer = logic.duelInterval - 1;
            logic.update();
        }
        // Six misses from 2000 in all leave the interval at 500.
        assertEquals(500, logic.duelInterval);
        logic.inDuel = false;
        GameLoop.instance.deltaTime = 0;
    }

    @Test
    public void aShotUsesUpOnlyThePressOfTheKeyHeld() {
        GameScreen.selectPressed = true;
        GameScreen.selectHandled = false;
        // Select held down and unhandled is latched by one update, and key5Handled is left alone.
        GameLogic.instance.update();
        assertTrue(GameScreen.selectHandled);
        assertFalse(GameScreen.key5Handled);
        GameScreen.instance.keyReleased(Host.SELECT);
        // key 5 presses select too, and lets it go again
        GameScreen.instance.keyPressed('5');
        assertTrue(GameScreen.selectPressed);
        GameScreen.instance.keyReleased('5');
        // Releasing key 5 clears both the select press and its latch.
        assertFalse(GameScreen.selectPressed || GameScreen.selectHandled);
        player().animation.setState(1);
    }

    @Test(timeout = 10000)
    public void theMedkitHealsUpTo100AndIsSpent() {
        SceneRenderer scene = SceneRenderer.instance;
        // updateInventory is driven under state 4 here, and state 2, which is play, is restored at
        // the end.
        GameController.instance.state = 4;
        player().inventory.items[0].count = 2;
        int[] before = { 60, 100 };
        // With two medkits at cursor 0, health 60 and health 100 both end at 100 and each use
        // spends one, so a kit is used even at full health.
        for (int i = 0; i < 2; i++) {
            scene.inventoryCursor = 0;
            player().health = before[i];
            GameScreen.selectPressed = true;
            GameScreen.selectHandled = false;
            scene.updateInventory();
            assertEquals(100, player().health);
            assertEquals(1 - i, player().inventory.items[0].count);
        }
        // with none left it heals nothing
        scene.inventoryCursor = 0;
        player().health = 60;
        // selectPressed is still true from the loop, and only the latch is cleared, so this is a
        // fresh press on an empty slot.
        GameScreen.selectHandled = false;
        scene.updateInventory();
        assertEquals(60, player().health);
        assertEquals(0, player().inventory.items[0].count);
        GameScreen.selectPressed = false;
        // with every slot empty, browsing stops after one round
        InventoryItem[] items = player().inventory.items;
        int[] held = new int[items.length];
        for (int i = 0; i < player().inventory.count; i++) {
            held[i] = items[i].count;
            items[i].count = 0;
        }
        // With nothing to land on, a right press must still return and latch rightHandled; the 10
        // s timeout catches a search that never ends.
        GameScreen.rightPressed = true;
        GameScreen.rightHandled = false;
        scene.updateInventory();
        assertTrue(GameScreen.rightHandled);
        GameScreen.rightPressed = false;
        for (int i = 0; i < player().inventory.count; i++) {
            items[i].count = held[i];
        }
        GameController.instance.state = 2;
    }

    @Test
    public void stageBonusesAreClampedAtZero() {
        ScreenController screens = ScreenController.instance;
        // Both bonuses fit a straight line clamped at 0. The time bonus is 90000 less one point
        // per 10 ms, so 300000 ms gives 60000, 900000 gives 0 and 1000000 would give -10000. The
        // level bonus is 40000 less 200 per shot fired, so 150 shots give 10000 and 250 would give
        // -10000.
        long[] times = { 0L, 300000L, 900000L, 1000000L };
        int[] rolls = { 0, 150, 200, 250 };
        int[] timeBonus = { 90000, 60000, 0, 0 };
        int[] levelBonus = { 40000, 10000, 0, 0 };
        screens.setScreen(106);
        for (int i = 0; i < times.length; i++) {
            GameLoop.instance.stageTime = times[i];
            GameLogic.instance.shotsFired = rolls[i];
            GameLogic.instance.score = 1000;
            // screenChanged true makes each updateScreen treat 106 as newly entered, so the
            // bonuses are worked out again and added to a score reset to 1000.
            screens.screenChanged = true;
            screens.updateScreen();
            assertEquals(timeBonus[i], screens.timeBonus);
            assertEquals(levelBonus[i], screens.levelBonus);
            assertEquals(timeBonus[i] + levelBonus[i], screens.totalScore);
            assertEquals(1000 + timeBonus[i] + levelBonus[i], GameLogic.instance.score);
        }
        screens.setScreen(1);
    }

    private static int savedTier() throws Exception {
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("level", false).getRecord(1)));
        saved.readInt();
        return saved.readInt();
    }

    @Test
    public void theWeaponTierIsSavedAndRestoredCumulatively() throws Exception {
        InventoryItem[] items = player().inventory.items;
        // Tier 0 is saved with none of items 2 to 4 held. Each later pass adds item tier+1, so
        // items 2, 3 and 4 give tiers 1, 2 and 3.
        for (int tier = 0; tier <= 3; tier++) {
            if (tier > 0) {
                items[tier + 1].count = 1;
            }
            assertTrue(GameLogic.instance.saveLevel());
            assertEquals(tier, savedTier());
        }
        items[2].count = 0;
        items[3].count = 0;
        items[4].count = 0;
        // Loading tier 3 after all three were emptied gives each of them a count of 1, so a tier
        // stands for every weapon up to it.
        assertTrue(GameLogic.instance.loadLevel());
        assertEquals(1, items[2].count);
        assertEquals(1, items[3].count);
        assertEquals(1, items[4].count);
        items[2].count = 1;
        items[3].count = 0;
        items[4].count = 0;
        // Saving with only item 2 held stores tier 1, and loading it brings back item 2 but not
        // item 3.
        GameLogic.instance.saveLevel();
        items[2].count = 0;
        GameLogic.instance.loadLevel();
        assertEquals(1, items[2].count);
        assertEquals(0, items[3].count);
    }

    @Test
    public void aScoreGoesIntoTheTableInOrder() {
        ScreenController screens = ScreenController.instance;
        int[] scores = { 40, 22, 5 };
        // Each score goes into a fresh table of 30, 25, 20, 15 and 10: 40 takes first place and
        // pushes 10 out, 22 goes third, and 5 is too low, so "e" stays last.
        int[][] tables = { { 40, 30, 25, 20, 15 }, { 30, 25, 22, 20, 15 }, { 30, 25, 20, 15, 10 } };
        int[] place = { 0, 2, -1 };
        screens.setScreen(106);
        screens.updateScreen();
        for (int i = 0; i < scores.length; i++) {
            screens.highScores = new int[] { 30, 25, 20, 15, 10 };
            screens.highScoreNames = new String[] { "a", "b", "c", "d", "e" };
            GameLogic.instance.stage = 2;
            GameLogic.instance.score = scores[i];
            // The screen is set directly with screenChanged false, so updateScreen only handles
            // the select press, and the score entered is scores[i] unchanged, as the tables show.
            screens.screen = 106;
            screens.screenChanged = false;
            GameScreen.selectPressed = true;
            GameScreen.selectHandled = false;
            screens.updateScreen();
            assertEquals(5, screens.screen);
            for (int k = 0; k < 5; k++) {
                assertEquals(tables[i][k], screens.highScores[k]);
            }
            if (place[i] >= 0) {
                assertEquals(screens.playerName, screens.highScoreNames[place[i]]);
            } else {
                assertEquals("e", screens.highScoreNames[4]);
            }
        }
        GameScreen.selectPressed = false;
        screens.setScreen(1);
    }
}
