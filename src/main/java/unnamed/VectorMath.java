/*
 * Static helpers for three-component float vectors held in float[3] arrays, plus a cosine table
 * for angle lookup. Constructing an instance fills cosTable, and angleBetween reads it, so an
 * instance must exist before angleBetween is called. The helpers that return vectors build new
 * arrays and leave their inputs unchanged.
 */
package unnamed;

public final class VectorMath {
    /**
     * Holds cos of 0 to 180 degrees times 1000, truncated: 1000 at 0, 0 at 90, -1000 at 180.
     */
    public static int[] cosTable;

    public VectorMath() {
        cosTable = new int[181];
        for(int degrees = 0; degrees < 181; ++degrees) {
            double radians = Math.toRadians((double)degrees);
            cosTable[degrees] = (int)(Math.cos(radians) * 1000.0);
        }
    }

    private static float dot(float[] vector, float[] other) {
        return vector[0] * other[0] + vector[1] * other[1] + vector[2] * other[2];
    }

    public static float length(float[] vector) {
        return (float)Math.sqrt((double)(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]));
    }

    public static float lengthSquared(float[] vector) {
        return vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2];
    }

    public static float[] project(float[] vector, float[] onto) {
        float ontoLength = length(onto);
        // The factor is dot over the squared length of onto. Example: (2,3,0) projected onto
        // (1,0,0) gives factor 2 and the result (2,0,0).
        float factor = dot(vector, onto) / (ontoLength * ontoLength);
        return scale(factor, onto);
    }

    public static float[] normalize(float[] vector) {
        // A zero-length vector gives NaN in every component, since float 0/0 is NaN.
        float vectorLength = length(vector);
        float[] result = new float[]{vector[0] / vectorLength, vector[1] / vectorLength, vector[2] / vectorLength};
        return result;
    }

    public static float[] scale(float factor, float[] vector) {
        float[] result = new float[]{vector[0] * factor, vector[1] * factor, vector[2] * factor};
        return result;
    }

    public static float[] subtract(float[] vector, float[] other) {
        float[] result = new float[]{vector[0] - other[0], vector[1] - other[1], vector[2] - other[2]};
        return result;
    }

    public static float[] add(float[] vector, float[] other) {
        float[] result = new float[]{vector[0] + other[0], vector[1] + other[1], vector[2] + other[2]};
        return result;
    }

    public static float[] rotateY(float[] vector, float degrees) {
        float[] result = new float[]{0.0F, 0.0F, 0.0F};
        float radians = (float)Math.toRadians((double)degrees);
        // Rotates about the Y axis. Example: (1,0,0) by 90 degrees gives about (0,0,-1).
        result[0] = vector[0] * (float)Math.cos((double)radians) + vector[2] * (float)Math.sin((double)radians);
        result[1] = vector[1];
        result[2] = vector[0] * -((float)Math.sin((double)radians)) + vector[2] * (float)Math.cos((double)radians);
        return result;
    }

    // signed angle in the XZ plane, found by a binary search over the cosine table
    public static float angleBetween(float[] first, float[] second) {
        // Only X and Z take part. Their dot product over the product of their lengths is the
        // cosine, scaled by 1000 to match cosTable.
        float[] firstUnit = normalize(first);
        float[] secondUnit = normalize(second);
        float dotXZ = secondUnit[0] * firstUnit[0] + secondUnit[2] * firstUnit[2];
        float lengths = (float)Math.sqrt((double)(secondUnit[0] * secondUnit[0] + secondUnit[2] * secondUnit[2])) * (float)Math.sqrt((double)(firstUnit[0] * firstUnit[0] + firstUnit[2] * firstUnit[2]));
        float cosine = dotXZ / lengths;
        int cosScaled = (int)(cosine * 1000.0F);
        // The sign of this XZ cross term decides the sign of the result; a negative value gives a
        // negative angle.
        float cross = firstUnit[0] * secondUnit[2] - firstUnit[2] * secondUnit[0];
        float side = cross / lengths;
        int index = 90;
        int low = 0;
        int high = 180;

        while(true) {
            // Stops at the whole degree whose table value is at or above cosScaled while the next
            // degree's value is at or below it. Example: cosScaled 0 stops at once at index 90,
            // returning 90.
            if (cosTable[index] >= cosScaled && cosTable[index + 1] <= cosScaled) {
                float angle = (float)index;
                if (side < 0.0F) {
                    angle = -angle;
                }

                return angle;
            }

            // Table values fall as the index rises, so a next value still at or above cosScaled
            // means the angle is larger. The index then moves up by half the current range. Both
            // branches may run in one pass.
            if (cosTable[index + 1] >= cosScaled) {
                low = index;
                index = (int)((float)index + (float)(high - low) * 0.5F);
            }

            if (cosTable[index] <= cosScaled) {
                high = index;
                index = (int)((float)index - (float)(high - low) * 0.5F);
            }
        }
    }
}
