package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class Hero extends Actor {
    public float[] lastPosition;
    public int hitIndex;
    public float[] wallNormal;
    public float stepSpeed;
    public Inventory itemTable;
    public int region;
    public int nearestIndex;
    public int bestWeight;
    public int targetCount;
    public float[] scratchA;
    public float[] scratchB;
    public float angle;
    public Transform transform2;

    public boolean needsSnap;
    public int steps;
    public int range;
    public AnimationController sprite;

    public float pitch;
    public boolean hurt;
    public int hurtTimer;

    /**
     * Returns 0 for parallel lines, 1 when the segments cross strictly inside both (the crossing
     * point goes into lastPosition x and z), and -1 otherwise. Touching at an endpoint counts as
     * no crossing.
     */
    private int segmentIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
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

        float t = (dx3 * dy2 - dy3 * dx2) / det;
        float u = (dx1 * dy3 - dy1 * dx3) / det;

        if (0.0F < u && u < 1.0F && 0.0F < t && t < 1.0F) {
            lastPosition[0] = x1 * (1.0F - t) + x2 * t;
            lastPosition[2] = y1 * (1.0F - t) + y2 * t;
            return 1;
        }

        return -1;
    }

    public Hero(Group group, float x, float y, float z,
                   float speed, float radius, float yaw, float unused, int state) {
        lastPosition = new float[] { 0.0F, 0.0F, 0.0F };
        hitIndex = 0;
        wallNormal = new float[] { 0.0F, 0.0F, 0.0F };
        itemTable = new Inventory(20);
        nearestIndex = 0;
        bestWeight = 0;
        targetCount = 0;
        scratchA = new float[] { 0.0F, 0.0F, 0.0F };
        scratchB = new float[] { 0.0F, 0.0F, 0.0F };
        angle = 0.0F;
        transform2 = null;

        needsSnap = false;
        steps = 0;
        range = 100;
        sprite = null;

        itemTable.addItem(1, TextRenderer.instance.texts[1], 100, 0, 0);
        itemTable.addItem(2, TextRenderer.instance.texts[2], 5, 0, 1);
        itemTable.addItem(3, TextRenderer.instance.texts[3], 10, 0, 0);
        itemTable.addItem(5, TextRenderer.instance.texts[4], 20, 0, 0);
        itemTable.addItem(4, TextRenderer.instance.texts[5], 15, 0, 0);

        for (int i = 6; i <= 10; i++) {
            itemTable.addItem(i, TextRenderer.instance.texts[6], i + 10, 0, 0);
        }

        itemTable.addItem(11, TextRenderer.instance.texts[7], 5, 0, 100);
        itemTable.addItem(12, TextRenderer.instance.texts[7], 5, 0, 0);
        itemTable.addItem(14, TextRenderer.instance.texts[8], 5, 0, 0);
        itemTable.addItem(13, TextRenderer.instance.texts[9], 5, 0, 0);

        for (int i = 15; i < 20; i++) {
            itemTable.addItem(i, TextRenderer.instance.texts[10], 10, 0, 0);
        }

        // Cursor values are set after all entries exist so they refer to filled slots.
        itemTable.cursor = 4;
        SceneRenderer.instance.menuCursor = 1;

        ((Group)((Object3D)group).find(GameLogic.instance.maxX)).setRenderingEnable(true);
        ((Group)((Object3D)group).find(GameLogic.instance.maxY)).setRenderingEnable(false);
        ((Group)((Object3D)group).find(GameLogic.instance.startPos)).setRenderingEnable(false);
        ((Group)((Object3D)group).find(GameLogic.instance.exitPos)).setRenderingEnable(false);

        this.group = group;
        position[0] = x;
        position[1] = y;
        position[2] = z;
        this.speed = speed;
        this.yaw = yaw;
        this.id = state;

        transform2 = new Transform();
        sprite = GameController.instance.renderer;
        sprite.setStage(0, this.group);
        sprite.setState(1);
    }

    public final void move() {
        int polyId;
        boolean collided;
        int shape;

        if (GameLogic.instance.mapBuilt) {
            return;
        }

        // scale holds the position before the move so a blocked move can be rolled back.
        stepSpeed = speed * ((float)GameLoop.instance.deltaTime / 1000.0F);
        scale[0] = position[0];
        scale[1] = position[1];
        scale[2] = position[2];

        transform.setIdentity();
        transform.postRotate(yaw, 0.0F, 1.0F, 0.0F);
        transform.get(matrix);

        velocity[0] = matrix[8];
        velocity[1] = matrix[9];
        velocity[2] = -matrix[10];

        // A pending snap replaces this frame's forward step with a 0.5 unit push away from enemy
        // number steps.
        if (needsSnap) {
            steerTo(steps);
            needsSnap = false;
        } else {
            position[0] += matrix[8] * stepSpeed;
            position[1] += matrix[9] * stepSpeed;
            position[2] += (-matrix[10]) * stepSpeed;
        }

        region = GameLogic.instance.screenId;
        nearestIndex = 0;
        bestWeight = 0;

        // Among type 1 areas the new position overlaps, the highest weight wins; weight 0 areas
        // never win because the comparison is strict.
        for (shape = 0; shape < SceneRenderer.instance.squareCount; shape++) {
            if (SceneRenderer.instance.squares[shape].countA == 1) {
                collided = GameLogic.isInsidePolygon(
                    position,
                    scale,
                    SceneRenderer.instance.squares[shape].boneMatrices,
                    SceneRenderer.instance.squares[shape].countB);

                if (collided && SceneRenderer.instance.squares[shape].flags > bestWeight) {
                    bestWeight = SceneRenderer.instance.squares[shape].flags;
                    region = SceneRenderer.instance.squares[shape].kindId;
                    nearestIndex = shape;
                    hitIndex = shape;
                    SceneRenderer.instance.squares[shape].visible = true;
                }
            }
        }

        // With no area hit, the move is checked against the edges of the last hit area, hitIndex,
        // and the player slides along the first crossed edge.
        if (SceneRenderer.instance.squares[nearestIndex].countA == 0 || bestWeight == 0) {
            if (position[0] != scale[0] || position[2] != scale[2]) {
                int hit = 0;

                for (shape = 0; shape < SceneRenderer.instance.squares[hitIndex].countB; shape++) {
                    int nextPoint;
                    if ((nextPoint = shape + 1) >= SceneRenderer.instance.squares[hitIndex].countB) {
                        nextPoint = 0;
                    }

                    hit = segmentIntersect(
                        SceneRenderer.instance.squares[hitIndex].boneMatrices[shape][0],
                        SceneRenderer.instance.squares[hitIndex].boneMatrices[shape][1],
                        SceneRenderer.instance.squares[hitIndex].boneMatrices[nextPoint][0],
                        SceneRenderer.instance.squares[hitIndex].boneMatrices[nextPoint][1],
                        scale[0],
                        scale[2],
                        position[0],
                        position[2]);

                    if (hit > 0) {
                        wallNormal[0] = SceneRenderer.instance.squares[hitIndex].boneMatrices[nextPoint][0]
                            - SceneRenderer.instance.squares[hitIndex].boneMatrices[shape][0];
                        wallNormal[2] = SceneRenderer.instance.squares[hitIndex].boneMatrices[nextPoint][1]
                            - SceneRenderer.instance.squares[hitIndex].boneMatrices[shape][1];
                        break;
                    }
                }

                if (hit > 0) {
                    float[] edge = new float[] { 0.0F, 0.0F, 0.0F };
                    float[] projected = null;
                    float[] reflecion = new float[] { 0.0F, 0.0F, 0.0F };
                    float[] step = null;

                    // The slide direction is taken from lastPosition, the crossing point, and
                    // reversed while left is held, then projected on the edge and given one frame
                    // of speed.
                    if (GameScreen.downPressed) {
                        edge = VectorMath.subtract(lastPosition, position);
                    } else {
                        edge = VectorMath.subtract(position, lastPosition);
                    }

                    projected = VectorMath.project(edge, wallNormal);
                    reflecion = projected;
                    reflecion = VectorMath.normalize(reflecion);
                    step = reflecion;
                    step[0] *= speed * ((float)GameLoop.instance.deltaTime / 1000.0F);
                    step[2] *= speed * ((float)GameLoop.instance.deltaTime / 1000.0F);

                    position = VectorMath.add(scale, step);

                    // The slide is kept only if it still overlaps that area; otherwise the player
                    // stays where they were before the move.
                    if (!GameLogic.isInsidePolygon(
                        position,
                        scale,
                        SceneRenderer.instance.squares[hitIndex].boneMatrices,
                        SceneRenderer.instance.squares[hitIndex].countB)) {
                        position[0] = scale[0];
                        position[1] = scale[1];
                        position[2] = scale[2];
                    }
                } else {
                    position[0] = scale[0];
                    position[1] = scale[1];
                    position[2] = scale[2];
                }
            }
        } else if (region != GameLogic.instance.screenId) {
            GameLogic.instance.screenId = region;

            for (polyId = 0; polyId < GameLogic.instance.enemyCount; polyId++) {
                if (GameLogic.instance.enemies[polyId].active == 1
                    && SceneRenderer.instance.sprites[GameLogic.instance.enemies[polyId].id].slot != 0) {
                    TriggerActions.setRenderState(GameLogic.instance.enemies[polyId].id, 1, 0);
                }
            }

            SceneRenderer.instance.updateAndRender();
        }

        matrix[3] = position[0];
        matrix[7] = position[1];
        matrix[11] = position[2];

        transform.set(matrix);
        SceneRenderer.instance.sprites[id].transform.set(transform);
        ((Transformable)group).setTransform(transform);
    }

    /**
     * Applies a new yaw where the player stands, as move() does with no step.
     */
    public final void updateTransform() {
        float lastSpeed = speed;
        speed = 0.0F;
        move();
        speed = lastSpeed;
    }

    /**
     * Pushes the player 0.5 units straight away from the given enemy.
     */
    private void steerTo(int enemyIndex) {
        scratchA = VectorMath.subtract(position, GameLogic.instance.enemies[enemyIndex].position);
        scratchA = VectorMath.normalize(scratchA);
        scratchA = VectorMath.scale(0.5F, scratchA);
        position = VectorMath.add(position, scratchA);
    }

    public final void findTarget() {
        int maxAngle = 20;
        targetCount = 0;

        // Only enemies with active 0 are candidates. targetCount stores the chosen index plus one,
        // so 0 means none.
        for (int enemyIndex = 0; enemyIndex < GameLogic.instance.enemyCount; enemyIndex++) {
            if (GameLogic.instance.enemies[enemyIndex].active == 0) {
                scratchA[0] = GameLogic.instance.enemies[enemyIndex].position[0] - position[0];
                scratchA[1] = GameLogic.instance.enemies[enemyIndex].position[1] - position[1];
                scratchA[2] = GameLogic.instance.enemies[enemyIndex].position[2] - position[2];

                angle = VectorMath.angleBetween(scratchA, velocity);
                // Beyond 5 units nothing is targeted; within that range closer enemies get a wider
                // cone: 20 degrees past 2 units, 45 past 1. The 90 degree branch repeats the
                // earlier test, so it never runs, and at 1 unit or less the cone set for an
                // earlier enemy carries over.
                if (VectorMath.length(scratchA) <= 5.0F) {
                    if (VectorMath.length(scratchA) > 2.0F) {
                        maxAngle = 20;
                    } else if (VectorMath.length(scratchA) > 1.0F) {
                        maxAngle = 45;
                    } else if (VectorMath.length(scratchA) > 1.0F) {
                        maxAngle = 90;
                    }

                    // An angle of exactly 0 does not pass this test.
                    if ((angle < 0.0F && angle >= -maxAngle) || (angle > 0.0F && angle <= maxAngle)) {
                        if (targetCount == 0) {
                            targetCount = enemyIndex + 1;
                        } else {
                            scratchB[0] = GameLogic.instance.enemies[targetCount - 1].position[0] - position[0];
                            scratchB[1] = GameLogic.instance.enemies[targetCount - 1].position[1] - position[1];
                            scratchB[2] = GameLogic.instance.enemies[targetCount - 1].position[2] - position[2];

                            if (VectorMath.lengthSquared(scratchA) < VectorMath.lengthSquared(scratchB)) {
                                targetCount = enemyIndex + 1;
                            }
                        }
                    }
                }
            }
        }

        // transform2 is left as it was when there is no target or the target is stunned.
        if (targetCount != 0 && !GameLogic.instance.enemies[targetCount - 1].stunned) {
            scratchA[0] = GameLogic.instance.enemies[targetCount - 1].position[0];
            scratchA[1] = GameLogic.instance.enemies[targetCount - 1].position[1];
            scratchA[2] = GameLogic.instance.enemies[targetCount - 1].position[2];

            transform2.setIdentity();
            transform2.postTranslate(scratchA[0], scratchA[1], scratchA[2]);
        }
    }

    public final void dispose() {
        release();
        lastPosition = null;
        wallNormal = null;
        itemTable.clear();
        itemTable = null;
        scratchA = null;
        scratchB = null;
        transform2 = null;
        sprite = null;
    }
}
