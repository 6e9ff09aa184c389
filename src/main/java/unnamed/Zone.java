package unnamed;

/**
 * A floor polygon with a camera and priority. move() reads corners as (x, z) pairs, uses only the
 * first cornerCount, and tests type 1 zones.
 */
public final class Zone {

    public short cameraId;
    public short priority;
    public short type;
    public short cornerCount;
    public boolean visible;
    
    public float[][] corners;

    public Zone() {
    	cameraId = 0;
    	priority = 0;
    	type= 0;
    	cornerCount = 0;
    	visible = false;
		    
	    // Allocates a 4 by 2 table up front, so corners is never null after construction.
	    corners = new float [4][2];
    }
}
