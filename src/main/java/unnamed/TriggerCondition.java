/*
 * Holds a condition's type and four float parameters, all zeroed.
 */
package unnamed;

public final class TriggerCondition {

    public int type;
    public float[] params;

    public TriggerCondition() {
    	type = 0;
        params = new float [] { 0, 0, 0, 0 };
    }
}
