package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import underworld.GameMIDlet;

/** Starts the MIDlet in MicroEmulator's headless host, in this JVM, and presses its keys. */
public final class Host {

    /**
     * STAR and POUND match Canvas.KEY_STAR and KEY_POUND; the negative codes are raw device key
     * codes passed to keyPressed as they stand.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            STAR = 42, POUND = 35, CLEAR = -8;

    public interface Condition {
        boolean holds();
    }

    private Host() {
    }

    /** Starts the game and waits for the sound screen (108) of the menus (state 3). */
    public static void start() {
        start("memory");
    }

    /** Starts the MIDlet with RMS kept in "memory" or in "file"s; a later start is a restart. */
    public static void start(final String rms) {
        // The controller from before the start lets a restart wait for the new instance rather
        // than see the old one already in state 3.
        final GameController before = GameController.instance;
        // Headless.main runs on its own thread, as a daemon, so it never keeps the JVM alive after
        // the tests.
        Thread host = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "underworld.GameMIDlet" });
            }
        };
        host.setDaemon(true);
        host.start();
        waitFor("the sound screen", new Condition() {
            public boolean holds() {
                return GameController.instance != before && GameController.instance.state == 3
                        && ScreenController.instance.soundMenu != null;
            }
        });
    }

    /** Runs the way from the sound screen (sound off) to the main menu. */
    public static void startToMenu() {
        startToMenu("memory");
    }

    public static void startToMenu(String rms) {
        start(rms);
        // DOWN then SELECT picks sound off on the sound screen.
        press(DOWN);
        press(SELECT);
        waitForScreen(1);
    }

    /** On the main menu, moves the cursor down to the item, selects it and waits for its screen. */
    public static void choose(int item, int screen) {
        // The cursor wraps, so DOWN reaches any item it can land on; this loop has no time limit
        // of its own.
        while (ScreenController.instance.mainMenu.cursor != item) {
            press(DOWN);
        }
        press(SELECT);
        waitForScreen(screen);
    }

    /** From the briefing, its "quit" item and the confirm's "yes" lead to the main menu. */
    public static void briefingToMenu() {
        press(DOWN);
        press(SELECT);
        waitForScreen(109);
        press(SELECT);
        waitForScreen(1);
    }

    /** Starts a new game of stage 1 from the main menu and waits for play (state 2) with the player spawned. */
    public static void newGame() {
        press(SELECT);
        waitForScreen(6);
        press(SELECT);
        waitForScreen(5);
        press(SELECT);
        waitForPlay();
    }

    public static void waitForPlay() {
        waitFor("play", new Condition() {
            public boolean holds() {
                return GameController.instance.state == 2 && GameController.instance.levelLoaded
                        && GameLogic.instance.player != null;
            }
        });
    }

    /** Turns the player toward (x, z) and walks until within reach of it, or until play ends. */
    public static void walkTo(float x, float z, float within) {
        // At most 300 steps, each either one turn or one walk of at most 400 ms, before the walk
        // fails.
        for (int step = 0; step < 300; step++) {
            Hero player = GameLogic.instance.player;
            double distance = Math.hypot(x - player.position[0], z - player.position[2]);
            // A cut scene or the end of play stops the walk without failing, so a target can be a
            // trigger.
            if (distance < within || GameController.instance.state != 2 || GameLogic.instance.inCutScene) {
                return;
            }
            if (!turnTo(x, z)) {
                // Walk time shrinks near the target: 0.5 away gives 250 ms, and 0.8 or more is
                // capped at 400 ms.
                hold(UP, (long) Math.min(distance * 500, 400));
            }
        }
        fail("could not walk to " + x + "," + z);
    }

    /** Turns the player a step toward (x, z); false once it faces that point. */
    public static boolean turnTo(float x, float z) {
        Hero player = GameLogic.instance.player;
        // the player walks along (-sin yaw, -cos yaw)
        double turn = ((Math.toDegrees(Math.atan2(player.position[0] - x, player.position[2] - z)) - player.yaw) % 360 + 540) % 360 - 180;
        // Within 12 degrees the player counts as facing the point, and walkTo walks instead.
        if (Math.abs(turn) <= 12) {
            return false;
        }
        // A positive turn means LEFT, which raises yaw; 2 ms per degree, capped at 100 ms, so 30
        // degrees gives 60 ms.
        hold(turn > 0 ? LEFT : RIGHT, (long) Math.min(Math.abs(turn) * 2, 100));
        return true;
    }

    public static void press(int keyCode) {
        hold(keyCode, 60);
    }

    /** Holds the key for at least millis and until a whole frame has run with it down, then lets it go. */
    public static void hold(int keyCode, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        sleep(millis);
        // Two frames, since the first may have begun before the key went down; only the second is
        // sure to have run with it.
        nextFrame();
        nextFrame();
        display.keyReleased(keyCode);
        // The same two frames after release, so the next key starts from a frame that saw this one
        // up.
        sleep(60);
        nextFrame();
        nextFrame();
    }

    private static void nextFrame() {
        // Only a frame finished after this moment counts; a stopped MIDlet ends the wait so it
        // cannot hang.
        final long now = System.currentTimeMillis();
        waitFor("a frame", new Condition() {
            public boolean holds() {
                return GameLoop.instance.lastTime > now || !GameMIDlet.running;
            }
        }, 0);
    }

    /** Waits until the screen's pixel at (x, y) is drawn in that colour (a frame may be half drawn). */
    public static void waitForPixel(final int x, final int y, final int rgb) {
        waitFor("colour " + Integer.toHexString(rgb) + " at " + x + "," + y, new Condition() {
            public boolean holds() {
                try {
                    // Reads the GameCanvas back buffer by reflection; a pixel may be read
                    // mid-frame, so callers wait for it rather than assert.
                    Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
                    buffer.setAccessible(true);
                    int[] pixel = new int[1];
                    ((Image) buffer.get(GameScreen.instance)).getRGB(pixel, 0, 1, x, y, 1, 1);
                    // Alpha is masked off, so rgb is given as 0xRRGGBB.
                    return (pixel[0] & 0xFFFFFF) == rgb;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 0);
    }

    public static void waitForScreen(final int screen) {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() {
                // A switch whose screenChanged is still set does not count yet.
                return ScreenController.instance.screen == screen && !ScreenController.instance.screenChanged;
            }
        });
    }

    public static void waitForState(final int state) {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameController.instance.state == state;
            }
        });
    }

    public static void waitFor(String what, Condition condition) {
        waitFor(what, condition, 100);
    }

    private static void waitFor(String what, Condition condition, long settle) {
        // Every wait fails after 60 seconds, polling every 5 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
        // The settle delay, 100 ms by default and 0 for frames and pixels, gives the game time to
        // act before the next key.
        sleep(settle);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
