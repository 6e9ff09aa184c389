/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    final Transform transform = new Transform();

    /**
     * Replaces the whole matrix; M3G replaces only the general part, keeping translation,
     * orientation and scale.
     */
    public void setTransform(Transform transform) {
        if (transform == null) {
            this.transform.setIdentity();
        } else {
            this.transform.set(transform);
        }
    }
}
