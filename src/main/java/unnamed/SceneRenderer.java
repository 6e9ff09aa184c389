/*
 * Loads a level's walk squares, static objects, lights and cameras from binary resources, and
 * draws the 3D scene with M3G in two passes plus 2D screens on top. renderCamera (or
 * renderMenuBackdrop for the menu level) draws the static scene and overlays into the off-screen
 * frameImage. renderWorld (or renderMenuModel) then copies that image to the screen, clears only
 * depth, and draws the sprites and the selection pointer over it, followed by the HUD. The mesh
 * table, the loop counter loopIndex and the scratch vectors are shared fields that many methods
 * reuse. The constructor must run first, because it loads the block world whose nodes loadObjects
 * looks up, and loadStage must run before a level is rendered.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class SceneRenderer {
    /**
     * Set by the constructor to the newest renderer. renderWorld and other classes reach the
     * renderer through it.
     */
    public static SceneRenderer instance = null;
    public Graphics3D graphics3D = null;
    public Camera camera = null;
    /**
     * Clears depth only, because the constructor turns its color clear off, so the frameImage
     * already drawn to the screen stays under the sprites.
     */
    public Background depthBackground = null;
    /**
     * Clears to black with color and depth, and is used when a fresh frame is drawn into
     * frameImage.
     */
    public Background colorBackground = null;
    /**
     * The constructor fills slots 0, 3 and 4. unloadLevel clears slots 1, 2 and 5 and keeps the
     * others.
     */
    public Group[] models = new Group[6];
    /**
     * Sprite slots are indexed by the ids stored in enemies and overlays. updateSpriteVisibility
     * skips slot 0, while renderWorld draws from slot 0.
     */
    public SpawnedObject[] sprites = new SpawnedObject[60];
    /**
     * Only entries below overlayCount are drawn, by renderCamera. A sprite whose index equals an
     * overlay's slot is left out of renderWorld.
     */
    public Overlay[] overlays = new Overlay[60];
    public int overlayCount = 0;
    /**
     * When false, drawMessage draws nothing. When true, hintTrigger picks the text, and -1 selects
     * cutSceneText.
     */
    public boolean hintVisible = false;
    public int hintTrigger = 0;
    public String cutSceneText = "";
    private InputStream resourceStream = null;
    public int squareCount = 0;
    /**
     * Filled by loadSquares. Entries are reused between loads unless unloadLevel has set them to
     * null.
     */
    public Zone[] squares = new Zone[50];
    public Group pointerGroup = null;
    public String[] levelTexts = new String[50];
    public int inventoryCursor = 0;
    /**
     * Shared loop counter used by most methods of this class and read by renderCamera's error
     * report. A method that loops with it must not call another method that also uses it from
     * inside that loop.
     */
    public int loopIndex = 0;
    /**
     * Scratch transform reused by renderCamera, for the free camera, and by renderMenuModel, for
     * the hero placement.
     */
    public Transform cameraTransform = new Transform();
    /**
     * Receives Transform.get output, a row-major 4x4 matrix, so elements 3, 7 and 11 are the x, y
     * and z translation.
     */
    public float[] viewMatrix = new float[16];
    /**
     * Scratch vectors for updateSpriteVisibility: the player-to-sprite offset, the sprite position
     * and the camera position.
     */
    public float[] scratchVector = new float[]{0.0f, 0.0f, 0.0f};
    public float[] scratchVector2 = new float[]{0.0f, 0.0f, 0.0f};
    public float[] scratchVector3 = new float[]{0.0f, 0.0f, 0.0f};
    /**
     * Slots for static objects of the current level. Camera index values below 500 select an entry
     * here.
     */
    public StaticObject[] staticObjects = new StaticObject[499];
    public int staticObjectCount = 0;
    public int lightCount = 0;
    /**
     * Camera views of the current level, indexed by GameLogic.cameraId. Each one lists the static
     * objects and lights that renderCamera draws.
     */
    public CameraView[] cameras = new CameraView[50];
    public int cameraCount = 0;
    /**
     * The menu level (99) keeps its own objects, cameras and lights in these arrays, but uses the
     * shared meshes table.
     */
    public StaticObject[] level99Objects = new StaticObject[200];
    public int level99ObjectCount = 0;
    public int level99LightCount = 0;
    public CameraView[] level99Cameras = new CameraView[5];
    public int level99CameraCount = 0;
    public Light[] level99Lights = new Light[10];
    public Transform[] level99LightTransforms = new Transform[10];
    /**
     * Slot in lights or level99Lights, taken from a camera index value minus 500.
     */
    public int lightIndex = 0;
    /**
     * Mesh groups found in the block world by node id. Both loadObjects and loadLevel99Objects
     * write it, so the slots hold whatever file was loaded last.
     */
    public Group[] meshes = new Group[35];
    public int meshCount = 0;
    public int cornerIndex = 0;
    /**
     * Lights and their transforms share slot numbers, which are the file's light id minus 500.
     */
    public Light[] lights = new Light[40];
    public Transform[] lightTransforms = new Transform[40];
    /**
     * Block world loaded by the constructor. Every mesh looked up by loadObjects comes from it.
     */
    public World world = null;
    public boolean showSquaresMap = false;
    public Group heroModel = null;
    public Image heartIcon = null;
    public Image menuSignIcon = null;
    public Image gunAmmoIcon = null;
    public Image rifleAmmoIcon = null;
    public Image shotgunAmmoIcon = null;
    /**
     * Field of view in degrees last used by renderCamera.
     */
    public float fieldOfView = 0.0f;
    public int rainStep = 0;
    /**
     * Milliseconds the rain runs before drawAmmoHud ends the level.
     */
    public int rainTime = 5000;
    /**
     * Rain time so far in milliseconds, and the pixel step for the current frame.
     */
    public float rainElapsed = 0.0f;
    public float rainDistance = 0.0f;
    public float rainSpeed = 0.0f;
    /**
     * Ten rain bars of five ints each: x, current length, width, a flag that pauses the bar while
     * set, and a flag that, when 0, adds a bridge to the previous bar.
     */
    public int[][] rainDrops = new int[][]{new int[5], new int[5], new int[5], new int[5], new int[5], new int[5], new int[5], new int[5], new int[5], new int[5]};
    /**
     * Square-map scale, bounds and offsets set by loadStage and read by drawSquaresMap. A map
     * position is offset plus scale times the world coordinate.
     */
    public float mapScale = 0.0f;
    public float mapScaleY = 0.0f;
    public float mapOffsetY = 0.0f;
    public float mapMinX = 0.0f;
    public float mapMaxX = 0.0f;
    public float mapMinY = 0.0f;
    public float mapMaxY = 0.0f;
    public float mapOffsetX = 0.0f;
    /**
     * Duel digit position and timer. drawHud moves digitX left by digitSpeed pixels per
     * millisecond.
     */
    public int digitX = 0;
    public int digitTimer = 0;
    public float digitDistance = 0.0f;
    public float digitSpeed = 0.0f;
    /**
     * The inventory arrows sit at arrowBase from each edge and move outward by one pixel for half
     * of each second.
     */
    public int arrowBase = 10;
    public int arrowX = 0;
    public int arrowTimer = 0;
    /**
     * Off-screen image the size of the viewport. renderCamera and renderMenuBackdrop draw into it
     * through frameGraphics, and it is copied to the screen each frame.
     */
    private Image frameImage = null;
    public Graphics frameGraphics = null;
    /**
     * Hint flags passed to every bindTarget call, chosen once in the constructor.
     */
    private int renderHints = 0;
    /**
     * Set after the first renderMenuBackdrop, so its dark-frame check runs only once.
     */
    private boolean cameraFirstFrame = false;

    static {
        new Transform();
    }

    /**
     * Returns element 0 of the loaded objects if it is a World, else the first World in the array,
     * else null. A load exception is printed and also gives null.
     */
    private static World loadWorld(String resourcePath) {
        Object3D result = null;
        try {
            Object3D[] loaded = Loader.load(resourcePath);
            if (loaded[0] instanceof World) {
                result = loaded[0];
            }
            if (result == null) {
                for (int i = 0; i < loaded.length; ++i) {
                    if (!(loaded[i] instanceof World)) continue;
                    result = loaded[i];
                    break;
                }
            }
        }
        catch (Exception e) {
            System.out.println("Can't load 3d wolrd from file " + resourcePath + ". " + e.toString() + " " + e.getMessage());
        }
        return (World)result;
    }

    /**
     * Takes the first Group child of the first World in the file and removes it from that World,
     * so the group is returned without a parent. The outer loop stops as soon as a group is found.
     * If none is found, it throws NullPointerException with the path in its message.
     */
    public static Group loadGroup(String resourcePath) {
        Object3D[] loaded = null;
        try {
            loaded = Loader.load(resourcePath);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (loaded == null) {
            System.out.println("o == null!!!!");
        }
        Group result = null;
        for (int i = 0; result == null && i < loaded.length; ++i) {
            if (!(loaded[i] instanceof World)) continue;
            for (int j = 0; j < ((World)loaded[i]).getChildCount(); ++j) {
                if (!(((World)loaded[i]).getChild(j) instanceof Group)) continue;
                result = (Group)((World)loaded[i]).getChild(j);
                ((World)loaded[i]).removeChild(result);
                break;
            }
        }
        if (result == null) {
            throw new NullPointerException("group=0, file=" + resourcePath);
        }
        return result;
    }

    /**
     * Resources are loaded in order: pointer, HUD icons, the shared texture, the block world, then
     * models 0, 4 and 3. Graphics3D and frameImage are both sized to GameScreen's width and
     * height, so GameScreen must have them set before this runs.
     */
    public SceneRenderer() {
        super();
        new Transform();
        new Transform();
        new Light();
        // Assigned first, so SceneRenderer.instance already points here while the rest of the
        // constructor loads.
        SceneRenderer.instance = this;
        this.graphics3D = Graphics3D.getInstance();
        this.graphics3D.setViewport(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        this.frameImage = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        this.frameGraphics = this.frameImage.getGraphics();
        this.colorBackground = new Background();
        this.colorBackground.setColor(0);
        this.depthBackground = new Background();
        this.depthBackground.setColorClearEnable(false);
        // The selection pointer that renderWorld draws at the targeted enemy's sprite.
        this.pointerGroup = SceneRenderer.loadGroup("/pointer.m3g");
        this.camera = new Camera();
        System.gc();
        // Dither and overwrite hints are passed to bindTarget only when the
        // implementation reports the maxViewportWidth property.
        if (Graphics3D.getProperties().get("maxViewportWidth") != null) {
            this.renderHints = Graphics3D.DITHER | Graphics3D.OVERWRITE;
        } else {
            this.renderHints = 0;
        }
        try {
            // One try covers all five icons, so the first image that fails to load leaves it and
            // every later icon null.
            if (this.heartIcon == null) {
                this.heartIcon = Image.createImage("/hud_heart.png");
            }
            if (this.menuSignIcon == null) {
                this.menuSignIcon = Image.createImage("/menusign.png");
            }
            if (this.gunAmmoIcon == null) {
                this.gunAmmoIcon = Image.createImage("/gun_ammo.png");
            }
            if (this.rifleAmmoIcon == null) {
                this.rifleAmmoIcon = Image.createImage("/rifle_ammo.png");
            }
            if (this.shotgunAmmoIcon == null) {
                this.shotgunAmmoIcon = Image.createImage("/sg_ammo.png");
            }
        }
        catch (Exception e) {}
        // The rain travels rainDistance pixels in rainTime milliseconds. For example, a height of
        // 320 gives 350 / 5000 = 0.07 pixels per millisecond.
        this.rainDistance = GameScreen.screenHeight + 30;
        this.rainSpeed = this.rainDistance / this.rainTime;
        // Distance the duel digit travels, half the width plus 5: 125 pixels on a 240-pixel
        // screen.
        this.digitDistance = GameScreen.screenWidth / 2 + 5;
        for (int i = 0; i < 60; ++i) {
            this.sprites[i] = null;
        }
        Image textureImage = null;
        try {
            textureImage = Image.createImage("/stricks01.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // If stricks01.png fails to load, textureImage stays null and is still passed here.
        Image2D tileImage = new Image2D(Image2D.RGBA, textureImage);
        Texture2D tileTexture = new Texture2D(tileImage);
        this.world = SceneRenderer.loadWorld("/block.m3g");
        // Node 153 of the block world and node 9 of ml.m3g are cast to Appearance, and the same
        // Texture2D object is set on both, so any change to it shows in both.
        Appearance appearance = (Appearance)this.world.find(153);
        tileTexture.setBlending(Texture2D.FUNC_ADD);
        appearance.setTexture(0, tileTexture);
        // models[0] is ml.m3g, models[4] arrow.m3g and models[3] door1.m3g. These three survive
        // unloadLevel.
        this.models[0] = SceneRenderer.loadGroup("/ml.m3g");
        appearance = (Appearance)this.models[0].find(9);
        tileTexture.setBlending(Texture2D.FUNC_ADD);
        appearance.setTexture(0, tileTexture);
        System.gc();
        this.models[4] = SceneRenderer.loadGroup("/arrow.m3g");
        System.gc();
        this.models[3] = SceneRenderer.loadGroup("/door1.m3g");
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
    }

    /**
     * For sprites 1..59 (slot 0 is never touched), this recalculates the visible flag of state-1
     * sprites from the player's distance and the camera's line of sight. Sprites of type 1 also
     * advance their animation to the current game time.
     */
    public final void updateSpriteVisibility() {
        this.loopIndex = 1;
        while (this.loopIndex < 60) {
            if (this.sprites[this.loopIndex] != null && this.sprites[this.loopIndex].group != null) {
                // The sprite's world position is read from its transform's translation column, and
                // the player's offset from it is then used for the range test.
                this.sprites[this.loopIndex].transform.get(this.viewMatrix);
                this.scratchVector[0] = GameLogic.instance.player.position[0] - this.viewMatrix[3];
                this.scratchVector[1] = GameLogic.instance.player.position[1] - this.viewMatrix[7];
                this.scratchVector[2] = GameLogic.instance.player.position[2] - this.viewMatrix[11];
                // Type-1 sprites are animated here for every sprite slot visited, whatever their
                // distance or state.
                if (this.sprites[this.loopIndex].type == 1) {
                    this.sprites[this.loopIndex].group.animate((int)GameLoop.instance.now);
                }
                // Only sprites within 10 units of the player are tested. Farther state-1 sprites
                // are always hidden.
                if (VectorMath.length(this.scratchVector) < 10.0f) {
                    if (this.sprites[this.loopIndex].state == 1) {
                        this.scratchVector2[0] = this.viewMatrix[3];
                        this.scratchVector2[1] = this.viewMatrix[7];
                        this.scratchVector2[2] = this.viewMatrix[11];
                        // Only x and z of the current camera are copied. scratchVector3's y keeps
                        // whatever value it held before.
                        this.scratchVector3[0] = this.cameras[GameLogic.instance.cameraId].position[0];
                        this.scratchVector3[2] = this.cameras[GameLogic.instance.cameraId].position[2];
                        // Type-0 sprites skip the line-of-sight test and stay visible while in
                        // range.
                        if (this.sprites[this.loopIndex].type != 0 && !GameLogic.instance.hasLineOfSight(this.scratchVector3, this.scratchVector2)) {
                            this.sprites[this.loopIndex].visible = false;
                        } else {
                            this.sprites[this.loopIndex].visible = true;
                        }
                        // In a duel, the duel enemy's sprite is kept visible even when it is
                        // out of sight.
                        if (GameLogic.instance.inDuel && this.loopIndex == GameLogic.instance.enemies[GameLogic.instance.duelEnemy].id) {
                            this.sprites[this.loopIndex].visible = true;
                        }
                        // Enemies whose animation state is 3 are forced visible regardless of
                        // sight, but only while this sprite is in range and in state 1.
                        for (int i = 0; i < GameLogic.instance.enemyCount; ++i) {
                            if (GameLogic.instance.enemies[i].animation.state == 3) {
                                this.sprites[GameLogic.instance.enemies[i].id].visible = true;
                            }
                        }
                    }
                } else if (this.sprites[this.loopIndex].state == 1) {
                    this.sprites[this.loopIndex].visible = false;
                }
            }
            ++this.loopIndex;
        }
    }

    /**
     * Loads the level's squares and objects, builds the walk grid, and then fits the square
     * outlines into the screen for the squares map. The map area is the full width less 4 pixels at
     * each side, and the height less 45 pixels.
     */
    public final void loadStage() {
        // The garbage collections and loading-bar steps between stages give free memory and
        // visible progress while the level loads.
        System.gc();
        this.loadSquares();
        System.gc();
        SceneRenderer.drawLoadingBar();
        this.loadObjects();
        System.gc();
        SceneRenderer.drawLoadingBar();
        // The walk grid is rebuilt only when gridStage differs from stage.
        if (GameLogic.instance.gridStage != GameLogic.instance.stage) {
            GameLogic.instance.buildWalkGrid();
        }
        SceneRenderer.drawLoadingBar();
        // Bounds start at 0, not at the first corner, so the map always includes the world origin.
        // If every x lies in 5..20, mapMinX stays 0.
        this.mapMinY = 0.0f;
        this.mapMaxY = 0.0f;
        this.mapMinX = 0.0f;
        this.mapMaxX = 0.0f;
        this.mapScale = 0.0f;
        this.mapScaleY = 0.0f;
        this.loopIndex = 0;
        while (this.loopIndex < this.squareCount) {
            this.cornerIndex = 0;
            while (this.cornerIndex <= 3) {
                // Only corners 0..3 of each square are scanned, even when cornerCount is larger.
                if (this.squares[this.loopIndex].corners[this.cornerIndex][0] < this.mapMinX) {
                    // The (int) cast truncates toward zero. A corner at -3.7 sets mapMinX to -3.0,
                    // so the bound can end up inside the true extent before the 1-unit padding is
                    // added below.
                    this.mapMinX = (int)this.squares[this.loopIndex].corners[this.cornerIndex][0];
                }
                if (this.squares[this.loopIndex].corners[this.cornerIndex][0] > this.mapMaxX) {
                    this.mapMaxX = (int)this.squares[this.loopIndex].corners[this.cornerIndex][0];
                }
                if (this.squares[this.loopIndex].corners[this.cornerIndex][1] < this.mapMinY) {
                    this.mapMinY = (int)this.squares[this.loopIndex].corners[this.cornerIndex][1];
                }
                if (this.squares[this.loopIndex].corners[this.cornerIndex][1] > this.mapMaxY) {
                    this.mapMaxY = (int)this.squares[this.loopIndex].corners[this.cornerIndex][1];
                }
                ++this.cornerIndex;
            }
            ++this.loopIndex;
        }
        SceneRenderer.drawLoadingBar();
        this.mapMinY -= 1.0f;
        this.mapMaxY += 1.0f;
        this.mapMinX -= 1.0f;
        this.mapMaxX += 1.0f;
        // Each axis gets its own scale and the smaller one is kept, so the map keeps its aspect
        // ratio. Example: width 240 and x from -1 to 21 give 232 / 22 = 10.55. Height 320 and y
        // from -1 to 39 give 275 / 40 = 6.875, so 6.875 is used.
        this.mapScale = (float)(GameScreen.screenWidth - 8) / (this.mapMaxX - this.mapMinX);
        this.mapScaleY = (float)(GameScreen.screenHeight - 45) / (this.mapMaxY - this.mapMinY);
        if (this.mapScaleY < this.mapScale) {
            this.mapScale = this.mapScaleY;
        }
        // Places mapMinX at 4 pixels from the left edge. With mapMinX -1 and scale 6.875, the
        // offset is 10.875.
        this.mapOffsetX = -(this.mapMinX * this.mapScale) + 4.0f;
        // centres the map vertically in the area above the bottom bar
        this.mapOffsetY = (int)(-this.mapMinY * this.mapScale) + GameScreen.screenHeight - (int)(this.mapMaxY - this.mapMinY) * this.mapScale - (GameScreen.screenHeight - 45 - (int)(this.mapMaxY - this.mapMinY) * this.mapScale) / 2.0f;
        SceneRenderer.drawLoadingBar();
    }

    /**
     * Moves the loading bar one step and then draws the first frame of the loaded level into
     * frameImage.
     */
    public final void renderAfterLoad() {
        SceneRenderer.drawLoadingBar();
        this.renderScene();
    }

    /**
     * Uses the level camera, so position and rotation are not read and may be null.
     */
    public final void renderScene() {
        this.renderCamera(true, null, null, 0.0f);
    }

    /**
     * Visibility is updated before the render, because renderWorld later reads the visible flags
     * when it draws sprites over this frame.
     */
    public final void updateAndRender() {
        System.gc();
        this.updateSpriteVisibility();
        this.renderScene();
        System.gc();
    }

    /**
     * Clears the rain, shot count, stage clock and duel state before reloading the stage. The rain
     * values match those set when the rain ends in drawAmmoHud.
     */
    public final void resetLevelState() {
        SceneRenderer.drawLoadingBar();
        GameLogic.instance.raining = false;
        this.rainStep = -10;
        this.rainElapsed = 0.0f;
        GameLogic.instance.shotsFired = 0;
        GameLoop.instance.stageTime = 0L;
        GameLogic.instance.inDuel = false;
        GameLogic.instance.duelTimer = 0;
        this.loadStage();
        this.updateSpriteVisibility();
        ScreenController.instance.showingResult = false;
    }

    /**
     * Draws frameImage (the 3D frame from renderCamera) onto the screen, then draws the visible
     * sprites of state 1 and higher over it in 3D, and finally the HUD.
     */
    public final void renderWorld() {
        try {
            GameScreen.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Binds the screen's Graphics with a depth buffer. The frame image copied just before
            // stays as the color background.
            this.graphics3D.bindTarget(GameScreen.graphics, true, this.renderHints);
            this.graphics3D.clear(this.depthBackground);
            // Lights are reset and none are added, so the sprites and the pointer are rendered
            // without this pass's lights.
            this.graphics3D.resetLights();
            for (int sceneObjectIndex = 0; sceneObjectIndex < 60; ++sceneObjectIndex) {
                // Empty slots, hidden sprites and state-0 sprites are skipped.
                if (this.sprites[sceneObjectIndex] == null || !this.sprites[sceneObjectIndex].visible || this.sprites[sceneObjectIndex].state == 0) continue;
                // sprites that are also overlays are drawn by renderCamera
                boolean unclaimed = true;
                // A sprite listed as an overlay's slot was already drawn by renderCamera, so
                // drawing it again here is skipped.
                for (int overlayIndex = 0; overlayIndex < this.overlayCount; ++overlayIndex) {
                    if (this.overlays[overlayIndex].slot == sceneObjectIndex) {
                        unclaimed = false;
                        break;
                    }
                }
                if (!unclaimed) continue;
                // The animation time depends on type. Type 0 follows the weapon time, type 100
                // and above follows the frame of the enemy that owns the sprite, and other types
                // follow the game clock, or the cut-scene timer during a cut scene.
                if (this.sprites[sceneObjectIndex].type == 0) {
                    this.sprites[sceneObjectIndex].group.animate(GameLogic.instance.player.animation.time);
                } else if (SceneRenderer.instance.sprites[sceneObjectIndex].type >= 100) {
                    // If no enemy has this sprite's id, its animation time is not updated this
                    // frame.
                    for (int enemyIndex = 0; enemyIndex < GameLogic.instance.enemyCount; ++enemyIndex) {
                        if (GameLogic.instance.enemies[enemyIndex].id != sceneObjectIndex) continue;
                        this.sprites[sceneObjectIndex].group.animate(GameLogic.instance.enemies[enemyIndex].animation.time);
                        break;
                    }
                } else if (!GameLogic.instance.inCutScene) {
                    this.sprites[sceneObjectIndex].group.animate((int)GameLoop.instance.now);
                } else {
                    this.sprites[sceneObjectIndex].group.animate(GameLogic.instance.cutSceneTimer);
                }
                // A group's rendering flag carries over between frames, and renderCamera sets
                // overlay groups from their visible flags, so it is switched back on before
                // rendering here.
                this.sprites[sceneObjectIndex].group.setRenderingEnable(true);
                this.graphics3D.render(this.sprites[sceneObjectIndex].group, this.sprites[sceneObjectIndex].transform);
            }
            // player.target is 1-based, and 0 means nothing is selected. The pointer is drawn
            // with the selected enemy's sprite transform.
            if (GameLogic.instance.player.target > 0) {
                this.graphics3D.render(this.pointerGroup, this.sprites[GameLogic.instance.enemies[GameLogic.instance.player.target - 1].id].transform);
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            this.graphics3D.releaseTarget();
            this.drawHud();
        }
    }

    /**
     * Draws the hero model over frameImage from the menu camera at a fixed place: translated, then
     * turned 200 degrees about Y. It is skipped on screen 4. Setting the perspective is left to
     * the last renderCamera or renderMenuBackdrop call. On an exception it prints a message and
     * returns, and the finally block still releases the target.
     */
    public final void renderMenuModel() {
        try {
            GameScreen.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.graphics3D.bindTarget(GameScreen.graphics, true, this.renderHints);
            this.graphics3D.setCamera(this.camera, this.level99Cameras[GameLogic.instance.menuCameraId].transform);
            this.graphics3D.clear(this.depthBackground);
            this.cameraTransform.setIdentity();
            this.cameraTransform.postTranslate(7.437f, 0.0f, -1.872f);
            this.cameraTransform.postRotate(200.0f, 0.0f, 1.0f, 0.0f);
            if (ScreenController.instance.screen != 4) {
                this.graphics3D.render(this.heroModel, this.cameraTransform);
            }
        }
        catch (Exception e) {
            System.out.println("3dMenu error");
            return;
        }
        finally {
            this.graphics3D.releaseTarget();
        }
    }

    /**
     * Draws the 3D scene into the off-screen frameGraphics, not the screen. usePrebuiltCamera picks
     * the camera of the current cameraId from the level file; otherwise position, rotation
     * (degrees about X, then Y, then Z) and fov are used, and position and rotation must be
     * non-null. After the cameras' static objects and lights, every overlay is drawn with its own
     * visibility.
     */
    public final void renderCamera(boolean usePrebuiltCamera, float[] position, float[] rotation, float fov) {
        // With GameScreen.ready set, the Graphics3D singleton is fetched again. Otherwise, lights
        // are reset before binding. The flag also changes how lights are added below.
        if (GameScreen.ready) {
            this.graphics3D = null;
            this.graphics3D = Graphics3D.getInstance();
        } else {
            this.graphics3D.resetLights();
        }
        this.graphics3D.bindTarget(this.frameGraphics, true, this.renderHints);
        this.graphics3D.clear(this.colorBackground);
        this.graphics3D.resetLights();
        try {
            if (usePrebuiltCamera) {
                // Aspect ratio is width over height: 240 x 320 gives 0.75. Near and far planes are
                // 0.1 and 100.
                this.camera.setPerspective(this.cameras[GameLogic.instance.cameraId].fov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1f, 100.0f);
                // setCamera sets the view for this pass. setTransform also stores the same
                // transform on the Camera node.
                this.graphics3D.setCamera(this.camera, this.cameras[GameLogic.instance.cameraId].transform);
                this.camera.setTransform(this.cameras[GameLogic.instance.cameraId].transform);
                this.fieldOfView = this.cameras[GameLogic.instance.cameraId].fov;
            } else {
                this.cameraTransform.setIdentity();
                this.cameraTransform.postTranslate(position[0], position[1], position[2]);
                this.cameraTransform.postRotate(rotation[0], 1.0f, 0.0f, 0.0f);
                this.cameraTransform.postRotate(rotation[1], 0.0f, 1.0f, 0.0f);
                this.cameraTransform.postRotate(rotation[2], 0.0f, 0.0f, 1.0f);
                this.camera.setPerspective(fov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1f, 100.0f);
                this.graphics3D.setCamera(this.camera, this.cameraTransform);
                this.camera.setTransform(this.cameraTransform);
                this.fieldOfView = fov;
            }
            // indices of 500 and above refer to lights, the rest to static objects
            for (this.loopIndex = 0; this.loopIndex < this.cameras[GameLogic.instance.cameraId].indexCount; ++this.loopIndex) {
                if (this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex] >= 500) {
                    this.lightIndex = this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex] - 500;
                    if (GameScreen.ready) {
                        // A null transform in addLight means the identity, so with ready set each
                        // light is placed at the origin. Otherwise it uses the transform read from
                        // objects.bin.
                        this.graphics3D.addLight(this.lights[this.lightIndex], null);
                        continue;
                    }
                    this.graphics3D.addLight(this.lights[this.lightIndex], this.lightTransforms[this.lightIndex]);
                    continue;
                }
                // Several static objects can share one mesh slot, so the shared group is reset to
                // animation time 0 and moved to each object's transform right before that object
                // is rendered.
                this.meshes[this.staticObjects[this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex]].meshSlot].animate(0);
                this.meshes[this.staticObjects[this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex]].meshSlot].setTransform(this.staticObjects[this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex]].transform);
                this.graphics3D.render(this.meshes[this.staticObjects[this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex]].meshSlot], this.staticObjects[this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex]].transform);
            }
            // Overlays are drawn after every static object and light of the camera. Each group's
            // rendering flag is set from the overlay's visible flag first, so a hidden overlay is
            // still passed to render but not drawn.
            for (this.loopIndex = 0; this.loopIndex < this.overlayCount; ++this.loopIndex) {
                this.overlays[this.loopIndex].group.setRenderingEnable(this.overlays[this.loopIndex].visible);
                this.overlays[this.loopIndex].group.animate(0);
                this.graphics3D.render(this.overlays[this.loopIndex].group, this.overlays[this.loopIndex].transform);
            }
        }
        catch (Exception e) {
            System.out.println("3d error");
            System.out.println("msg=" + e.getMessage());
            System.out.println("str=" + e.toString());
            e.printStackTrace();
            System.out.println("CameraID=" + GameLogic.instance.cameraId + "  i=" + this.loopIndex);
            // Reuses loopIndex and the same lookup chain as the draw loop to report which mesh was
            // being drawn when the error happened, where loopIndex names a static object.
            if (this.loopIndex < this.cameras[GameLogic.instance.cameraId].indexCount && this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex] < 500) {
                System.out.println("mesh=" + this.meshes[this.staticObjects[this.cameras[GameLogic.instance.cameraId].indices[this.loopIndex]].meshSlot]);
            }
        }
        finally {
            this.graphics3D.releaseTarget();
            GameLoop.instance.deltaTime = 0L;
            GameLoop.instance.lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Renders the menu scene of level 99 into frameGraphics, using the level99 camera chosen by
     * GameLogic.instance.menuCameraId. Lights come from the level99 arrays, but meshes come from the
     * shared meshes table.
     */
    public final void renderMenuBackdrop() {
        System.gc();
        if (GameScreen.ready) {
            this.graphics3D = null;
            this.graphics3D = Graphics3D.getInstance();
        }
        System.gc();
        // Lights are reset after binding, in the opposite order to renderCamera, before the menu
        // camera adds its own.
        this.graphics3D.bindTarget(this.frameGraphics, true, this.renderHints);
        this.graphics3D.resetLights();
        this.graphics3D.clear(this.colorBackground);
        System.gc();
        try {
            // Uses the menu camera chosen by menuCameraId, with the same aspect ratio and clip
            // planes as renderCamera.
            this.camera.setPerspective(this.level99Cameras[GameLogic.instance.menuCameraId].fov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1f, 100.0f);
            this.graphics3D.setCamera(this.camera, this.level99Cameras[GameLogic.instance.menuCameraId].transform);
            for (this.loopIndex = 0; this.loopIndex < this.level99Cameras[GameLogic.instance.menuCameraId].indexCount; ++this.loopIndex) {
                if (this.level99Cameras[GameLogic.instance.menuCameraId].indices[this.loopIndex] >= 500) {
                    this.lightIndex = this.level99Cameras[GameLogic.instance.menuCameraId].indices[this.loopIndex] - 500;
                    if (GameScreen.ready) {
                        this.graphics3D.addLight(this.level99Lights[this.lightIndex], null);
                        continue;
                    }
                    this.graphics3D.addLight(this.level99Lights[this.lightIndex], this.level99LightTransforms[this.lightIndex]);
                    continue;
                }
                // Unlike renderCamera, the mesh is neither animated nor moved with setTransform.
                // It is rendered with the object's transform only. Because meshSlot indexes the
                // shared meshes table, loadLevel99Objects must have been the last loader for these
                // slots to hold the menu meshes.
                this.graphics3D.render(this.meshes[this.level99Objects[this.level99Cameras[GameLogic.instance.menuCameraId].indices[this.loopIndex]].meshSlot], this.level99Objects[this.level99Cameras[GameLogic.instance.menuCameraId].indices[this.loopIndex]].transform);
            }
        }
        catch (Exception e) {
            System.out.println("3d error");
            System.out.println("msg=" + e.getMessage());
            System.out.println("str=" + e.toString());
            e.printStackTrace();
            System.out.println("CameraID=" + GameLogic.instance.menuCameraId + "  i=" + this.loopIndex);
            System.out.println("mesh=" + this.meshes[this.level99Objects[this.level99Cameras[GameLogic.instance.menuCameraId].indices[this.loopIndex]].meshSlot]);
        }
        finally {
            this.graphics3D.releaseTarget();
            System.gc();
            GameLoop.instance.deltaTime = 0L;
            GameLoop.instance.lastTime = System.currentTimeMillis();
        }
        System.gc();
        // on the first pass, a dark frame switches the light mode and renders again
        if (!this.cameraFirstFrame) {
            this.cameraFirstFrame = true;
            // isDarkFrame reads frameImage, which this call has just filled.
            if (this.isDarkFrame()) {
                // Flipping ready switches lights between the identity and their loaded transforms,
                // and then the backdrop is drawn again. The recursive call cannot recurse further,
                // because cameraFirstFrame is already true.
                GameScreen.ready = !GameScreen.ready;
                this.renderMenuBackdrop();
            }
            System.out.println(GameScreen.ready);
        }
    }

    // Averages the brightness of five pixels of the rendered frame.
    private boolean isDarkFrame() {
        // The sample starts at fixed fractions of the screen. A 240 x 320 screen reads the five
        // pixels from (178, 124) to (182, 124).
        int x = (int)(0.7416666666666667 * GameScreen.screenWidth);
        int y = (int)(0.3875 * GameScreen.screenHeight);
        int[] rgb = new int[5];
        int result = 0;
        this.frameImage.getRGB(rgb, 0, 5, x, y, 5, 1);
        for (int i = 0; i < rgb.length; ++i) {
            // Each pixel's value is the integer mean of its blue, green and red bytes, and alpha
            // is ignored. Five pixels of 0x101010 each give 16, and their average of 16 is below
            // 20, so the frame counts as dark.
            result += ((rgb[i] & 0xFF) + ((rgb[i] & 0xFF00) >> 8) + ((rgb[i] & 0xFF0000) >> 16)) / 3;
        }
        result /= 5;

        if (result < 20) {
            return true;
        }
        return false;
    }

    /**
     * Draws the hint or cut-scene message popup (shown only when hintVisible is set), the ammo and
     * health HUD, the cut-scene text and the duel digit, and also the squares map when it is
     * turned on.
     */
    private void drawHud() {
        // The message text is looked up on every call, but drawMessage draws it only while
        // hintVisible is set.
        if (this.hintTrigger != -1) {
            // hintTrigger indexes GameLogic triggers, and the result indexes levelTexts. -1 picks
            // cutSceneText instead.
            this.drawMessage(this.levelTexts[GameLogic.instance.triggers[this.hintTrigger].hintText]);
        } else {
            this.drawMessage(this.cutSceneText);
        }
        ScreenController.instance.fontManager.updatePopups();
        GameScreen.graphics.setColor(0xFF0000);
        this.drawAmmoHud();
        // Page 0 means no cut-scene text. Any other page indexes levelTexts and is wrapped into
        // the box from y = height - 58 to height - 27.
        if (GameLogic.instance.inCutScene && GameLogic.instance.cutScenePage != 0) {
            ScreenController.instance.fontManager.drawWrappedText(ScreenController.instance.invBackground, SceneRenderer.instance.levelTexts[GameLogic.instance.cutScenePage], 5, GameScreen.screenHeight - 58, GameScreen.screenWidth - 5, GameScreen.screenHeight - 27, 1, false);
        }
        // The duel digit is drawn at (digitX, 30), except while the player's animation state is 8.
        if (GameLogic.instance.inDuel && GameLogic.instance.player.animation.state != 8) {
            TextRenderer.instance.drawString(ScreenController.instance.invBackground, Integer.toString(GameLogic.instance.duelDigit), this.digitX, 30, 3, true);
        }
        if (GameLogic.instance.inDuel) {
            // In a duel, the digit moves left only in the first and last quarter of
            // duelInterval, and stays still in the middle half.
            this.digitTimer = (int)((long)this.digitTimer + GameLoop.instance.deltaTime);
            if (this.digitTimer < GameLogic.instance.duelInterval / 4 || this.digitTimer > 3 * GameLogic.instance.duelInterval / 4) {
                this.digitX -= (int)(this.digitSpeed * (float)GameLoop.instance.deltaTime);
            }
        }
        if (this.showSquaresMap) {
            this.drawSquaresMap();
        }
    }

    /**
     * The ammo count shown depends on the weapon. Weapons 0 and 1 use inventory slot 10,
     * weapon 2 uses slot 12 and weapon 3 uses slot 13. Every icon is positioned by the width of
     * gunAmmoIcon.
     */
    private void drawAmmoHud() {
        // The menu sign sits 5 pixels from the bottom-left corner. The heart is at (10, 7), with
        // the health value at x = 35.
        GameScreen.graphics.drawImage(this.menuSignIcon, 5, GameScreen.screenHeight - this.menuSignIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.drawImage(this.heartIcon, 10, 7, Graphics.TOP | Graphics.LEFT);
        TextRenderer.instance.drawString(ScreenController.instance.invBackground, Integer.toString(GameLogic.instance.player.health), 35, 7, 3, false);
        if (GameLogic.instance.player.animation.weapon == 0) {
            // The icon's right edge sits 40 pixels from the screen edge, with the count at width -
            // 35. On a 240-pixel screen with a 16-pixel-wide gun icon, the icon is at x = 184 and
            // the count at x = 205. Any other weapon value shows no ammo.
            GameScreen.graphics.drawImage(this.gunAmmoIcon, GameScreen.screenWidth - this.gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            TextRenderer.instance.drawString(ScreenController.instance.invBackground, Integer.toString(GameLogic.instance.player.inventory.items[10].count), GameScreen.screenWidth - 35, 7, 3, false);
        } else if (GameLogic.instance.player.animation.weapon == 1) {
            GameScreen.graphics.drawImage(this.gunAmmoIcon, GameScreen.screenWidth - this.gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            TextRenderer.instance.drawString(ScreenController.instance.invBackground, Integer.toString(GameLogic.instance.player.inventory.items[10].count), GameScreen.screenWidth - 35, 7, 3, false);
        }
        if (GameLogic.instance.player.animation.weapon == 3) {
            GameScreen.graphics.drawImage(this.rifleAmmoIcon, GameScreen.screenWidth - this.gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            TextRenderer.instance.drawString(ScreenController.instance.invBackground, Integer.toString(GameLogic.instance.player.inventory.items[13].count), GameScreen.screenWidth - 35, 7, 3, false);
        }
        if (GameLogic.instance.player.animation.weapon == 2) {
            GameScreen.graphics.drawImage(this.shotgunAmmoIcon, GameScreen.screenWidth - this.gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            TextRenderer.instance.drawString(ScreenController.instance.invBackground, Integer.toString(GameLogic.instance.player.inventory.items[12].count), GameScreen.screenWidth - 35, 7, 3, false);
        }
        // Once the rain starts, the timer runs. Each frame advances the falling bars by rainSpeed
        // * delta, and when rainElapsed reaches rainTime the level ends through screen 106 and
        // state 3.
        if (GameLogic.instance.raining) {
            this.rainElapsed += (float)GameLoop.instance.deltaTime;
            // rainStep is this frame's step, not a total. At 0.07 pixels per millisecond and a 50
            // ms frame, it is (int) 3.5 = 3 pixels.
            this.rainStep = (int)(this.rainSpeed * (float)GameLoop.instance.deltaTime);
            GameScreen.graphics.setColor(149, 19, 12);
            for (int i = 0; i < 10; ++i) {
                // The chance of flipping the pause flag is 1 in n per frame, and n shrinks as the
                // bar gets wider. Width 6 gives 18 / 6 * 30 = 90, and width 9 gives 60.
                int n = (int)(18.0f / (float)this.rainDrops[i][2] * 30.0f);
                if (this.rainDrops[i][3] == 0) {
                    if (GameLogic.instance.random.nextInt(n) == 0) {
                        this.rainDrops[i][3] = 1;
                    }
                } else if (GameLogic.instance.random.nextInt(n) == 0) {
                    this.rainDrops[i][3] = 0;
                }
                if (this.rainDrops[i][3] == 0) {
                    // Only bars whose flag is 0 grow, so paused bars keep their length until the
                    // flag flips back.
                    this.rainDrops[i][1] += this.rainStep;
                }
                // Each bar is a column from the top down to length plus width, capped by the lower
                // half of an ellipse: width w, height 2w, drawn from 0 to -180 degrees at y =
                // length.
                GameScreen.graphics.fillRect(this.rainDrops[i][0], 0, this.rainDrops[i][2], this.rainDrops[i][1] + this.rainDrops[i][2]);
                GameScreen.graphics.fillArc(this.rainDrops[i][0], this.rainDrops[i][1], this.rainDrops[i][2], this.rainDrops[i][2] * 2, 0, -180);
                // For every bar after the first whose fifth value is 0, the gap between the
                // previous bar's right edge and this bar's left edge is filled down to this bar's
                // length minus 3w, with a half-ellipse cap of its own.
                if (i <= 0 || this.rainDrops[i][4] != 0) continue;
                GameScreen.graphics.fillRect(this.rainDrops[i - 1][0] + this.rainDrops[i - 1][2], 0, this.rainDrops[i][0] - this.rainDrops[i - 1][0] - this.rainDrops[i - 1][2], this.rainDrops[i][1] - this.rainDrops[i][2] * 4 + this.rainDrops[i][2]);
                GameScreen.graphics.fillArc(this.rainDrops[i - 1][0] + this.rainDrops[i - 1][2], this.rainDrops[i][1] - this.rainDrops[i][2] * 4, this.rainDrops[i][0] - this.rainDrops[i - 1][0] - this.rainDrops[i - 1][2], this.rainDrops[i][2] * 2, 0, -180);
            }
            // The level end also re-runs loadStage, which reloads the squares and objects of
            // the current stage.
            if (this.rainElapsed >= (float)this.rainTime) {
                GameLogic.instance.raining = false;
                this.rainStep = -10;
                this.rainElapsed = 0.0f;
                // The screen and controller state are set before loadStage reloads the stage and
                // visibility is recomputed.
                ScreenController.instance.setScreen(106);
                GameController.instance.setState(3);
                this.loadStage();
                this.updateSpriteVisibility();
            }
        }
    }

    /**
     * Shows the text as a popup 15 pixels above the bottom, 10 pixels narrower than the screen. It
     * does nothing unless hintVisible is set.
     */
    private void drawMessage(String text) {
        if (this.hintVisible) {
            GameScreen.graphics.setColor(0xFFFFFF);
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, text, GameScreen.screenHeight - 15, 1, 2, 0, GameScreen.screenWidth - 10, true, 0, false);
        }
    }

    /**
     * Inventory screen, active only in controller state 4. Left and right move the cursor and skip
     * empty slots, wrapping around the inventory count. The action key uses the selected item.
     * Latches keep a held key from repeating.
     */
    public final void updateInventory() {
        if (GameController.instance.state == 4) {
            // The text box spans (5, 9) to (width - 5, height - 6), the same bounds drawSquaresMap
            // uses.
            TextRenderer.instance.drawWrappedText(ScreenController.instance.invBackground, "", 5, 9, GameScreen.screenWidth - 3 - 2, GameScreen.screenHeight - 4 - 2, 1, false);
            // The handled latch is set once the press is acted on, so a held key moves the cursor
            // only once until the latch is cleared again.
            if (GameScreen.leftPressed && !GameScreen.leftHandled) {
                this.inventoryCursor--;
                if (this.inventoryCursor < 0) {
                    this.inventoryCursor = GameLogic.instance.player.inventory.count - 1;
                }
                // The skip loops give up after one round, when every slot is empty.
                int slots = GameLogic.instance.player.inventory.count;
                // Example: count 5, item counts [2, 0, 0, 1, 0] and cursor 3. Pressing left moves
                // to 2 (empty), then 1 (empty), then stops at 0.
                while (GameLogic.instance.player.inventory.items[this.inventoryCursor].count == 0 && --slots >= 0) {
                    this.inventoryCursor--;
                    if (this.inventoryCursor >= 0) continue;
                    this.inventoryCursor = GameLogic.instance.player.inventory.count - 1;
                }
                GameScreen.leftHandled = true;
            }
            if (GameScreen.rightPressed && !GameScreen.rightHandled) {
                this.inventoryCursor++;
                if (this.inventoryCursor >= GameLogic.instance.player.inventory.count) {
                    this.inventoryCursor = 0;
                }
                int slots = GameLogic.instance.player.inventory.count;
                // Moving right uses the same rule in the other direction, wrapping from count - 1
                // back to 0.
                while (GameLogic.instance.player.inventory.items[this.inventoryCursor].count == 0 && --slots >= 0) {
                    this.inventoryCursor++;
                    if (this.inventoryCursor < GameLogic.instance.player.inventory.count) continue;
                    this.inventoryCursor = 0;
                }
                GameScreen.rightHandled = true;
            }
            // Either the select key or key 5 uses the item, and each has its own latch.
            if (GameScreen.selectPressed && !GameScreen.selectHandled || GameScreen.key5Pressed && !GameScreen.key5Handled) {
                // Slot 0 heals by its amount, capped at 100, and uses up one, while one is held.
                // inventory.heldKinds counts non-empty kinds, so it drops when this slot empties,
                // and the cursor moves on only if any kinds remain.
                if (this.inventoryCursor == 0 && GameLogic.instance.player.inventory.items[0].count > 0) {
                    GameLogic.instance.player.health += GameLogic.instance.player.inventory.items[this.inventoryCursor].amount;
                    if (GameLogic.instance.player.health > 100) {
                        GameLogic.instance.player.health = 100;
                    }
                    GameLogic.instance.player.inventory.items[this.inventoryCursor].count--;
                    if (GameLogic.instance.player.inventory.items[this.inventoryCursor].count == 0) {
                        GameLogic.instance.player.inventory.heldKinds--;
                    }
                    if (GameLogic.instance.player.inventory.heldKinds > 0) {
                        // This loop has no round limit. It relies on heldKinds > 0 meaning some
                        // slot in 0..count-1 still holds items.
                        while (GameLogic.instance.player.inventory.items[this.inventoryCursor].count == 0) {
                            this.inventoryCursor++;
                            if (this.inventoryCursor < GameLogic.instance.player.inventory.count) continue;
                            this.inventoryCursor = 0;
                        }
                    }
                } else if (this.inventoryCursor > 0 && this.inventoryCursor <= 10) {
                    // Cursor slots 1..4 select weapons 0..3. Slots 5..10 do nothing here.
                    switch (this.inventoryCursor) {
                        case 1: {
                            GameLogic.instance.player.animation.setWeapon(0, GameLogic.instance.player.group);
                            break;
                        }
                        case 2: {
                            GameLogic.instance.player.animation.setWeapon(1, GameLogic.instance.player.group);
                            break;
                        }
                        case 3: {
                            GameLogic.instance.player.animation.setWeapon(2, GameLogic.instance.player.group);
                            break;
                        }
                        case 4: {
                            GameLogic.instance.player.animation.setWeapon(3, GameLogic.instance.player.group);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Only the latch of a key that is currently pressed is set.
                if (GameScreen.selectPressed) {
                    GameScreen.selectHandled = true;
                }
                if (GameScreen.key5Pressed) {
                    GameScreen.key5Handled = true;
                }
            }
            // With no kinds held, texts 12 and 13 are shown at y = 85 and y = 95.
            if (GameLogic.instance.player.inventory.heldKinds == 0) {
                TextRenderer.instance.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[12], 85, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                TextRenderer.instance.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[13], 95, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
            }
            // The arrows are drawn only when more than one kind is held. arrowTimer wraps every
            // 1000 ms, and for the second half of each cycle both arrows sit one pixel farther
            // out. With arrowBase 10, the left arrow is at x = 10 or 9 and the right one at width
            // - 16 or width - 15.
            if (GameLogic.instance.player.inventory.heldKinds > 1) {
                this.arrowTimer = (int)((long)this.arrowTimer + GameLoop.instance.deltaTime);
                if (this.arrowTimer > 1000) {
                    this.arrowTimer = 0;
                }
                if (this.arrowTimer > 500) {
                    this.arrowX = this.arrowBase - 1;
                } else {
                    this.arrowX = this.arrowBase;
                }
                // The left arrow is the 6 x 11 region at (0, 0) of arrowImage, and the right arrow
                // is the region at (6, 0). Both are drawn at y = 45.
                GameScreen.graphics.drawRegion(ScreenController.instance.arrowImage, 0, 0, 6, 11, 0, this.arrowX, 45, Graphics.TOP | Graphics.LEFT);
                GameScreen.graphics.drawRegion(ScreenController.instance.arrowImage, 6, 0, 6, 11, 0, GameScreen.screenWidth - 6 - this.arrowX, 45, Graphics.TOP | Graphics.LEFT);
            }
            // Details are drawn only for a slot that still holds items.
            if (GameLogic.instance.player.inventory.items[this.inventoryCursor].count > 0) {
                if (this.inventoryCursor < 10) {
                    // A weapon slot shows text 14 when it is the current weapon (the weapon equals
                    // cursor - 1), and text 15 otherwise.
                    if (GameLogic.instance.player.animation.weapon == this.inventoryCursor - 1) {
                        TextRenderer.instance.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[14], GameScreen.screenHeight - 55, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                    } else {
                        TextRenderer.instance.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[15], GameScreen.screenHeight - 55, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                    }
                }
                // Every item icon is centered horizontally at y = 75. Slot 0 is the medkit, and
                // slots 1 to 4 are the weapons in cursor order.
                if (this.inventoryCursor == 0) {
                    GameScreen.graphics.drawImage(Inventory.medkitIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                }
                if (this.inventoryCursor > 0 && this.inventoryCursor < 10) {
                    if (this.inventoryCursor == 1) {
                        GameScreen.graphics.drawImage(Inventory.pistolIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (this.inventoryCursor == 2) {
                        GameScreen.graphics.drawImage(Inventory.pistolsIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (this.inventoryCursor == 3) {
                        GameScreen.graphics.drawImage(Inventory.shotgunIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (this.inventoryCursor == 4) {
                        GameScreen.graphics.drawImage(Inventory.rifleIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                // Ammo slots: 10 shows the gun-ammo icon, 12 shells and 13 rifle ammo. Other slots
                // from 10 to 19 show no icon.
                if (this.inventoryCursor >= 10 && this.inventoryCursor < 20) {
                    if (this.inventoryCursor == 10) {
                        GameScreen.graphics.drawImage(Inventory.gunAmmoIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (this.inventoryCursor == 13) {
                        GameScreen.graphics.drawImage(Inventory.rifleAmmoIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (this.inventoryCursor == 12) {
                        GameScreen.graphics.drawImage(Inventory.shellsIcon, GameScreen.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                // Slot 13 shows its label and "/count/" on two lines, at y = 45 and y = 55. Every
                // other slot shows them on one line at y = 45, as "label /count/".
                if (this.inventoryCursor == 13) {
                    TextRenderer.instance.showPopup(ScreenController.instance.invBackground, GameLogic.instance.player.inventory.items[this.inventoryCursor].label, 45, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                    TextRenderer.instance.showPopup(ScreenController.instance.invBackground, "/" + GameLogic.instance.player.inventory.items[this.inventoryCursor].count + "/", 55, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                } else {
                    TextRenderer.instance.showPopup(ScreenController.instance.invBackground, GameLogic.instance.player.inventory.items[this.inventoryCursor].label + " /" + GameLogic.instance.player.inventory.items[this.inventoryCursor].count + "/", 45, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                }
            }
        }
    }

    /**
     * Reads /levels/<stage>/squares.bin: a short count, then for each square cameraId, priority,
     * type, cornerCount and cornerCount (x, y) float pairs. Zone objects already in the array are
     * reused, and only their fields are overwritten. At most 50 squares fit.
     */
    private void loadSquares() {
        this.resourceStream = null;
        // The path is built from the stage number, so stage 3 reads "/levels/3/squares.bin".
        this.resourceStream = this.getClass().getResourceAsStream("/levels/" + GameLogic.instance.stage + "/squares.bin");
        DataInputStream dis = new DataInputStream(this.resourceStream);
        if (this.resourceStream != null) {
            try {
                // Counts and ids are read as signed 16-bit shorts and coordinates as 32-bit
                // floats, in DataInputStream's big-endian order.
                this.squareCount = dis.readShort();
                for (int i = 0; i < this.squareCount; ++i) {
                    if (this.squares[i] == null) {
                        this.squares[i] = new Zone();
                    }
                    this.squares[i].cameraId = dis.readShort();
                    this.squares[i].priority = dis.readShort();
                    this.squares[i].type = dis.readShort();
                    this.squares[i].cornerCount = dis.readShort();
                    for (int corner = 0; corner < this.squares[i].cornerCount; ++corner) {
                        this.squares[i].corners[corner][0] = dis.readFloat();
                        this.squares[i].corners[corner][1] = dis.readFloat();
                    }
                }
            }
            catch (IOException ex) {
                System.out.println("While loading file /levels/" + GameLogic.instance.stage + "/squares.bin, was error!");
                ex.printStackTrace();
            }
            finally {
                // The stream is closed in every case once it was opened, and a failure while
                // closing is ignored.
                try { dis.close(); } catch (IOException ex) { }
            }
        } else {
            // A missing file switches to screen 1 and controller state 3. loadObjects does the
            // same.
            System.out.println("Can't load file /levels/" + GameLogic.instance.stage + "/squares.bin");
            ScreenController.instance.setScreen(1);
            GameController.instance.setState(3);
        }
        this.resourceStream = null;
    }

    /**
     * Draws the squares map. Each visible square is filled as the two triangles 0-1-2 and 0-2-3,
     * so four corners are assumed, and is outlined through all cornerCount corners in green when
     * type is 1, red otherwise. The player, with a heading line, awake enemies and sprites of type
     * 1..50 are drawn on top. Any exception stops the drawing for this frame.
     */
    private void drawSquaresMap() {
        // The map uses the same text box as the inventory, topped by a title built from texts 16
        // and 17 around the stage number, drawn at y = 25.
        TextRenderer.instance.drawWrappedText(ScreenController.instance.invBackground, "", 5, 9, GameScreen.screenWidth - 3 - 2, GameScreen.screenHeight - 4 - 2, 1, false);
        TextRenderer.instance.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[16] + " " + Integer.toString(GameLogic.instance.stage) + " " + TextRenderer.instance.texts[17], 25, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
        try {
            GameScreen.graphics.setColor(0xFFFFFF);
            for (int square = 0; square < this.squareCount; ++square) {
                // Only squares marked visible are drawn.
                if (!this.squares[square].visible) continue;
                GameScreen.graphics.setColor(0, 100, 0);
                // A corner maps to screen x = mapOffsetX + mapScale * x and screen y = mapOffsetY
                // + mapScale * y. With offset 10.875, scale 6.875 and x = 2, screen x is 24.625,
                // which truncates to 24.
                GameScreen.graphics.fillTriangle((int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[0][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[0][1]), (int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[1][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[1][1]), (int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[2][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[2][1]));
                GameScreen.graphics.fillTriangle((int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[0][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[0][1]), (int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[2][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[2][1]), (int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[3][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[3][1]));
                if (this.squares[square].type == 1) {
                    GameScreen.graphics.setColor(65280);
                } else {
                    GameScreen.graphics.setColor(0xFF0000);
                }
                // The outline first draws the closing edge from the last corner back to corner 0,
                // then each edge from one corner to the next.
                GameScreen.graphics.drawLine((int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[this.squares[square].cornerCount - 1][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[this.squares[square].cornerCount - 1][1]), (int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[0][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[0][1]));
                for (int corner = 0; corner < this.squares[square].cornerCount - 1; ++corner) {
                    GameScreen.graphics.drawLine((int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[corner][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[corner][1]), (int)(this.mapOffsetX + this.mapScale * this.squares[square].corners[corner + 1][0]), (int)(this.mapOffsetY + this.mapScale * this.squares[square].corners[corner + 1][1]));
                }
            }
            GameScreen.graphics.setColor(0xFFFF00);
            // The player is placed by world x and z, so a square's second coordinate lines up with
            // world z.
            int playerX = (int)(this.mapOffsetX + this.mapScale * GameLogic.instance.player.position[0]);
            int playerY = (int)(this.mapOffsetY + this.mapScale * GameLogic.instance.player.position[2]);
            GameScreen.graphics.fillRect(playerX, playerY, 3, 3);
            // The heading line is drawn only while x or z velocity is non-zero. Its tip lies 0.6
            // world units along the normalized velocity.
            if (GameLogic.instance.player.velocity[0] != 0.0f || GameLogic.instance.player.velocity[2] != 0.0f) {
                float[] direction = VectorMath.normalize(GameLogic.instance.player.velocity);
                int headX = (int)(this.mapOffsetX + this.mapScale * (GameLogic.instance.player.position[0] + direction[0] * 0.6f));
                int headY = (int)(this.mapOffsetY + this.mapScale * (GameLogic.instance.player.position[2] + direction[2] * 0.6f));
                // When the tip lies right of or below the 3 x 3 player square, the start is moved
                // toward the square's far edge. It moves by 1 when the gap is one pixel and by 2
                // otherwise, and the tip moves with it.
                if (playerX < headX) {
                    if (headX - playerX == 1) {
                        ++playerX;
                        ++headX;
                    } else {
                        playerX += 2;
                        ++headX;
                    }
                }
                if (playerY < headY) {
                    if (headY - playerY == 1) {
                        ++playerY;
                        ++headY;
                    } else {
                        playerY += 2;
                        headY += 2;
                    }
                }
                GameScreen.graphics.drawLine(playerX, playerY, headX, headY);
            }
            GameScreen.graphics.setColor(65535);
            // Only enemies whose aiState is 1 are drawn, as 3 x 3 cyan squares.
            for (int enemy = 0; enemy < GameLogic.instance.enemyCount; ++enemy) {
                if (GameLogic.instance.enemies[enemy] == null || GameLogic.instance.enemies[enemy].aiState != 1) continue;
                GameScreen.graphics.fillRect((int)(this.mapOffsetX + this.mapScale * GameLogic.instance.enemies[enemy].position[0]), (int)(this.mapOffsetY + this.mapScale * GameLogic.instance.enemies[enemy].position[2]), 3, 3);
            }
            GameScreen.graphics.setColor(0, 255, 0);
            // Only sprite slots 0 to 19 are checked. Those of type 1 to 50 in state 1 are drawn at
            // their transform's x and z translation.
            for (int sprite = 0; sprite < 20; ++sprite) {
                if (this.sprites[sprite] == null || this.sprites[sprite].type < 1 || this.sprites[sprite].type > 50 || this.sprites[sprite].state != 1) continue;
                this.sprites[sprite].transform.get(this.viewMatrix);
                GameScreen.graphics.fillRect((int)(this.mapOffsetX + this.mapScale * this.viewMatrix[3]), (int)(this.mapOffsetY + this.mapScale * this.viewMatrix[11]), 3, 3);
            }
        }
        catch (Exception e) {
            System.out.println("Error in DrawSquaresMap()");
        }
    }

    /**
     * Reads /levels/<stage>/objects.bin in four sections, each a short count followed by records.
     * First mesh slot and node id pairs, then static objects, then lights, then cameras with their
     * index lists. The sections are read one after the other from the same stream, so the order
     * must match the file. The record ids from the file choose the array slots directly.
     */
    private void loadObjects() {
        this.resourceStream = null;
        this.resourceStream = this.getClass().getResourceAsStream("/levels/" + GameLogic.instance.stage + "/objects.bin");
        DataInputStream dis = new DataInputStream(this.resourceStream);
        SceneRenderer.drawLoadingBar();
        float[] localPosition = new float[]{0.0f, 0.0f, 0.0f};
        float[] localRotation = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        float[] localAttenuation = new float[]{0.0f, 0.0f, 0.0f};
        if (this.resourceStream != null) {
            try {
                this.meshCount = dis.readShort();
                System.gc();
                System.gc();
                SceneRenderer.drawLoadingBar();
                SceneRenderer.drawLoadingBar();
                System.gc();
                for (this.loopIndex = 0; this.loopIndex < this.meshCount; ++this.loopIndex) {
                    short meshId = dis.readShort();
                    short nodeId = dis.readShort();
                    // Mesh ids in the file select a slot in meshes, which must be in 0..34. Node
                    // ids are looked up in the block world loaded by the constructor, so world
                    // must be loaded first. The staticObjects entries read next refer to these
                    // slots through meshSlot.
                    this.meshes[meshId] = (Group)this.world.find(nodeId);
                }
                System.gc();
                SceneRenderer.drawLoadingBar();
                this.staticObjectCount = dis.readShort();
                for (this.loopIndex = 0; this.loopIndex < this.staticObjectCount; ++this.loopIndex) {
                    short objectId = dis.readShort();
                    // A new StaticObject is made per record in the slot named by the file's id: a
                    // short, then a short mesh slot, three position floats and four quaternion
                    // floats.
                    this.staticObjects[objectId] = new StaticObject();
                    this.staticObjects[objectId].meshSlot = dis.readShort();
                    localPosition[0] = dis.readFloat();
                    localPosition[1] = dis.readFloat();
                    localPosition[2] = dis.readFloat();
                    localRotation[0] = dis.readFloat();
                    localRotation[1] = dis.readFloat();
                    localRotation[2] = dis.readFloat();
                    localRotation[3] = dis.readFloat();
                    this.staticObjects[objectId].transform.setIdentity();
                    this.staticObjects[objectId].transform.postTranslate(localPosition[0], localPosition[1], localPosition[2]);
                    // The quaternion sits between a -90 and a +90 degree turn about X, so it acts
                    // on axes turned a quarter turn about X, while the translation is applied
                    // unchanged first.
                    this.staticObjects[objectId].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    this.staticObjects[objectId].transform.postRotateQuat(localRotation[0], localRotation[1], localRotation[2], localRotation[3]);
                    this.staticObjects[objectId].transform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                }
                System.gc();
                this.lightCount = dis.readShort();
                SceneRenderer.drawLoadingBar();
                for (this.loopIndex = 0; this.loopIndex < this.lightCount; ++this.loopIndex) {
                    // Light ids in the file use the same 500-and-up numbering as camera index
                    // lists, so 503 goes to slot 3.
                    short lightId = (short)(dis.readShort() - 500);
                    localPosition[0] = dis.readFloat();
                    localPosition[1] = dis.readFloat();
                    localPosition[2] = dis.readFloat();
                    localRotation[0] = dis.readFloat();
                    localRotation[1] = dis.readFloat();
                    localRotation[2] = dis.readFloat();
                    short mode = dis.readShort();
                    int color = dis.readInt();
                    float intensity = dis.readFloat();
                    localAttenuation[0] = dis.readFloat();
                    localAttenuation[1] = dis.readFloat();
                    localAttenuation[2] = dis.readFloat();
                    // Each light gets a new transform: translate, then rotate in degrees about X,
                    // Y and Z in turn. The same transform is also stored on the Light node.
                    this.lightTransforms[lightId] = new Transform();
                    this.lightTransforms[lightId].setIdentity();
                    this.lightTransforms[lightId].postTranslate(localPosition[0], localPosition[1], localPosition[2]);
                    this.lightTransforms[lightId].postRotate(localRotation[0], 1.0f, 0.0f, 0.0f);
                    this.lightTransforms[lightId].postRotate(localRotation[1], 0.0f, 1.0f, 0.0f);
                    this.lightTransforms[lightId].postRotate(localRotation[2], 0.0f, 0.0f, 1.0f);
                    this.lights[lightId] = new Light();
                    this.lights[lightId].setMode(mode);
                    this.lights[lightId].setColor(color);
                    this.lights[lightId].setIntensity(intensity);
                    this.lights[lightId].setAttenuation(localAttenuation[0], localAttenuation[1], localAttenuation[2]);
                    this.lights[lightId].setTransform(this.lightTransforms[lightId]);
                }
                System.gc();
                SceneRenderer.drawLoadingBar();
                this.cameraCount = dis.readShort();
                for (this.loopIndex = 0; this.loopIndex < this.cameraCount; ++this.loopIndex) {
                    // Camera transforms get the -90 turn before the quaternion but no +90 turn
                    // after it, unlike static objects. The position is kept on the CameraView for
                    // the visibility test.
                    short cameraIndex = dis.readShort();
                    this.cameras[cameraIndex] = new CameraView();
                    this.cameras[cameraIndex].position[0] = dis.readFloat();
                    this.cameras[cameraIndex].position[1] = dis.readFloat();
                    this.cameras[cameraIndex].position[2] = dis.readFloat();
                    localRotation[0] = dis.readFloat();
                    localRotation[1] = dis.readFloat();
                    localRotation[2] = dis.readFloat();
                    localRotation[3] = dis.readFloat();
                    this.cameras[cameraIndex].transform.setIdentity();
                    this.cameras[cameraIndex].transform.postTranslate(this.cameras[cameraIndex].position[0], this.cameras[cameraIndex].position[1], this.cameras[cameraIndex].position[2]);
                    this.cameras[cameraIndex].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    this.cameras[cameraIndex].transform.postRotateQuat(localRotation[0], localRotation[1], localRotation[2], localRotation[3]);
                    this.cameras[cameraIndex].fov = dis.readFloat();
                    this.cameras[cameraIndex].indexCount = dis.readShort();
                    // a value of 1000 + n continues the previous index with n consecutive ones
                    short extra = 0;
                    // Example: indexCount 3 with values 5, 1003, 20. Slot 0 stores 5. The run
                    // writes 6, 7 and 8 into slots 1 to 3, and extra becomes 2. The 20 lands in
                    // slot 4, giving five indices. A run must follow at least one plain value,
                    // since its first copy reads the previous slot. A value of exactly 1000 makes
                    // extra drop by one, so the next value overwrites the previous slot.
                    for (short slot = 0; slot < this.cameras[cameraIndex].indexCount; slot++) {
                        short value = dis.readShort();
                        if (value >= 1000) {
                            short run;
                            for (run = 0; run < value - 1000; run++) {
                                this.cameras[cameraIndex].indices[slot + extra + run] = this.cameras[cameraIndex].indices[slot + extra + run - 1];
                                this.cameras[cameraIndex].indices[slot + extra + run]++;
                            }
                            extra += run - 1;
                        } else {
                            this.cameras[cameraIndex].indices[slot + extra] = value;
                        }
                    }
                    this.cameras[cameraIndex].indexCount += extra;
                    System.gc();
                }
                SceneRenderer.drawLoadingBar();
            }
            catch (IOException ex) {
                System.out.println("While loading file /levels/" + GameLogic.instance.stage + "/objects.bin, was error!");
                ex.printStackTrace();
            }
            finally {
                try { dis.close(); } catch (IOException ex) { }
            }
        } else {
            ScreenController.instance.setScreen(1);
            GameController.instance.setState(3);
        }
        this.resourceStream = null;
    }

    /**
     * Reads /levels/99/objects.bin in the same four-section format as loadObjects, but into the
     * level99 arrays, which hold 200 objects, 10 lights and 5 cameras. Mesh slots go into the
     * shared meshes table and replace any that loadObjects set. Lights get a transform array entry
     * but no setTransform on the node. A missing file leaves everything unchanged.
     */
    public final void loadLevel99Objects() {
        System.gc();
        this.resourceStream = null;
        this.resourceStream = this.getClass().getResourceAsStream("/levels/99/objects.bin");
        DataInputStream dis = new DataInputStream(this.resourceStream);
        float[] localPosition = new float[]{0.0f, 0.0f, 0.0f};
        float[] localRotation = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        float[] localAttenuation = new float[]{0.0f, 0.0f, 0.0f};
        if (this.resourceStream != null) {
            try {
                this.meshCount = dis.readShort();
                System.gc();
                System.gc();
                for (this.loopIndex = 0; this.loopIndex < this.meshCount; ++this.loopIndex) {
                    short meshId = dis.readShort();
                    short nodeId = dis.readShort();
                    this.meshes[meshId] = (Group)this.world.find(nodeId);
                }
                this.level99ObjectCount = dis.readShort();
                System.gc();
                for (this.loopIndex = 0; this.loopIndex < this.level99ObjectCount; ++this.loopIndex) {
                    short objectId = dis.readShort();
                    this.level99Objects[objectId] = new StaticObject();
                    this.level99Objects[objectId].meshSlot = dis.readShort();
                    localPosition[0] = dis.readFloat();
                    localPosition[1] = dis.readFloat();
                    localPosition[2] = dis.readFloat();
                    localRotation[0] = dis.readFloat();
                    localRotation[1] = dis.readFloat();
                    localRotation[2] = dis.readFloat();
                    localRotation[3] = dis.readFloat();
                    this.level99Objects[objectId].transform.setIdentity();
                    this.level99Objects[objectId].transform.postTranslate(localPosition[0], localPosition[1], localPosition[2]);
                    this.level99Objects[objectId].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    this.level99Objects[objectId].transform.postRotateQuat(localRotation[0], localRotation[1], localRotation[2], localRotation[3]);
                    this.level99Objects[objectId].transform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                }
                this.level99LightCount = dis.readShort();
                for (this.loopIndex = 0; this.loopIndex < this.level99LightCount; ++this.loopIndex) {
                    short lightId = (short)(dis.readShort() - 500);
                    localPosition[0] = dis.readFloat();
                    localPosition[1] = dis.readFloat();
                    localPosition[2] = dis.readFloat();
                    localRotation[0] = dis.readFloat();
                    localRotation[1] = dis.readFloat();
                    localRotation[2] = dis.readFloat();
                    short mode = dis.readShort();
                    int color = dis.readInt();
                    float intensity = dis.readFloat();
                    localAttenuation[0] = dis.readFloat();
                    localAttenuation[1] = dis.readFloat();
                    localAttenuation[2] = dis.readFloat();
                    this.level99LightTransforms[lightId] = new Transform();
                    this.level99LightTransforms[lightId].setIdentity();
                    this.level99LightTransforms[lightId].postTranslate(localPosition[0], localPosition[1], localPosition[2]);
                    this.level99LightTransforms[lightId].postRotate(localRotation[0], 1.0f, 0.0f, 0.0f);
                    this.level99LightTransforms[lightId].postRotate(localRotation[1], 0.0f, 1.0f, 0.0f);
                    this.level99LightTransforms[lightId].postRotate(localRotation[2], 0.0f, 0.0f, 1.0f);
                    this.level99Lights[lightId] = new Light();
                    this.level99Lights[lightId].setMode(mode);
                    this.level99Lights[lightId].setColor(color);
                    this.level99Lights[lightId].setIntensity(intensity);
                    this.level99Lights[lightId].setAttenuation(localAttenuation[0], localAttenuation[1], localAttenuation[2]);
                }
                System.gc();
                this.level99CameraCount = dis.readShort();
                for (this.loopIndex = 0; this.loopIndex < this.level99CameraCount; ++this.loopIndex) {
                    short cameraIndex = dis.readShort();
                    this.level99Cameras[cameraIndex] = new CameraView();
                    this.level99Cameras[cameraIndex].position[0] = dis.readFloat();
                    this.level99Cameras[cameraIndex].position[1] = dis.readFloat();
                    this.level99Cameras[cameraIndex].position[2] = dis.readFloat();
                    localRotation[0] = dis.readFloat();
                    localRotation[1] = dis.readFloat();
                    localRotation[2] = dis.readFloat();
                    localRotation[3] = dis.readFloat();
                    this.level99Cameras[cameraIndex].transform.setIdentity();
                    this.level99Cameras[cameraIndex].transform.postTranslate(this.level99Cameras[cameraIndex].position[0], this.level99Cameras[cameraIndex].position[1], this.level99Cameras[cameraIndex].position[2]);
                    this.level99Cameras[cameraIndex].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    this.level99Cameras[cameraIndex].transform.postRotateQuat(localRotation[0], localRotation[1], localRotation[2], localRotation[3]);
                    this.level99Cameras[cameraIndex].fov = dis.readFloat();
                    this.level99Cameras[cameraIndex].indexCount = dis.readShort();
                    // a value of 1000 + n continues the previous index with n consecutive ones
                    short extra = 0;
                    for (short slot = 0; slot < this.level99Cameras[cameraIndex].indexCount; slot++) {
                        short value = dis.readShort();
                        if (value >= 1000) {
                            int run;
                            for (run = 0; run < value - 1000; run++) {
                                this.level99Cameras[cameraIndex].indices[slot + extra + run] = this.level99Cameras[cameraIndex].indices[slot + extra + run - 1];
                                this.level99Cameras[cameraIndex].indices[slot + extra + run]++;
                            }
                            extra += run - 1;
                        } else {
                            this.level99Cameras[cameraIndex].indices[slot + extra] = value;
                        }
                    }
                    this.level99Cameras[cameraIndex].indexCount += extra;
                }
            }
            catch (IOException ex) {
                System.out.println("While loading file /levels/99/objects.bin, was error!");
                ex.printStackTrace();
            }
            finally {
                try { dis.close(); } catch (IOException ex) { }
            }
        }
        this.resourceStream = null;
    }

    /**
     * Prints how many objects root directly refers to, then each one's toString. The first
     * getReferences call with null only returns the count, which sizes the array for the second
     * call. A null root prints nothing.
     */
    private static void logReferences(Object3D root) {
        if (root == null) {
            return;
        }
        int numrefs = root.getReferences(null);
        System.out.println("numrefs=" + numrefs);
        if (numrefs > 0) {
            Object3D[] references = new Object3D[numrefs];
            root.getReferences(references);
            for (int i = 0; i < numrefs; ++i) {
                System.out.println("DEPENDENCES: " + references[i].toString());
            }
        }
    }

    /**
     * Drops the per-level scene data and resets level and game state for the next load. The block
     * world, pointer, camera and slots 0, 3 and 4 of models are kept. Counts are zeroed after
     * the arrays are cleared, because the loops use the old counts.
     */
    public final void unloadLevel() {
        this.models[1] = null;
        System.out.println("mesh2");
        // models[2]'s references are logged before it is dropped.
        SceneRenderer.logReferences(this.models[2]);
        this.models[2] = null;
        this.models[5] = null;
        // The player is released before its reference is cleared, and GameLogic.player stays null
        // until the next level creates one.
        if (GameLogic.instance.player != null) {
            GameLogic.instance.player.release();
        }
        GameLogic.instance.player = null;
        System.gc();
        this.graphics3D.resetLights();
        this.loopIndex = 0;
        // All 40 light slots are cleared whatever lightCount was. The menu level's lights are
        // kept.
        while (this.loopIndex < 40) {
            this.lights[this.loopIndex] = null;
            this.lightTransforms[this.loopIndex] = null;
            ++this.loopIndex;
        }
        this.loopIndex = 0;
        // Setting the squares to null makes the next loadSquares create new Zone objects instead
        // of reusing these.
        while (this.loopIndex < this.squareCount) {
            if (this.squares[this.loopIndex] != null) {
                this.squares[this.loopIndex] = null;
            }
            ++this.loopIndex;
        }
        System.gc();
        System.gc();
        this.loopIndex = 0;
        // meshCount comes from whichever objects file was read last, so only that many leading
        // slots are cleared.
        while (this.loopIndex < this.meshCount) {
            this.meshes[this.loopIndex] = null;
            ++this.loopIndex;
        }
        System.gc();
        System.gc();
        try {
            this.loopIndex = 0;
            while (this.loopIndex < this.staticObjectCount) {
                if (this.staticObjects[this.loopIndex] != null) {
                    this.staticObjects[this.loopIndex].transform = null;
                    this.staticObjects[this.loopIndex] = null;
                }
                ++this.loopIndex;
            }
        }
        catch (Exception ex) {
        }
        System.gc();
        try {
            this.loopIndex = 0;
            while (this.loopIndex < this.cameraCount) {
                if (this.cameras[this.loopIndex] != null) {
                    this.cameras[this.loopIndex].indices = null;
                    this.cameras[this.loopIndex].transform = null;
                    this.cameras[this.loopIndex] = null;
                }
                ++this.loopIndex;
            }
        }
        catch (Exception ex) {
        }
        System.gc();
        this.loopIndex = 0;
        while (this.loopIndex < GameLogic.instance.triggerCount) {
            GameLogic.instance.triggers[this.loopIndex] = null;
            ++this.loopIndex;
        }
        // The trigger array itself is dropped and the count set to -1, so triggers must be rebuilt
        // before drawHud looks up a hint by hintTrigger.
        GameLogic.instance.triggers = null;
        GameLogic.instance.triggerCount = -1;
        System.gc();
        this.loopIndex = 0;
        // Each enemy is disposed before its slot is cleared, and then enemyCount is zeroed.
        while (this.loopIndex < GameLogic.instance.enemyCount) {
            GameLogic.instance.enemies[this.loopIndex].dispose();
            GameLogic.instance.enemies[this.loopIndex] = null;
            ++this.loopIndex;
        }
        System.gc();
        GameLogic.instance.enemyCount = 0;
        this.loopIndex = 0;
        while (this.loopIndex < 60) {
            if (this.sprites[this.loopIndex] != null) {
                this.sprites[this.loopIndex].group = null;
                this.sprites[this.loopIndex].transform = null;
                this.sprites[this.loopIndex] = null;
            }
            ++this.loopIndex;
        }
        System.gc();
        this.loopIndex = 0;
        while (this.loopIndex < 60) {
            if (this.overlays[this.loopIndex] != null) {
                this.overlays[this.loopIndex].group = null;
                this.overlays[this.loopIndex].transform = null;
                this.overlays[this.loopIndex] = null;
            }
            ++this.loopIndex;
        }
        this.overlayCount = 0;
        System.gc();
        // Camera and movement values return to their starting values: camera 1, turn speed 270,
        // move speed 1.3, with every cut-scene field cleared. lightCount, meshCount,
        // staticObjectCount and cameraCount are not zeroed here. The next load overwrites them.
        GameLogic.instance.cameraId = 1;
        GameLogic.instance.returnCameraId = 0;
        GameLogic.instance.turnSpeed = 270.0f;
        GameLogic.instance.moveSpeed = 1.3f;
        GameLogic.instance.cutSceneDelay = 0;
        GameLogic.instance.cutSceneSlot = 0;
        GameLogic.instance.cutScenePage = 0;
        GameLogic.instance.cutSceneLastPage = 0;
        GameLogic.instance.inCutScene = false;
        GameLogic.instance.cutSceneTimer = 0;
        this.overlayCount = 0;
        this.hintVisible = false;
        this.hintTrigger = 0;
        this.squareCount = 0;
        // levelLoaded is cleared, so GameController can tell that the level must be loaded again.
        GameController.instance.levelLoaded = false;
        this.showSquaresMap = false;
        System.gc();
    }

    /**
     * Does nothing while silentLoading is set. Otherwise the dot count cycles 1, 2, 3, 0, so a
     * value of 3 steps to 4 and wraps to 0. It clears a 20-pixel black strip at the bottom, draws
     * title text 85 with that many copies of text 0, and flushes right away so progress shows
     * during blocking loads.
     */
    public static void drawLoadingBar() {
        if (!GameController.instance.silentLoading) {
            ScreenController.instance.loadingDots++;
            if (ScreenController.instance.loadingDots > 3) {
                ScreenController.instance.loadingDots = 0;
            }
            String title = TextRenderer.instance.texts[85];
            String dots = "";
            for (int i = 0; i < ScreenController.instance.loadingDots; i++) {
                dots = dots + TextRenderer.instance.texts[0];
            }
            GameScreen.graphics.setColor(0, 0, 0);
            GameScreen.graphics.fillRect(0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 20);
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, title, GameScreen.screenHeight - 20, 2, 1, 0, GameScreen.screenWidth, false, 0, false);
            TextRenderer.instance.drawString(ScreenController.instance.invBackground, dots, GameScreen.screenWidth / 2 + 41, GameScreen.screenHeight - 17, 1, false);
            GameScreen.instance.flushGraphics();
        }
    }

    public final void releaseAll() {
        this.world = null;
        this.camera = null;
        this.graphics3D.resetLights();
        // The camera is cleared on Graphics3D before the reference is dropped. After this call the
        // renderer cannot draw, though instance still points at it, and models, meshes, static
        // objects, cameras and frameImage are left as they were.
        this.graphics3D.setCamera(null, null);
        this.graphics3D = null;
        this.depthBackground = null;
        this.colorBackground = null;
        this.sprites = null;
        this.resourceStream = null;
        this.pointerGroup = null;
        this.squares = null;
        this.lights = null;
        this.lightTransforms = null;
        this.heroModel = null;
        this.overlays = null;
        this.heartIcon = null;
        this.gunAmmoIcon = null;
        this.rifleAmmoIcon = null;
        this.shotgunAmmoIcon = null;
        System.gc();
    }
}
