package unnamed;

/**
 * One trigger action read from script.bin: a type code and eight parameters.
 */
public final class TriggerAction {

    /**
     * A fresh action has type 0; the test helper writes only params[0] and params[1], leaving the
     * rest zero.
     */
    public int type;
    public float[] params;

    public TriggerAction() {
    	type = 0;
        // Always eight params, all zero, so readers of params[0] to params[7] find a value.
        params = new float [] { 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}
