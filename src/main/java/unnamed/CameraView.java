/*
 * Holds one camera view's data with no behaviour: a position starting at the origin, an M3G
 * Transform, a fov value, and a short index array with its count.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class CameraView {
    public float[] position;
    public Transform transform;

    public float fov;
    public short indexCount;
    public short[] indices;

    public CameraView() {
        position = new float[] {0.0F, 0.0F, 0.0F};
        transform = new Transform();

        fov = 0.0F;
        indexCount = 0;
        // Index storage is fixed at 300 entries, separate from indexCount.
        indices = new short[300];
    }
}
