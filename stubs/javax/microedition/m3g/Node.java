/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    boolean renderingEnable = true;
    Group parent;

    public void setRenderingEnable(boolean enable) {
        renderingEnable = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnable;
    }
}
