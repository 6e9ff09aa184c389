/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls. */
package javax.microedition.m3g;

public abstract class Object3D {

    int userID;

    /** This object if it has the ID, else the first match among the objects it refers to. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Object3D[] references = new Object3D[getReferences(null)];
        getReferences(references);
        for (int i = 0; i < references.length; i++) {
            Object3D found = references[i].find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Nothing here is animated: no animation tracks are read. */
    public int animate(int time) {
        return 0;
    }

    public int getReferences(Object3D[] references) {
        return 0;
    }

    /** Copies the non-null objects of list into references, when given, and returns their count. */
    static int references(Object3D[] list, Object3D[] references) {
        int count = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                if (references != null) {
                    references[count] = list[i];
                }
                count++;
            }
        }
        return count;
    }
}
