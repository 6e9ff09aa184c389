package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * Holds a scene-graph group with its own transform, the slot of the spawned object it copies and
 * a visibility flag.
 */
public final class Overlay {

	public Group group         = null;
	
	public Transform transform = new Transform();
	
	/**
	 * slot is a short, so it holds slot numbers up to 32767.
	 */
	public short slot          = 0;
	public boolean visible     = true;

	public Overlay() {
	}

}
