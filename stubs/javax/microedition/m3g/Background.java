/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class Background extends Object3D {

    private int color = 0;
    private boolean colorClearEnable = true;

    /** 0xAARRGGBB. */
    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnable = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnable;
    }
}
