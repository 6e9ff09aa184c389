/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class Light extends Node {

    /**
     * Starts as OMNI in this stub, unlike M3G, where a new Light is DIRECTIONAL.
     */
    private int mode = 130;
    private int color = 0xFFFFFF;
    private float intensity = 1.0f;
    private final float[] attenuation = { 1.0f, 0.0f, 0.0f };

    /** AMBIENT 128, DIRECTIONAL 129, OMNI 130, SPOT 131. */
    public void setMode(int mode) {
        if (mode < 128 || mode > 131) {
            throw new IllegalArgumentException("mode " + mode);
        }
        this.mode = mode;
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setAttenuation(float constant, float linear, float quadratic) {
        if (constant < 0 || linear < 0 || quadratic < 0 || constant + linear + quadratic == 0) {
            throw new IllegalArgumentException("attenuation");
        }
        attenuation[0] = constant;
        attenuation[1] = linear;
        attenuation[2] = quadratic;
    }
}
