/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class Texture2D extends Transformable {

    public static final int FUNC_ADD = 224;

    private final Image2D image;
    private int blending;

    /** As in M3G, the image's sides must be powers of two. */
    public Texture2D(Image2D image) {
        if (!powerOfTwo(image.getWidth()) || !powerOfTwo(image.getHeight())) {
            throw new IllegalArgumentException("texture sides must be powers of two");
        }
        this.image = image;
    }

    private static boolean powerOfTwo(int side) {
        return side > 0 && (side & (side - 1)) == 0;
    }

    /**
     * Any value is stored, while M3G rejects an unknown blending function.
     */
    public void setBlending(int func) {
        blending = func;
    }

    public int getReferences(Object3D[] references) {
        return references(new Object3D[] { image }, references);
    }
}
