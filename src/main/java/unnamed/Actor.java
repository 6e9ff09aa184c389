package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * Base of the moving objects. matrix is the scratch array copied to and from transform, so it must
 * keep 16 entries.
 */
public class Actor {
    public Group group;

    public float yaw;
    
    public float[] position = { 0, 0, 0 };
    public float[]  lastPosition = { 0, 0, 0 };
	public float speed;
	public float[]velocity = {0, 0, 0};
	public float[] matrix;
    
    public Transform transform;

    public int id;
	/**
	 * dead is an int flag; the shown code compares it with 0 and 1.
	 */
	public int dead;

	
	
    /**
     * Drops the references but keeps id and dead, so any use of the arrays or transform after
     * this call throws.
     */
    public void release() {
        group = null;
        
        position = null;
		lastPosition = null;
	    velocity = null;
        matrix = null;
        transform = null;
		
	}

    public Actor() {
        group = null;
		// The 16 floats fit one 4 by 4 matrix.
		this.matrix = new float [16];
		this.transform = new Transform();
				
    }
	
}
