/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class World extends Group {

    Camera activeCamera;
    Background background;

    Object3D[] referenced() {
        Object3D[] children = super.referenced();
        Object3D[] list = new Object3D[children.length + 2];
        System.arraycopy(children, 0, list, 0, children.length);
        list[children.length] = activeCamera;
        list[children.length + 1] = background;
        return list;
    }
}
