/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private final Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    /**
     * Only textures count here; M3G also lists the other components.
     */
    public int getReferences(Object3D[] references) {
        return references(textures, references);
    }
}
