package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Holds a transform and a short order value; nothing here reads them.
 */
public final class StaticObject {
    public Transform transform = new Transform();
    public short order;

    public StaticObject() {
    }
}
