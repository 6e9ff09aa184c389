/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls.
 * It keeps the render state and clears the bound lcdui Graphics, but draws no 3D. */
package javax.microedition.m3g;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    public static final int DITHER = 4;
    public static final int OVERWRITE = 16;

    private static Graphics3D instance;
    private static final Hashtable properties = new Hashtable();

    private Graphics target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;
    private Camera camera;
    private final Transform cameraTransform = new Transform();
    private final Vector lights = new Vector();

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /**
     * Empty here, while M3G fills it with keys such as maxLights.
     */
    public static Hashtable getProperties() {
        return properties;
    }

    /** target is an lcdui Graphics; the viewport becomes its clip area. */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        // depthBuffer and hints are ignored here, and an Image2D target fails the cast, though M3G
        // accepts one.
        Graphics graphics = (Graphics) target;
        this.target = graphics;
        setViewport(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Fills the viewport with the background's colour when its colour clear is on. */
    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
        if (background == null || background.isColorClearEnabled()) {
            target.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
            target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform == null) {
            cameraTransform.setIdentity();
        } else {
            cameraTransform.set(transform);
        }
    }

    public int addLight(Light light, Transform transform) {
        if (light == null) {
            throw new NullPointerException("light");
        }
        lights.addElement(light);
        return lights.size() - 1;
    }

    public void resetLights() {
        lights.removeAllElements();
    }

    /** Draws nothing: there is no 3D rasteriser here. */
    public void render(Node node, Transform transform) {
        if (node == null) {
            throw new NullPointerException("node");
        }
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
    }
}
