package unnamed;

public final class ZoneData {

    public short id;
    public short state;
    public short countC;

    public ColorEntry[] entriesD;

    public short countD;

    public short countF;

    public short countH;

    public short countI;

    public short countK;

    
    /**
     * Every entry array starts null with its count at zero; a count loop over an unset array runs
     * zero times only while its count stays zero.
     */
    public ZoneData() {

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


    public Animation[] entriesF; 
    public Animation[] entriesI;
    public Animation[] entriesK; 
}
