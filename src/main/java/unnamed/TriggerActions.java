/*
 * Static actions that trigger scripts call to change shared game state held in
 * SceneRenderer.instance, GameLogic.instance, GameLoop.instance and ScreenController.instance.
 * spawnObject fills a sprite slot with a model group and a placed transform, and for types 0, 100,
 * 101 and 102 also creates the Hero or appends a Monster. The other actions look up monsters by id
 * and triggers by id or index, then change visibility, overlays, positions, cameras, cut scenes,
 * duels, timers, zones or the stage. A slot must be spawned before setObjectTransform or
 * hideObject use it, because both dereference sprites[slot] without a null check. Most actions
 * catch any Exception and print it, so writes made before a failing index stay in place and the
 * remaining steps are skipped.
 */
package unnamed;

import java.util.Random;

import javax.microedition.m3g.Transform;

import underworld.GameMIDlet;

public final class TriggerActions
{
  /**
   * Loop index shared by setRenderState and setObjectTransform; after a call it holds the last
   * index scanned.
   */
  public static int searchIndex;
  /**
   * Cleared at the start of spawnObject and set only after the sprite's group, transform and type
   * are all assigned, so it stays false when loading or placement throws.
   */
  public static boolean changed = false;
  /**
   * Scratch transform rebuilt from identity on every setObjectTransform call; one instance is
   * shared by all calls.
   */
  public static Transform tempTransform = new Transform();
  /**
   * Reseeded on each setTriggerParams call, so the same pair of trigger ids always yields the same
   * offset.
   */
  public static Random random = new Random();

  /**
   * Loads each model group once into a fixed models slot and reuses it, then places the
   * object and registers the player or a monster by type.
   */
  public static void spawnObject(int slot, int type, float posX, float posY, float posZ, float rotX, float rotY, float rotZ)
  {
    System.out.println("stena");
    changed = false;
    // Asks the runtime to collect garbage before a model may be loaded.
    System.gc();
    try
    {
      // An existing slot object is reused and only its group, transform and type are replaced; a
      // new SpawnedObject is created only for an empty slot.
      if (SceneRenderer.instance.sprites[slot] == null)
        SceneRenderer.instance.sprites[slot] = new SpawnedObject();
      switch (type)
      {
      // The hero uses heroModel directly and loads nothing.
      case 0:
    	SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.heroModel;

        break;
      // Each model type is loaded into its own models index on first use; later spawns of that
      // type get the same Group instance, so all their sprites share one scene graph node.
      case 100:
        if (SceneRenderer.instance.models[1] == null)
        {
          SceneRenderer.instance.models[1] = SceneRenderer.loadGroup("/lyc02.m3g");
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[1];
        } else {
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[1];
        }
        break;
      case 101:
        if (SceneRenderer.instance.models[2] == null)
        {
          SceneRenderer.instance.models[2] = SceneRenderer.loadGroup("/lyc01.m3g");
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[2];
       } else {
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[2];
        }
        break;
      case 102:
       
        if (SceneRenderer.instance.models[5] == null)
        {
          SceneRenderer.instance.models[5] = SceneRenderer.loadGroup("/lyc03.m3g");
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[5];
        } else {
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[5];
        }
        break;
      case 61:
        if (SceneRenderer.instance.models[0] == null)
        {
          SceneRenderer.instance.models[0] = SceneRenderer.loadGroup("/ml.m3g");
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[0];
        } else {
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[0];
        }
        break;
      case 60:
       
        if (SceneRenderer.instance.models[3] == null)
        {
          SceneRenderer.instance.models[3] = SceneRenderer.loadGroup("/door1.m3g");
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[3];
        } else {
          SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[3];
        }
        break;
      // Every unmatched type, including unknown ones, shares the arrow model in models[4].
      default:
       
        if (SceneRenderer.instance.models[4] == null)
          SceneRenderer.instance.models[4] = SceneRenderer.loadGroup("/arrow.m3g");
        SceneRenderer.instance.sprites[slot].group = SceneRenderer.instance.models[4];
        break;
      }

      // Poses the group at animation time 0 before it is placed.
      SceneRenderer.instance.sprites[slot].group.animate(0);
      // Starting from identity, the transform is T·Rx·Ry·Rz, so a vertex is turned about Z, then
      // Y, then X, and then moved; for example rotY 90 at (1, 0, 2) turns the model in place at
      // (1, 0, 2).
      SceneRenderer.instance.sprites[slot].transform.setIdentity();
      SceneRenderer.instance.sprites[slot].transform.postTranslate(posX, posY, posZ);
      SceneRenderer.instance.sprites[slot].transform.postRotate(rotX, 1.0F, 0.0F, 0.0F);
      SceneRenderer.instance.sprites[slot].transform.postRotate(rotY, 0.0F, 1.0F, 0.0F);
      SceneRenderer.instance.sprites[slot].transform.postRotate(rotZ, 0.0F, 0.0F, 1.0F);
      // The type is kept; setObjectTransform later reads it to tell player from monster.
      SceneRenderer.instance.sprites[slot].type = (short)type;
      
      changed = true;
      
      
      // Each type 0 spawn replaces the player with a new Hero at scale 1.0 that records this slot.
      if (type == 0)
      {
        GameLogic.instance.player = new Hero(SceneRenderer.instance.sprites[slot].group, posX, posY, posZ, 1.0F, rotX, rotY, rotZ, slot);
      }
      
      // Monster types differ in scale (0.6, 0.5, 0.7) and in the last two arguments (1 and 50, 2
      // and 30, 3 and 100); the current enemyCount is both the array index and a constructor
      // argument, and it is then incremented.
      if (type == 100)
      {
    	GameLogic.instance.enemies[GameLogic.instance.enemyCount] = new Monster(SceneRenderer.instance.sprites[slot].group, posX, posY, posZ, 0.6F, rotX, rotY, rotZ, slot, GameLogic.instance.enemyCount, 1, 50);
        
        GameLogic.instance.enemyCount += 1;
      }
      if (type == 101)
      {
    	GameLogic.instance.enemies[GameLogic.instance.enemyCount] = new Monster(SceneRenderer.instance.sprites[slot].group, posX, posY, posZ, 0.5F, rotX, rotY, rotZ, slot, GameLogic.instance.enemyCount, 2, 30);

        GameLogic.instance.enemyCount += 1;
      }
      if (type == 102)
      {
    	GameLogic.instance.enemies[GameLogic.instance.enemyCount] = new Monster(SceneRenderer.instance.sprites[slot].group, posX, posY, posZ, 0.7F, rotX, rotY, rotZ, slot, GameLogic.instance.enemyCount, 3, 100);

        GameLogic.instance.enemyCount += 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Clears deltaTime and restarts lastTime from now, so the next frame step does not include the
    // time spent loading the model.
    GameLoop.instance.deltaTime = 0L;
    GameLoop.instance.lastTime = System.currentTimeMillis();
  }

  public static void hideObject(int slot)
  {
    // Only state is cleared; visible and overlays are unchanged.
    SceneRenderer.instance.sprites[slot].state = 0;
  }

  public static void setAIState(int monsterId, int aiState)
  {
    try
    {
      // The scan does not stop at a match, so every monster sharing the id gets the new state.
      for (int i = 0; i < GameLogic.instance.enemyCount; i++) {
        if (GameLogic.instance.enemies[i].id != monsterId) continue;
        // Vibration fires only on a change from 0 to 1; setting 1 again on a monster already at 1
        // does not vibrate.
        if ((GameLogic.instance.enemies[i].aiState == 0) && (aiState == 1)) {
          GameMIDlet.instance.vibrate(800);
        }
        GameLogic.instance.enemies[i].aiState = aiState;
      }
    }
    catch (Exception e)
    {
      System.out.println(" TriggerActions.SetAIState Error ");
      e.printStackTrace();
    }
  }

  public static void objToInventory(int slot, int amount)
  {
    try
    {
      // The inventory is searched by the sprite slot; -1 means no item for it exists yet.
      int i = GameLogic.instance.player.inventory.findItemIndex(slot);
      // A missing item is added with the sprite's type, texts[10] as its label, the fixed values
      // 100 and 0, and the given amount.
      if (i == -1)
    	  GameLogic.instance.player.inventory.addItem(SceneRenderer.instance.sprites[slot].type, TextRenderer.instance.texts[10], 100, 0, amount);      
    	
      else {
        // An item returning from zero counts again in heldKinds; when it is the first, the
        // inventory cursor points at it.
        if (GameLogic.instance.player.inventory.items[i].count == 0)
          GameLogic.instance.player.inventory.heldKinds += 1;
        if (GameLogic.instance.player.inventory.heldKinds == 1) {
          SceneRenderer.instance.inventoryCursor = i;
        }
        // The count rises after the cursor check, so heldKinds is compared before this amount is
        // added.
        GameLogic.instance.player.inventory.items[i].count += amount;
      }
    }
    catch (Exception e)
    {
      System.out.println("TriggerActions.ObjToInventory Error");
      e.printStackTrace();
    }
  }

  public static void setRenderState(int slot, int visibility, int mode)
  {
    try
    {
      // An empty slot changes nothing and removes no overlay.
      if (SceneRenderer.instance.sprites[slot] == null) return;
      try
      {
        // Removes at most the first overlay for this slot by shifting later ones down one place;
        // the shift stops at the last overlay, so a full array is not read past its end.
        for (searchIndex = 0; searchIndex < SceneRenderer.instance.overlayCount; searchIndex += 1) {
          if (SceneRenderer.instance.overlays[searchIndex].slot != slot) continue; for (int k = searchIndex; k < SceneRenderer.instance.overlayCount - 1; k++) {
            SceneRenderer.instance.overlays[k] = SceneRenderer.instance.overlays[(k + 1)];
          }
          // For example, overlays for slots 3, 7 and 9 with overlayCount 3 and slot 7: overlays[2]
          // is copied into index 1 and the count drops to 2, while index 2 still references the
          // same object but lies beyond the count.
          SceneRenderer.instance.overlayCount -= 1;
          break;
        }
      }
      catch (Exception e)
      {
        System.out.println("Error in SetRenderState()");
        e.printStackTrace();
      }

      // Any nonzero visibility makes the sprite visible.
      if (visibility == 0)
        SceneRenderer.instance.sprites[slot].visible = false;
      else {
        SceneRenderer.instance.sprites[slot].visible = true;
      }
      // Mode 1 only sets the state; mode 0 also adds a new overlay copying the object's group,
      // visibility and transform; other modes change visibility only.
      if (mode == 1)
        SceneRenderer.instance.sprites[slot].state = 1;
      // Mode 0 first removes this slot's overlay and then appends one, so repeated mode 0 calls
      // through this method replace the slot's overlay rather than adding a second.
      if (mode != 0) return;
      SceneRenderer.instance.sprites[slot].state = 0;
      // The new overlay goes at index overlayCount, and overlayCount is incremented only after all
      // its fields are set.
      SceneRenderer.instance.overlays[SceneRenderer.instance.overlayCount] = new Overlay();
      SceneRenderer.instance.overlays[SceneRenderer.instance.overlayCount].group = SceneRenderer.instance.sprites[slot].group;
      if (visibility == 0)
        SceneRenderer.instance.overlays[SceneRenderer.instance.overlayCount].visible = false;
      else {
        SceneRenderer.instance.overlays[SceneRenderer.instance.overlayCount].visible = true;
      }
      // set copies the matrix values, so later moves of the sprite do not move this overlay, while
      // the group stays a shared reference.
      SceneRenderer.instance.overlays[SceneRenderer.instance.overlayCount].transform.set(SceneRenderer.instance.sprites[slot].transform);
      SceneRenderer.instance.overlays[SceneRenderer.instance.overlayCount].slot = ((short)slot);
      SceneRenderer.instance.overlayCount += 1;
    }
    catch (Exception e) {
      System.out.println(" TriggerActions.SetRenderState Error ");
      e.printStackTrace();
    }
  }

  public static void setTriggerState(int triggerId, int state)
  {
    try
    {
      // Inclusive bound: with no matching id the loop reads one past the last trigger, which the
      // catch below ends; only the first matching id is changed.
      for (int i = 0; i <= GameLogic.instance.triggerCount; i++) {
        if (GameLogic.instance.triggers[i].id != triggerId) continue;
        // The state is narrowed to short when stored.
        GameLogic.instance.triggers[i].state = ((short)state);
        // A nonzero initialActionTotal restores initialActionCount, so the initial actions run
        // again.
        if (GameLogic.instance.triggers[i].initialActionTotal != 0) GameLogic.instance.triggers[i].initialActionCount = GameLogic.instance.triggers[i].initialActionTotal;
        // Returns after the first trigger with a matching id.
        return;
      }
    }
    catch (Exception e) {
      System.out.println(" TriggerActions.SetTriggerState Error ");
      e.printStackTrace();
    }
  }

  public static void setTriggerParams(int triggerIdFirst, int triggerIdSecond, int monsterId)
  {
    try
    {
      int i = 0;
      int j = 0;
      // Leaves i at the index of the first monster with the id; its x and z are copied into the
      // chosen trigger below.
      for (i = 0; i < GameLogic.instance.enemyCount; i++) {
        if (GameLogic.instance.enemies[i].id != monsterId) continue;
        j = 1; break;
      }
      if (j == 0)
        System.out.println("!!!!!!!!  cant find monster whitj ID=" + monsterId + "   !!!!!!!!!!");
      int k;
      // the offset of the trigger index comes from a generator seeded with |first - second|
      random.setSeed(Math.abs(triggerIdFirst - triggerIdSecond));
      if (triggerIdFirst == triggerIdSecond)
        k = 0;
      else {
        // k lies between 0 and |first - second|, so with the lower id first, triggerIdFirst + k
        // is a trigger of the pair's range.
        k = random.nextInt(Math.abs(triggerIdFirst - triggerIdSecond) + 1);
      }
      // For example, ids 5 and 8 seed the generator with 3, k is drawn from 0 to 3, and the
      // trigger at array index 5 to 8 is used; the id is treated as an array index here, not
      // looked up.
      if (triggerIdFirst + k > GameLogic.instance.triggerCount) {
        System.out.println("!!!!!!!!  triggerIdFiR+index > GameLogic.self.triggersCount  !!!!!!!!!!");
      }

      // Only type 1 conditions change: params[0] gets the monster's x and params[1] its z, and y
      // is ignored.
      for (int l = 0; l < GameLogic.instance.triggers[(triggerIdFirst + k)].conditionCount; l++) {
        if (GameLogic.instance.triggers[(triggerIdFirst + k)].conditions[l].type != 1) continue;
        GameLogic.instance.triggers[(triggerIdFirst + k)].conditions[l].params[0] = GameLogic.instance.enemies[i].position[0];
        GameLogic.instance.triggers[(triggerIdFirst + k)].conditions[l].params[1] = GameLogic.instance.enemies[i].position[2];
      }

      // The bound is initialActionCount, not initialActionTotal, so only the initial actions
      // currently counted are updated.
      for (short l = 0; l < GameLogic.instance.triggers[(triggerIdFirst + k)].initialActionCount; l++) {
        if (GameLogic.instance.triggers[(triggerIdFirst + k)].initialActions[l].type != 1) continue;
        // Type 1 actions get x in params[2] and z in params[4]; success and fail actions below are
        // updated the same way.
        GameLogic.instance.triggers[(triggerIdFirst + k)].initialActions[l].params[2] = GameLogic.instance.enemies[i].position[0];
        GameLogic.instance.triggers[(triggerIdFirst + k)].initialActions[l].params[4] = GameLogic.instance.enemies[i].position[2];
      }

      for (int l = 0; l < GameLogic.instance.triggers[(triggerIdFirst + k)].successActionCount; l++) {
        if (GameLogic.instance.triggers[(triggerIdFirst + k)].successActions[l].type != 1) continue;
        GameLogic.instance.triggers[(triggerIdFirst + k)].successActions[l].params[2] = GameLogic.instance.enemies[i].position[0];
        GameLogic.instance.triggers[(triggerIdFirst + k)].successActions[l].params[4] = GameLogic.instance.enemies[i].position[2];
      }

      for (int l = 0; l < GameLogic.instance.triggers[(triggerIdFirst + k)].failActionCount; l++) {
        if (GameLogic.instance.triggers[(triggerIdFirst + k)].failActions[l].type != 1) continue;
        GameLogic.instance.triggers[(triggerIdFirst + k)].failActions[l].params[2] = GameLogic.instance.enemies[i].position[0];
        GameLogic.instance.triggers[(triggerIdFirst + k)].failActions[l].params[4] = GameLogic.instance.enemies[i].position[2];
      }
    }
    catch (Exception e) {
      System.out.println(" TriggerActions.SetTriggerParams Error ");
      e.printStackTrace();
    }
  }

  public static void showMessage(int textIndex, int y, int duration)
  {
    // Only text index 6 picks among three messages; any other index always shows
    // levelTexts[textIndex].
    Random rnd = new Random();
    // A new generator is created on each call, so the choice for index 6 is not tied to the shared
    // random field.
    int i = 0;
    if (textIndex == 6)
      i = rnd.nextInt(3);
    switch (i)
    {
    case 0:
      // Every case passes the same popup arguments apart from the text, using the full screen
      // width and the given y and duration.
      ScreenController.instance.fontManager.showPopup(ScreenController.instance.invBackground, SceneRenderer.instance.levelTexts[textIndex], y, 1, 1, 0, GameScreen.screenWidth, true, duration, false);
      break;
    case 1:
      ScreenController.instance.fontManager.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[86], y, 1, 1, 0, GameScreen.screenWidth, true, duration, false);
      break;
    case 2:
      ScreenController.instance.fontManager.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[87], y, 1, 1, 0, GameScreen.screenWidth, true, duration, false); break;
    default:
      break;
    }
  }

  public static void setZoneState(int zoneId, int state) {
    try {
      // Out-of-range zone ids and states print a message and return without changing any zone.
      if ((zoneId > SceneRenderer.instance.squareCount) || (zoneId < 0)) {
        System.out.println("Cant find zone with ID=" + zoneId);
        return;
      }
      if ((state < 0) || (state > 1)) {
        System.out.println("Wrong second parametr!");
        return;
      }
      // State 0 or 1 is stored as the zone's type, and the zone is made visible for either value.
      SceneRenderer.instance.squares[zoneId].type = ((short)state);
      SceneRenderer.instance.squares[zoneId].visible = true;
    } catch (Exception e) {
      System.out.println("<TriggerActions.SetZoneState()> ERROR");
      e.printStackTrace();
    }
  }

  public static void changeCamera(int cameraId) {
    // Zero or negative ids keep the current camera but still redraw.
    if (cameraId > 0) {
      GameLogic.instance.cameraId = cameraId;
    }
    SceneRenderer.instance.renderScene();
  }

  /**
   * With delay zero or less the cut scene timer keeps its previous value; the delay, slot, pages,
   * camera and message are stored in every case.
   */
  public static void cutScene(int cameraId, int delay, int slot, int firstPage, int lastPage, int message) {
    try {
      GameLogic.instance.inCutScene = true;
      if (delay > 0) {
        // With a delay, firstPage 0 starts the timer at zero; otherwise it starts at the delay.
        if (firstPage == 0)
          GameLogic.instance.cutSceneTimer = 0;
        else {
          GameLogic.instance.cutSceneTimer = delay;
        }
      }GameLogic.instance.cutSceneDelay = delay;
      GameLogic.instance.cutSceneSlot = slot;
      GameLogic.instance.cutScenePage = firstPage;
      GameLogic.instance.cutSceneLastPage = lastPage;
      // The current camera is saved before it is replaced.
      GameLogic.instance.returnCameraId = GameLogic.instance.cameraId;
      GameLogic.instance.cameraId = cameraId;
      GameLogic.instance.cutSceneMessage = message;
      // The cut scene text is looked up as levelTexts[message], then the player's animation is set
      // to state 1 and the scene is drawn once.
      SceneRenderer.instance.cutSceneText = SceneRenderer.instance.levelTexts[message];
      GameLogic.instance.player.animation.setState(1);
      SceneRenderer.instance.renderScene();
    } catch (Exception e) {
      System.out.println("<TriggerActions.CutScene()> ERROR");
      e.printStackTrace();
    }
  }

  /**
   * Builds the same translate-then-rotate transform as spawnObject and applies it to the sprite;
   * only types 0 and 100 also move their game object.
   */
  public static void setObjectTransform(int slot, float posX, float posY, float posZ, float rotX, float rotY, float rotZ) {
    tempTransform.setIdentity();

    tempTransform.postTranslate(posX, posY, posZ);
    tempTransform.postRotate(rotX, 1.0F, 0.0F, 0.0F);
    tempTransform.postRotate(rotY, 0.0F, 1.0F, 0.0F);
    tempTransform.postRotate(rotZ, 0.0F, 0.0F, 1.0F);
    if (SceneRenderer.instance.sprites[slot].type == 0) {
      // The player gets the position and only rotY as yaw; updateTransform rebuilds its transform
      // from these fields.
      GameLogic.instance.player.position[0] = posX;
      GameLogic.instance.player.position[1] = posY;
      GameLogic.instance.player.position[2] = posZ;
      GameLogic.instance.player.yaw = rotY;
      GameLogic.instance.player.updateTransform();
    }
    if (SceneRenderer.instance.sprites[slot].type == 100) {
      // The monster spawned into a slot has the slot as its id.
      for (searchIndex = 0; GameLogic.instance.enemies[searchIndex].id != slot; searchIndex++);
      // Monster types 101 and 102 are not handled here, so for them only the sprite moves.
      GameLogic.instance.enemies[searchIndex].position[0] = posX;
      GameLogic.instance.enemies[searchIndex].position[1] = posY;
      GameLogic.instance.enemies[searchIndex].position[2] = posZ;
      GameLogic.instance.enemies[searchIndex].yaw = rotY;
    }
    // The sprite transform is overwritten last, for every type.
    SceneRenderer.instance.sprites[slot].transform.set(tempTransform);
  }

  public static void startTimer(int timer) {
    // Marks the timer as running and restarts its count from 0.
    GameLogic.instance.timerRunning[timer] = 1;
    GameLogic.instance.timers[timer] = 0L;
  }

  public static void endStage(int mode) {
    // gridStage takes stage as it was before this call may raise it.
    GameLogic.instance.gridStage = GameLogic.instance.stage;
    if (mode == 1)
      GameLogic.instance.player.dead = 1;
    // stage grows only when the player is not dead and mode is not 1.
    if ((GameLogic.instance.player.dead == 0) && (mode != 1)) {
      GameLogic.instance.stage += 1;
      // For example, stage 2 with mode 0 and a living player sets gridStage to 2, stage to 3, and
      // adds stageTime to playTime.
      GameLogic.instance.playTime += (float)GameLoop.instance.stageTime;
    }
    // Mode 1, or a dead player, starts the rain once and skips the screen change.
    if ((!GameLogic.instance.raining) && (GameLogic.instance.player.dead == 1)) {
      SceneRenderer.instance.rainElapsed = 0.0F;
      GameLogic.instance.startRain();
      return;
    }

    // Reached when the player is alive, or dead while rain is already running; a second mode 1
    // call during rain therefore changes the screen.
    ScreenController.instance.setScreen(106);
    
    GameController.instance.setState(3);
    // The stage is loaded before updateSpriteVisibility runs, so visibility is set for the newly
    // loaded stage's sprites.
    SceneRenderer.instance.loadStage();
    SceneRenderer.instance.updateSpriteVisibility();
  }

  public static void startDuel(int monsterId, int reserved, int duelTarget, int duelTimer)
  {
    int j = 0;
    int k = 0;
    for (j = 0; j < GameLogic.instance.enemyCount; j++) {
      if (GameLogic.instance.enemies[j].id != monsterId) continue;
      k = 1; break;
    }
    if (k == 0) {
      System.out.println("!!!!!!!!  cant find monster whitj ID=" + monsterId + "   !!!!!!!!!!");
      return;
    }
    // A stunned monster ends the call before any duel field is written.
    if (GameLogic.instance.enemies[j].stunned) return;

    // The duel fields are written even when the monster is dead or in animation state 4, although
    // in those cases no duel starts.
    GameLogic.instance.duelEnemy = j;
    GameLogic.instance.duelTimer = duelTimer;
    GameLogic.instance.duelTarget = duelTarget;
    if (GameLogic.instance.enemies[j].dead == 0) {
      int i = GameLogic.instance.enemies[j].animation.state;
      if (i == 4) {
        return;
      }
      GameLogic.instance.placeEnemyNearPlayer();
      // The player faces opposite the monster; for example, monster yaw 30 gives player yaw 210,
      // with no wrapping into a range.
      GameLogic.instance.player.yaw = (GameLogic.instance.enemies[j].yaw + 180.0F);
      GameLogic.instance.enemies[j].animation.setState(7);
      GameLogic.instance.player.animation.setState(7);
      GameLogic.instance.inDuel = true;
      // The digit display starts at the right screen edge with its timer at zero.
      SceneRenderer.instance.digitX = GameScreen.screenWidth;
      SceneRenderer.instance.digitTimer = 0;
      // Integer division: a duelTimer under 4 gives zero and an arithmetic error; for example
      // duelTimer 40 divides digitDistance by 10.
      SceneRenderer.instance.digitSpeed = (SceneRenderer.instance.digitDistance / (duelTimer / 4));
      GameLogic.instance.player.move();
      // The sidestep between player and monster is written into scratchVector3.
      GameLogic.instance.computeSidestep(GameLogic.instance.player.position, GameLogic.instance.enemies[j].position, SceneRenderer.instance.scratchVector3);
      float[] forward = { 0.0F, 0.0F, -1.0F };
      float[] rotation = new float[3];
      rotation[0] = 0.0F;
      // The camera's yaw is the angle between GameLogic.offset and the -Z forward vector; pitch
      // and roll stay zero.
      rotation[1] = VectorMath.angleBetween(GameLogic.instance.offset, forward);
      rotation[2] = 0.0F;
      GameLogic.instance.endpoint[1] = 1.2F;
      // The monster updates toward the player's position after the player has moved, and only then
      // is the camera rendered.
      GameLogic.instance.enemies[j].update(GameLogic.instance.player.position);
      SceneRenderer.instance.renderCamera(false, GameLogic.instance.endpoint, rotation, 70.0F);
    }
  }

  public static void damageMonsters(int monsterId, int damage) {
    for (int i = 0; i < GameLogic.instance.enemyCount; i++) {
      if (GameLogic.instance.enemies[i].id == monsterId) {
        // Damage is subtracted from every monster with the id, because the loop does not stop at a
        // match.
        GameLogic.instance.enemies[i].health -= damage;
      }
      // Every monster, not only the one hit, is checked; health at or below -900 switches it
      // to state 5 once.
      if (GameLogic.instance.enemies[i].health <= -900) {
        int j = GameLogic.instance.enemies[i].animation.state;
        if (j != 5) {
          GameLogic.instance.enemies[i].animation.setState(5);
        }
      }
      
      // Every kind 3 monster above -900 health, hit or not, is set chasing with animation state 5
      // and updated toward the player on each call.
      if ((GameLogic.instance.enemies[i].kind == 3) && 
        (GameLogic.instance.enemies[i].health > -900)) {
        GameLogic.instance.enemies[i].stepping = false;
        GameLogic.instance.enemies[i].forceChase = true;
        GameLogic.instance.enemies[i].animation.setState(5);
        GameLogic.instance.enemies[i].update(GameLogic.instance.player.position);
      }
    }
  }
}
