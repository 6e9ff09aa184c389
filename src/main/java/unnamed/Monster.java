/*
 * Drives one enemy on GameLogic's walk grid, with one update() call per frame carrying the
 * player's position. A stunned monster only counts time. Otherwise, when allowed, it heads for the
 * open grid neighbour nearest the player, or straight at the player once close, turns its yaw
 * toward that target and walks forward by speed times GameLoop's deltaTime. gridX and gridZ follow
 * every step and decide both the next neighbour search and whether a step is undone on a solid
 * cell. The AnimationController's state both gates movement and is set by it, and kind picks the
 * distance limits and the patrol behaviour.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class Monster extends Actor {
    /**
     * Distance per frame; for example, speed 1.5 and a 30 ms deltaTime give 0.045.
     */
    public float step;
    /**
     * Reference direction for yaw: the monster faces down negative z at yaw 0.
     */
    public float[] forward;

    /**
     * A value of 1 lets update() move the monster, as chasing does.
     */
    public int aiState;

    public AnimationController animation;

    /**
     * Set from the constructor argument, then refilled by the animation's kind when a stun ends.
     */
    public int health;

    /**
     * True while walking to a chosen neighbour; cleared once within 0.1 units of the target.
     */
    public boolean stepping;
    /**
     * Only x and z are written, so y stays 0 and velocity's y is minus the monster's height.
     */
    public float[] targetPosition;
    /**
     * Grid cell coordinates, rounded to the nearest cell from the world position.
     */
    public int gridX;
    public int gridZ;
    /**
     * Either -1 for no choice or 0 to 7 for a neighbour; a kind 3 monster heading to a waypoint
     * uses 1.
     */
    public int moveDirection;

    /**
     * Squared distances; a bestDistance of 0 means that no neighbour has been scored yet.
     */
    public float bestDistance;
    public float distance;

    public float[] tempOffset;

    /**
     * Set elsewhere and consumed at the start of the next update(), which pushes the monster once.
     */
    public boolean steerPending;
    public float[] steerOffset;
    public int kind;
    public boolean stunned;
    /**
     * Stun length in milliseconds; stunTimer adds up deltaTime until it reaches this value.
     */
    public int stunTime;
    public float stunTimer;

    public boolean chasing;
    // Patrol waypoints as [x, z] pairs
    public float[][] waypoints = new float[][] {
        { -0.416F, -5.355F },
        { -5.058F, -7.812F },
        { -5.107F, -14.185F },
        { 0.577F, -4.969F }
    };
    /**
     * Advanced each time a forced kind 3 monster reaches its target.
     */
    public int waypointIndex = 0;
    public boolean forceChase;

    /**
     * Fields are reset first; the constructor arguments are copied in afterwards.
     */
    public Monster(Group group, float x, float y, float z,
                   float speed, float rotX, float yaw,
                   float rotZ, int slot, int number,
                   int kind, int health) {
        this.forward = new float[] { 0.0F, 0.0F, -1.0F };
        this.aiState = 0;
        this.animation = null;
        this.health = 0;
        this.stepping = false;
        this.targetPosition = new float[] { 0.0F, 0.0F, 0.0F };
        this.gridX = 0;
        this.gridZ = 0;
        this.moveDirection = -1;
        this.bestDistance = 0.0F;
        this.distance = 0.0F;
        this.tempOffset = new float[] { 0.0F, 0.0F, 0.0F };
        this.steerPending = false;
        this.steerOffset = new float[] { 0.0F, 0.0F, 0.0F };
        this.kind = 0;
        this.stunned = false;
        this.stunTime = 0;
        this.stunTimer = 0.0F;
        this.chasing = false;
        this.waypointIndex = 0;
        this.forceChase = false;

        this.group = group;
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
        this.speed = speed;
        this.yaw = yaw;
        this.id = slot;
        this.kind = kind;

        // Each Monster owns its own AnimationController and releases it in dispose().
        this.animation = new AnimationController(this.group, kind, 1.0F, true);

        this.gridX = 0;
        this.gridZ = 0;

        this.health = health;
        // The cast truncates toward zero. With gridMinX -10 and cell size 0.5, x -8.8 gives 2.4
        // plus 0.5, which is 2. Any x down to 1.5 cells below gridMinX still maps to 0.
        this.gridX = (int)((position[0] - GameLogic.instance.gridMinX) / GameLogic.instance.gridCellSize + 0.5F);
        this.gridZ = (int)((position[2] - GameLogic.instance.gridMinZ) / GameLogic.instance.gridCellSize + 0.5F);

        stunned = false;
    }

    public final void update(float[] playerPosition) {
        // While stunned, no steering, movement or transform update happens, and the monster keeps
        // its last placement.
        if (stunned) {
            // The stun timer counts milliseconds of deltaTime, compared against stunTime in the
            // same unit.
            stunTimer += (float)GameLoop.instance.deltaTime;
            // Example: stunTime 2000 with 30 ms frames ends the stun on the 67th frame, at 2010.
            if (stunTimer >= (float)stunTime) {
                stunTimer = 0.0F;
                stunned = false;

                // After a stun, the animation's kind sets the health the monster gets back.
                if (animation.kind == 1) {
                    health = 50;
                }
                if (animation.kind == 2) {
                    health = 30;
                }
                if (animation.kind == 3) {
                    health = 100;
                }

                // State 9 blocks the movement gate below until the animation leaves it.
                animation.setState(9);
            }
            return;
        }

        // The push is applied before the movement, so the grid cell can lag behind it until the
        // next step recomputes gridX and gridZ.
        if (steerPending) {
            steer();
            steerPending = false;
        }

        // forceChase bypasses every other gate; otherwise the monster moves only when in aiState 1
        // or chasing, and never while the animation is in state 9, or in state 5 unless forced.
        if (forceChase || ((aiState == 1 || chasing) && (animation.state != 5 || forceChase) && animation.state != 9)) {
            // Offset from the monster to the player in 3D; it is rebuilt every frame and also used
            // for the distance tests below.
            float[] offset = new float[] { 0.0F, 0.0F, 0.0F };
            offset[0] = playerPosition[0] - position[0];
            offset[1] = playerPosition[1] - position[1];
            offset[2] = playerPosition[2] - position[2];

            // A squared distance under 2 (about 1.41 units) skips the grid search and aims
            // straight at the player, unless forced.
            if (!((VectorMath.lengthSquared(offset) < 2.0F) && !forceChase)) {
                // stepping stays true while a neighbour target is being walked to, so a new
                // neighbour is picked only after the previous one is reached.
                if (!stepping) {
                    // The gate above rejects state 5 unless forceChase is set, so this waypoint
                    // branch runs only for a forced kind 3 monster.
                    if (kind == 3 && animation.state == 5) {
                        moveDirection = 1;
                        targetPosition[0] = waypoints[waypointIndex][0];
                        targetPosition[2] = waypoints[waypointIndex][1];
                    } else {
                        // The eight neighbours are tried clockwise from the upper-left (0) to the
                        // left (7); a neighbour counts only where solid is false, that is an open
                        // cell. The nearest open neighbour to the player wins, and on equal
                        // distances the earlier direction is kept.
                        bestDistance = 0.0F;
                        distance = 0.0F;
                        moveDirection = -1;

                        // Each bounds test comes before the solid lookup, so neighbours off the
                        // grid are skipped. A neighbour's world position is gridMin plus its index
                        // times gridCellSize.
                        if (gridX > 0 && gridZ > 0 && !GameLogic.instance.solid[gridX - 1][gridZ - 1]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + (gridX - 1) * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + (gridZ - 1) * GameLogic.instance.gridCellSize);
                            // The first open neighbour sets the best distance without any
                            // comparison.
                            bestDistance = VectorMath.lengthSquared(tempOffset);
                            moveDirection = 0;
                        }

                        if (gridZ > 0 && !GameLogic.instance.solid[gridX][gridZ - 1]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + gridX * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + (gridZ - 1) * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            // Strict less-than keeps the earlier direction on ties. Example:
                            // monster in cell (5,5) with gridMin 0, cell size 1 and the player at
                            // (7, 5.2): direction 3 scores 1.04, direction 2 scores 2.44 and
                            // direction 4 scores 1.64, so 3 wins.
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 1;
                            }
                        }

                        if (gridX < GameLogic.instance.gridWidth - 1 && gridZ > 0 &&
                            !GameLogic.instance.solid[gridX + 1][gridZ - 1]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + (gridX + 1) * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + (gridZ - 1) * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 2;
                            }
                        }

                        if (gridX < GameLogic.instance.gridWidth - 1 && !GameLogic.instance.solid[gridX + 1][gridZ]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + (gridX + 1) * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + gridZ * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 3;
                            }
                        }

                        if (gridX < GameLogic.instance.gridWidth - 1 && gridZ < GameLogic.instance.gridHeight - 1 &&
                            !GameLogic.instance.solid[gridX + 1][gridZ + 1]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + (gridX + 1) * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + (gridZ + 1) * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 4;
                            }
                        }

                        if (gridZ < GameLogic.instance.gridHeight - 1 && !GameLogic.instance.solid[gridX][gridZ + 1]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + gridX * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + (gridZ + 1) * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 5;
                            }
                        }

                        if (gridX > 0 && gridZ < GameLogic.instance.gridHeight - 1 &&
                            !GameLogic.instance.solid[gridX - 1][gridZ + 1]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + (gridX - 1) * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + (gridZ + 1) * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 6;
                            }
                        }

                        if (gridX > 0 && !GameLogic.instance.solid[gridX - 1][gridZ]) {
                            tempOffset[0] = playerPosition[0] - (GameLogic.instance.gridMinX + (gridX - 1) * GameLogic.instance.gridCellSize);
                            tempOffset[2] = playerPosition[2] - (GameLogic.instance.gridMinZ + gridZ * GameLogic.instance.gridCellSize);
                            distance = VectorMath.lengthSquared(tempOffset);
                            if (bestDistance == 0.0F || distance < bestDistance) {
                                bestDistance = distance;
                                moveDirection = 7;
                            }
                        }

                        // With no open neighbour the monster targets its own position, which gives
                        // zero velocity and clears stepping below.
                        if (moveDirection != -1) {
                            stepping = true;
                        } else {
                            targetPosition[0] = position[0];
                            targetPosition[2] = position[2];
                        }

                        // The chosen neighbour's world position is recomputed from its direction:
                        // 0 (-1,-1), 1 (0,-1), 2 (+1,-1), 3 (+1,0), 4 (+1,+1), 5 (0,+1), 6
                        // (-1,+1), 7 (-1,0). A direction of -1 falls to the default case and
                        // leaves the target as set above.
                        switch (moveDirection) {
                            case 0:
                                targetPosition[0] = GameLogic.instance.gridMinX + (gridX - 1) * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + (gridZ - 1) * GameLogic.instance.gridCellSize;
                                break;
                            case 1:
                                targetPosition[0] = GameLogic.instance.gridMinX + gridX * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + (gridZ - 1) * GameLogic.instance.gridCellSize;
                                break;
                            case 2:
                                targetPosition[0] = GameLogic.instance.gridMinX + (gridX + 1) * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + (gridZ - 1) * GameLogic.instance.gridCellSize;
                                break;
                            case 3:
                                targetPosition[0] = GameLogic.instance.gridMinX + (gridX + 1) * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + gridZ * GameLogic.instance.gridCellSize;
                                break;
                            case 4:
                                targetPosition[0] = GameLogic.instance.gridMinX + (gridX + 1) * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + (gridZ + 1) * GameLogic.instance.gridCellSize;
                                break;
                            case 5:
                                targetPosition[0] = GameLogic.instance.gridMinX + gridX * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + (gridZ + 1) * GameLogic.instance.gridCellSize;
                                break;
                            case 6:
                                targetPosition[0] = GameLogic.instance.gridMinX + (gridX - 1) * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + (gridZ + 1) * GameLogic.instance.gridCellSize;
                                break;
                            case 7:
                                targetPosition[0] = GameLogic.instance.gridMinX + (gridX - 1) * GameLogic.instance.gridCellSize;
                                targetPosition[2] = GameLogic.instance.gridMinZ + gridZ * GameLogic.instance.gridCellSize;
                                break;
                            case 8:
                                targetPosition[0] = playerPosition[0];
                                targetPosition[2] = playerPosition[2];
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                targetPosition[0] = playerPosition[0];
                targetPosition[2] = playerPosition[2];
            }

            // With direction -1, velocity keeps its previous value.
            if (moveDirection != -1) {
                velocity[0] = targetPosition[0] - position[0];
                velocity[1] = targetPosition[1] - position[1];
                velocity[2] = targetPosition[2] - position[2];
            }

            // A squared length under 0.01 means within 0.1 units, so the next frame picks a new
            // neighbour.
            if (VectorMath.lengthSquared(velocity) < 0.01F) {
                stepping = false;
                // A forced kind 3 monster that reaches its waypoint switches to state 9, drops
                // forceChase and moves on to the next waypoint.
                if (kind == 3 && forceChase) {
                    animation.setState(9);
                    forceChase = false;
                    waypointIndex++;
                }
            }

            // The yaw comes from the angle between velocity and forward, and the step is one frame
            // of speed.
            yaw = VectorMath.angleBetween(velocity, forward);
            step = speed * ((float)GameLoop.instance.deltaTime / 1000.0F);

            transform.setIdentity();
            transform.postRotate(yaw, 0.0F, 1.0F, 0.0F);
            transform.get(matrix);
            matrix[3] = position[0];
            // Height is forced to 0 in the transform, whatever position's y holds.
            matrix[7] = 0.0F;
            matrix[11] = position[2];

            // Kind 1 walks beyond a squared distance of 1.5 (about 1.22 units), and kinds 2 and 3
            // walk beyond 1.2 units. A forced kind 3 monster always walks. Nobody walks during a
            // duel.
            if ((((VectorMath.lengthSquared(offset) > 1.5F) && kind == 1) ||
                 (VectorMath.length(offset) > 1.2F && kind == 2) ||
                 (VectorMath.length(offset) > 1.2F && kind == 3) ||
                 (forceChase && kind == 3)) &&
                !GameLogic.instance.inDuel) {

                // States 3 and 9, or a completed animation, are left as they are; any other state
                // switches to 2.
                if (animation.state == 3 || animation.complete || animation.state == 9) {
                } else {
                    animation.setState(2);
                }

                // A step is taken only when a direction is known and the animation has not
                // completed.
                if (moveDirection != -1 && !animation.complete) {
                    // In attack state 4 only kind 2 moves, at 1/2.5 of normal speed, and only
                    // while the player holds weapon 2 or 3.
                    if (animation.state == 4 && GameLogic.instance.player.animation.weapon != 0) {
                        if (GameLogic.instance.player.animation.weapon == 3 ||
                            GameLogic.instance.player.animation.weapon == 2) {
                            if (kind == 2) {
                                // The position and cell are saved first so a step into a solid
                                // cell can be undone exactly.
                                float[] previousPosition = new float[] { 0.0F, 0.0F, 0.0F };
                                int previousGridX = gridX;
                                int previousGridZ = gridZ;

                                previousPosition[0] = position[0];
                                previousPosition[1] = position[1];
                                previousPosition[2] = position[2];

                                // Movement is along the rotated forward axis, column 2 with z
                                // negated, to match the forward of (0, 0, -1).
                                position[0] += matrix[8] * step / 2.5F;
                                position[1] += matrix[9] * step / 2.5F;
                                position[2] += (-matrix[10]) * step / 2.5F;

                                // The cell is rounded again after the slow step.
                                gridX = (int)((position[0] - GameLogic.instance.gridMinX) / GameLogic.instance.gridCellSize + 0.5F);
                                gridZ = (int)((position[2] - GameLogic.instance.gridMinZ) / GameLogic.instance.gridCellSize + 0.5F);

                                // Entering a cell whose solid flag is true undoes the step,
                                // restoring both position and grid cell. The new cell is not
                                // bounds-checked before the lookup.
                                if (GameLogic.instance.solid[gridX][gridZ]) {
                                    position[0] = previousPosition[0];
                                    position[1] = previousPosition[1];
                                    position[2] = previousPosition[2];
                                    gridX = previousGridX;
                                    gridZ = previousGridZ;
                                }
                            }
                        }
                    } else {
                        // Outside attack state 4, or when the player's weapon is 0, the monster
                        // steps at full speed.
                        float[] previousPosition = new float[] { 0.0F, 0.0F, 0.0F };
                        int previousGridX = gridX;
                        int previousGridZ = gridZ;

                        previousPosition[0] = position[0];
                        previousPosition[1] = position[1];
                        previousPosition[2] = position[2];

                        position[0] += matrix[8] * step;
                        position[1] += matrix[9] * step;
                        position[2] += (-matrix[10]) * step;

                        // The cell is recomputed at once, so the solid test checks the cell the
                        // monster has just entered.
                        gridX = (int)((position[0] - GameLogic.instance.gridMinX) / GameLogic.instance.gridCellSize + 0.5F);
                        gridZ = (int)((position[2] - GameLogic.instance.gridMinZ) / GameLogic.instance.gridCellSize + 0.5F);

                        // The same rollback as the slow step: both the position and the grid cell
                        // return to their values before the step.
                        if (GameLogic.instance.solid[gridX][gridZ]) {
                            position[0] = previousPosition[0];
                            position[1] = previousPosition[1];
                            position[2] = previousPosition[2];
                            gridX = previousGridX;
                            gridZ = previousGridZ;
                        }
                    }
                }

                // The translation is rewritten because the step may have changed the position
                // since the earlier write.
                matrix[3] = position[0];
                matrix[7] = 0.0F;
                matrix[11] = position[2];
            } else if (animation.state != 4 && !GameLogic.instance.raining && animation.state != 9) {
                animation.setState(3);
            }

            // The transform is applied only inside the gate, so a monster that fails the gate
            // keeps its last placement.
            transform.set(matrix);
            SceneRenderer.instance.sprites[id].transform.set(transform);
            group.setTransform(transform);
        }
    }

    /**
     * Pushes the monster 0.3 units straight away from the player; the new position array comes
     * from VectorMath.add.
     */
    private void steer() {
        // Example: a monster at (1,0,0) with the player at the origin ends up at (1.3,0,0). A
        // height difference also moves it in y.
        steerOffset = VectorMath.subtract(position, GameLogic.instance.player.position);
        steerOffset = VectorMath.normalize(steerOffset);
        steerOffset = VectorMath.scale(0.3F, steerOffset);
        position = VectorMath.add(position, steerOffset);
    }

    /**
     * The animation is released because this Monster created it; update() must not run after
     * dispose, since the arrays it uses are nulled.
     */
    public final void dispose() {
        release();
        forward = null;
        animation.release();
        animation = null;
        targetPosition = null;
        tempOffset = null;
        steerOffset = null;
    }
}
