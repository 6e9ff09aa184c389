package unnamed;

/**
 * One inventory slot; the tests treat count 0 as not held.
 */
public final class InventoryItem {

    public int id;
    public String label;
    public int amount;
    public int count;

    public InventoryItem() {
    	id = 0;
    	amount = 0;
    	count = 0;
    	// label starts empty rather than null.
    	label = "";    	
    }
}
