package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * Wraps an M3G Group with a transform, visibility flag, its spawn type and its state (0 is not
 * drawn by renderWorld). It starts visible with no group.
 */
public final class SpawnedObject {
    public Group group;
    public short type;
    /**
     * state starts at 0, so a new object is skipped by renderWorld until state is set, even though
     * visible starts true.
     */
    public short state;
    public Transform transform;
    public boolean visible;

    public SpawnedObject() {
        this.group = null;
        this.type = 0;
        this.state = 0;
        this.transform = new Transform();
        this.visible = true;
    }
}
