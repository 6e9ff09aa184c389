/*
 * Full-screen game canvas that turns key events into shared static flags and snaps the reported
 * display size to a table of known resolutions. Each key has a Pressed flag, set by keyPressed or
 * pollKeyStates and cleared on release, and most have a Handled flag that this class only clears
 * (on release, repeat or poll) and never sets. The two-letter platform prefix read at class load
 * picks the column of every key-code array and limits which table entries initScreen may snap to.
 * hideNotify and showNotify pause and resume by flipping GameMIDlet.paused, and on resume they
 * choose music flags and notify GameLoop.instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import underworld.GameMIDlet;

public final class GameScreen extends GameCanvas {
   /**
    * The flags are volatile so a write from a key callback is visible to other threads reading
    * them. Every place in this class that clears a Pressed flag also clears its Handled partner;
    * fireState has no partner.
    */
   public static volatile boolean key1Pressed;
   public static volatile boolean key1Handled;
   public static volatile boolean key2Pressed;
   public static volatile boolean key2Handled;
   public static volatile boolean key3Pressed;
   public static volatile boolean key3Handled;
   public static volatile boolean key4Pressed;
   public static volatile boolean key4Handled;
   public static volatile boolean key5Pressed;
   public static volatile boolean key5Handled;
   public static volatile boolean key6Pressed;
   public static volatile boolean key6Handled;
   public static volatile boolean key7Pressed;
   public static volatile boolean key7Handled;
   public static volatile boolean key8Pressed;
   public static volatile boolean key8Handled;
   public static volatile boolean key9Pressed;
   public static volatile boolean key9Handled;
   public static volatile boolean starPressed;
   public static volatile boolean starHandled;
   public static volatile boolean poundPressed;
   public static volatile boolean poundHandled;
   public static volatile boolean upPressed;
   public static volatile boolean upHandled;
   public static volatile boolean downPressed;
   public static volatile boolean downHandled;
   public static volatile boolean leftPressed;
   public static volatile boolean leftHandled;
   public static volatile boolean rightPressed;
   public static volatile boolean rightHandled;
   public static volatile boolean fireState;
   public static volatile boolean leftSoftPressed;
   public static volatile boolean leftSoftHandled;
   public static volatile boolean rightSoftPressed;
   public static volatile boolean rightSoftHandled;
   public static volatile boolean selectPressed;
   public static volatile boolean selectHandled;
   public static volatile boolean clearPressed;
   public static volatile boolean clearHandled;
   // Key codes per platform family, indexed by platformIndex
   public final int[] leftSoftKeys = new int[]{-6, -1, -21};
   public final int[] rightSoftKeys = new int[]{-7, -4, -22};
   public final int[] selectKeys = new int[]{-5, -26, -20};
   public final int[] upKeys = new int[]{-1, -59, -1};
   public final int[] downKeys = new int[]{-2, -60, -6};
   public final int[] leftKeys = new int[]{-3, -61, -2};
   public final int[] rightKeys = new int[]{-4, -62, -5};
   /**
    * These start at 0 and, after initScreen, hold the snapped size, which can differ from getWidth
    * and getHeight; setupGraphics clips to them.
    */
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   /**
    * This starts true, so a showNotify that arrives before any hideNotify does nothing; only a
    * hide arms the next resume.
    */
   private boolean visible = true;
   public static GameScreen instance = null;
   /**
    * This is null after releaseGraphics until setupGraphics fetches it again.
    */
   public static Graphics graphics = null;
   /**
    * This becomes true only at the end of initScreen, after screenWidth and screenHeight hold
    * their final values.
    */
   public static boolean ready = false;
   private static final String platformPrefix;
   /**
    * It is 0 unless the prefix is "si" (1) or "mo" (2), and it selects the column of each
    * three-entry key-code array.
    */
   private static int platformIndex;
   /**
    * Parallel with knownWidths and knownHeights: entry i allows a knownWidths[i] by
    * knownHeights[i] screen for any prefix found as a substring of platformFamilies[i].
    */
   private static final String[] platformFamilies;
   private static final int[] knownWidths;
   private static final int[] knownHeights;

   public GameScreen() {
      super(false);
      instance = this;
      graphics = this.getGraphics();
      // Any other prefix keeps platformIndex 0.
      if (platformPrefix.equalsIgnoreCase("si")) {
         platformIndex = 1;
      } else if (platformPrefix.equalsIgnoreCase("mo")) {
         platformIndex = 2;
      }

      this.initScreen();
   }

   private void initScreen() {
      this.setFullScreenMode(true);
      boolean matched = false;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      // Distance is the sum of the width and height differences. Entry 0 seeds the best choice
      // without a family check, so it is what a match falls back to when no matching entry is
      // nearer.
      int bestDistance = Math.abs(knownWidths[0] - screenWidth) + Math.abs(knownHeights[0] - screenHeight);
      int bestIndex = 0;

      // Snap to the closest known resolution listed for this platform
      for(int index = 1; index < knownWidths.length; ++index) {
         // indexOf finds the prefix anywhere in the string, even across a pair boundary, so "os"
         // is found inside "noso".
         if (platformFamilies[index].indexOf(platformPrefix) != -1) {
            matched = true;
            // A later entry wins if it is strictly nearer, or equally near and sharing the exact
            // width or height. Example: with prefix "be" and a 240x300 display, entry 0 gives
            // 64+92=156 and entry 2 (240x320) gives 0+20=20. No other "be" entry comes closer, so
            // the screen becomes 240x320.
            if (bestDistance > Math.abs(knownWidths[index] - screenWidth) + Math.abs(knownHeights[index] - screenHeight) || bestDistance >= Math.abs(knownWidths[index] - screenWidth) + Math.abs(knownHeights[index] - screenHeight) && (screenWidth == knownWidths[index] || screenHeight == knownHeights[index])) {
               bestDistance = Math.abs(knownWidths[index] - screenWidth) + Math.abs(knownHeights[index] - screenHeight);
               bestIndex = index;
            }
         }
      }

      // With no matching entry the real size is kept; with one, the snapped size replaces it even
      // when larger than the display.
      if (matched) {
         screenHeight = knownHeights[bestIndex];
         screenWidth = knownWidths[bestIndex];
      }

      ready = true;
   }

   public static void setupGraphics() {
      // setFullScreenMode may give the canvas a new buffer, so the Graphics taken in the
      // constructor is taken again here, after it.
      graphics = instance.getGraphics();
      // The clip uses the snapped size, not the canvas size, and the colour is white (0xFFFFFF).
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
   }

   /**
    * This reads the latched bits from getKeyStates. A set bit only sets Pressed; a clear bit
    * resets both Pressed and Handled. For the four directions this overwrites whatever keyPressed
    * or keyReleased set since the last poll.
    */
   public final synchronized void pollKeyStates() {
      int keyStates = this.getKeyStates();
      if ((keyStates & UP_PRESSED) != 0) {
         upPressed = true;
      } else {
         upPressed = false;
         upHandled = false;
      }

      if ((keyStates & DOWN_PRESSED) != 0) {
         downPressed = true;
      } else {
         downPressed = false;
         downHandled = false;
      }

      if ((keyStates & LEFT_PRESSED) != 0) {
         leftPressed = true;
      } else {
         leftPressed = false;
         leftHandled = false;
      }

      if ((keyStates & RIGHT_PRESSED) != 0) {
         rightPressed = true;
      } else {
         rightPressed = false;
         rightHandled = false;
      }

      if ((keyStates & FIRE_PRESSED) != 0) {
         fireState = true;
      } else {
         fireState = false;
      }

   }

   /**
    * The switch covers the digits, star, pound and -8. The array checks after it compare against
    * this platform's column, so one code can set a switch flag and an array flag independently. On
    * screen 4, key 5 does not double as select.
    */
   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -8:
         clearPressed = true;
         break;
      case KEY_POUND:
         poundPressed = true;
         break;
      case KEY_STAR:
         starPressed = true;
         break;
      case KEY_NUM1:
         key1Pressed = true;
         break;
      case KEY_NUM2:
         key2Pressed = true;
         break;
      case KEY_NUM3:
         key3Pressed = true;
         break;
      case KEY_NUM4:
         key4Pressed = true;
         break;
      case KEY_NUM5:
         key5Pressed = true;
         if (ScreenController.instance.screen != 4) {
            selectPressed = true;
         }
         break;
      case KEY_NUM6:
         key6Pressed = true;
         break;
      case KEY_NUM7:
         key7Pressed = true;
         break;
      case KEY_NUM8:
         key8Pressed = true;
         break;
      case KEY_NUM9:
         key9Pressed = true;
      }

      if (keyCode == this.leftSoftKeys[platformIndex]) {
         leftSoftPressed = true;
      }

      if (keyCode == this.rightSoftKeys[platformIndex]) {
         rightSoftPressed = true;
      }

      if (keyCode == this.selectKeys[platformIndex]) {
         selectPressed = true;
      }

      if (keyCode == this.upKeys[platformIndex]) {
         upPressed = true;
      }

      if (keyCode == this.downKeys[platformIndex]) {
         downPressed = true;
      }

      if (keyCode == this.leftKeys[platformIndex]) {
         leftPressed = true;
      }

      if (keyCode == this.rightKeys[platformIndex]) {
         rightPressed = true;
      }

   }

   public final void keyReleased(int keyCode) {
      // The host's getKeyStates still reports a released key on its next call. Reading it first,
      // under the lock pollKeyStates holds, drops that stale bit, so one press counts once.
      this.getKeyStates();
      switch(keyCode) {
      case -8:
         clearPressed = false;
         clearHandled = false;
         break;
      case KEY_POUND:
         poundPressed = false;
         poundHandled = false;
         break;
      case KEY_STAR:
         starPressed = false;
         starHandled = false;
         break;
      case KEY_NUM1:
         key1Pressed = false;
         key1Handled = false;
         break;
      case KEY_NUM2:
         key2Pressed = false;
         key2Handled = false;
         break;
      case KEY_NUM3:
         key3Pressed = false;
         key3Handled = false;
         break;
      case KEY_NUM4:
         key4Pressed = false;
         key4Handled = false;
         break;
      case KEY_NUM5:
         key5Pressed = false;
         key5Handled = false;
         // Key 5 lets go of select as it pressed it, so the next select press counts.
         if (ScreenController.instance.screen != 4) {
            selectPressed = false;
            selectHandled = false;
         }
         break;
      case KEY_NUM6:
         key6Pressed = false;
         key6Handled = false;
         break;
      case KEY_NUM7:
         key7Pressed = false;
         key7Handled = false;
         break;
      case KEY_NUM8:
         key8Pressed = false;
         key8Handled = false;
         break;
      case KEY_NUM9:
         key9Pressed = false;
         key9Handled = false;
      }

      if (keyCode == this.leftSoftKeys[platformIndex]) {
         leftSoftPressed = false;
         leftSoftHandled = false;
      }

      if (keyCode == this.rightSoftKeys[platformIndex]) {
         rightSoftPressed = false;
         rightSoftHandled = false;
      }

      if (keyCode == this.selectKeys[platformIndex]) {
         selectPressed = false;
         selectHandled = false;
      }

      if (keyCode == this.upKeys[platformIndex]) {
         upPressed = false;
         upHandled = false;
      }

      if (keyCode == this.downKeys[platformIndex]) {
         downPressed = false;
         downHandled = false;
      }

      if (keyCode == this.leftKeys[platformIndex]) {
         leftPressed = false;
         leftHandled = false;
      }

      if (keyCode == this.rightKeys[platformIndex]) {
         rightPressed = false;
         rightHandled = false;
      }

   }

   /**
    * Repeats map through getGameAction, not the platform arrays. Clearing Handled lets a held
    * direction count again on each repeat while Pressed stays set; other keys get nothing on
    * repeat.
    */
   public final void keyRepeated(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case UP:
         upHandled = false;
         break;
      case LEFT:
         leftHandled = false;
         break;
      case RIGHT:
         rightHandled = false;
         break;
      case DOWN:
         downHandled = false;
      }

   }

   /**
    * Resumes only after an earlier hide and only while the MIDlet runs. Game state 2 and its
    * inventory, state 4, select game music; every other state selects menu music.
    */
   public final synchronized void showNotify() {
      if (!this.visible && GameMIDlet.running) {
         this.visible = true;
         GameMIDlet.paused = false;
         int state = GameController.instance.state;
         if (state == 2 || state == 4) {
            GameController.instance.playGameMusic = true;
            GameController.instance.playMenuMusic = false;
         } else {
            GameController.instance.playGameMusic = false;
            GameController.instance.playMenuMusic = true;
         }

         // notify needs this object's monitor; it wakes one thread waiting on GameLoop.instance,
         // if there is one.
         synchronized(GameLoop.instance) {
            GameLoop.instance.notify();
         }

      }
   }

   /**
    * This runs on every hide. It marks the canvas hidden so the next showNotify resumes, and it
    * closes and drops the music player if one exists.
    */
   public final synchronized void hideNotify() {
      this.visible = false;
      GameMIDlet.paused = true;
      if (GameController.instance.musicPlayer != null) {
         GameController.instance.musicPlayer.close();
         GameController.instance.musicPlayer = null;
      }

   }

   /**
    * GameScreen.graphics stays null until setupGraphics runs, so drawing through it before then
    * throws NullPointerException.
    */
   public static void releaseGraphics() {
      graphics = null;
      System.gc();
   }

   static {
      // The first two characters of microedition.platform are read once and lower-cased. A missing
      // property or one shorter than two characters throws here, and the class fails to
      // initialise.
      platformPrefix = System.getProperty("microedition.platform").substring(0, 2).toLowerCase();
      platformIndex = 0;
      platformFamilies = new String[]{"no", "nosiso", "nobemosaso", "noso", "no", "no", "no", "besi", "be", "bemosaso", "besi", "mo", "sa", "so"};
      knownWidths = new int[]{176, 128, 240, 208, 128, 320, 352, 132, 128, 176, 130, 96, 176, 320};
      knownHeights = new int[]{208, 160, 320, 208, 128, 240, 416, 176, 160, 220, 130, 80, 205, 420};
   }
}
