/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class Camera extends Node {

    private final float[] perspective = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0 || fovy >= 180 || aspectRatio <= 0 || near <= 0 || far <= 0) {
            throw new IllegalArgumentException();
        }
        perspective[0] = fovy;
        perspective[1] = aspectRatio;
        perspective[2] = near;
        perspective[3] = far;
    }
}
