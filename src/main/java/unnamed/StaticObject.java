package unnamed;

import javax.microedition.m3g.Transform;

/**
 * One static object of a level: its transform and the slot of its mesh in SceneRenderer.meshes.
 */
public final class StaticObject {
    public Transform transform = new Transform();
    /**
     * meshSlot starts at 0, so an unset object points at the first mesh slot.
     */
    public short meshSlot;

    public StaticObject() {
    }
}
