package valrarix._engine30;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads an uncompressed TGA image: 8-bit greyscale (image type 3) or 24/32-bit true colour
 * (image type 2). Other kinds throw IOException.
 */
public class TgaDecoder {
	public TgaImage decode(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		byte[] header = new byte[18];
		in.readFully(header);
		int type = header[2];
		int width = (header[12] & 0xff) | (header[13] & 0xff) << 8;
		int height = (header[14] & 0xff) | (header[15] & 0xff) << 8;
		int bits = header[16] & 0xff;
		if (header[1] != 0 || !(type == 3 && bits == 8 || type == 2 && (bits == 24 || bits == 32))) {
			throw new IOException("Unsupported TGA: type " + type + ", " + bits + " bits");
		}
		in.readFully(new byte[header[0] & 0xff]); // image id
		int bytesPerPixel = bits / 8;
		int rowBytes = width * bytesPerPixel;
		byte[] pixels = new byte[rowBytes * height];
		in.readFully(pixels);

		// Rows are stored bottom-up unless bit 5 of the descriptor is set; TGA colour is BGR(A)
		boolean topDown = (header[17] & 0x20) != 0;
		ByteBuffer data = Utility.allocateNativeBuffer(pixels.length);
		for (int row = 0; row < height; row++) {
			int start = (topDown ? row : height - 1 - row) * rowBytes;
			for (int i = start; i < start + rowBytes; i += bytesPerPixel) {
				if (bytesPerPixel == 1) {
					data.put(pixels[i]);
				} else {
					data.put(pixels[i + 2]).put(pixels[i + 1]).put(pixels[i]);
					if (bytesPerPixel == 4) {
						data.put(pixels[i + 3]);
					}
				}
			}
		}
		data.position(0);
		return new TgaImage(bits, width, height, data);
	}
}
