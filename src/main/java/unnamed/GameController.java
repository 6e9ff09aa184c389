/*
 * Runs a state machine that advances once per update call. Each update first acts on pending music
 * requests and then dispatches on state: 5 draws the logo, 6 loads menu resources and the hero
 * model, 3 animates the menu, 2 loads and runs a level, and 4 shows the inventory over the world.
 * setState records the previous state and raises stateChanged, and each state clears that flag
 * after its one-time entry work. Entering a level reads the stage's script and text resources into
 * GameLogic and SceneRenderer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Main game controller - manages state transitions, loads level data and plays music.
 */
public final class GameController {

	/* Active state */
	public int state;

	/* Previous state */
	public int previousState = 0;

	/**
	 * Set by setState only on a real change and cleared by the entry block of the new state, so
	 * entry work runs once per transition.
	 */
	private boolean stateChanged;

	public static GameController instance;
	
	/**
	 * Null until state 6 builds it, and both music blocks require it, so no track starts before
	 * the menu resources are loaded.
	 */
	public ScreenController screen;

	/**
	 * In state 2 the stage, script and text are loaded only while this is false.
	 */
	public boolean levelLoaded = false;

	public String menuMusic = "menu.mid";
	public String gameMusic = "ingame00.mid";

	/**
	 * At most one player is kept: each music request closes the current one before creating its
	 * replacement.
	 */
	public Player musicPlayer;

	public VolumeControl volumeControl;

	private InputStream stream;

	/**
	 * These requests are consumed by update; while the volume level is 0 or screen is null the
	 * flag stays set and the track starts once both allow it.
	 */
	public boolean playMenuMusic = false;
	public boolean playGameMusic = false;
	/**
	 * Starts true and is set again after each new track, so the next update pushes the current
	 * volume level to that track's VolumeControl.
	 */
	public boolean volumeDirty   = true;

	/**
	 * Loaded once here, drawn by state 5 and then set to null to free the image.
	 */
	public Image logo        = null;
	
	public AnimationController heroAnimation;
	
	/**
	 * Starts true, is set true again when state 6 begins loading and is set false once state 6
	 * hands over to the menu.
	 */
	public boolean silentLoading = true;

	public GameController() {
		instance = this;
		System.gc();
		try {
			// A failed load is printed and leaves logo null.
			if(logo ==null) {
				logo = Image.createImage("/logo.png");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		// state starts at 0, so this always counts as a change: previousState becomes 0 and
		// stateChanged is set.
		setState(5);
	}
	
	/**
	 * Any exception from the music handling or a state is printed and swallowed, ending this call
	 * early.
	 */
	public final void update() {
        try {
		/* -------- MUSIC HANDLING -------- */

		if (playMenuMusic && screen!=null && ScreenController.instance.volumeLevel != 0)
		{
				try {
					if (musicPlayer != null) {
						musicPlayer.close();
						musicPlayer = null;
					}

					// A missing resource or a player error lands in the catch below; the request
					// flag is still cleared afterwards, so it is not retried.
					musicPlayer = Manager.createPlayer(
							getClass().getResourceAsStream("/" + menuMusic),
							"audio/midi");

					musicPlayer.prefetch();

					volumeControl =
							(VolumeControl) musicPlayer.getControl("VolumeControl");

					// A loop count of 100 plays the track 100 times rather than endlessly.
					musicPlayer.setLoopCount(100);
					musicPlayer.start();

				} catch (Exception ex) {
					System.out.println("Error to set music in menu");
					System.out.println("Error=" + ex.toString());
				}

				playMenuMusic = false;
				volumeDirty   = true;
			}

			if (playGameMusic && screen!=null && ScreenController.instance.volumeLevel != 0)
			{
				try {
					if (musicPlayer != null) {
						musicPlayer.close();
						musicPlayer = null;
					}

					musicPlayer = Manager.createPlayer(
							getClass().getResourceAsStream("/" + gameMusic),
							"audio/midi");

					musicPlayer.prefetch();

					volumeControl =
							(VolumeControl) musicPlayer.getControl("VolumeControl");

					musicPlayer.setLoopCount(100);
					musicPlayer.start();

				} catch (Exception ex) {
					System.out.println("Error to set music in game");
					System.out.println("Error=" + ex.toString());
				}

				playGameMusic = false;
				volumeDirty   = true;
			}

			// The level is set only when marked dirty, so setLevel is not called on every update;
			// if the player offers no VolumeControl this step is skipped.
			if (volumeControl!=null && volumeDirty) {
				volumeControl.setLevel(ScreenController.instance.volumeLevel);
				volumeDirty = false;
			}

		/* -------- STATE MACHINE -------- */

		switch (state) {

			// State 1 only clears the change flag and does no work on each update.
			case 1:
				if (stateChanged) {
					stateChanged = false;
				}
				break;

			// In-game: loads the level on entry, then updates and renders the world
			case 2:
				    
					try {
						if (stateChanged) {
							if (!levelLoaded) {
								SceneRenderer.drawLoadingBar();
								System.gc();

								// The stage is loaded before the script and text.
								SceneRenderer.instance.loadStage();

								SceneRenderer.drawLoadingBar();
								// Both resource paths use GameLogic.instance.stage; for example
								// stage 3 reads /levels/3/script.bin and then /levels/3/text.bin.
								loadScript("/levels/" + GameLogic.instance.stage + "/script.bin");

								SceneRenderer.drawLoadingBar();
								loadLevelText("/levels/" + GameLogic.instance.stage + "/text.bin");

								SceneRenderer.drawLoadingBar();

								SceneRenderer.drawLoadingBar();
								// Level state is reset with the load, so a return from pause or the
								// inventory keeps the zones the script opened and the stage clock.
								SceneRenderer.instance.resetLevelState();
							}
			
							// The game music plays on through the inventory (state 4), so a return
							// from it does not start the track again.
							playGameMusic = previousState != 4;
							playMenuMusic = false;
							stateChanged = false;

							// Resetting deltaTime and lastTime makes timing restart from the end
							// of the load rather than from the last update before it.
							GameLoop.instance.deltaTime = 0;
							GameLoop.instance.lastTime = System.currentTimeMillis();
							SceneRenderer.instance.renderAfterLoad();
						}

						GameLogic.instance.update();
						SceneRenderer.instance.renderWorld();
						
					}catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
	
				
				break;

			// Menu
			case 3:
				// On entry any game-music request is withdrawn, menu music is requested and the
				// backdrop is drawn once; afterwards only the hero model and screen are redrawn.
				if (stateChanged) {
					System.gc();
					stateChanged   = false;
					playGameMusic  = false;
					playMenuMusic  = true;
					
					SceneRenderer.instance.renderMenuBackdrop();
					System.gc();
				}
                
				// heroAnimation is created in state 6, which always runs before the first entry to
				// the menu.
				heroAnimation.update();
				SceneRenderer.instance.renderMenuModel();
		
				screen.updateScreen();
				break;

			// Inventory: star returns to the previous state
			case 4:
				// Clearing the select flags on entry keeps a press made before opening the
				// inventory from counting as a selection inside it.
				if (stateChanged) {
					stateChanged        = false;
					GameScreen.selectPressed   = false;
					GameScreen.selectHandled = false;
				}

				SceneRenderer.instance.renderWorld();
				SceneRenderer.instance.updateInventory();

				// starHandled blocks repeat presses, so holding star does not flip between the
				// inventory and the previous state every frame.
				if (GameScreen.starPressed && !GameScreen.starHandled) {
					// previousState is the state before the inventory; setState then stores 4 as
					// previousState, which state 2 reads to avoid restarting the game music.
					setState(previousState);
					GameScreen.starHandled = true;
				}
				break;

			// Logo screen
			case 5:
				System.gc();
				if(stateChanged) {
				   stateChanged = false;
				}
				System.gc();
				GameScreen.graphics.setColor(0);
				GameScreen.graphics.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
				GameScreen.graphics.drawImage(logo,GameScreen.screenWidth>>1,GameScreen.screenHeight>>1,
						Graphics.HCENTER|Graphics.VCENTER);
				System.gc();
				logo = null;
				// setState raises stateChanged, so state 6 does its loading work on the next
				// update.
				setState(6);
				break;
			// Loading of menu resources, then switch to the menu
			case 6:
				System.gc();
				if(stateChanged) {
				   this.silentLoading = true;
				   
				   System.gc();
				   SceneRenderer.instance.loadLevel99Objects();
               
                   this.screen = new ScreenController();
                   
                   // The hero model is loaded only while sprite slot 0 is empty, so a later pass
                   // through state 6 reuses the model already in place.
                   if (SceneRenderer.instance.sprites[0] == null) {
                	   SceneRenderer.instance.sprites[0] = new SpawnedObject();
					   
						SceneRenderer.instance.heroModel = SceneRenderer.loadGroup(
								"/selena.m3g");
						// Of the four weapon parts, only the pistol part is left rendering; the
						// second pistol, rifle and shotgun parts are hidden.
						System.gc();
						 ((Group) SceneRenderer.instance.heroModel.find(
								 GameLogic.instance.pistolPartId)).setRenderingEnable(true);

						((Group) SceneRenderer.instance.heroModel.find(
								GameLogic.instance.secondPistolPartId)).setRenderingEnable(false);

						((Group) SceneRenderer.instance.heroModel.find(
								GameLogic.instance.riflePartId)).setRenderingEnable(false);

						((Group) SceneRenderer.instance.heroModel.find(
								GameLogic.instance.shotgunPartId)).setRenderingEnable(false);
                   }
                   
					// A new AnimationController is built on every entry to state 6, around
					// whichever hero model is current.
					this.heroAnimation = new AnimationController(
							SceneRenderer.instance.heroModel, 0, 1.0F, false);

					this.heroAnimation.setState(1);

					stateChanged = false;
				}
				// This runs whether or not the entry work ran in this update, so state 6 always
				// lasts a single update.
				setState(3);
				this.silentLoading = false;
				if(logo != null) {
				   logo =null;
				}
				System.gc();
			
				break;
		}

	   }catch(Exception ex) {
			ex.printStackTrace();
	   }
    }
	
	/**
	 * Requesting the current state again is ignored, leaving previousState and stateChanged
	 * unchanged. For example, from state 2, setState(4) gives previousState 2 and state 4.
	 */
	public final void setState(int newState) {
		if (state != newState) {
			previousState = state;
			state         = newState;
			stateChanged  = true;
		}
	}

	/**
	 * File layout: a short record count, then per record seven shorts, then conditionCount
	 * conditions (short type + 4 floats), and the initial, success and fail actions (short type +
	 * 8 floats). Example: 2 conditions and 1 action take 2*18 + 34 = 70 bytes after the 14-byte
	 * header. A negative count throws when the array is created; zero skips that loop.
	 */
	private void loadScript(String path) {
		
		stream = getClass().getResourceAsStream(path);
		
		DataInputStream input = new DataInputStream(stream);
     
		int loopCount;
		
		try {
			SceneRenderer.drawLoadingBar();
			
			GameLogic.instance.triggerCount = input.readShort();
			
			// A new array replaces the previous level's triggers on each load.
			GameLogic.instance.triggers = new Trigger[GameLogic.instance.triggerCount];

			for(int m=0;m < GameLogic.instance.triggerCount;m++) {
		     	// Every fifth record draws the bar one extra time on top of the call made for each
		     	// record.
		     	if(m%5 == 0) {
		     	   SceneRenderer.drawLoadingBar();
		     	}
			    SceneRenderer.drawLoadingBar();
			    
				if(GameLogic.instance.triggers[m] == null) {
				   GameLogic.instance.triggers[m] = new Trigger();
				}
				
				GameLogic.instance.triggers[m].id = input.readShort();
				GameLogic.instance.triggers[m].state = input.readShort();
				GameLogic.instance.triggers[m].hintText = input.readShort();
				GameLogic.instance.triggers[m].conditionCount = input.readShort();
				GameLogic.instance.triggers[m].initialActionCount = input.readShort();
				GameLogic.instance.triggers[m].successActionCount = input.readShort();
				GameLogic.instance.triggers[m].failActionCount = input.readShort();

				// Arrays are created only for positive counts; for zero the field keeps the value
				// a new Trigger has, and the matching loop below does not run.
				if(GameLogic.instance.triggers[m].conditionCount > 0) {
				   GameLogic.instance.triggers[m].conditions = new TriggerCondition[GameLogic.instance.triggers[m].conditionCount];
				}

				if(GameLogic.instance.triggers[m].initialActionCount > 0) {
				   GameLogic.instance.triggers[m].initialActions = new TriggerAction[GameLogic.instance.triggers[m].initialActionCount];
				}

				if(GameLogic.instance.triggers[m].successActionCount > 0) {
				   GameLogic.instance.triggers[m].successActions = new TriggerAction[GameLogic.instance.triggers[m].successActionCount];
				}

				if(GameLogic.instance.triggers[m].failActionCount > 0) {
				   GameLogic.instance.triggers[m].failActions = new TriggerAction[GameLogic.instance.triggers[m].failActionCount];
				}
				
				// Fields are read strictly in file order, conditions then initial, success and
				// fail actions; any other order would misalign every later value.
				for(loopCount=0;loopCount < GameLogic.instance.triggers[m].conditionCount;loopCount++) {
					if(GameLogic.instance.triggers[m].conditions[loopCount] == null) {
					   GameLogic.instance.triggers[m].conditions[loopCount] = new TriggerCondition();
					}
					
				   GameLogic.instance.triggers[m].conditions[loopCount].type       = input.readShort();
				   GameLogic.instance.triggers[m].conditions[loopCount].params[0] = input.readFloat();
				   GameLogic.instance.triggers[m].conditions[loopCount].params[1] = input.readFloat();
				   GameLogic.instance.triggers[m].conditions[loopCount].params[2] = input.readFloat();
				   GameLogic.instance.triggers[m].conditions[loopCount].params[3] = input.readFloat();
				}
				
				for(loopCount=0;loopCount < GameLogic.instance.triggers[m].initialActionCount;loopCount++) {
					if(GameLogic.instance.triggers[m].initialActions[loopCount] == null) {
					   GameLogic.instance.triggers[m].initialActions[loopCount] = new TriggerAction();
					}
					
				   GameLogic.instance.triggers[m].initialActions[loopCount].type      = input.readShort();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[0] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[1] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[2] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[3] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[4] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[5] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[6] = input.readFloat();
				   GameLogic.instance.triggers[m].initialActions[loopCount].params[7] = input.readFloat();
				}
				
				for(loopCount=0;loopCount < GameLogic.instance.triggers[m].successActionCount;loopCount++) {
					if(GameLogic.instance.triggers[m].successActions[loopCount] == null) {
					   GameLogic.instance.triggers[m].successActions[loopCount] = new TriggerAction();
					}
					
				   GameLogic.instance.triggers[m].successActions[loopCount].type      = input.readShort();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[0] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[1] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[2] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[3] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[4] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[5] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[6] = input.readFloat();
				   GameLogic.instance.triggers[m].successActions[loopCount].params[7] = input.readFloat();
				}
				
				for(loopCount=0;loopCount < GameLogic.instance.triggers[m].failActionCount;loopCount++) {
					if(GameLogic.instance.triggers[m].failActions[loopCount] == null) {
					   GameLogic.instance.triggers[m].failActions[loopCount] = new TriggerAction();
					}
					
				   GameLogic.instance.triggers[m].failActions[loopCount].type      = input.readShort();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[0] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[1] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[2] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[3] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[4] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[5] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[6] = input.readFloat();
				   GameLogic.instance.triggers[m].failActions[loopCount].params[7] = input.readFloat();
				}
			}
		} catch (IOException e) {
          // A short file ends in EOFException, which is an IOException: records read so far stay,
          // and later array slots stay null.
          System.out.println("While loading file , was error!");
		} finally {
			// Closing the DataInputStream also closes the resource stream it wraps.
			try { input.close(); } catch (IOException e) { }
		}
		 stream = null;	
	}
	
	/**
	 * Text format: the first line starts with an entry count and a comma, then each line holds
	 * "index,text"; an index outside levelTexts throws, and that stops loading.
	 */
	private void loadLevelText(String path) {
	    stream      = getClass().getResourceAsStream(path);
		
        int nameIndex = 0, textLength = 0;
          
		try {
			// The count is the token before the first comma, and skipUntil discards the rest of
			// that header line.
			textLength = Integer.parseInt(TextRenderer.instance.readToken(stream,','));
			
			TextRenderer.skipUntil(stream,'\n');
			  
			for(int m=0;m < textLength;m++) {
			    nameIndex  = Integer.parseInt(TextRenderer.instance.readToken(stream,','));
			    // Each text is trimmed before it is stored; for example the line "1,Go left"
			    // stores "Go left" at levelTexts[1].
			    SceneRenderer.instance.levelTexts[nameIndex] 
			    		   = TextRenderer.instance.readToken(stream,'\n').trim();
			}
			  
			stream.close();
		} catch (Exception e) {
			// A bad number, a failed read or a null stream all end up here; texts stored before
			// the failure remain.
			System.out.println("While loading file, " + path  + " was error!");
			try { stream.close(); } catch (Exception ex) { }
			stream = null;
		}
		stream = null;
	  
	}
	
	/**
	 * Releases the screen reference and the music player; an error while closing the player is
	 * printed and the rest still runs.
	 */
	public final void dispose() {
		screen = null;
		try{
		if(musicPlayer != null) {
			musicPlayer.close();
			musicPlayer = null;
		}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		if(menuMusic != null) {
		   menuMusic = null;
		}
		System.gc();
	}

}
