package unnamed;

public final class Zone {

    public short kindId;
    public short flags;
    public short countA;
    public short countB;
    public boolean visible;
    
    public float[][] boneMatrices;

    public Zone() {
    	kindId = 0;
    	flags = 0;
    	countA= 0;
    	countB = 0;
    	visible = false;
		    
	    // Allocates a 4 by 2 table up front, so boneMatrices is never null after construction.
	    boneMatrices = new float [4][2];
    }
}
