package valrarix._engine30;

/**
 * Interface to call when the size of a surface changes.
 */
public interface SurfaceSizeListener {
    /**
     * Called when the size changes.
     * @param newWidth New width.
     * @param newHeight New height.
     */
	void onSizeChanged(int newWidth, int newHeight);
}
