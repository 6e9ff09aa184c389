package unnamed;

public final class ColorEntry {

    public int type;
    public float[] params;

    public ColorEntry() {
    	type = 0;
        // Always four params, all zero, so readers of params[0] and params[1] find a value.
        params = new float [] { 0, 0, 0, 0 };
    }
}
