package unnamed;

public final class Trigger {

    public short id;
    public short state;
    public short countC;

    public TriggerCondition[] entriesD;

    public short countD;

    public short countF;

    public short countH;

    public short countI;

    public short countK;

    
    /**
     * Every entry array starts null with its count at zero; a count loop over an unset array runs
     * zero times only while its count stays zero.
     */
    public Trigger() {

	    id = 0;
        state = 0;
	    countC = 0;
	    entriesD = null;
	    countD = 0;
	    entriesF = null;
	
	    countF = 0;
	    countH = 0;
	    entriesI = null;
	
	    countI = 0;
	    entriesK = null;

	    countK = 0;
    }


    public TriggerAction[] entriesF; 
    public TriggerAction[] entriesI;
    public TriggerAction[] entriesK; 
}
