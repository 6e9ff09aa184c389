package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import underworld.GameMIDlet;

/**
 * Singleton holder for the game loop: the constructor stores itself in instance, and other methods
 * read fields through instance rather than this.
 */
public final class GameLogic {
   public static GameLogic instance;
   public Trigger[] triggers;
   public int triggerCount = -1;
   public int entityIndex;
   public int cameraId = 1;
   public int returnCameraId = 0;
   public int menuCameraId = 1;
   public Hero player = null;
   public float turnSpeed = 270.0F;
   public float moveSpeed = 1.3F;
   public Monster[] enemies = new Monster[15];
   public boolean[][] solid = new boolean[265][208];
   public int gridWidth = 265;
   public int gridHeight = 208;
   public float gridCellSize = 0.25F;
   public float gridMinX = -29.0F;
   public float gridMinZ = -25.0F;
   public int cutSceneDelay = 0;
   public int cutSceneSlot = 0;
   public int cutScenePage = 0;
   public int cutSceneLastPage = 0;
   public int cutSceneMessage = 0;
   public boolean inCutScene = false;
   public int cutSceneTimer = 0;
   public int stage = 0;
   public int gridStage = 0;
   public boolean inDuel = false;
   public float playTime = 0.0F;
   public int duelInterval = 2000;
   public int duelEnemy = 0;
   public int duelTarget = 0;
   public int duelRound = 0;
   public int duelTimer = 0;
   public int duelDigit = 2;
   public Random random;
   public boolean raining = false;
   public int enemyCount = 0;
   public int shotsFired = 0;
   public int score = 0;
   public long[] timers = new long[20];
   public int[] timerRunning = new int[20];
   public float[] offset = {0.0F, 0.0F, 0.0F};
   public float[] endpoint = {0.0F, 0.0F, 0.0F};
   public float[] center = {0.0F, 0.0F, 0.0F};
   public int pistolPartId = 248;
   public int secondPistolPartId = 240;
   public int riflePartId = 250;
   public int shotgunPartId = 252;

   /**
    * Sets the static instance before anything else, builds the VectorMath cosine table, and draws
    * the first duelDigit from 1 to 8.
    */
   public GameLogic() {
      instance = this;
      new VectorMath();
      this.random = new Random();
      this.duelDigit = this.random.nextInt(8) + 1;
   }

   /**
    * Runs one frame. A cut-scene frame returns early, a free-roam frame returns after movement
    * input, and only a frame with inDuel or raining set reaches the duel and key-matching logic.
    * Each block catches its own exception, so a failure in one stage does not skip the others.
    */
   public final void update() {
      try {
         // During a cut scene, only the animations advance and updateCutScene runs. Player
         // movement, triggers and timers are frozen.
         if (this.inCutScene) {
            try {
               this.player.animation.setState(1);
               this.player.animation.update();

               // entityIndex is a shared field, not a local, so any code called from this loop
               // that also uses entityIndex (saveScores does) would disturb the iteration.
               for (this.entityIndex = 0; this.entityIndex < this.enemyCount; ++this.entityIndex) {
                  if (this.enemies[this.entityIndex] != null) {
                     this.enemies[this.entityIndex].animation.update();
                     if (this.enemies[this.entityIndex].dead == 0 && !this.enemies[this.entityIndex].stunned) {
                        // states 9 and 5 are left to play out
                        if (this.enemies[this.entityIndex].animation.state != 9 && this.enemies[this.entityIndex].animation.state != 5) {
                           this.enemies[this.entityIndex].animation.setState(1);
                        }
                     }
                  }
               }
               SceneRenderer.instance.updateSpriteVisibility();
               this.updateCutScene();
               // The left soft key still opens screen 101 during a cut scene. The latch keeps one
               // press from firing it on every frame while the key is held.
               if (GameScreen.leftSoftPressed && !GameScreen.leftSoftHandled) {
                  ScreenController.instance.setScreen(101);
                  ScreenController.instance.fromGame = true;
                  GameController.instance.setState(3);
                  GameScreen.leftSoftHandled = true;
                  return;
               }
               return;
            } catch (Exception ex) {
               System.out.println("place0-------");
               ex.printStackTrace();
               return;
            }
         }

         try {
            // Only timers 0 to 18 are advanced, although timers and timerRunning hold 20 entries.
            for (int i = 0; i < 19; i++) {
               if (this.timerRunning[i] == 1) {
                  this.timers[i] += GameLoop.instance.deltaTime;
               }
            }
         } catch (Exception ex) {
            System.out.println("place1-------");
            ex.printStackTrace();
         }

         try {
            TriggerProcessor.processTriggers();
            SceneRenderer.instance.updateSpriteVisibility();
            // The first frame after a load zeroes deltaTime and resets lastTime, so loading time
            // is not counted as elapsed play. The flag is set before loadLevel, so a failed load
            // is not retried on the next frame.
            if (!GameController.instance.levelLoaded) {
               GameLoop.instance.deltaTime = 0L;
               GameLoop.instance.lastTime = System.currentTimeMillis();
               GameController.instance.levelLoaded = true;
               this.loadLevel();
            }
         } catch (Exception ex) {
            System.out.println("place2-------");
            ex.printStackTrace();
         }

         try {
            this.player.findTarget();
            this.player.animation.update();

            for (this.entityIndex = 0; this.entityIndex < this.enemyCount; ++this.entityIndex) {
               // Only enemies with dead == 0 are animated or updated. An idle enemy that is not
               // chasing and not forced to chase is held in state 1 instead of moving toward the
               // player.
               if (this.enemies[this.entityIndex] != null && this.enemies[this.entityIndex].dead == 0) {
                  this.enemies[this.entityIndex].animation.update();
                  if (this.enemies[this.entityIndex].dead == 0) {
                     if (this.enemies[this.entityIndex].aiState == 0 && !this.enemies[this.entityIndex].chasing && !this.enemies[this.entityIndex].forceChase) {
                        this.enemies[this.entityIndex].animation.setState(1);
                     } else {
                        this.enemies[this.entityIndex].update(this.player.position);
                     }
                  }
               }
            }
         } catch (Exception ex) {
            System.out.println("place3-------");
            ex.printStackTrace();
         }

         // With no direction held the player falls back to state 1, but state 3 is left alone so
         // its action can finish.
         if (!GameScreen.upPressed && !GameScreen.downPressed && !GameScreen.leftPressed && !GameScreen.rightPressed) {
            if (this.player.animation.state != 3) {
               this.player.animation.setState(1);
            }
         }

         if (GameScreen.leftSoftPressed && !GameScreen.leftSoftHandled) {
            ScreenController.instance.setScreen(101);
            ScreenController.instance.fromGame = true;
            GameController.instance.setState(3);
            GameScreen.leftSoftHandled = true;
         }

         // Free-roam mode, taken when neither inDuel nor raining is set. It always returns, so
         // the duel logic below runs only after startRain or in a duel.
         if (!this.inDuel && !instance.raining) {
            if (GameScreen.starPressed && !GameScreen.starHandled && !instance.inDuel && !SceneRenderer.instance.showSquaresMap && !this.inCutScene) {
               GameController.instance.setState(4);
               GameScreen.starHandled = true;
            }

            if (GameScreen.leftPressed) {
               this.player.animation.setState(2);
               // The turn is scaled by frame time, so 270 degrees per second at any frame rate.
               // For example, a 40 ms frame turns the yaw by 10.8 degrees.
               this.player.yaw += this.turnSpeed * (GameLoop.instance.deltaTime / 1000.0F);
               // Turning clears speed before move, so a left or right press on its own rotates the
               // player on the spot.
               this.player.speed = 0.0F;
               this.player.move();
               if (!SceneRenderer.instance.showSquaresMap) {
                  GameScreen.leftHandled = true;
               }
            }

            if (GameScreen.rightPressed) {
               this.player.animation.setState(2);
               this.player.yaw -= this.turnSpeed * (GameLoop.instance.deltaTime / 1000.0F);
               this.player.speed = 0.0F;
               this.player.move();
               if (!SceneRenderer.instance.showSquaresMap) {
                  GameScreen.rightHandled = true;
               }
            }

            if (GameScreen.upPressed) {
               this.player.animation.setState(2);
               this.player.speed = this.moveSpeed;
               this.player.move();
               if (!SceneRenderer.instance.showSquaresMap) {
                  GameScreen.upHandled = true;
               }
            }

            if (GameScreen.downPressed) {
               this.player.animation.setState(2);
               // Moving backward uses half the forward speed: -0.65 when moveSpeed is 1.3.
               this.player.speed = -this.moveSpeed / 2.0F;
               this.player.move();
               if (!SceneRenderer.instance.showSquaresMap) {
                  GameScreen.downHandled = true;
               }
            }

            // State 3 is entered only if the ammunition of the current weapon is stocked.
            // Weapon 1 needs at least two of item 10, where weapon 0 needs only one.
            if (GameScreen.key5Pressed && !GameScreen.key5Handled || GameScreen.selectPressed && !GameScreen.selectHandled) {
               if (instance.player.animation.weapon == 0 && instance.player.inventory.items[10].count > 0) {
                  this.player.animation.setState(3);
               }
               if (instance.player.animation.weapon == 1 && instance.player.inventory.items[10].count > 1) {
                  this.player.animation.setState(3);
               }
               if (instance.player.animation.weapon == 3 && instance.player.inventory.items[13].count > 0) {
                  this.player.animation.setState(3);
               }
               if (instance.player.animation.weapon == 2 && instance.player.inventory.items[12].count > 0) {
                  this.player.animation.setState(3);
               }

               // The latches are set even when no state change happened, so a press with too few
               // items is still used up. Key 5's is set only while it is held, so a shot fired with
               // select does not swallow the next press of 5, as in a duel.
               GameScreen.key5Handled = GameScreen.key5Pressed;
               GameScreen.selectHandled = true;
            }

            // The squares map does not toggle while controller state is 4. The press is latched
            // only when the toggle actually happens.
            if (GameScreen.poundPressed && !GameScreen.poundHandled && !this.inCutScene) {
               if (GameController.instance.state != 4) {
                  SceneRenderer.instance.showSquaresMap = !SceneRenderer.instance.showSquaresMap;
                  GameScreen.poundHandled = true;
                  return;
               }
            }

            return;
         }

         if (GameMIDlet.paused) {
            return;
         }

         // When the timer reaches the interval, a round elapses and the duel enemy's kind sets
         // the damage: kind 1 costs 10, kind 2 costs 5, kind 3 costs 20, and other kinds cost
         // nothing.
         this.duelTimer = (int) (this.duelTimer + GameLoop.instance.deltaTime);
         if (this.duelTimer >= this.duelInterval) {
            ++this.duelRound;
            // The interval shrinks by 100 times the new duelRound. For example, starting from 2000
            // it becomes 1900, then 1700, then 1400, and so on, but never below 500, so a round
            // does not elapse on every frame.
            this.duelInterval = Math.max(this.duelInterval - this.duelRound * 100, 500);
            this.duelTimer = 0;
            SceneRenderer.instance.digitTimer = 0;
            SceneRenderer.instance.digitX = GameScreen.screenWidth;
            this.duelDigit = this.random.nextInt(8) + 1;

            if (instance.enemies[instance.duelEnemy].kind == 1) {
               this.player.health -= 10;
            } else if (instance.enemies[instance.duelEnemy].kind == 2) {
               this.player.health -= 5;
            } else if (instance.enemies[instance.duelEnemy].kind == 3) {
               this.player.health -= 20;
            }
         }

         // Key presses count only while digitTimer lies in the middle half of the interval. For
         // example, with an interval of 2000 that is 500 to 1500 inclusive.
         if (SceneRenderer.instance.digitTimer >= instance.duelInterval / 4 && SceneRenderer.instance.digitTimer <= 3 * instance.duelInterval / 4) {
            // A key counts only if its digit matches duelDigit, which resets the timer and scroll
            // and counts a round with no damage. A wrong key is still latched, so it cannot be
            // retried while held.
            if (GameScreen.key1Pressed && !GameScreen.key1Handled) {
               if (this.duelDigit == 1) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key1Handled = true;
            }

            // This repeats the block above. The latch set there means it never fires in the same
            // frame.
            if (GameScreen.key1Pressed && !GameScreen.key1Handled) {
               if (this.duelDigit == 1) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key1Handled = true;
            }

            if (GameScreen.key1Pressed && !GameScreen.key1Handled) {
               if (this.duelDigit == 1) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key1Handled = true;
            }

            if (GameScreen.key2Pressed && !GameScreen.key2Handled) {
               if (this.duelDigit == 2) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key2Handled = true;
            }

            if (GameScreen.key3Pressed && !GameScreen.key3Handled) {
               if (this.duelDigit == 3) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key3Handled = true;
            }

            if (GameScreen.key4Pressed && !GameScreen.key4Handled) {
               if (this.duelDigit == 4) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key4Handled = true;
            }

            if (GameScreen.key5Pressed && !GameScreen.key5Handled) {
               if (this.duelDigit == 5) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key5Handled = true;
            }

            if (GameScreen.key6Pressed && !GameScreen.key6Handled) {
               if (this.duelDigit == 6) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key6Handled = true;
            }

            if (GameScreen.key7Pressed && !GameScreen.key7Handled) {
               if (this.duelDigit == 7) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key7Handled = true;
            }

            if (GameScreen.key8Pressed && !GameScreen.key8Handled) {
               if (this.duelDigit == 8) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key8Handled = true;
            }

            // duelDigit in this branch comes from nextInt(8)+1, which gives 1 to 8, so key 9
            // matches only after the nextInt(9)+1 reroll below.
            if (GameScreen.key9Pressed && !GameScreen.key9Handled) {
               if (this.duelDigit == 9) {
                  this.duelTimer = 0;
                  this.duelDigit = this.random.nextInt(8) + 1;
                  SceneRenderer.instance.digitTimer = 0;
                  SceneRenderer.instance.digitX = GameScreen.screenWidth;
                  ++this.duelRound;
               }

               GameScreen.key9Handled = true;
            }
         }

         // Once duelRound reaches duelTarget, both player and duel enemy enter state 8, and
         // duelDigit is redrawn from 1 to 9. With duelTarget at 0, as buildWalkGrid sets it, this
         // runs on every duel frame.
         if (this.duelRound < this.duelTarget) {
            return;
         }
         this.duelDigit = this.random.nextInt(9) + 1;
         SceneRenderer.instance.digitX = GameScreen.screenWidth;
         SceneRenderer.instance.digitTimer = 0;
         this.duelTimer = 0;
         this.player.animation.setState(8);
         this.enemies[this.duelEnemy].animation.setState(8);
         return;
      } catch (Exception ex) {
         System.out.println("Error in GameLogic.Process()");
         ex.printStackTrace();
         return;
      }
   }

   /**
    * Ends a cut scene. With delay 0 the cut scene waits until cutScenePage exceeds
    * cutSceneLastPage, and each fresh right soft key press adds one to cutScenePage. Otherwise the
    * timer counts up to the delay when cutScenePage is 0, or down below zero when it is not. Every
    * exit path also clears hintVisible and runs endStage(0) on reaching camera 41 at stage 10.
    */
   private void updateCutScene() {
      if (cutSceneDelay == 0) {
         SceneRenderer.instance.hintVisible = true;
         SceneRenderer.instance.hintTrigger = -1;
         if (!GameScreen.rightSoftPressed || GameScreen.rightSoftHandled) {
            if (cutScenePage > cutSceneLastPage) {
               inCutScene = false;
               cutSceneTimer = 0;
               cameraId = returnCameraId;
               SceneRenderer.instance.renderScene();
               SceneRenderer.instance.hintVisible = false;
               if (cameraId == 41 && stage == 10) {
                  TriggerActions.endStage(0);
               }
            }
         } else {
            ++cutScenePage;
            GameScreen.rightSoftHandled = true;

            if (cutScenePage > cutSceneLastPage) {
               inCutScene = false;
               cutSceneTimer = 0;
               cameraId = returnCameraId;
               SceneRenderer.instance.renderScene();
               SceneRenderer.instance.hintVisible = false;
               if (cameraId == 41 && stage == 10) {
                  TriggerActions.endStage(0);
               }
            }
         }
      } else {
         SceneRenderer.instance.sprites[cutSceneSlot].visible = true;
         if (cutScenePage == 0) {
            cutSceneTimer = (int) (cutSceneTimer + GameLoop.instance.deltaTime);
            if (cutSceneTimer > cutSceneDelay) {
               inCutScene = false;
               cutSceneTimer = 0;
               cameraId = returnCameraId;
               TriggerActions.setRenderState(cutSceneSlot, cutSceneLastPage, cutSceneMessage);
               SceneRenderer.instance.renderScene();
               SceneRenderer.instance.hintVisible = false;

               if (cameraId == 41 && stage == 10) {
                  TriggerActions.endStage(0);
               }
            }
         } else {
            // The countdown starts from whatever the timer already holds. If it is 0, the first
            // frame with nonzero deltaTime ends the cut scene.
            cutSceneTimer = (int) (cutSceneTimer - GameLoop.instance.deltaTime);
            if (cutSceneTimer < 0) {
               inCutScene = false;
               cutSceneTimer = 0;
               cameraId = returnCameraId;
               TriggerActions.setRenderState(cutSceneSlot, cutSceneLastPage, cutSceneMessage);
               SceneRenderer.instance.renderScene();
               SceneRenderer.instance.hintVisible = false;
               if (cameraId == 41 && stage == 10) {
                  TriggerActions.endStage(0);
               }
            }
         }
      }
   }

   /**
    * Rebuilds the walk grid from the scene squares and clears the duel counters. Bounds
    * start at 0, so the origin is always included in the extent.
    */
   public final void buildWalkGrid() {
      this.inDuel = false;
      this.duelTarget = 0;
      this.duelRound = 0;
      this.duelTimer = 0;
      float[] cellPoint = new float[] { 0.0F, 0.0F, 0.0F };
      float[] referencePoint = new float[] { -200.0F, 0.0F, -200.0F };
      this.gridMinX = 0.0F;
      this.gridMinZ = 0.0F;
      float maxX = 0.0F;
      float maxZ = 0.0F;

      for (int square = 0; square < SceneRenderer.instance.squareCount; ++square) {
         for (int corner = 0; corner <= 3; ++corner) {
            if (SceneRenderer.instance.squares[square].corners[corner][0] < this.gridMinX) {
               // Corner values are truncated to int before they are stored as bounds.
               this.gridMinX = (int) SceneRenderer.instance.squares[square].corners[corner][0];
            }

            if (SceneRenderer.instance.squares[square].corners[corner][1] < this.gridMinZ) {
               this.gridMinZ = (int) SceneRenderer.instance.squares[square].corners[corner][1];
            }

            if (SceneRenderer.instance.squares[square].corners[corner][0] > maxX) {
               maxX = (int) SceneRenderer.instance.squares[square].corners[corner][0];
            }

            if (SceneRenderer.instance.squares[square].corners[corner][1] > maxZ) {
               maxZ = (int) SceneRenderer.instance.squares[square].corners[corner][1];
            }
         }
      }

      // A 3-unit margin on the low side. Cells inside that margin or beyond the max bounds are
      // marked solid without testing.
      this.gridMinX -= 3.0F;
      this.gridMinZ -= 3.0F;

      // The grid is a fixed 265 by 208 cells of 0.25 units, which covers 66.25 by 52 units from
      // the minimum corner. Anything beyond that is not represented.
      for (int row = 0; row < this.gridHeight; ++row) {
         // Redraws the loading bar every five rows, because this loop is the slow part: every cell
         // is tested against every square.
         if (row % 5 == 0) {
            SceneRenderer.drawLoadingBar();
         }

         cellPoint[2] = this.gridMinZ + (float) row * this.gridCellSize;

         for (int column = 0; column < this.gridWidth; ++column) {
            cellPoint[0] = this.gridMinX + (float) column * this.gridCellSize;
            if (cellPoint[0] < this.gridMinX + 3.0F || cellPoint[0] > maxX || cellPoint[2] < this.gridMinZ + 3.0F || cellPoint[2] > maxZ) {
               this.solid[column][row] = true;
            } else {
               // cells covered by any square are open, not solid
               boolean covered = false;

               for (int square = 0; square < SceneRenderer.instance.squareCount; ++square) {
                  if (isInsidePolygon(cellPoint, referencePoint, SceneRenderer.instance.squares[square].corners, SceneRenderer.instance.squares[square].cornerCount)) {
                     covered = true;
                     break;
                  }
               }

               if (covered) {
                  this.solid[column][row] = false;
               } else {
                  this.solid[column][row] = true;
               }
            }
         }
      }
   }

   /**
    * Walks grid cells from one point to another. The ray counts as blocked only when it reaches a
    * solid cell after an open one, so a target sitting inside a solid region still counts as
    * visible. Points outside the grid cause an out-of-bounds index.
    */
   public final boolean hasLineOfSight(float[] from, float[] to) {
      boolean clear = true;
      // Adding 0.5 before the int cast rounds to the nearest cell for non-negative offsets. For
      // example, with gridMinX at -29, x=0.1 gives 116.4+0.5, which becomes cell 116.
      int startX = (int) ((from[0] - instance.gridMinX) / instance.gridCellSize + 0.5F);
      int startZ = (int) ((from[2] - instance.gridMinZ) / instance.gridCellSize + 0.5F);
      int endX = (int) ((to[0] - instance.gridMinX) / instance.gridCellSize + 0.5F);
      int endZ = (int) ((to[2] - instance.gridMinZ) / instance.gridCellSize + 0.5F);
      boolean floorSeen = false;
      int deltaX = Math.abs(endX - startX);
      int deltaZ = Math.abs(endZ - startZ);
      int stepX = endX >= startX ? 1 : -1;
      int stepZ = endZ >= startZ ? 1 : -1;
      // Bresenham walk over the grid
      if (deltaZ <= deltaX) {
         int error = 2 * deltaZ - deltaX;
         int straightStep = 2 * deltaZ;
         int diagonalStep = 2 * (deltaZ - deltaX);
         int cellX = startX + stepX;
         int cellZ = startZ;

         for (int step = 1; step <= deltaX; ++step) {
            if (error > 0) {
               error += diagonalStep;
               cellZ += stepZ;
            } else {
               error += straightStep;
            }

            if (!this.solid[cellX][cellZ]) {
               floorSeen = true;
            } else if (floorSeen && (endX != cellX || endZ != cellZ)) {
               clear = false;
               break;
            }

            cellX += stepX;
         }
      } else {
         int error = 2 * deltaX - deltaZ;
         int straightStep = 2 * deltaX;
         int diagonalStep = 2 * (deltaX - deltaZ);
         int cellX = startX;
         int cellZ = startZ + stepZ;

         for (int step = 1; step <= deltaZ; ++step) {
            if (error > 0) {
               error += diagonalStep;
               cellX += stepX;
            } else {
               error += straightStep;
            }

            if (!this.solid[cellX][cellZ]) {
               floorSeen = true;
            } else if (floorSeen && (endX != cellX || endZ != cellZ)) {
               clear = false;
               break;
            }

            cellZ += stepZ;
         }
      }

      return clear;
   }

   /**
    * Even-odd test on the x/z plane. corners[][1] holds z and point[2] is compared against it. A
    * point lying on an edge returns true immediately. The reference point is compared only to
    * reject the case where it coincides with the point. Fewer than three corners always gives
    * false.
    */
   public static boolean isInsidePolygon(float[] point, float[] reference, float[][] polygon, int cornerCount) {
      // Count polygon edges crossed on the lower-z side of the point
      boolean inside = false;
      float intersect = 0.0F;
      if (point[0] == reference[0] && point[2] == reference[2]) {
         return false;
      }

      if (cornerCount > 2) {
         for (int current = 0; current < cornerCount; ++current) {
            int next = (current + 1 < cornerCount) ? (current + 1) : 0;
            if (polygon[next][0] - polygon[current][0] != 0.0F) {
               // Half-open x range, so a vertex shared by two edges is counted once.
               if (point[0] >= Math.max(polygon[current][0], polygon[next][0]) || point[0] < Math.min(polygon[current][0], polygon[next][0])) {
                  continue;
               }

               if (polygon[next][1] - polygon[current][1] != 0.0F) {
                  // A crossing counts when the edge lies entirely at or below the point's z, or
                  // when the interpolated z at the point's x is below it.
                  if (point[2] >= Math.max(polygon[current][1], polygon[next][1])) {
                     inside = !inside;
                  } else if (point[2] >= Math.min(polygon[current][1], polygon[next][1])) {
                     intersect = ((polygon[next][1] - polygon[current][1]) * (point[0] - polygon[current][0])) / (polygon[next][0] - polygon[current][0]) + polygon[current][1];
                     if (intersect == point[2]) {
                        return true; // point is on edge
                     }

                     if (intersect < point[2]) {
                        inside = !inside;
                     }
                  }
               } else {
                  if (point[2] == polygon[current][1]) {
                     return true; // point is on an edge of constant z
                  }

                  if (point[2] > polygon[current][1]) {
                     inside = !inside;
                  }
               }
            } else {
               // A vertical edge never toggles the count. It only catches points that lie on it.
               if (point[0] == polygon[current][0] && point[2] <= Math.max(polygon[current][1], polygon[next][1]) && point[2] >= Math.min(polygon[current][1], polygon[next][1])) {
                  return true; // point is on an edge of constant x
               }
            }
         }

         return inside;
      }

      return inside;
   }

   /**
    * Sets center to the segment midpoint, endpoint to the midpoint pushed 2 units sideways, and
    * offset to the negated push. The side is chosen by which side of start-end the point side lies
    * on. The returned array is always zeros, and the results live in the fields.
    */
   public final float[] computeSidestep(float[] start, float[] end, float[] side) {
      float[] result = new float[] { 0.0F, 0.0F, 0.0F };
      float[] halfSegment = new float[] { 0.0F, 0.0F, 0.0F };
      this.center[0] = (end[0] + start[0]) / 2.0F;
      this.center[2] = (end[2] + start[2]) / 2.0F;
      halfSegment[0] = end[0] - this.center[0];
      halfSegment[2] = end[2] - this.center[2];
      float[] direction = VectorMath.normalize(halfSegment);
      float[] perpendicular;
      if (isLeftOf(start, end, side)) {
         // A rotation of 270 versus 90 degrees selects the side opposite side, assuming rotateY
         // turns in the same sense isLeftOf measures.
         perpendicular = VectorMath.rotateY(direction, 270.0F);
      } else {
         perpendicular = VectorMath.rotateY(direction, 90.0F);
      }

      perpendicular[0] *= 2.0F;
      perpendicular[2] *= 2.0F;
      this.endpoint[0] = perpendicular[0] + this.center[0];
      this.endpoint[2] = perpendicular[2] + this.center[2];
      this.offset[0] = -perpendicular[0];
      this.offset[2] = -perpendicular[2];
      return result;
   }

   /**
    * Moves the duel enemy along the player-to-enemy line so it ends up exactly 1.5 units from
    * the player for kind 1, or 0.9 for other kinds. This pushes it outward if too close and pulls
    * it in if too far.
    */
   public final void placeEnemyNearPlayer() {
      float[] difference = new float[] { 0.0F, 0.0F, 0.0F };
      float distance;
      if (this.enemies[this.duelEnemy].kind == 1) {
         distance = 1.5F;
      } else {
         distance = 0.9F;
      }

      difference[0] = this.enemies[this.duelEnemy].position[0] - this.player.position[0];
      difference[2] = this.enemies[this.duelEnemy].position[2] - this.player.position[2];
      float length = VectorMath.length(difference);
      float[] direction = VectorMath.normalize(difference);
      this.enemies[this.duelEnemy].position[0] += direction[0] * (distance - length);
      this.enemies[this.duelEnemy].position[2] += direction[2] * (distance - length);
   }

   /**
    * True only for a strictly positive x/z cross product, so collinear points count as not left.
    */
   private static boolean isLeftOf(float[] origin, float[] first, float[] second) {
      float[] toFirst = new float[] { 0.0F, 0.0F, 0.0F };
      float[] toSecond = new float[] { 0.0F, 0.0F, 0.0F };
      toFirst[0] = first[0] - origin[0];
      toFirst[2] = first[2] - origin[2];
      toSecond[0] = second[0] - origin[0];
      toSecond[2] = second[2] - origin[2];
      return toFirst[0] * toSecond[2] - toSecond[0] * toFirst[2] > 0.0F;
   }

   /**
    * Record layout: stage int, then item tier int, then playTime float, then score int.
    * loadLevel reads the fields in exactly this order. The tier is the highest of items 4, 3 or 2
    * held, as 3, 2 or 1, otherwise 0. Any failure returns false and leaves the store open.
    */
   public final boolean saveLevel() {
      try {
         RecordStore store = RecordStore.openRecordStore("level", true);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         output.writeInt(this.stage);
         if (this.player != null) {
            if (this.player.inventory.items[4].count > 0) {
               output.writeInt(3);
            } else if (this.player.inventory.items[3].count > 0) {
               output.writeInt(2);
            } else if (this.player.inventory.items[2].count > 0) {
               output.writeInt(1);
            } else {
               output.writeInt(0);
            }
         } else {
            output.writeInt(0);
         }

         output.writeFloat(this.playTime);
         output.writeInt(this.score);
         byte[] data = buffer.toByteArray();
         output.close();
         // Always writes record 1. This assumes the first record added to the store gets id 1.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * A missing record leaves the fields as they are and still returns true. The store is closed
    * either way.
    */
   public final boolean loadLevel() {
      try {
         RecordStore store = RecordStore.openRecordStore("level", true);
         if (store.getNumRecords() != 0) {
            byte[] record = store.getRecord(1);
            ByteArrayInputStream buffer = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(buffer);
            this.stage = input.readInt();
            int itemLevel = input.readInt();
            if (this.player != null) {
               // Restores the tier cumulatively: tier 3 grants items 2, 3 and 4. Other counts are
               // not cleared first.
               switch (itemLevel) {
               case 1:
                  this.player.inventory.items[2].count = 1;
                  break;
               case 2:
                  this.player.inventory.items[2].count = 1;
                  this.player.inventory.items[3].count = 1;
                  break;
               case 3:
                  this.player.inventory.items[2].count = 1;
                  this.player.inventory.items[3].count = 1;
                  this.player.inventory.items[4].count = 1;
                  break;
               default:
                  break;
               }
            }

            this.playTime = input.readFloat();
            this.score = input.readInt();
            input.close();
         }

         store.closeRecordStore();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Sorts the five scores in descending order, swapping names along with them, then saves them.
    * Entries with a null name are skipped, so loadScores then reads fewer than five.
    */
   public final boolean saveScores() {
      for (int i = 0; i < 5; ++i) {
         for (int j = i; j < 5; ++j) {
            if (ScreenController.instance.highScores[j] > ScreenController.instance.highScores[i]) {
               int score = ScreenController.instance.highScores[i];
               ScreenController.instance.highScores[i] = ScreenController.instance.highScores[j];
               ScreenController.instance.highScores[j] = score;
               String name = ScreenController.instance.highScoreNames[i];
               ScreenController.instance.highScoreNames[i] = ScreenController.instance.highScoreNames[j];
               ScreenController.instance.highScoreNames[j] = name;
            }
         }
      }

      try {
         RecordStore store = RecordStore.openRecordStore("scores", true);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         for (this.entityIndex = 0; this.entityIndex < 5; ++this.entityIndex) {
            if (ScreenController.instance.highScoreNames[this.entityIndex] != null) {
               output.writeInt(ScreenController.instance.highScores[this.entityIndex]);
               output.writeUTF(ScreenController.instance.highScoreNames[this.entityIndex]);
            }
         }

         byte[] data = buffer.toByteArray();
         output.close();
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   public static boolean loadScores() {
      try {
         RecordStore store = RecordStore.openRecordStore("scores", true);
         // Reads up to five int-and-UTF pairs, as many as saveScores wrote.
         if (store.getNumRecords() != 0) {
            byte[] recordData = store.getRecord(1);
            ByteArrayInputStream input = new ByteArrayInputStream(recordData);
            DataInputStream reader = new DataInputStream(input);
            for (int i = 0; i < 5 && reader.available() > 0; ++i) {
               ScreenController.instance.highScores[i] = reader.readInt();
               ScreenController.instance.highScoreNames[i] = reader.readUTF();
            }

            reader.close();
            store.closeRecordStore();
            return true;
         }

         store.closeRecordStore();
         return true;
      } catch (Exception exception) {
         return false;
      }
   }

   /**
    * Sets raining, which makes update take the duel path. It lays out ten drops left to right:
    * each one starts 6 to 14 units past the end of the previous one, spans a length of 5 to 24,
    * and has a row between -29 and 0.
    */
   public final void startRain() {
      this.raining = true;
      int position = -5;

      for (int drop = 0; drop < 10; ++drop) {
         int start = position + (5 + this.random.nextInt(9) + 1);
         SceneRenderer.instance.rainDrops[drop][0] = start;
         SceneRenderer.instance.rainDrops[drop][1] = -29 + this.random.nextInt(30);
         SceneRenderer.instance.rainDrops[drop][2] = 5 + this.random.nextInt(20);
         SceneRenderer.instance.rainDrops[drop][3] = 0;
         SceneRenderer.instance.rainDrops[drop][4] = this.random.nextInt(3);
         position = start + SceneRenderer.instance.rainDrops[drop][2];
      }
   }

   /**
    * Formats milliseconds as m:ss, truncating partial seconds. For example, 125400 gives 2:05.
    * Minutes are not wrapped into hours.
    */
   public static String formatTime(float millis) {
      int seconds = (int) millis / 1000;
      int minutes = seconds / 60;
      seconds -= minutes * 60;
      String secondText = seconds < 10 ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
      return Integer.toString(minutes) + ":" + secondText;
   }

   /**
    * Drops the references and asks for a collection. After this, update would fail on player or
    * enemies until they are rebuilt.
    */
   public final void releaseResources() {
      triggers = null;
      player = null;
      enemies = null;
      System.gc();
   }
}
