/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

/** A mesh as the Loader reads it: its appearances only, since nothing is drawn. */
public class Mesh extends Node {

    Appearance[] appearances = new Appearance[0];

    Mesh() {
    }

    public int getReferences(Object3D[] references) {
        return references(appearances, references);
    }
}
