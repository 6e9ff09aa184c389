/*
 * Keeps collected items in a fixed-capacity array filled from index 0 upward, with count marking
 * the next free slot. The item icons are held in shared static fields and loaded when an inventory
 * is built, and each icon is loaded only while its field is null. addItem appends an entry,
 * findItemIndex scans the filled slots in order, and clear drops the array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Stores collected items and their icons.
 */
public final class Inventory {
	
	public InventoryItem[] items;        // Items inventory array
	public int count    = 0;       // Items count number in inventory 
	public int heldKinds   = 0;       // Number of item kinds held, count above 0

	private int searchIndex = 0;   // Search position for item ex. find(id)
	
	/* Items images */	
	public static Image gunAmmoIcon    =null;
	public static Image rifleAmmoIcon  =null;	
	public static Image shellsIcon     =null;
	public static Image medkitIcon     =null;
	public static Image pistolIcon     =null;
	public static Image pistolsIcon    =null;
	public static Image rifleIcon      =null;
	public static Image shotgunIcon    =null;

	/***********Creating inventory ********/
	public Inventory(int count) {
		this.count = 0;
		// Capacity is fixed here, and an addItem call beyond it throws
		// ArrayIndexOutOfBoundsException.
		this.items = new InventoryItem[count];
	    try{
	    // The first icon that fails to load ends this block silently, leaving it and every icon
	    // after it null.
	    if(gunAmmoIcon == null) {
		   gunAmmoIcon = Image.createImage("/inv_gun_ammo.png");
		}
		if(rifleAmmoIcon == null) {
		   rifleAmmoIcon = Image.createImage("/inv_rifle_ammo.png");
		}
		if(shellsIcon == null) {
		   shellsIcon = Image.createImage("/inv_sg_shells.png");
		}
		if(medkitIcon == null) {
		   medkitIcon = Image.createImage("/inv_medkit.png");
		}
		if(pistolIcon == null) {
		   pistolIcon = Image.createImage("/inv_pistol.png");
		}
		if(pistolsIcon == null) {
		   pistolsIcon = Image.createImage("/inv_pistols.png");
		}
		if(rifleIcon == null) {
		   rifleIcon = Image.createImage("/inv_rifle.png");
		}
		if(shotgunIcon == null) {
		   shotgunIcon = Image.createImage("/inv_shotgun.png");
		}
	    	
	    }catch(Exception ex){
	    	
	    }	
	}
	
	/*********Add item**************/
	public final void addItem(int id, String label, int amount,int unused, int count) {
		// Adding the same id twice creates two entries, and findItemIndex returns the earlier one.
		this.items[this.count]    = new InventoryItem();
		this.items[this.count].id = id;
		this.items[this.count].label = label;
  	    this.items[this.count].amount  = amount;
  	    // count receives the last argument and the unused one is dropped.
  	    this.items[this.count].count  = count;
        this.count++;
	 } 
	
	 /**
	  * Returns the first slot holding the id, or -1 if there is none; for example ids [7, 3]
	  * searched for 3 give 1.
	  */
	 public final int findItemIndex(int id) {
		searchIndex = 0;
        while(searchIndex < this.count) {
          if(items[searchIndex].id == id) {
             return searchIndex;
          }
          searchIndex++;
        }
		return -1;
	 }

	 public final void clear() {
		searchIndex = 0;
        while(searchIndex < this.count-1) {
          items[searchIndex] = null;
          searchIndex++;
        }
		items = null;
	 }

}
