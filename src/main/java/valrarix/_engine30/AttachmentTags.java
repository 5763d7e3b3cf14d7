/*
 * Stores a position, an up vector and a forward vector per tag in three flat float arrays, three
 * floats per tag, and formats a tag as text; the protected setters fill one tag by its index.
 */
package valrarix._engine30;

public class AttachmentTags {
	private String label;
	
	private final float[] positions;
	private final float[] upVectors;
	private final float[] forwardVectors;
	
	/**
	 * Array sizes are fixed here; a tag index at or beyond tagCountPerFrame throws
	 * ArrayIndexOutOfBoundsException in every setter and in describeTag.
	 */
	public AttachmentTags(int tagCountPerFrame) {
		positions = new float[tagCountPerFrame * 3];
		upVectors = new float[tagCountPerFrame * 3];
		forwardVectors = new float[tagCountPerFrame * 3];
	}
	
    public String describeTag(int n) {
        return "Tag Pos " + positions[n * 3] + " " +
                positions[n * 3 + 1] + " " +
                positions[n * 3 + 2] +
                "   Up: " + upVectors[n * 3] + " " +
                upVectors[n * 3 + 1] + " " +
                upVectors[n * 3 + 2] +
                "   Fw: " + forwardVectors[n * 3] + " " +
				forwardVectors[n * 3 + 1] + " " +
				forwardVectors[n * 3 + 2];
    }
    
    protected void setPosition(float x, float y, float z, int index) {
        positions[index * 3] = x;
		positions[index * 3 + 1] = y;
		positions[index * 3 + 2] = z;
    }
    
    protected void setLabel(String label) {
        this.label = label;
    }
    
    protected void setUp(float x, float y, float z, int index) {
        upVectors[index * 3] = x;
		upVectors[index * 3 + 1] = y;
		upVectors[index * 3 + 2] = z;
    }
    
    protected void setForward(float x, float y, float z, int index) {
        forwardVectors[index * 3] = x;
		forwardVectors[index * 3 + 1] = y;
		forwardVectors[index * 3 + 2] = z;
    }
    
    /**
     * Describes only tag 0, so it fails for an object built with zero tags.
     */
    @Override
    public String toString() {
        return describeTag(0);
    }
}
