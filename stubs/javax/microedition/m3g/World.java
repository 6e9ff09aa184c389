/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class World extends Group {

    Camera activeCamera;
    Background background;

    public int getReferences(Object3D[] references) {
        int count = super.getReferences(references);
        Object3D[] own = new Object3D[] { activeCamera, background };
        Object3D[] copy = references == null ? null : new Object3D[2];
        int more = references(own, copy);
        for (int i = 0; copy != null && i < more; i++) {
            references[count + i] = copy[i];
        }
        return count + more;
    }
}
