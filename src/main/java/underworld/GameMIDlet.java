/*
 * Builds the full-screen canvas, sets up graphics and starts the game loop when the MIDlet is
 * constructed. It then maps the platform lifecycle onto shared static flags: startApp clears
 * paused and resumes the screen, pauseApp hides it and stops the music, and destroyApp clears
 * running, closes the player and releases the loop and graphics.
 */
package underworld;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.ScreenController;

/*************Main Midlet****************/
public class GameMIDlet extends MIDlet {
	////////////////////////////////////////System///////////////////////////////////////////////////////
	public static GameMIDlet instance;
	private static Display    display;
	private static GameScreen canvas;
	//System flow
	public static volatile boolean running     = false;
	public static volatile boolean paused      = false;
	
	public boolean vibrateOn                   = true;

	public GameMIDlet() {
		System.gc();
		running  = true;
		instance = this;
		display  = Display.getDisplay(this);
		canvas = new GameScreen();
		canvas.setFullScreenMode(true);
		GameScreen.setupGraphics();
		display.setCurrent(canvas);
		new GameLoop();
	}

	/***************Start app,pause app,destroy app*****************/

	public void startApp() {
		paused = false;
		if(running) {
			GameScreen.instance.showNotify();
		}
		paused = false;
	}
	
	public void pauseApp() {
		GameScreen.instance.hideNotify();
		ScreenController.instance.fromGame = true;

		if(GameController.instance.musicPlayer != null) {
			try {
				GameController.instance.musicPlayer.stop();
			 }catch(Exception ex) {
			
			}
		}
		paused = true;
	}

	public final void vibrate(int ms) {
		if(vibrateOn) {
		   // display.vibrate returns false when the device cannot vibrate, so one refusal turns
		   // vibrateOn off and every later call skips the display.
		   vibrateOn = display.vibrate(ms);
		}
	}

	public void destroyApp(boolean unconditional) {
		running = false;
		if(GameController.instance.musicPlayer != null) {
			GameController.instance.musicPlayer.close();
			GameController.instance.musicPlayer = null;
		}
		// The MIDlet is reported destroyed before the cleanup runs, and any cleanup exception is
		// swallowed, so a failing release does not reach the platform.
		notifyDestroyed();
		try {
		GameLoop.cleanup();
		GameScreen.releaseGraphics();
		}catch(Exception ex){}
		System.gc();
	}
	
}
