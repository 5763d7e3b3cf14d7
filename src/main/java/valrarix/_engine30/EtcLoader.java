package valrarix._engine30;

import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the raw resource "<name>_etc1" (a PKM file) as an ETC1 compressed texture.
 */
public class EtcLoader {
	/**
	 * @return false when there is no such resource or it can't be read.
	 */
	public boolean loadEtc(String name, int target, int[] sizes, int[] originalSize, boolean useMips) {
		int resId = ResourceHelper.getResourceId(name + "_etc1", "raw");
		if (resId == 0) {
			return false;
		}
		InputStream is = ResourceHelper.openRawResource(resId);
		try {
			ETC1Util.ETC1Texture texture = ETC1Util.createTexture(is);
			GL20.instance.glCompressedTexImage2D(target, 0, ETC1.ETC1_RGB8_OES, texture.getWidth(), texture.getHeight(), 0,
					texture.getData().capacity(), texture.getData());
			if (useMips) {
				// The file holds one level only, so sampling must not ask for mipmaps
				GL20.instance.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			}
			sizes[0] = originalSize[0] = texture.getWidth();
			sizes[1] = originalSize[1] = texture.getHeight();
			return true;
		} catch (IOException e) {
			EngineLog.error(" - ERROR: failed to read " + name + "_etc1");
			return false;
		} finally {
			try {
				is.close();
			} catch (IOException e) { }
		}
	}
}
