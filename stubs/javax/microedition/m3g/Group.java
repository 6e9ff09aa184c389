/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private final Vector children = new Vector();

    public void addChild(Node child) {
        // A null child throws IllegalArgumentException here, while M3G throws
        // NullPointerException.
        if (child == null || child == this || child instanceof World) {
            throw new IllegalArgumentException();
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getReferences(Object3D[] references) {
        return references(referenced(), references);
    }

    /** The objects this one refers to, nulls included. */
    Object3D[] referenced() {
        Object3D[] list = new Object3D[children.size()];
        children.copyInto(list);
        return list;
    }
}
