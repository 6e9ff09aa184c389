/*
 * Moves the player across a floor made of polygon zones and picks a target among the enemies. Each
 * frame, move() turns yaw into a forward axis with an M3G Transform and steps the position by
 * speed times GameLoop's deltaTime. It then tests the new position against the type 1 zones held
 * by SceneRenderer: the best zone can switch GameLogic's camera, and a move that overlaps no zone
 * slides along an edge of lastZone or is undone. findTarget() aims along velocity, which move()
 * last wrote, so it follows the heading of the latest move. The constructor needs TextRenderer,
 * GameLogic, GameController and SceneRenderer to be built first.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class Hero extends Actor {
    /**
     * Written only by segmentIntersect, in indices 0 and 2 (x and z); index 1 is never set here
     * and stays 0.
     */
    public float[] crossing;
    /**
     * Index of the zone that last won the zone test in move(); it survives across frames and gives
     * the walls used when a move overlaps no zone. It starts at zone 0.
     */
    public int lastZone;
    /**
     * Direction of the zone edge the move last crossed, from its first corner to its next one, in
     * x (0) and z (2).
     */
    public float[] wallEdge;
    /**
     * Distance covered this frame; for example, speed 2 and a 30 ms deltaTime give 0.06.
     */
    public float stepSpeed;
    public Inventory inventory;
    /**
     * Camera id of the winning zone; move() resets it to the current camera, so a frame with no
     * winner changes nothing.
     */
    public int zoneCamera;
    public int zoneIndex;
    public int bestPriority;
    /**
     * Chosen enemy index plus one, so an enemy at index 0 is stored as 1.
     */
    public int target;
    /**
     * Scratch vectors reused by findTarget; steerTo replaces scratchA with arrays returned by
     * VectorMath.
     */
    public float[] scratchA;
    public float[] scratchB;
    public float angle;
    /**
     * Pure translation to the current target's position, rebuilt by findTarget.
     */
    public Transform targetTransform;

    public boolean pushPending;
    /**
     * Index into GameLogic's enemies that the next pending push moves away from.
     */
    public int pushFrom;
    public int health;
    public AnimationController animation;

    public float pitch;
    public boolean hurt;
    public int hurtTimer;

    /**
     * Returns 0 for parallel lines, 1 when the segments cross strictly inside both (the crossing
     * point goes into x and z of crossing), and -1 otherwise. Touching at an endpoint counts as
     * no crossing.
     */
    private int segmentIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // The second segment's direction is taken reversed (p3 minus p4), which makes det a cross
        // product that is zero for parallel, collinear or zero-length segments.
        float dx1 = x2 - x1;
        float dy1 = y2 - y1;
        float dx2 = x3 - x4;
        float dy2 = y3 - y4;
        float dx3 = x3 - x1;
        float dy3 = y3 - y1;

        float det = dx1 * dy2 - dy1 * dx2;
        if (det == 0.0F) {
            return 0;
        }

        // t runs along the first segment and u along the second. For example, (0,0)-(2,0) against
        // (1,-1)-(1,1) gives det -4, t 0.5 and u 0.5, so the crossing is x 1, z 0.
        float t = (dx3 * dy2 - dy3 * dx2) / det;
        float u = (dx1 * dy3 - dy1 * dx3) / det;

        if (0.0F < u && u < 1.0F && 0.0F < t && t < 1.0F) {
            // The crossing point is placed along the first segment; in move() that segment is the
            // zone edge, so the point lies on the wall.
            crossing[0] = x1 * (1.0F - t) + x2 * t;
            crossing[2] = y1 * (1.0F - t) + y2 * t;
            return 1;
        }

        return -1;
    }

    public Hero(Group group, float x, float y, float z,
                float speed, float rotX, float yaw, float rotZ, int slot) {
        crossing = new float[] { 0.0F, 0.0F, 0.0F };
        lastZone = 0;
        wallEdge = new float[] { 0.0F, 0.0F, 0.0F };
        // Every id from 1 to 19 is added exactly once below, each with a label taken from
        // TextRenderer's texts.
        inventory = new Inventory(20);
        zoneIndex = 0;
        bestPriority = 0;
        target = 0;
        scratchA = new float[] { 0.0F, 0.0F, 0.0F };
        scratchB = new float[] { 0.0F, 0.0F, 0.0F };
        angle = 0.0F;
        targetTransform = null;

        pushPending = false;
        pushFrom = 0;
        health = 100;
        animation = null;

        inventory.addItem(1, TextRenderer.instance.texts[1], 100, 0, 0);
        inventory.addItem(2, TextRenderer.instance.texts[2], 5, 0, 1);
        inventory.addItem(3, TextRenderer.instance.texts[3], 10, 0, 0);
        inventory.addItem(5, TextRenderer.instance.texts[4], 20, 0, 0);
        inventory.addItem(4, TextRenderer.instance.texts[5], 15, 0, 0);

        // Ids 6 to 10 share one label, and their third argument runs from 16 to 20.
        for (int i = 6; i <= 10; i++) {
            inventory.addItem(i, TextRenderer.instance.texts[6], i + 10, 0, 0);
        }

        inventory.addItem(11, TextRenderer.instance.texts[7], 5, 0, 100);
        inventory.addItem(12, TextRenderer.instance.texts[7], 5, 0, 0);
        inventory.addItem(14, TextRenderer.instance.texts[8], 5, 0, 0);
        inventory.addItem(13, TextRenderer.instance.texts[9], 5, 0, 0);

        // Ids 15 to 19 share one label and each gets 10 as the third argument.
        for (int i = 15; i < 20; i++) {
            inventory.addItem(i, TextRenderer.instance.texts[10], 10, 0, 0);
        }

        // The held count and the cursor are set after all entries exist so they refer to filled
        // slots.
        inventory.heldKinds = 4;
        SceneRenderer.instance.inventoryCursor = 1;

        ((Group)group.find(GameLogic.instance.pistolPartId)).setRenderingEnable(true);
        ((Group)group.find(GameLogic.instance.secondPistolPartId)).setRenderingEnable(false);
        ((Group)group.find(GameLogic.instance.riflePartId)).setRenderingEnable(false);
        ((Group)group.find(GameLogic.instance.shotgunPartId)).setRenderingEnable(false);

        // The position, speed, yaw, id and group fields belong to Actor and are set only after the
        // inventory setup.
        this.group = group;
        position[0] = x;
        position[1] = y;
        position[2] = z;
        this.speed = speed;
        this.yaw = yaw;
        this.id = slot;

        targetTransform = new Transform();
        // The animation is GameController's shared heroAnimation, not a new controller; it starts
        // with weapon 0 on this group and in state 1.
        animation = GameController.instance.heroAnimation;
        animation.setWeapon(0, this.group);
        animation.setState(1);
    }

    public final void move() {
        int enemy;
        boolean inside;
        int zone;

        // While raining, nothing moves and the transform is not rewritten, so the hero stays
        // frozen where it was.
        if (GameLogic.instance.raining) {
            return;
        }

        // lastPosition holds the position before the move so a blocked move can be rolled back.
        stepSpeed = speed * ((float)GameLoop.instance.deltaTime / 1000.0F);
        lastPosition[0] = position[0];
        lastPosition[1] = position[1];
        lastPosition[2] = position[2];

        // The rotation is rebuilt from yaw alone; the translation is written into the matrix at
        // the end of move().
        transform.setIdentity();
        transform.postRotate(yaw, 0.0F, 1.0F, 0.0F);
        transform.get(matrix);

        // Elements 8 to 10 form the third row of the row-major matrix. Yaw 0 gives (0, 0, -1), and
        // yaw 90 gives (-1, 0, 0).
        velocity[0] = matrix[8];
        velocity[1] = matrix[9];
        velocity[2] = -matrix[10];

        // A pending push replaces this frame's forward step with a 0.5 unit push away from enemy
        // number pushFrom.
        if (pushPending) {
            // Example: hero at (0,0,0) and enemy at (3,0,4) push the hero to (-0.3,0,-0.4).
            steerTo(pushFrom);
            pushPending = false;
        } else {
            position[0] += matrix[8] * stepSpeed;
            position[1] += matrix[9] * stepSpeed;
            position[2] += (-matrix[10]) * stepSpeed;
        }

        // With these defaults, a frame where no zone wins keeps bestPriority at 0, which sends
        // control into the edge test below.
        zoneCamera = GameLogic.instance.cameraId;
        zoneIndex = 0;
        bestPriority = 0;

        // Among type 1 zones the new position overlaps, the highest priority wins; priority 0
        // zones never win because the comparison is strict.
        for (zone = 0; zone < SceneRenderer.instance.squareCount; zone++) {
            if (SceneRenderer.instance.squares[zone].type == 1) {
                inside = GameLogic.isInsidePolygon(
                    position,
                    lastPosition,
                    SceneRenderer.instance.squares[zone].corners,
                    SceneRenderer.instance.squares[zone].cornerCount);

                if (inside && SceneRenderer.instance.squares[zone].priority > bestPriority) {
                    bestPriority = SceneRenderer.instance.squares[zone].priority;
                    zoneCamera = SceneRenderer.instance.squares[zone].cameraId;
                    zoneIndex = zone;
                    // Every zone that becomes the best so far is marked visible, so a
                    // lower-priority zone met earlier in the loop also stays visible.
                    lastZone = zone;
                    SceneRenderer.instance.squares[zone].visible = true;
                }
            }
        }

        // With no zone hit, the move is checked against the edges of the last hit zone, lastZone,
        // and the player slides along the first crossed edge.
        if (SceneRenderer.instance.squares[zoneIndex].type == 0 || bestPriority == 0) {
            // A move with no x or z change, such as updateTransform's zero-speed call, skips the
            // wall handling and keeps its position.
            if (position[0] != lastPosition[0] || position[2] != lastPosition[2]) {
                int hit = 0;

                // Corners are [x, z] pairs, and the last corner joins back to the first, so the
                // polygon is closed.
                for (int corner = 0; corner < SceneRenderer.instance.squares[lastZone].cornerCount; corner++) {
                    int nextPoint = corner + 1;
                    if (nextPoint >= SceneRenderer.instance.squares[lastZone].cornerCount) {
                        nextPoint = 0;
                    }

                    hit = segmentIntersect(
                        SceneRenderer.instance.squares[lastZone].corners[corner][0],
                        SceneRenderer.instance.squares[lastZone].corners[corner][1],
                        SceneRenderer.instance.squares[lastZone].corners[nextPoint][0],
                        SceneRenderer.instance.squares[lastZone].corners[nextPoint][1],
                        lastPosition[0],
                        lastPosition[2],
                        position[0],
                        position[2]);

                    // The loop stops at the first edge crossed in corner order, not at the nearest
                    // one.
                    if (hit > 0) {
                        wallEdge[0] = SceneRenderer.instance.squares[lastZone].corners[nextPoint][0]
                            - SceneRenderer.instance.squares[lastZone].corners[corner][0];
                        wallEdge[2] = SceneRenderer.instance.squares[lastZone].corners[nextPoint][1]
                            - SceneRenderer.instance.squares[lastZone].corners[corner][1];
                        break;
                    }
                }

                // A parallel result (0) counts the same as a miss (-1): the move is undone.
                if (hit > 0) {
                    float[] edge;

                    // The slide direction is taken from the crossing point, and reversed while
                    // down is held, then projected on the edge and given one frame of speed.
                    if (GameScreen.downPressed) {
                        edge = VectorMath.subtract(crossing, position);
                    } else {
                        edge = VectorMath.subtract(position, crossing);
                    }

                    // Projecting onto the edge and normalizing gives a unit step along the wall,
                    // which is then scaled to one frame's distance in x and z.
                    float[] step = VectorMath.normalize(VectorMath.project(edge, wallEdge));
                    step[0] *= speed * ((float)GameLoop.instance.deltaTime / 1000.0F);
                    step[2] *= speed * ((float)GameLoop.instance.deltaTime / 1000.0F);

                    // The slide starts from the position before the move, so the part of the move
                    // that crossed the wall is dropped.
                    position = VectorMath.add(lastPosition, step);

                    // The slide is kept only if it still overlaps that zone; otherwise the player
                    // stays where they were before the move.
                    if (!GameLogic.isInsidePolygon(
                        position,
                        lastPosition,
                        SceneRenderer.instance.squares[lastZone].corners,
                        SceneRenderer.instance.squares[lastZone].cornerCount)) {
                        position[0] = lastPosition[0];
                        position[1] = lastPosition[1];
                        position[2] = lastPosition[2];
                    }
                } else {
                    position[0] = lastPosition[0];
                    position[1] = lastPosition[1];
                    position[2] = lastPosition[2];
                }
            }
        } else if (zoneCamera != GameLogic.instance.cameraId) {
            // On a camera switch, each enemy with dead 1 whose sprite state is not 0 is passed to
            // setRenderState(id, 1, 0), and then the scene is updated and drawn once.
            GameLogic.instance.cameraId = zoneCamera;

            for (enemy = 0; enemy < GameLogic.instance.enemyCount; enemy++) {
                if (GameLogic.instance.enemies[enemy].dead == 1
                    && SceneRenderer.instance.sprites[GameLogic.instance.enemies[enemy].id].state != 0) {
                    TriggerActions.setRenderState(GameLogic.instance.enemies[enemy].id, 1, 0);
                }
            }

            SceneRenderer.instance.updateAndRender();
        }

        // Elements 3, 7 and 11 hold the translation, so the final transform is the yaw rotation
        // placed at the new position. The same transform goes to sprite slot id and to the group.
        matrix[3] = position[0];
        matrix[7] = position[1];
        matrix[11] = position[2];

        transform.set(matrix);
        SceneRenderer.instance.sprites[id].transform.set(transform);
        group.setTransform(transform);
    }

    /**
     * Applies a new yaw where the player stands, as move() does with no step.
     */
    public final void updateTransform() {
        // A pending push still moves the hero here, and the zone test still runs, so a camera
        // switch can happen without any step.
        float lastSpeed = speed;
        speed = 0.0F;
        move();
        speed = lastSpeed;
    }

    private void steerTo(int enemyIndex) {
        // The push is along the full 3D offset, so a height difference also moves the hero in y.
        scratchA = VectorMath.subtract(position, GameLogic.instance.enemies[enemyIndex].position);
        scratchA = VectorMath.normalize(scratchA);
        scratchA = VectorMath.scale(0.5F, scratchA);
        position = VectorMath.add(position, scratchA);
    }

    public final void findTarget() {
        // maxAngle is not reset for each enemy; it carries over from the last distance band that
        // was set.
        int maxAngle = 20;
        target = 0;

        // Only enemies with dead 0 are candidates. target stores the chosen index plus one, so 0
        // means none.
        for (int enemyIndex = 0; enemyIndex < GameLogic.instance.enemyCount; enemyIndex++) {
            if (GameLogic.instance.enemies[enemyIndex].dead == 0) {
                scratchA[0] = GameLogic.instance.enemies[enemyIndex].position[0] - position[0];
                scratchA[1] = GameLogic.instance.enemies[enemyIndex].position[1] - position[1];
                scratchA[2] = GameLogic.instance.enemies[enemyIndex].position[2] - position[2];

                // velocity is the forward axis written by the last move(), so the angle is
                // measured against the most recent heading.
                angle = VectorMath.angleBetween(scratchA, velocity);
                // Enemies farther than 5 units are ignored.
                if (VectorMath.length(scratchA) <= 5.0F) {
                    if (VectorMath.length(scratchA) > 2.0F) {
                        maxAngle = 20;
                    } else if (VectorMath.length(scratchA) > 1.0F) {
                        maxAngle = 45;
                    } else if (VectorMath.length(scratchA) > 1.0F) {
                        maxAngle = 90;
                    }

                    if ((angle < 0.0F && angle >= -maxAngle) || (angle > 0.0F && angle <= maxAngle)) {
                        if (target == 0) {
                            target = enemyIndex + 1;
                        } else {
                            scratchB[0] = GameLogic.instance.enemies[target - 1].position[0] - position[0];
                            scratchB[1] = GameLogic.instance.enemies[target - 1].position[1] - position[1];
                            scratchB[2] = GameLogic.instance.enemies[target - 1].position[2] - position[2];

                            // The nearer enemy by squared length replaces the current target; on a
                            // tie, the enemy found first is kept.
                            if (VectorMath.lengthSquared(scratchA) < VectorMath.lengthSquared(scratchB)) {
                                target = enemyIndex + 1;
                            }
                        }
                    }
                }
            }
        }

        // targetTransform is left as it was when there is no target or the target is stunned.
        if (target != 0 && !GameLogic.instance.enemies[target - 1].stunned) {
            scratchA[0] = GameLogic.instance.enemies[target - 1].position[0];
            scratchA[1] = GameLogic.instance.enemies[target - 1].position[1];
            scratchA[2] = GameLogic.instance.enemies[target - 1].position[2];

            // Only the enemy's position is used; the transform carries no rotation.
            targetTransform.setIdentity();
            targetTransform.postTranslate(scratchA[0], scratchA[1], scratchA[2]);
        }
    }

    /**
     * Once disposed, the hero cannot move or target, because move and findTarget use the arrays
     * that are nulled here.
     */
    public final void dispose() {
        release();
        crossing = null;
        wallEdge = null;
        inventory.clear();
        inventory = null;
        scratchA = null;
        scratchB = null;
        targetTransform = null;
        // The animation is only dropped, not released; it is GameController's heroAnimation, which
        // this Hero did not create.
        animation = null;
    }
}
