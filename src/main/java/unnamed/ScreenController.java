/*
 * Runs the game's front-end screens. Each frame, updateScreen draws the screen whose id is held in
 * screen and reads input flags from GameScreen. A key counts only when its Pressed flag is set and
 * its Handled flag is clear, and the code sets Handled once it acts, so one press triggers one
 * action. setScreen stores the old id in previousScreen and raises screenChanged. Every case
 * clears that flag in an entry block that resets stale key flags and menu cursors. Menus are built
 * on first visit and kept afterwards, while the constructor loads the shared images and the texts
 * used for names.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import underworld.GameMIDlet;

/**
 * Holds the state of the front end across frames: the current and previous screen ids, one lazily
 * built Menu per screen, the name editor, the volume setting and the high score table.
 */
public final class ScreenController {
    /**
     * Built before the constructor reads any TextRenderer.instance.texts entries, so those lookups
     * come after the font and text files are loaded.
     */
    public TextRenderer fontManager = null;

    /**
     * Id of the screen updateScreen draws. The switch handles 1, 2, 4, 5, 6 and 100 to 109, and
     * any other id draws only the bottom text line.
     */
    public int screen;
    /**
     * Written only when setScreen makes a real change. The quit screen uses it to decide where to
     * return, and to treat a visit from pause or briefing differently.
     */
    public int previousScreen;
    /**
     * Raised by setScreen and cleared by the matching case on its next frame, so each entry block
     * runs once per visit.
     */
    public boolean screenChanged;

    /**
     * Set at the start of the constructor and then read by the screen code as
     * ScreenController.instance, for example when the loading screen draws uiImages[0].
     */
    public static ScreenController instance;

    /**
     * Filled by loadUiImages. Because the array has 10 slots, the count in the resource file must
     * be 10 or less.
     */
    public Image[] uiImages = new Image[10];

    /**
     * Number of image lines read from the resource file. It comes from the file's first field.
     */
    public int uiImageCount = 0;

    /**
     * Steps of 33 give 0, 33, 66 and 99. The options screen draws a label only for those four
     * exact values.
     */
    public int volumeLevel = 0;
    /**
     * The confirmed name that goes into the high score table. The constructor replaces this
     * default with texts[18].
     */
    public String playerName = "player";

    /**
     * When true, the options screen acts as a submenu of pause: the back key calls goBack, and
     * select on item 2 returns to screen 101 instead of calling activateItem.
     */
    public boolean fromGame = false;

    /**
     * Resource stream used only by loadUiImages and closed in its finally block.
     */
    private InputStream stream;
    /**
     * Reused by readToken and reset at the start of each call, so it holds only the last token
     * read.
     */
    private String tokenBuffer = "";

    /**
     * Milliseconds summed from deltaTime while the name screen is shown. It wraps to 0 above 1000,
     * which gives the cursor a one-second blink cycle.
     */
    public float blinkTimer = 0.0F;

    /**
     * Set to 0 each time the loading screen is entered.
     */
    public int loadingDots = 0;
    /**
     * Set by the first select press on the results screen after stage 11. The second press clears
     * it and records the score.
     */
    public boolean showingResult = false;

    /**
     * Time part of the stage reward, recalculated on each entry to the results screen.
     */
    public int timeBonus = 0;
    /**
     * Shot count part of the stage reward, recalculated alongside timeBonus.
     */
    public int levelBonus = 0;

    /**
     * Base x offset for the option arrows. arrowX swaps between 23 and 22 every 500 ms, so the
     * arrows move by one pixel.
     */
    public int arrowBase = 23;
    public int arrowX = 0;
    /**
     * Milliseconds summed on the options screen and wrapped to 0 above 1000. Values above 500 pull
     * arrowX in by one pixel.
     */
    public int arrowTimer = 0;

    /**
     * Each Menu is built with its screen id the first time the screen draws, then kept, so the
     * cursor position persists unless an entry block resets it.
     */
    public Menu mainMenu = null;
    public Menu nameMenu = null;
    public Menu briefingMenu = null;
    public Menu playerMenu = null;
    public Menu optionsMenu = null;
    public Menu helpMenu = null;
    public Menu creditsMenu = null;
    public Menu pauseMenu = null;
    public Menu resultsMenu = null;
    public Menu highScoresMenu = null;
    public Menu soundMenu = null;
    public Menu quitMenu = null;

    /**
     * Loaded once in the constructor and passed as the first argument of every text call in this
     * class.
     */
    public Image invBackground = null;
    public Image arrowImage = null;

    // Multi-tap letter groups for the keypad keys 2..9
    public final char[][] letterGroups = {
            {'A', 'B', 'C'},
            {'D', 'E', 'F'},
            {'G', 'H', 'I'},
            {'J', 'K', 'L'},
            {'M', 'N', 'O'},
            {'P', 'Q', 'R', 'S'},
            {'T', 'U', 'V'},
            {'W', 'X', 'Y', 'Z'},
    };

    /**
     * Flipped by the pound key. When false, letters are shifted to lower case before they are
     * added.
     */
    private boolean uppercase = false;
    /**
     * Index into letterGroups (0 for key 2 through 7 for key 9) chosen this frame, or -1 when no
     * letter key was pressed. It is reset to -1 after being used.
     */
    private int pendingKey = -1;
    /**
     * Group of the last letter typed. Pound, clear and a full name set it to -1, so the next press
     * starts a new letter rather than cycling.
     */
    private int lastKey = -1;
    /**
     * Position inside the current key's group. It wraps at the group length, so key 7 and key 9
     * cycle through four letters and the others through three.
     */
    private int letterIndex;
    /**
     * Milliseconds since the last letter press. A repeat of the same key under 700 ms cycles the
     * letter in place.
     */
    private long keyHoldTime = 0L;

    /**
     * Name shown on the name screen. Each frame its value passes through nameInput for editing.
     */
    public String displayName = "Player";
    public String nameInput = "";
    public int totalScore = 0;

    /**
     * Kept in descending order by the insertion on the results screen. Entries are the five top
     * scores, and a zero entry hides its name on the high score screen.
     */
    public int[] highScores = {30, 25, 20, 15, 10};

    /**
     * Matches highScores index for index. The two arrays are always shifted together.
     */
    public String[] highScoreNames = {"raven", "flint", "cobra", "viper", "ghost"};

    /**
     * The first thing the constructor does is switch to screen 108. Because screen starts at 0,
     * this always counts as a change, so the sound screen runs its entry block on the first
     * update.
     */
    public ScreenController() {
        // Published before setScreen and the loads below run.
        instance = this;
        setScreen(108);

        System.gc();
        loadUiImages();
        System.gc();

        // Both images share one try block, so if the first load throws, the second is not tried
        // and the error is swallowed. The null checks skip images that are already present.
        try {
            if (this.invBackground == null) {
                this.invBackground = Image.createImage("/invbck.png");
            }

            if (this.arrowImage == null) {
                this.arrowImage = Image.createImage("/arrow.png");
            }
        } catch (final IOException ex) {
        }

        fontManager = new TextRenderer("fonts.png", "font.txt");

        // Texts 19 to 23 replace the five default names in rank order, and text 18 is the default
        // player name.
        highScoreNames[0] = TextRenderer.instance.texts[19];
        highScoreNames[1] = TextRenderer.instance.texts[20];
        highScoreNames[2] = TextRenderer.instance.texts[21];
        highScoreNames[3] = TextRenderer.instance.texts[22];
        highScoreNames[4] = TextRenderer.instance.texts[23];

        this.displayName = TextRenderer.instance.texts[18];
        this.playerName = TextRenderer.instance.texts[18];
    }

    /**
     * Draws one frame of the current screen and acts on any pending input. Cases that change
     * screens on select return at once, so nothing else handles that frame's input after the
     * switch.
     */
    public final void updateScreen() {

        // The bottom text line is drawn on every screen except name entry, whose bottom row holds
        // its own two labels.
        if (screen != 4) {
            TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[24], (GameScreen.screenHeight - 10), 1, 1, 0, GameScreen.screenWidth, false, 0, false);
        }

        switch (screen) {
            // Loading screen. It draws the stage intro and loading bar once, then switches the
            // controller to state 2 in the same frame.
            case 100: {
                GameScreen.graphics.setColor(0, 0, 0);
                GameScreen.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

                if (screenChanged) {
                    screenChanged = false;
                    loadingDots = 0;
                }

                GameScreen.graphics.drawImage(ScreenController.instance.uiImages[0], (GameScreen.screenWidth - ScreenController.instance.uiImages[0].getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
                String text = "";

                // Stages 1 to 10 map to texts 25 to 34. For example, stage 3 shows texts[27], and
                // any other stage leaves the text empty.
                if (GameLogic.instance.stage == 1) text = TextRenderer.instance.texts[25];
                if (GameLogic.instance.stage == 2) text = TextRenderer.instance.texts[26];
                if (GameLogic.instance.stage == 3) text = TextRenderer.instance.texts[27];
                if (GameLogic.instance.stage == 4) text = TextRenderer.instance.texts[28];
                if (GameLogic.instance.stage == 5) text = TextRenderer.instance.texts[29];
                if (GameLogic.instance.stage == 6) text = TextRenderer.instance.texts[30];
                if (GameLogic.instance.stage == 7) text = TextRenderer.instance.texts[31];
                if (GameLogic.instance.stage == 8) text = TextRenderer.instance.texts[32];
                if (GameLogic.instance.stage == 9) text = TextRenderer.instance.texts[33];
                if (GameLogic.instance.stage == 10) text = TextRenderer.instance.texts[34];

                // The heading joins texts[16] with the stage number. For example, stage 4 gives
                // texts[16] followed by " 4".
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[16] + " " + Integer.toString(GameLogic.instance.stage), 37, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.drawWrappedText(ScreenController.instance.invBackground, text, 5, 55, GameScreen.screenWidth - 5, GameScreen.screenHeight - 25, 1, false);

                System.gc();
                SceneRenderer.drawLoadingBar();

                // Hands control to game state 2 right after the intro is drawn. The return skips
                // the rest of the method.
                GameController.instance.setState(2);
                return;
            }
            case 1: {
                if (screenChanged) {
                    screenChanged = false;

                    // Clears flags still set by the press that opened this screen, so it does not
                    // move or select here straight away.
                    GameScreen.downPressed = false;
                    GameScreen.downHandled = false;

                    GameScreen.upPressed = false;
                    GameScreen.upHandled = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;

                    GameController.instance.heroAnimation.setWeapon(3, SceneRenderer.instance.heroModel);
                    // The stage test that follows reads GameLogic.instance.stage after this call.
                    GameLogic.instance.loadLevel();

                    if (mainMenu != null) {
                        mainMenu.setCursor(0);

                        // With no stage reached, item 0 is disabled and the cursor is moved off
                        // it.
                        if (GameLogic.instance.stage <= 0) {
                            mainMenu.items[0].enabled = false;
                            mainMenu.moveDown();
                        } else {
                            mainMenu.items[0].enabled = true;
                        }
                    }
                }

                // On the very first visit the entry block found no menu, so the same stage check
                // runs here when the menu is built.
                if (mainMenu == null) {
                    mainMenu = new Menu(1);

                    if (GameLogic.instance.stage <= 0) {
                        mainMenu.items[0].enabled = false;
                        mainMenu.moveDown();
                    }
                }

                mainMenu.draw();

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    mainMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    mainMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    // Cursor 1 starts a new game. Stage, play time and score are reset and
                    // saved before activateItem switches screens, so the next screen sees the
                    // cleared progress.
                    if (mainMenu.cursor == 1) {
                        GameLogic.instance.stage = 1;
                        GameLogic.instance.playTime = 0.0F;
                        GameLogic.instance.score = 0;

                        GameLogic.instance.saveLevel();
                        GameLogic.instance.saveScores();
                    }

                    mainMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }
            break;
            case 2:
                if (screenChanged) {
                    screenChanged = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                }

                // Stops the main loop flag and destroys the MIDlet, ending the application.
                GameMIDlet.running = false;
                GameMIDlet.instance.destroyApp(false);
                break;

            case 4: {
                if (screenChanged) {
                    screenChanged = false;

                    GameScreen.leftSoftPressed = false;
                    GameScreen.leftSoftHandled = false;

                    GameScreen.rightSoftPressed = false;
                    GameScreen.rightSoftHandled = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;

                    GameController.instance.heroAnimation.setWeapon(2, SceneRenderer.instance.heroModel);

                    // Editing starts from the last confirmed name, so backing out and coming back
                    // shows the saved name again.
                    displayName = playerName;
                    blinkTimer = 0.0F;
                }

                blinkTimer = (float) (blinkTimer + GameLoop.instance.deltaTime);

                if (blinkTimer > 1000.0F) {
                    blinkTimer = 0.0F;
                }

                if (nameMenu == null) {
                    nameMenu = new Menu(4);
                }

                nameMenu.draw();

                TextRenderer.instance.drawWrappedText(invBackground, "", 5, 45, (GameScreen.screenWidth - 3) - 2, GameScreen.screenHeight - 3, 1, false);

                displayName.length();
                // nameInput is copied from displayName here and copied back after the edits, so
                // the two stay equal between frames and edits carry over.
                nameInput = displayName;
                // Time since the last letter press builds up every frame, so a pause of 700 ms or
                // more ends cycling on the same key.
                keyHoldTime = (keyHoldTime + GameLoop.instance.deltaTime);

                // Only one key is handled per frame, in this priority order. Key 2 also sets
                // upHandled and key 8 also sets downHandled, so the same press is not treated as a
                // fresh up or down press once it reaches a menu.
                if ((GameScreen.key2Pressed) && !GameScreen.key2Handled) {
                    pendingKey = 0;
                    GameScreen.key2Handled = true;
                    GameScreen.upHandled = true;
                } else if ((GameScreen.key3Pressed) && !GameScreen.key3Handled) {
                    pendingKey = 1;
                    GameScreen.key3Handled = true;
                } else if ((GameScreen.key4Pressed) && !GameScreen.key4Handled) {
                    pendingKey = 2;
                    GameScreen.key4Handled = true;
                } else if ((GameScreen.key5Pressed) && !GameScreen.key5Handled) {
                    pendingKey = 3;
                    GameScreen.key5Handled = true;
                } else if ((GameScreen.key6Pressed) && !GameScreen.key6Handled) {
                    pendingKey = 4;
                    GameScreen.key6Handled = true;
                } else if ((GameScreen.key7Pressed) && !GameScreen.key7Handled) {
                    pendingKey = 5;
                    GameScreen.key7Handled = true;
                } else if ((GameScreen.key8Pressed) && !GameScreen.key8Handled) {
                    pendingKey = 6;
                    GameScreen.key8Handled = true;
                    GameScreen.downHandled = true;
                } else if ((GameScreen.key9Pressed) && !GameScreen.key9Handled) {
                    pendingKey = 7;
                    GameScreen.key9Handled = true;
                } else if ((GameScreen.poundPressed) && !GameScreen.poundHandled) {
                    // Toggling case ends the current letter, so the next press of the same key
                    // adds a new letter in the new case.
                    lastKey = -1;
                    uppercase = !uppercase;
                    GameScreen.poundHandled = true;
                } else if ((GameScreen.clearPressed) && !GameScreen.clearHandled) {
                    // Deletes the last character when there is one. On an empty name it only
                    // resets lastKey.
                    lastKey = -1;
                    if (nameInput.length() > 0) {
                        nameInput = nameInput.substring(0, nameInput.length() - 1);
                    }
                    GameScreen.clearHandled = true;
                } else if ((GameScreen.leftSoftPressed) && !GameScreen.leftSoftHandled) {
                    // Leaves without saving, so playerName keeps its old value.
                    nameMenu.goBack();
                    GameScreen.leftSoftHandled = true;
                } else if ((GameScreen.rightSoftPressed) && !GameScreen.rightSoftHandled) {
                    // An empty name falls back to the default texts[18]. Otherwise the typed text
                    // becomes both the shown and the confirmed name.
                    if (nameInput.length() == 0) {
                        displayName = TextRenderer.instance.texts[18];
                    } else {
                        displayName = nameInput;
                    }

                    playerName = displayName;
                    nameMenu.confirm();
                    GameScreen.rightSoftHandled = true;
                }

                nameInput.length();

                // Multi-tap: a repeated key within 700 ms cycles the last letter, otherwise a new letter is appended
                if (pendingKey >= 0) {
                    // A different key starts a new letter at its first entry. Lower case adds 32
                    // to the code, for example 'A' (65) becomes 'a' (97).
                    if (lastKey != pendingKey) {
                        keyHoldTime = 0L;
                        letterIndex = 0;
                        lastKey = pendingKey;

                        // Names are limited to 8 characters. At the limit nothing is added and
                        // lastKey is cleared, so a quick repeat cannot cycle a letter that was
                        // never typed.
                        if (nameInput.length() < 8) {
                            nameInput += (uppercase ? letterGroups[pendingKey][letterIndex] : (char) (letterGroups[pendingKey][letterIndex] + 32));
                        } else {
                            lastKey = -1;
                        }
                    } else if (keyHoldTime < 700L) {
                        keyHoldTime = 0L;
                        letterIndex++;
                        if (letterIndex >= letterGroups[pendingKey].length) {
                            letterIndex = 0;
                        }
                        // Replacing the last character does not grow the name, so this branch also
                        // runs at exactly 8 characters.
                        if (nameInput.length() <= 8) {
                            nameInput = nameInput.substring(0, nameInput.length() - 1) + (uppercase ? letterGroups[pendingKey][letterIndex] : (char) (letterGroups[pendingKey][letterIndex] + 32));
                        }

                    } else {
                        // Same key after 700 ms or more appends a fresh first letter. For example,
                        // key 2, a pause, then key 2 again gives "aa".
                        keyHoldTime = 0L;
                        letterIndex = 0;
                        if (nameInput.length() < 8) {
                            nameInput += (uppercase ? letterGroups[pendingKey][letterIndex] : (char) (letterGroups[pendingKey][letterIndex] + 32));
                        } else {
                            lastKey = -1;
                        }

                    }
                    pendingKey = -1;
                }

                // The text cursor "-" is drawn when blinkTimer is 500 or less and hidden above
                // that, so it blinks once per second.
                displayName = nameInput;
                if (blinkTimer > 500.0F) {
                    TextRenderer.instance.drawWrappedText(invBackground, (displayName), 15, 80, GameScreen.screenWidth - 15, 95, 2, false);
                } else {
                    TextRenderer.instance.drawWrappedText(invBackground, displayName + "-", 15, 80, GameScreen.screenWidth - 15, 95, 2, false);
                }

                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[40], 50, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[41], GameScreen.screenHeight - 24, 2, 0, 0, GameScreen.screenWidth, true, 0, false);
                TextRenderer.instance.showPopup(invBackground, "  " + TextRenderer.instance.texts[42] + "  ", GameScreen.screenHeight - 24, 2, 2, 0, GameScreen.screenWidth, true, 0, false);
            }
            break;

            // Briefing screen. Its entry block reloads the level data before the stage heading and
            // menu are drawn.
            case 5: {
                if (screenChanged) {
                    System.gc();
                    System.out.println("BRIEFING: " + Runtime.getRuntime().freeMemory());
                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                    screenChanged = false;
                    System.gc();

                    // When arriving from game state 2, the loaded level is unloaded first, and
                    // then loadLevel runs.
                    if (GameController.instance.previousState == 2) {
                        SceneRenderer.instance.unloadLevel();
                    }

                    System.gc();
                    GameLogic.instance.loadLevel();
                    System.gc();

                    if (briefingMenu != null) briefingMenu.setCursor(0);
                }

                if (briefingMenu == null) {
                    briefingMenu = new Menu(5);
                }

                briefingMenu.draw();

                // The heading joins texts[35] with the current stage number.
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[35] + " " + Integer.toString(GameLogic.instance.stage), 90, 2, 1, 60, GameScreen.screenWidth, false, 0, false);

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    briefingMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    briefingMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    // Item 0 goes to the loading screen, which then starts state 2. Other items
                    // use the menu's own action.
                    if (briefingMenu.cursor == 0) {
                        setScreen(100);
                    } else {
                        briefingMenu.activateItem();
                    }

                    GameScreen.selectHandled = true;
                    return;
                }
            }
            break;

            // Player screen. The cursor defaults to item 1, both on first creation and on every
            // later entry.
            case 6: {
                if (screenChanged) {
                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                    screenChanged = false;

                    if (playerMenu != null)
                        playerMenu.setCursor(1);
                }

                if (playerMenu == null) {
                    playerMenu = new Menu(6);
                    playerMenu.setCursor(1);
                }

                playerMenu.draw();

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    playerMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    playerMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    playerMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }

            break;

            // Pause screen. Resume and restart are handled here before the menu's own action runs.
            case 101: {
                if (screenChanged) {
                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                    screenChanged = false;

                    if (pauseMenu != null) {
                        pauseMenu.setCursor(0);
                    }
                }

                if (pauseMenu == null) {
                    pauseMenu = new Menu(101);
                }

                pauseMenu.draw();

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    pauseMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    pauseMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    // Restart: unload the level, copy stage into gridStage, then show the loading
                    // screen, which starts play again.
                    if (pauseMenu.cursor == 1) {
                        fromGame = false;
                        SceneRenderer.instance.unloadLevel();
                        GameLogic.instance.gridStage = GameLogic.instance.stage;
                        setScreen(100);
                    }

                    // Resume: go back to state 2 and set the camera again. The aspect is width
                    // over height as a float, for example 240 by 320 gives 0.75, with near plane
                    // 0.1 and far plane 100.
                    if (pauseMenu.cursor == 0) {
                        fromGame = false;
                        GameController.instance.setState(2);
                        SceneRenderer.instance.camera.setPerspective(SceneRenderer.instance.fieldOfView, (float) GameScreen.screenWidth / GameScreen.screenHeight, 0.1F, 100.0F);
                    }

                    // activateItem still runs after the branches above for every cursor value, so
                    // any screen change it makes comes after theirs.
                    pauseMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }

            break;

            // Options screen. Item 0 sets the volume, item 1 sets vibration and item 2 returns to
            // the caller.
            case 102: {
                if (screenChanged) {
                    screenChanged = false;

                    // Clears every arrow, soft key and select flag left over from the press that
                    // opened the screen.
                    GameScreen.rightPressed = false;
                    GameScreen.rightHandled = false;

                    GameScreen.leftPressed = false;
                    GameScreen.leftHandled = false;

                    GameScreen.rightSoftPressed = false;
                    GameScreen.rightSoftHandled = false;

                    GameScreen.upPressed = false;
                    GameScreen.upHandled = false;

                    GameScreen.downPressed = false;
                    GameScreen.downHandled = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;

                    GameController.instance.heroAnimation.setWeapon(2, SceneRenderer.instance.heroModel);

                    if (optionsMenu != null) {
                        optionsMenu.setCursor(0);
                    }
                }

                if (optionsMenu == null) {
                    optionsMenu = new Menu(102);
                }

                optionsMenu.draw();

                // deltaTime is cast to int after being added, so sub-millisecond parts are
                // dropped.
                arrowTimer = (int) (arrowTimer + GameLoop.instance.deltaTime);

                if (arrowTimer > 1000) {
                    arrowTimer = 0;
                }

                if (arrowTimer > 500) {
                    arrowX = arrowBase - 1;
                } else {
                    arrowX = arrowBase;
                }

                // The back key switches back to menu music. It returns through the menu when
                // opened from pause, and otherwise goes straight to the main menu.
                if ((GameScreen.leftSoftPressed) && !GameScreen.leftSoftHandled) {
                    GameController.instance.playGameMusic = false;
                    GameController.instance.playMenuMusic = true;

                    if (fromGame) {
                        optionsMenu.goBack();
                    } else {
                        setScreen(1);
                    }

                    GameScreen.leftSoftHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    GameController.instance.playGameMusic = false;
                    GameController.instance.playMenuMusic = true;

                    if (optionsMenu.cursor == 0) {
                        // Select cycles the volume: 0, 33, 66, 99, then 132, which is above 99 and
                        // becomes 0 and closes the music player.
                        volumeLevel += 33;

                        if (volumeLevel > 99) {
                            volumeLevel = 0;

                            if (GameController.instance.musicPlayer != null) {
                                GameController.instance.musicPlayer.close();
                                GameController.instance.musicPlayer = null;
                            }
                        }

                        GameController.instance.playGameMusic = false;
                        GameController.instance.playMenuMusic = true;
                    }

                    // Select on item 1 toggles vibration, just as left and right do.
                    if (optionsMenu.cursor == 1) {
                        GameMIDlet.instance.vibrateOn = (!GameMIDlet.instance.vibrateOn);
                    }

                    // Outside a game the menu handles the item. From pause, only item 2 acts, by
                    // returning to screen 101.
                    if (!fromGame) {
                        optionsMenu.activateItem();
                    } else {
                        if (optionsMenu.cursor == 2) {
                            setScreen(101);
                        }
                    }

                    GameScreen.selectHandled = true;
                }

                GameScreen.graphics.setColor(16, 115, 18);

                // Texts 36 to 39 label volumes 0, 33, 66 and 99, each drawn 20 px below item 0's
                // row.
                if (volumeLevel == 0) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[36], optionsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (volumeLevel == 33) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[37], optionsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (volumeLevel == 66) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[38], optionsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (volumeLevel == 99) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[39], optionsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                // Texts 80 and 81 label vibration on and off under item 1.
                if (GameMIDlet.instance.vibrateOn) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[80], optionsMenu.items[1].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                } else {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[81], optionsMenu.items[1].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                // The left arrow is the 6 by 11 region at x 0 of the arrow image, and the right
                // arrow is the region at x 6. Both are drawn beside the selected row and move
                // toward the centre as arrowX grows. On a 240 px screen they sit at x 83 and 211,
                // then at 82 and 212.
                if (optionsMenu.cursor == 0) {
                    GameScreen.graphics.drawRegion(arrowImage, 0, 0, 6, 11, 0, 60 + arrowX, optionsMenu.items[0].y + 18, Graphics.TOP | Graphics.LEFT);
                    GameScreen.graphics.drawRegion(arrowImage, 6, 0, 6, 11, 0, GameScreen.screenWidth - 6 - arrowX, optionsMenu.items[0].y + 18, Graphics.TOP | Graphics.LEFT);
                }

                if (optionsMenu.cursor == 1) {
                    GameScreen.graphics.drawRegion(arrowImage, 0, 0, 6, 11, 0, 60 + arrowX, optionsMenu.items[1].y + 18, Graphics.TOP | Graphics.LEFT);
                    GameScreen.graphics.drawRegion(arrowImage, 6, 0, 6, 11, 0, GameScreen.screenWidth - 6 - arrowX, optionsMenu.items[1].y + 18, Graphics.TOP | Graphics.LEFT);
                }

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    optionsMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    optionsMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                // Right raises the volume one step and clamps at 99, while select wraps to 0. On
                // item 1 it toggles vibration.
                if (GameScreen.rightPressed && !GameScreen.rightHandled) {
                    switch (optionsMenu.cursor) {
                        case 0: {
                            // For example, 66 becomes 99, and 99 becomes 132, which is clamped
                            // back to 99.
                            volumeLevel += 33;

                            if (volumeLevel > 99) {
                                volumeLevel = 99;
                            }

                            GameController.instance.playGameMusic = false;
                            GameController.instance.playMenuMusic = true;
                            break;
                        }
                        case 1:
                            GameMIDlet.instance.vibrateOn = (!GameMIDlet.instance.vibrateOn);
                    }

                    GameScreen.rightHandled = true;
                }

                // Left lowers the volume one step. Anything below 33 becomes 0 and closes the
                // player, so 33 - 33 = 0 also stops the music.
                if (GameScreen.leftPressed && !GameScreen.leftHandled) {
                    switch (optionsMenu.cursor) {
                        case 0: {
                            // For example, 99 becomes 66, and 33 becomes 0, which closes the music
                            // player.
                            volumeLevel -= 33;

                            if (volumeLevel < 33) {
                                volumeLevel = 0;

                                if (GameController.instance.musicPlayer != null) {
                                    GameController.instance.musicPlayer.close();
                                    GameController.instance.musicPlayer = null;
                                }
                            }

                            GameController.instance.playGameMusic = false;
                            GameController.instance.playMenuMusic = true;
                            break;
                        }
                        case 1:
                            GameMIDlet.instance.vibrateOn = (!GameMIDlet.instance.vibrateOn);
                    }

                    GameScreen.leftHandled = true;
                    return;
                }
            }

            break;

            // Help screen. Texts 45 to 51 are drawn on rows 15 px apart, starting at y 72, with x
            // 90.
            case 103: {
                if (screenChanged) {
                    screenChanged = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                }

                if (helpMenu == null) {
                    helpMenu = new Menu(103);
                }

                helpMenu.draw();

                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[45], 72, 1, 0, 90, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[46], 87, 1, 0, 90, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[47], 102, 1, 0, 90, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[48], 117, 1, 0, 90, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[49], 132, 1, 0, 90, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[50], 147, 1, 0, 90, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[51], 162, 1, 0, 90, GameScreen.screenWidth, false, 0, false);

                if ((GameScreen.leftSoftPressed) && !GameScreen.leftSoftHandled) {
                    helpMenu.goBack();
                    GameScreen.leftSoftHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    helpMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }

            break;

            // Credits screen. Its menu is built only inside the entry block, which runs on the
            // first visit because screenChanged is raised by every real screen change.
            case 105: {
                if (screenChanged) {
                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                    screenChanged = false;

                    if (creditsMenu == null) {
                        creditsMenu = new Menu(105);
                    }
                }

                creditsMenu.draw();

                // Texts 43 and 44 are drawn on two rows 15 px apart.
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[43], 80, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[44], 95, 1, 1, 60, GameScreen.screenWidth, false, 0, false);

                if ((GameScreen.leftSoftPressed) && !GameScreen.leftSoftHandled) {
                    creditsMenu.goBack();
                    GameScreen.leftSoftHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    creditsMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }

            break;

            // Stage results screen. The score is computed only in the entry block, so score
            // gains totalScore exactly once per visit.
            case 106: {
                if (screenChanged) {
                    GameController.instance.heroAnimation.reset();

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;

                    // timeBonus is 100 points for each second under 900, based on stageTime in
                    // milliseconds. For example, 300000 ms gives (900 - 300) * 100 = 60000. Slower
                    // runs are clamped to 0.
                    timeBonus = (int) ((900L - GameLoop.instance.stageTime / 1000L) * 100L);

                    if (timeBonus < 0) {
                        timeBonus = 0;
                    }

                    // levelBonus is (200 - shotsFired) * 200. For example, 150 shots give 10000.
                    // Values of 200 or more give 0.
                    levelBonus = (200 - GameLogic.instance.shotsFired) * 200;

                    if (levelBonus < 0) {
                        levelBonus = 0;
                    }

                    totalScore = timeBonus + levelBonus;

                    GameLogic.instance.score += totalScore;
                    screenChanged = false;
                }

                if (resultsMenu == null) {
                    resultsMenu = new Menu(106);
                }

                resultsMenu.draw();

                // The full breakdown appears only when the player is not dead. When showingResult
                // is set, only the total play time is shown. Any other case shows text 59.
                if (showingResult) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[52] + "  " + GameLogic.formatTime(GameLogic.instance.playTime), 70, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                } else if (GameLogic.instance.player.dead == 0) {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[53] + "  " + GameLogic.instance.shotsFired, 60, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[54] + " " + levelBonus, 75, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[55] + "  " + GameLogic.formatTime(GameLoop.instance.stageTime), 90, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[56] + "  " + timeBonus, 105, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[57] + "  " + totalScore, 130, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[58] + "  " + GameLogic.instance.score, 145, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                } else {
                    TextRenderer.instance.showPopup(invBackground, TextRenderer.instance.texts[59], 70, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    // After stage 11, the first select shows the total time and saves stage 1. The
                    // next select falls into the else branch with stage 1, so the score is
                    // recorded and then cleared.
                    if (GameLogic.instance.stage == 11 && !showingResult) {
                        showingResult = true;
                        GameLogic.instance.stage = 1;
                        GameLogic.instance.saveLevel();
                    } else {
                        showingResult = false;

                        // Insert the score into the sorted high score table, shifting lower entries down
                        int k = 0;
                        // Finds the first slot holding a lower score. A tie does not displace the
                        // existing entry. For example, {30, 25, 20, 15, 10} and a score of 22
                        // gives k = 2 and the table {30, 25, 22, 20, 15}. A score not above any
                        // entry leaves the table unchanged.
                        for (; k < 5; k++) {
                            if (GameLogic.instance.score > highScores[k]) {
                                if (k < 4) {
                                    // Shifts from the bottom up so no entry is overwritten before
                                    // it is copied. The last entry drops off the table.
                                    for (int n = 4; n > k; n--) {
                                        highScores[n] = highScores[n - 1];
                                        highScoreNames[n] = highScoreNames[n - 1];
                                    }
                                }

                                highScores[k] = GameLogic.instance.score;
                                highScoreNames[k] = playerName;
                                break;
                            }
                        }

                        // Stage 1 at this point means a run just completed or restarted.
                        // Score and play time are cleared before saving, after the score
                        // has gone into the table.
                        if (GameLogic.instance.stage == 1) {
                            GameLogic.instance.score = 0;
                            GameLogic.instance.playTime = 0.0F;
                        }
                        // Saved whether or not the stage was reset, so the stored level matches
                        // GameLogic's current state.
                        GameLogic.instance.saveLevel();

                        GameLogic.instance.saveScores();
                        resultsMenu.activateItem();
                    }

                    GameScreen.selectHandled = true;
                }

                if (GameScreen.leftSoftPressed && !GameScreen.leftSoftHandled) {
                    resultsMenu.goBack();
                    GameScreen.leftSoftHandled = true;
                }

                System.gc();
            }

            break;

            // High score screen. The table is reloaded on each entry and then drawn every frame.
            case 107: {
                if (screenChanged) {
                    screenChanged = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;

                    // Reloads the saved table before the first draw of this visit.
                    GameLogic.loadScores();
                }

                if (highScoresMenu == null) {
                    highScoresMenu = new Menu(107);
                }

                highScoresMenu.draw();

                for (int k = 0; k < 5; k++) {
                    // Rows sit 12 px apart starting at y 80. A zero score hides the rank and name
                    // but still prints the 0 at x 160.
                    if (highScores[k] != 0)
                        TextRenderer.instance.showPopup(invBackground, Integer.toString(k + 1) + " " + highScoreNames[k], 60 + (k * 12) + 20, 1, 0, 80, GameScreen.screenWidth, false, 0, false);

                    TextRenderer.instance.showPopup(invBackground, Integer.toString(highScores[k]), 60 + (k * 12) + 20, 1, 0, 160, GameScreen.screenWidth, false, 0, false);
                }

                if (GameScreen.leftSoftPressed && !GameScreen.leftSoftHandled) {
                    highScoresMenu.goBack();
                    GameScreen.leftSoftHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    highScoresMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }

            break;

            // Sound screen, and the first screen shown. Cursor 0 starts with volume at 33 and
            // cursor 1 with it off. The music flags are set so the menu music starts at that
            // level.
            case 108: {
                if (screenChanged) {
                    System.gc();
                    GameScreen.downPressed = false;
                    GameScreen.downHandled = false;

                    GameScreen.upPressed = false;
                    GameScreen.upHandled = false;

                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                    screenChanged = false;
                    System.gc();
                }

                if (soundMenu == null) {
                    soundMenu = new Menu(108);
                }

                soundMenu.draw();

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    soundMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    soundMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    // Cursor 0 starts with volume 33 and cursor 1 with volume off.
                    if (soundMenu.cursor == 0) {
                        volumeLevel = 33;
                    }

                    if (soundMenu.cursor == 1) {
                        volumeLevel = 0;
                    }

                    GameController.instance.playGameMusic = false;
                    GameController.instance.playMenuMusic = true;
                    soundMenu.activateItem();
                    GameScreen.selectHandled = true;
                    return;
                }
            }

            break;

            // Quit confirmation. On later entries the cursor starts on item 1, so a stray select
            // returns rather than quits.
            case 109: {
                if (screenChanged) {
                    GameScreen.selectPressed = false;
                    GameScreen.selectHandled = false;
                    screenChanged = false;

                    if (quitMenu != null)
                        quitMenu.setCursor(1);
                }

                if (quitMenu == null) {
                    quitMenu = new Menu(109);
                }

                quitMenu.draw();

                if (GameScreen.upPressed && !GameScreen.upHandled) {
                    quitMenu.moveUp();
                    GameScreen.upHandled = true;
                }

                if (GameScreen.downPressed && !GameScreen.downHandled) {
                    quitMenu.moveDown();
                    GameScreen.downHandled = true;
                }

                if (GameScreen.selectPressed && !GameScreen.selectHandled) {
                    if (quitMenu.cursor == 0) {

                        // From pause, quitting unloads the level and clears levelLoaded before the
                        // main menu. From briefing it goes straight to the main menu. Anywhere
                        // else the menu's own action runs.
                        if (previousScreen == 101) {
                            fromGame = false;
                            SceneRenderer.instance.unloadLevel();
                            GameController.instance.levelLoaded = false;
                            setScreen(1);
                        } else if (previousScreen == 5) {
                            setScreen(1);
                        } else {
                            quitMenu.activateItem();
                        }
                    }

                    if (quitMenu.cursor == 1) {
                        // Returns to the screen that opened this dialog. setScreen then records
                        // 109 as the new previousScreen.
                        setScreen(previousScreen);
                    }

                    GameScreen.selectHandled = true;
                    return;
                }
            }
            break;
        }
    }

    /**
     * Switching to the screen already shown does nothing, so neither screenChanged nor
     * previousScreen changes and the entry block does not run again.
     */
    public final void setScreen(int screenId) {
        if (screen != screenId) {
            previousScreen = screen;
            screen = screenId;
            screenChanged = true;
        }
    }


    /**
     * Reads the image list. The first field, up to a comma, is the count and the rest of that line
     * is skipped. Each later line gives a file name up to a comma, and the rest of that line is
     * skipped too. For example, a count of 2 loads names from the next two lines into slots 0 and
     * 1.
     */
    private void loadUiImages() {
        stream = null;
        stream = getClass().getResourceAsStream("/uistatic.txt");

        if (stream != null) {
            try {
                uiImageCount = Integer.parseInt(readToken(stream, ','));
                skipUntil(stream, '\n');

                for (int i = 0; i < uiImageCount; i++) {
                    if (uiImages[i] == null) {
                        // The name is trimmed and prefixed with "/" so it resolves from the jar
                        // root. Trimming also drops spaces and carriage returns.
                        uiImages[i] = Image.createImage("/" + readToken(stream, ',').trim());
                    } else {
                        // A slot that is already filled keeps its image. Its name is skipped up to
                        // the comma so the stream stays aligned with the next line.
                        skipUntil(stream, ',');
                    }
                    skipUntil(stream, '\n');
                }
            } catch (IOException ex) {
                // An I/O error stops the loop, leaving later slots null. The stream is still
                // closed in finally.
                System.out.println("While loading file /uistatic.txt, was error!");
                ex.printStackTrace();
            } finally {
                try { stream.close(); } catch (IOException ex) { }
            }
        } else {
            // With no resource, uiImageCount stays 0 and every slot stays null.
            System.out.println("Can't load file /uistatic.txt");
        }
    }

    // Reads bytes until the target byte is found; false if the stream ends first
    private static boolean skipUntil(InputStream stream, int target) throws IOException {
        // Returns true when the target byte was consumed. Callers here ignore the result and rely
        // only on the stream position.
        int b;

        while ((b = stream.read()) != -1) {
            if (b == target) {
                return true;
            }
        }

        return false;
    }

    // Collects bytes up to the delimiter or end of stream
    private String readToken(InputStream stream, char delimiter) throws IOException {
        // The delimiter is consumed but not included. Each byte becomes one char, so this only
        // suits single-byte text. At end of stream it returns whatever was read, possibly an empty
        // string.
        tokenBuffer = "";

        int b;
        while ((b = stream.read()) != -1 && b != delimiter) {
            tokenBuffer += (char) b;
        }
        return tokenBuffer;
    }
}
