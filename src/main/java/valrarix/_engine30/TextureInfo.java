package valrarix._engine30;

/**
 * A loaded texture: its GL name and target and the size of the original image. The uploaded size
 * and the default-image flag are given too but nothing reads them.
 */
public class TextureInfo {
	public final int id;
	public final int target;
	private final int originalWidth;
	private final int originalHeight;

	public TextureInfo(int id, int target, int width, int height, int originalWidth, int originalHeight, boolean isDefault) {
		this.id = id;
		this.target = target;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
	}

	/**
	 * Width over height of the original image.
	 */
	public float getAspectRatio() {
		return originalWidth / (float)originalHeight;
	}
}
