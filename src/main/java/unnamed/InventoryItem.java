package unnamed;

public final class InventoryItem {

    public int id;
    public String text;
    public int x;
    public int y;

    public InventoryItem() {
    	id = 0;
    	x = 0;
    	y = 0;
    	// text starts empty rather than null.
    	text = "";    	
    }
}
