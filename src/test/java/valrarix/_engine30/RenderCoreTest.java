package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The render core's own rules: mesh files, screen geometry, half floats, TGA images, textures. */
@RunWith(RobolectricTestRunner.class)
public class RenderCoreTest {
	@Before
	public void setUp() {
		ResourceHelper.init(RuntimeEnvironment.getApplication());
		GL20.instance.loadCapabilities();
	}

	private static Color4 project(Matrix4x4 viewProjection, float x, float y, float z) {
		Color4 p = new Color4();
		Matrix4x4.transform(p, new Color4(x, y, z, 1), viewProjection);
		p.divide(p.alpha);
		return p;
	}

	@Test
	public void shippedMeshesParseAndTheRenderTargetQuadFillsTheScreen() throws IOException {
		for (String name : new String[] { "plane_16x16", "plane_rendertarget", "fire1", "fire2" }) {
			MeshData m = TextureState.readMeshFile(name);
			assertEquals(name, m.name);
			assertEquals(1, m.frameCount);
			assertEquals(4, m.getVertexCountPerFrame());
			assertEquals(12, m.packedNormals.length);
			assertEquals(8, m.texCoords.length);
			assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, m.indices);
		}
		// The background plane: 16 by 16 in x and z at y 0
		float[] v = TextureState.readMeshFile("plane_16x16").vertices;
		assertArrayEquals(new float[] { -8, 0, 8, 8, 0, 8, 8, 0, -8, -8, 0, -8 }, v, 0);

		Camera camera = new Camera(0);
		camera.resetDefaults();
		v = TextureState.readMeshFile("plane_rendertarget").vertices;
		float[] t = TextureState.readMeshFile("plane_rendertarget").texCoords;
		for (int i = 0; i < 4; i++) {
			Color4 p = project(camera.getViewProjection(), v[i * 3], v[i * 3 + 1], v[i * 3 + 2]);
			assertEquals(1, Math.abs(p.red), 1e-6f);
			assertEquals(1, Math.abs(p.green), 1e-6f);
			// The render target texture starts at the bottom left of the screen
			assertEquals((p.red + 1) / 2, t[i * 2], 1e-6f);
			assertEquals((p.green + 1) / 2, t[i * 2 + 1], 1e-6f);
		}
	}

	@Test
	public void setVector3PutsThePointUnderTheTouchedPixel() {
		Camera camera = new Camera(1);
		camera.setAspect(1080 / 1920f);
		camera.setPerspective(60, 0.25f, 400);
		camera.setLookAt(0, 0, 0, 0, 100, 0, 0, 0, 1);
		float[][] pixels = { { 540, 960 }, { 0, 0 }, { 1080, 1920 }, { 270, 1600 } };
		for (float[] pixel : pixels) {
			Vector3 out = new Vector3();
			Utility.setVector3(out, 60, 1080, 1920, pixel[0], pixel[1], 15);
			assertEquals(15, out.y, 1e-5f);
			Color4 p = project(camera.getViewProjection(), out.x, out.y, out.z);
			assertEquals(pixel[0] / 1080 * 2 - 1, p.red, 1e-5f);
			assertEquals(1 - pixel[1] / 1920 * 2, p.green, 1e-5f);
		}
	}

	@Test
	public void floatToHalfGivesIeeeBitPatterns() {
		float[] in = { 0, 1, -2, 65504, 1e6f, 1 / 3f, (float) Math.pow(2, -24), (float) Math.pow(2, -14), Float.NaN, 1.0006103515625f };
		int[] out = { 0, 0x3c00, 0xc000, 0x7bff, 0x7c00, 0x3555, 0x0001, 0x0400, 0x7e00, 0x3c01 };
		for (int i = 0; i < in.length; i++) {
			assertEquals("" + in[i], out[i], Utility.floatToHalf(in[i]) & 0xffff);
		}
	}

	private static EtcImage tga(int type, int bits, int width, int height, int descriptor, int... pixels) throws IOException {
		byte[] file = new byte[18 + pixels.length];
		file[2] = (byte) type;
		file[12] = (byte) width;
		file[14] = (byte) height;
		file[16] = (byte) bits;
		file[17] = (byte) descriptor;
		for (int i = 0; i < pixels.length; i++) file[18 + i] = (byte) pixels[i];
		return new EtcDecoder().decode(new ByteArrayInputStream(file));
	}

	private static void assertPixels(EtcImage image, int format, int... bytes) {
		assertEquals(format, image.format);
		ByteBuffer data = image.data;
		assertEquals(bytes.length, data.remaining());
		for (int b : bytes) assertEquals(b, data.get() & 0xff);
	}

	@Test
	public void etcDecoderReadsGreyRgbAndRgbaTgaTopRowFirst() throws IOException {
		assertPixels(tga(3, 8, 2, 1, 0, 10, 20), 8, 10, 20);
		// Bottom-up rows of blue, green, red: the top row comes first, as red, green, blue
		assertPixels(tga(2, 24, 1, 2, 0, 1, 2, 3, 4, 5, 6), 24, 6, 5, 4, 3, 2, 1);
		EtcImage rgba = tga(2, 32, 1, 2, 0x20, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals(1, rgba.width);
		assertEquals(2, rgba.height);
		assertPixels(rgba, 32, 3, 2, 1, 4, 7, 6, 5, 8);
		try {
			tga(10, 24, 1, 1, 0, 1, 1, 2, 3); // run-length encoded
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void missingTextureGetsTheDefaultImageAndShippedOnesLoad() {
		TextureManager textures = new TextureManager();
		assertFalse(textures.hasTexture("no_such_texture"));
		assertTrue(textures.hasTexture("fire3"));
		int missing = textures.loadTexture("no_such_texture");
		int shipped = textures.loadTexture("fire3");
		assertNotEquals(0, missing);
		assertNotEquals(missing, shipped);
		assertEquals(1, textures.getTexture("no_such_texture").getAspectRatio(), 0);
		assertEquals(shipped, textures.getTextureId("fire3"));
		textures.unloadAll();
		assertFalse(textures.isLoaded("fire3"));
	}
}
