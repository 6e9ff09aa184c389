/*
 * Runs one pass over the level's triggers, checking each trigger in state 1 against player, enemy,
 * sprite, timer and key state, then running its action lists. Every condition of a trigger is
 * evaluated and ANDed into allConditionsMet. Then its one-shot initial actions run, then either
 * its success list or its fail list. Actions go through TriggerActions and can change triggers,
 * objects or timers that later triggers in the same pass read. tmpVector and allConditionsMet are
 * static, so overlapping calls would share them.
 */
package unnamed;

/**
 * All members are static; the class keeps no per-instance state.
 */
public final class TriggerProcessor {
   /**
    * Scratch offset reused by every distance check; the y entry is zeroed before each use, so only
    * the XZ plane counts.
    */
   public static float[] tmpVector = new float[]{0.0F, 0.0F, 0.0F};
   /**
    * After a call this holds the result of the last trigger visited. It is false when that trigger
    * was not in state 1 or no trigger was visited.
    */
   public static boolean allConditionsMet = false;

   public static void processTriggers() {
      try {
         allConditionsMet = false;
         // Cleared first, so the hint stays on only if a hinted proximity condition passes during
         // this call.
         SceneRenderer.instance.hintVisible = false;

         // Visits trigger indices 0 through triggerCount - 2.
         for(int i = 0; i < GameLogic.instance.triggerCount - 1; ++i) {
            allConditionsMet = false;
            // Triggers in any other state are skipped entirely, including their initial actions.
            if (GameLogic.instance.triggers[i].state == 1) {
               // The result starts true and only ever turns false, so a trigger with no conditions
               // counts as met. Conditions are not short-circuited: each one is evaluated even
               // after an earlier failure, which matters for type 6 because it consumes a key
               // press.
               allConditionsMet = true;

               int j;
               int k;
               for(j = 0; j < GameLogic.instance.triggers[i].conditionCount; ++j) {
                  int slot;
                  // A condition type with no case here leaves the result unchanged, so it passes.
                  switch(GameLogic.instance.triggers[i].conditions[j].type) {
                  case 1:
                     // Distance check on the XZ plane against a radius, for an enemy by id or for the player
                     if (GameLogic.instance.triggers[i].conditions[j].params[3] != 0.0F) {
                        for(k = 0; k < GameLogic.instance.enemyCount; ++k) {
                           // Every enemy with this id must be inside the radius; if no enemy has
                           // the id, the condition passes.
                           if (GameLogic.instance.enemies[k].id == GameLogic.instance.triggers[i].conditions[j].params[3]) {
                              tmpVector[0] = GameLogic.instance.enemies[k].position[0] - GameLogic.instance.triggers[i].conditions[j].params[0];
                              tmpVector[1] = 0.0F;
                              tmpVector[2] = GameLogic.instance.enemies[k].position[2] - GameLogic.instance.triggers[i].conditions[j].params[1];
                              // Squared lengths avoid a square root. The test is strict, so an
                              // enemy exactly on the radius fails it.
                              if (VectorMath.lengthSquared(tmpVector) >= GameLogic.instance.triggers[i].conditions[j].params[2] * GameLogic.instance.triggers[i].conditions[j].params[2]) {
                                 allConditionsMet = false;
                              }
                           }
                        }
                     } else {
                        tmpVector[0] = GameLogic.instance.player.position[0] - GameLogic.instance.triggers[i].conditions[j].params[0];
                        tmpVector[1] = 0.0F;
                        tmpVector[2] = GameLogic.instance.player.position[2] - GameLogic.instance.triggers[i].conditions[j].params[1];
                        // Example: the player at x=3, z=4 and a centre of (0,0) give lengthSquared
                        // 9+16=25. Radius 5 fails (25 >= 25) and radius 6 passes (25 < 36).
                        if (VectorMath.lengthSquared(tmpVector) >= GameLogic.instance.triggers[i].conditions[j].params[2] * GameLogic.instance.triggers[i].conditions[j].params[2]) {
                           allConditionsMet = false;
                        }
                     }

                     // The hint reflects the result so far, meaning this condition and the ones
                     // before it; a later failing condition of the same trigger does not hide it.
                     // With several hinted triggers passing, hintTrigger ends on the highest
                     // index.
                     if (allConditionsMet && GameLogic.instance.triggers[i].hintText != 0) {
                        SceneRenderer.instance.hintVisible = true;
                        SceneRenderer.instance.hintTrigger = i;
                     }
                     break;
                  case 2:
                     // params[0] of 0 checks whether the player is dead; any other value checks
                     // every enemy with that id. dead 0 fails the condition.
                     if (GameLogic.instance.triggers[i].conditions[j].params[0] == 0.0F) {
                        // The cast index is always 0 in this branch, so sprites[0].type gates the
                        // check. When that type is not 0, the condition passes whatever the
                        // player's state.
                        if (SceneRenderer.instance.sprites[(int)GameLogic.instance.triggers[i].conditions[j].params[0]].type == 0 && GameLogic.instance.player.dead == 0) {
                           allConditionsMet = false;
                        }
                     } else {
                        for(k = 0; k < GameLogic.instance.enemyCount; ++k) {
                           // Every enemy with the id must be dead; if no enemy has the id, the
                           // condition passes.
                           if (GameLogic.instance.enemies[k].id == GameLogic.instance.triggers[i].conditions[j].params[0] && GameLogic.instance.enemies[k].dead == 0) {
                              allConditionsMet = false;
                           }
                        }
                     }
                     break;
                  case 3:
                     // Another trigger's state is compared with params[1] as floats and must match
                     // exactly. A params[0] outside the trigger array throws, and the handler at
                     // the bottom ends the pass.
                     if (GameLogic.instance.triggers[(int)GameLogic.instance.triggers[i].conditions[j].params[0]].state != GameLogic.instance.triggers[i].conditions[j].params[1]) {
                        allConditionsMet = false;
                     }
                     break;
                  case 4:
                     // Looks up the type of spawned object params[0] in the player's inventory.
                     // The condition fails if the type is absent or its count is zero.
                     slot = GameLogic.instance.player.inventory.findItemIndex(SceneRenderer.instance.sprites[(int)GameLogic.instance.triggers[i].conditions[j].params[0]].type);
                     if (slot == -1) {
                        allConditionsMet = false;
                     } else if (GameLogic.instance.player.inventory.items[slot].count == 0) {
                        allConditionsMet = false;
                     }
                     break;
                  case 5:
                     // Passes only when timers[params[1]] is at least params[0].
                     if (GameLogic.instance.triggers[i].conditions[j].params[0] > GameLogic.instance.timers[(int)GameLogic.instance.triggers[i].conditions[j].params[1]]) {
                        allConditionsMet = false;
                     }
                     break;
                  case 6:
                     if (!GameScreen.rightSoftPressed) {
                        allConditionsMet = false;
                     }

                     // The press is consumed only when every condition up to here passed, so a
                     // trigger with an earlier failure leaves the flag for later triggers. A
                     // condition failing after this one does not restore it, and rightSoftHandled
                     // is not touched.
                     if (allConditionsMet) {
                        GameScreen.rightSoftPressed = false;
                     }
                     break;
                  case 7:
                     // If no enemy has the id, this condition passes.
                     for(k = 0; k < GameLogic.instance.enemyCount; ++k) {
                        // Every enemy with that id must be stunned.
                        if (GameLogic.instance.enemies[k].id == GameLogic.instance.triggers[i].conditions[j].params[0] && !GameLogic.instance.enemies[k].stunned) {
                           allConditionsMet = false;
                        }
                     }
                  }
               }

               // Initial actions run once, then their count is cleared
               if (GameLogic.instance.triggers[i].initialActionCount > 0) {
                  // These run whenever the trigger is evaluated with a nonzero count, before the
                  // success or fail choice, whatever the conditions gave.
                  for(j = 0; j < GameLogic.instance.triggers[i].initialActionCount; ++j) {
                     // The initial, success and fail lists share this case-for-case dispatch over
                     // types 1 to 16, so a change to one action's arguments must be repeated in
                     // all three; other types are skipped. The int casts truncate toward zero, so
                     // 2.9 becomes 2 and -1.5 becomes -1.
                     switch(GameLogic.instance.triggers[i].initialActions[j].type) {
                     case 1:
                        // The log reads params[0] to params[7], so a type-1 action with fewer than
                        // eight params throws here, before anything spawns.
                        System.out.println("AA " + System.currentTimeMillis());
                        System.out.println("i=" + i + "  j=" + j);

                        for(k = 0; k < 8; ++k) {
                           System.out.print("  " + GameLogic.instance.triggers[i].initialActions[j].params[k]);
                        }

                        System.out.println("");
                        // The first two params go in as ints; the other six pass through as
                        // floats.
                        TriggerActions.spawnObject((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1], GameLogic.instance.triggers[i].initialActions[j].params[2], GameLogic.instance.triggers[i].initialActions[j].params[3], GameLogic.instance.triggers[i].initialActions[j].params[4], GameLogic.instance.triggers[i].initialActions[j].params[5], GameLogic.instance.triggers[i].initialActions[j].params[6], GameLogic.instance.triggers[i].initialActions[j].params[7]);
                        System.out.println("AA  " + GameLogic.instance.triggers[i].initialActions[j].params[1] + " trigger=" + i);
                        break;
                     case 2:
                        TriggerActions.hideObject((int)GameLogic.instance.triggers[i].initialActions[j].params[0]);
                        break;
                     case 3:
                        TriggerActions.setAIState((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1]);
                        break;
                     case 4:
                        TriggerActions.objToInventory((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1]);
                        break;
                     case 5:
                        TriggerActions.setRenderState((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1], (int)GameLogic.instance.triggers[i].initialActions[j].params[2]);
                        break;
                     case 6:
                        // The loop runs upward, so setting a higher trigger's state is seen later
                        // in this same pass, while a lower or equal index sees it only on the next
                        // call.
                        TriggerActions.setTriggerState((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1]);
                        break;
                     case 7:
                        TriggerActions.setTriggerParams((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1], (int)GameLogic.instance.triggers[i].initialActions[j].params[2]);
                        break;
                     case 8:
                        // showMessage takes only params[0], params[3] and params[6].
                        TriggerActions.showMessage((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[3], (int)GameLogic.instance.triggers[i].initialActions[j].params[6]);
                        break;
                     case 9:
                        TriggerActions.setZoneState((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1]);
                        break;
                     case 10:
                        TriggerActions.changeCamera((int)GameLogic.instance.triggers[i].initialActions[j].params[0]);
                        break;
                     case 11:
                        TriggerActions.cutScene((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1], (int)GameLogic.instance.triggers[i].initialActions[j].params[2], (int)GameLogic.instance.triggers[i].initialActions[j].params[3], (int)GameLogic.instance.triggers[i].initialActions[j].params[4], (int)GameLogic.instance.triggers[i].initialActions[j].params[5]);
                        break;
                     case 12:
                        // The first param is cast to int; the next six are passed unchanged as
                        // floats.
                        TriggerActions.setObjectTransform((int)GameLogic.instance.triggers[i].initialActions[j].params[0], GameLogic.instance.triggers[i].initialActions[j].params[1], GameLogic.instance.triggers[i].initialActions[j].params[2], GameLogic.instance.triggers[i].initialActions[j].params[3], GameLogic.instance.triggers[i].initialActions[j].params[4], GameLogic.instance.triggers[i].initialActions[j].params[5], GameLogic.instance.triggers[i].initialActions[j].params[6]);
                        break;
                     case 13:
                        TriggerActions.startTimer((int)GameLogic.instance.triggers[i].initialActions[j].params[0]);
                        break;
                     case 14:
                        TriggerActions.endStage((int)GameLogic.instance.triggers[i].initialActions[j].params[0]);
                        break;
                     case 15:
                        TriggerActions.startDuel((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1], (int)GameLogic.instance.triggers[i].initialActions[j].params[2], (int)GameLogic.instance.triggers[i].initialActions[j].params[3]);
                        break;
                     case 16:
                        TriggerActions.damageMonsters((int)GameLogic.instance.triggers[i].initialActions[j].params[0], (int)GameLogic.instance.triggers[i].initialActions[j].params[1]);
                     }
                  }

                  // Zeroing the count keeps these from running again, and initialActionTotal keeps
                  // how many there were. The conditions were evaluated before these actions ran,
                  // so their effects cannot change which list runs for this trigger in this pass.
                  GameLogic.instance.triggers[i].initialActionTotal = GameLogic.instance.triggers[i].initialActionCount;
                  GameLogic.instance.triggers[i].initialActionCount = 0;
               }

               // Success actions run on every call in which the trigger is in state 1 and its
               // conditions hold. This method never changes a trigger's state itself, so they
               // repeat each call unless some action moves the trigger out of state 1.
               if (allConditionsMet) {
                  if (GameLogic.instance.triggers[i].successActionCount > 0) {
                     for(j = 0; j < GameLogic.instance.triggers[i].successActionCount; ++j) {
                        switch(GameLogic.instance.triggers[i].successActions[j].type) {
                        case 1:
                           // As in the initial list, a timestamp and all eight params are logged
                           // before spawning, so fewer than eight params throws here.
                           System.out.println("AOS " + System.currentTimeMillis());
                           System.out.println("i=" + i + "  j=" + j);

                           for(k = 0; k < 8; ++k) {
                              System.out.print("  " + GameLogic.instance.triggers[i].successActions[j].params[k]);
                           }

                           System.out.println("");
                           TriggerActions.spawnObject((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1], GameLogic.instance.triggers[i].successActions[j].params[2], GameLogic.instance.triggers[i].successActions[j].params[3], GameLogic.instance.triggers[i].successActions[j].params[4], GameLogic.instance.triggers[i].successActions[j].params[5], GameLogic.instance.triggers[i].successActions[j].params[6], GameLogic.instance.triggers[i].successActions[j].params[7]);
                           break;
                        case 2:
                           TriggerActions.hideObject((int)GameLogic.instance.triggers[i].successActions[j].params[0]);
                           break;
                        case 3:
                           TriggerActions.setAIState((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1]);
                           break;
                        case 4:
                           TriggerActions.objToInventory((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1]);
                           break;
                        case 5:
                           TriggerActions.setRenderState((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1], (int)GameLogic.instance.triggers[i].successActions[j].params[2]);
                           break;
                        case 6:
                           // The state set here only affects other triggers' type-3 conditions and
                           // the state-1 check from the point the loop reaches them.
                           TriggerActions.setTriggerState((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1]);
                           break;
                        case 7:
                           TriggerActions.setTriggerParams((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1], (int)GameLogic.instance.triggers[i].successActions[j].params[2]);
                           break;
                        case 8:
                           TriggerActions.showMessage((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[3], (int)GameLogic.instance.triggers[i].successActions[j].params[6]);
                           break;
                        case 9:
                           TriggerActions.setZoneState((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1]);
                           break;
                        case 10:
                           TriggerActions.changeCamera((int)GameLogic.instance.triggers[i].successActions[j].params[0]);
                           break;
                        case 11:
                           TriggerActions.cutScene((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1], (int)GameLogic.instance.triggers[i].successActions[j].params[2], (int)GameLogic.instance.triggers[i].successActions[j].params[3], (int)GameLogic.instance.triggers[i].successActions[j].params[4], (int)GameLogic.instance.triggers[i].successActions[j].params[5]);
                           break;
                        case 12:
                           TriggerActions.setObjectTransform((int)GameLogic.instance.triggers[i].successActions[j].params[0], GameLogic.instance.triggers[i].successActions[j].params[1], GameLogic.instance.triggers[i].successActions[j].params[2], GameLogic.instance.triggers[i].successActions[j].params[3], GameLogic.instance.triggers[i].successActions[j].params[4], GameLogic.instance.triggers[i].successActions[j].params[5], GameLogic.instance.triggers[i].successActions[j].params[6]);
                           break;
                        case 13:
                           TriggerActions.startTimer((int)GameLogic.instance.triggers[i].successActions[j].params[0]);
                           break;
                        case 14:
                           TriggerActions.endStage((int)GameLogic.instance.triggers[i].successActions[j].params[0]);
                           break;
                        case 15:
                           TriggerActions.startDuel((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1], (int)GameLogic.instance.triggers[i].successActions[j].params[2], (int)GameLogic.instance.triggers[i].successActions[j].params[3]);
                           break;
                        case 16:
                           TriggerActions.damageMonsters((int)GameLogic.instance.triggers[i].successActions[j].params[0], (int)GameLogic.instance.triggers[i].successActions[j].params[1]);
                        }
                     }
                  }
               } else if (GameLogic.instance.triggers[i].failActionCount > 0) {
                  for(j = 0; j < GameLogic.instance.triggers[i].failActionCount; ++j) {
                     switch(GameLogic.instance.triggers[i].failActions[j].type) {
                     case 1:
                        // The params are printed before the spawn, and params[1] is printed with
                        // the trigger index after it.
                        System.out.println("AOD");
                        System.out.println("i=" + i + "  j=" + j);

                        for(k = 0; k < 8; ++k) {
                           System.out.print("  " + GameLogic.instance.triggers[i].failActions[j].params[k]);
                        }

                        TriggerActions.spawnObject((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1], GameLogic.instance.triggers[i].failActions[j].params[2], GameLogic.instance.triggers[i].failActions[j].params[3], GameLogic.instance.triggers[i].failActions[j].params[4], GameLogic.instance.triggers[i].failActions[j].params[5], GameLogic.instance.triggers[i].failActions[j].params[6], GameLogic.instance.triggers[i].failActions[j].params[7]);
                        System.out.println("AOD  " + GameLogic.instance.triggers[i].failActions[j].params[1] + " trigger=" + i);
                        break;
                     case 2:
                        TriggerActions.hideObject((int)GameLogic.instance.triggers[i].failActions[j].params[0]);
                        break;
                     case 3:
                        TriggerActions.setAIState((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1]);
                        break;
                     case 4:
                        TriggerActions.objToInventory((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1]);
                        break;
                     case 5:
                        TriggerActions.setRenderState((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1], (int)GameLogic.instance.triggers[i].failActions[j].params[2]);
                        break;
                     case 6:
                        TriggerActions.setTriggerState((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1]);
                        break;
                     case 7:
                        TriggerActions.setTriggerParams((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1], (int)GameLogic.instance.triggers[i].failActions[j].params[2]);
                        break;
                     case 8:
                        // The fail list also passes only params[0], params[3] and params[6] to
                        // showMessage.
                        TriggerActions.showMessage((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[3], (int)GameLogic.instance.triggers[i].failActions[j].params[6]);
                        break;
                     case 9:
                        TriggerActions.setZoneState((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1]);
                        break;
                     case 10:
                        TriggerActions.changeCamera((int)GameLogic.instance.triggers[i].failActions[j].params[0]);
                        break;
                     case 11:
                        TriggerActions.cutScene((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1], (int)GameLogic.instance.triggers[i].failActions[j].params[2], (int)GameLogic.instance.triggers[i].failActions[j].params[3], (int)GameLogic.instance.triggers[i].failActions[j].params[4], (int)GameLogic.instance.triggers[i].failActions[j].params[5]);
                        break;
                     case 12:
                        TriggerActions.setObjectTransform((int)GameLogic.instance.triggers[i].failActions[j].params[0], GameLogic.instance.triggers[i].failActions[j].params[1], GameLogic.instance.triggers[i].failActions[j].params[2], GameLogic.instance.triggers[i].failActions[j].params[3], GameLogic.instance.triggers[i].failActions[j].params[4], GameLogic.instance.triggers[i].failActions[j].params[5], GameLogic.instance.triggers[i].failActions[j].params[6]);
                        break;
                     case 13:
                        TriggerActions.startTimer((int)GameLogic.instance.triggers[i].failActions[j].params[0]);
                        break;
                     case 14:
                        TriggerActions.endStage((int)GameLogic.instance.triggers[i].failActions[j].params[0]);
                        break;
                     case 15:
                        TriggerActions.startDuel((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1], (int)GameLogic.instance.triggers[i].failActions[j].params[2], (int)GameLogic.instance.triggers[i].failActions[j].params[3]);
                        break;
                     case 16:
                        TriggerActions.damageMonsters((int)GameLogic.instance.triggers[i].failActions[j].params[0], (int)GameLogic.instance.triggers[i].failActions[j].params[1]);
                     }
                  }
               }
            }
         }

      } catch (Exception e) {
         // Any exception, such as a param that indexes past an array, ends the whole pass, and
         // triggers after the failing one wait for the next call. Actions already run stay
         // applied. A throw inside the initial actions comes before initialActionCount is zeroed,
         // so those actions run again on the next call.
         System.out.println(" Triggers Proccess Error ");
         e.printStackTrace();
      }
   }
}
