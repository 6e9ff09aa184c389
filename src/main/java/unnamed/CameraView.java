package unnamed;

import javax.microedition.m3g.Transform;

public final class CameraView {
    public float[] position;
    public Transform transform;

    public float radius;
    public short vertexCount;
    public short[] indices;

    public CameraView() {
        position = new float[] {0.0F, 0.0F, 0.0F};
        transform = new Transform();

        radius = 0.0F;
        vertexCount = 0;
        // Index storage is fixed at 300 entries, separate from vertexCount.
        indices = new short[300];
    }
}
