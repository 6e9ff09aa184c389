/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {

    public static final int RGBA = 100;

    private final int format;
    private final Image image;

    /** image is an lcdui Image, as in M3G; null throws. */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        // format is kept unchecked, while M3G rejects an unknown format.
        this.format = format;
        this.image = (Image) image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
