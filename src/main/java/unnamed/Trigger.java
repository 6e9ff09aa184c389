/*
 * Holds one scripted trigger: its id, state and hint text index, a condition array and three
 * action arrays (initial, success, fail), each with its own count. The constructor zeroes every
 * number and leaves every array null.
 */
package unnamed;

public final class Trigger {

    public short id;
    public short state;
    public short hintText;

    public TriggerCondition[] conditions;

    public short conditionCount;

    public short initialActionCount;

    /**
     * When nonzero, setTriggerState copies this back into initialActionCount, so the initial
     * actions become runnable again.
     */
    public short initialActionTotal;

    public short successActionCount;

    public short failActionCount;

    
    public Trigger() {

	    id = 0;
        state = 0;
	    hintText = 0;
	    conditions = null;
	    conditionCount = 0;
	    initialActions = null;
	
	    initialActionCount = 0;
	    initialActionTotal = 0;
	    successActions = null;
	
	    successActionCount = 0;
	    failActions = null;

	    failActionCount = 0;
    }


    public TriggerAction[] initialActions; 
    public TriggerAction[] successActions;
    public TriggerAction[] failActions; 
}
