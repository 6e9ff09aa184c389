package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * Wraps an M3G Group with a transform, visibility flag and two short fields. It starts visible
 * with no group.
 */
public final class SpawnedObject {
    public Group group;
    public short depth;
    public short slot;
    public Transform transform;
    public boolean visible;

    public SpawnedObject() {
        this.group = null;
        this.depth = 0;
        this.slot = 0;
        this.transform = new Transform();
        this.visible = true;
    }
}
