package valrarix._engine30;

import java.nio.ByteBuffer;

/**
 * An uncompressed image ready for glTexImage2D: format is the bits per pixel (8 luminance,
 * 24 RGB, 32 RGBA) and data holds the rows from the top of the image down.
 */
public class TgaImage {
	public final int format;
	public final int width;
	public final int height;
	public final ByteBuffer data;

	public TgaImage(int format, int width, int height, ByteBuffer data) {
		this.format = format;
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
