package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One timed popup slot of TextRenderer: the arguments showPopup was given and the time shown.
 */
public final class Popup {

    public boolean active;
    public float elapsed;
    public int duration;
    public String text;
    public int x1;
    public int x2;
    public int y;
    public int fontSize;
    public int align;
    public boolean framed;
    public boolean percent;
    public Image image;

    /**
     * Every field but text starts at zero, false or null, so a fresh slot is inactive.
     */
    public Popup() {
    	active = false;
    	elapsed = 0.0F;
    	duration = 0;
    	x1 = 0;
    	x2 = 0;
    	y = 0;
    	fontSize = 0;
    	align = 0;
    	framed = false;
    	percent = false;
    	image = null;
    	// text starts empty rather than null.
    	text = "";
    }
}
