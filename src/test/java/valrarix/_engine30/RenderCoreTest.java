/*
 * Checks the render core's pieces one at a time under Robolectric, with no running wallpaper.
 * Before each test, setUp gives ResourceHelper the application and loads GL capabilities, so later
 * mesh, texture and render-state calls have both. The project helper takes a world point to
 * normalized device coordinates, and the mesh and touch tests use it to compare geometry with
 * pixels. Other tests feed hand-built inputs to half-float conversion, the TGA decoder, the
 * texture manager and the sensor and orientation listeners, and assert on exact results.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.Sensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The render core's own rules: mesh files, screen geometry, matrices, half floats, TGA images,
 * textures, and the tilt and orientation listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderCoreTest {
	/**
	 * Runs before each test, so every test starts with ResourceHelper bound to the Robolectric
	 * application and GL capabilities loaded.
	 */
	@Before
	public void setUp() {
		ResourceHelper.init(RuntimeEnvironment.getApplication());
		GL20.instance.loadCapabilities();
	}

	/**
	 * Treats Color4 as a homogeneous point, with red, green, blue and alpha as x, y, z and w. It
	 * transforms (x, y, z, 1) by viewProjection and then divides by w, so a point on a screen
	 * corner comes out with red and green of plus or minus 1.
	 */
	private static Color4 project(Matrix4x4 viewProjection, float x, float y, float z) {
		Color4 p = new Color4();
		Matrix4x4.transform(p, new Color4(x, y, z, 1), viewProjection);
		p.divide(p.alpha);
		return p;
	}

	@Test
	public void shippedMeshesParseAndTheRenderTargetQuadFillsTheScreen() throws IOException {
		// All four shipped meshes share one layout: a single frame of 4 vertices, 3 packed normal
		// values and 2 texture coordinates per vertex (12 and 8), and one quad split into
		// triangles 0-1-2 and 0-2-3.
		for (String name : new String[] { "plane_16x16", "plane_rendertarget", "fire1", "fire2" }) {
			MeshData m = MeshManager.readMeshFile(name);
			assertEquals(name, m.name);
			assertEquals(1, m.frameCount);
			assertEquals(4, m.getVertexCountPerFrame());
			assertEquals(12, m.packedNormals.length);
			assertEquals(8, m.texCoords.length);
			assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, m.indices);
		}
		// The background plane: 16 by 16 in x and z at y 0
		float[] v = MeshManager.readMeshFile("plane_16x16").vertices;
		// The corners run around the square in order, so the shared index list covers it with two
		// triangles that do not overlap.
		assertArrayEquals(new float[] { -8, 0, 8, 8, 0, 8, 8, 0, -8, -8, 0, -8 }, v, 0);

		// With the camera's defaults, each render-target vertex must land exactly on a screen
		// corner, where both NDC coordinates have magnitude 1.
		Camera camera = new Camera(0);
		camera.resetDefaults();
		v = MeshManager.readMeshFile("plane_rendertarget").vertices;
		float[] t = MeshManager.readMeshFile("plane_rendertarget").texCoords;
		for (int i = 0; i < 4; i++) {
			Color4 p = project(camera.getViewProjection(), v[i * 3], v[i * 3 + 1], v[i * 3 + 2]);
			assertEquals(1, Math.abs(p.red), 1e-6f);
			assertEquals(1, Math.abs(p.green), 1e-6f);
			// The render target texture starts at the bottom left of the screen
			assertEquals((p.red + 1) / 2, t[i * 2], 1e-6f);
			// The texture coordinate is the NDC position mapped from -1..1 to 0..1. A corner at
			// (-1, -1) needs uv (0, 0), and one at (1, 1) needs uv (1, 1).
			assertEquals((p.green + 1) / 2, t[i * 2 + 1], 1e-6f);
		}
		// A missing file gets the fallback triangle under the name asked for
		assertNotNull(new MeshManager().getCachedMesh("no_such_mesh"));
	}

	/** Records the matrices a draw sends, as if the shader used them all. */
	private static final class Matrices extends Shader {
		/**
		 * Keyed by uniform index. The array is cloned when the matrix is sent, so later changes to
		 * the matrix do not alter what was recorded.
		 */
		final Map<Integer, float[]> sent = new HashMap<>();

		Matrices() {
			super(0, 0);
		}

		@Override
		public boolean hasUniform(int index) {
			// Answering yes for every index means applyUniforms never skips a matrix on this
			// shader's account.
			return true;
		}

		@Override
		public void setUniform(int index, Matrix4x4 value) {
			sent.put(index, value.elements.clone());
		}
	}

	@Test
	public void theModelviewFollowsTheCameraAndMatricesStayWhole() throws Exception {
		// Uniforms are applied once with the default camera and again after the camera moves. The
		// matrix recorded under index 23 must then equal the new view, so the second apply picks
		// up camera changes instead of reusing the first result.
		RenderState render = new RenderState(null);
		Camera camera = new Camera(0);
		camera.resetDefaults();
		render.setCamera(camera);
		Matrices shader = new Matrices();
		render.useProgram(shader);
		render.applyUniforms();
		// Eye at (5, 0, 0), looking along +y toward (5, 100, 0), with +z as up.
		camera.setLookAt(5, 0, 0, 5, 100, 0, 0, 0, 1);
		render.applyUniforms();
		assertArrayEquals(camera.getView().elements, shader.sent.get(23), 0);

		// A direction along the base direction whose dot product rounds to just over 1
		ParticleSystem system = new ParticleSystem();
		// Both the base direction and the requested direction are the same unit vector. The
		// rotation built from them must still leave transform producing a real w for the point (1,
		// 1, 1, 1).
		system.baseDirection = new Vector3(0.7071068f, 0.7071068f, 0);
		system.applyRotation(render, new Vector3(0.7071068f, 0.7071068f, 0));
		Color4 p = new Color4(1, 1, 1, 1);
		render.transform(p, p);
		assertFalse(Float.isNaN(p.alpha));

		Matrix4x4 m = new Matrix4x4();
		// In a column-major 4x4, element 14 holds the z translation, so translate(1, 2, 3) puts 3
		// there.
		m.translate(1, 2, 3);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(m);
		}
		Matrix4x4 read = (Matrix4x4) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The deserialized matrix must still expose that value through its buffer, not only
		// through its elements.
		assertEquals(3, read.buffer.get(14), 0);
	}

	@Test
	public void setVector3PutsThePointUnderTheTouchedPixel() {
		// A 1080 by 1920 portrait camera with a 60 degree field of view, a near plane of 0.25 and
		// a far plane of 400, looking along +y with z up. These match the arguments passed to
		// screenToWorld.
		Camera camera = new Camera(1);
		camera.setAspect(1080 / 1920f);
		camera.setPerspective(60, 0.25f, 400);
		camera.setLookAt(0, 0, 0, 0, 100, 0, 0, 0, 1);
		float[][] pixels = { { 540, 960 }, { 0, 0 }, { 1080, 1920 }, { 270, 1600 } };
		for (float[] pixel : pixels) {
			Vector3 out = new Vector3();
			// Each pixel is turned into a world point at depth 15 along y. Projecting it back must
			// give NDC x = px / 1080 * 2 - 1 and y = 1 - py / 1920 * 2, with y flipped because
			// pixel rows grow downward. For example, (270, 1600) gives (-0.5, -0.667).
			Utility.screenToWorld(out, 60, 1080, 1920, pixel[0], pixel[1], 15);
			assertEquals(15, out.y, 1e-5f);
			Color4 p = project(camera.getViewProjection(), out.x, out.y, out.z);
			assertEquals(pixel[0] / 1080 * 2 - 1, p.red, 1e-5f);
			assertEquals(1 - pixel[1] / 1920 * 2, p.green, 1e-5f);
		}
	}

	@Test
	public void floatToHalfGivesIeeeBitPatterns() {
		// The inputs cover zero, one, a negative value, the largest finite half, overflow to
		// infinity (1e6), a case that rounds down (1/3 gives mantissa 0x155), the smallest
		// subnormal, the smallest normal and NaN. The last input is 1 + 2^-11 + 2^-13, which is
		// 0.625 of a half ULP above 1, so it rounds up to 0x3c01.
		float[] in = { 0, 1, -2, 65504, 1e6f, 1 / 3f, (float) Math.pow(2, -24), (float) Math.pow(2, -14), Float.NaN, 1.0006103515625f };
		int[] out = { 0, 0x3c00, 0xc000, 0x7bff, 0x7c00, 0x3555, 0x0001, 0x0400, 0x7e00, 0x3c01 };
		for (int i = 0; i < in.length; i++) {
			// The input is the failure message. Masking to 16 bits makes a sign-extended result,
			// such as the one for -2, compare equal to 0xc000.
			assertEquals("" + in[i], out[i], Utility.floatToHalf(in[i]) & 0xffff);
		}
	}

	/**
	 * Builds an 18-byte TGA header with an ID length and colour-map type of 0, so pixel bytes
	 * start at offset 18. Only the low bytes of width and height are set, so sizes stay under 256.
	 */
	private static TgaImage tga(int type, int bits, int width, int height, int descriptor, int... pixels) throws IOException {
		byte[] file = new byte[18 + pixels.length];
		file[2] = (byte) type;
		file[12] = (byte) width;
		file[14] = (byte) height;
		file[16] = (byte) bits;
		file[17] = (byte) descriptor;
		for (int i = 0; i < pixels.length; i++) file[18 + i] = (byte) pixels[i];
		return new TgaDecoder().decode(new ByteArrayInputStream(file));
	}

	/**
	 * Checks the decoded format, then that exactly the expected bytes remain in the buffer,
	 * reading each one unsigned.
	 */
	private static void assertPixels(TgaImage image, int format, int... bytes) {
		assertEquals(format, image.format);
		ByteBuffer data = image.data;
		assertEquals(bytes.length, data.remaining());
		for (int b : bytes) assertEquals(b, data.get() & 0xff);
	}

	@Test
	public void tgaDecoderReadsGreyRgbAndRgbaTopRowFirst() throws IOException {
		// Type 3 is uncompressed greyscale. At 8 bits the two bytes pass through unchanged, and
		// the format equals the bit depth.
		assertPixels(tga(3, 8, 2, 1, 0, 10, 20), 8, 10, 20);
		// Bottom-up rows of blue, green, red: the top row comes first, as red, green, blue
		assertPixels(tga(2, 24, 1, 2, 0, 1, 2, 3, 4, 5, 6), 24, 6, 5, 4, 3, 2, 1);
		// Descriptor bit 0x20 marks top-left origin, so rows keep their order, but each BGRA pixel
		// is still reordered: (1,2,3,4),(5,6,7,8) becomes (3,2,1,4),(7,6,5,8).
		TgaImage rgba = tga(2, 32, 1, 2, 0x20, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals(1, rgba.width);
		assertEquals(2, rgba.height);
		assertPixels(rgba, 32, 3, 2, 1, 4, 7, 6, 5, 8);
		try {
			// Type 10 must make decode throw an IOException. If decode returns instead, fail()
			// ends the test.
			tga(10, 24, 1, 1, 0, 1, 1, 2, 3); // run-length encoded
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void missingTextureGetsTheDefaultImageAndShippedOnesLoad() {
		TextureManager textures = new TextureManager();
		// hasTexture answers from what is shipped, before anything is loaded.
		assertFalse(textures.hasTexture("no_such_texture"));
		assertTrue(textures.hasTexture("fire3"));
		// A missing name still gets a nonzero id, but that id differs from the shipped texture's
		// id. The default image behind it is square, giving an aspect ratio of 1.
		int missing = textures.loadTexture("no_such_texture");
		int shipped = textures.loadTexture("fire3");
		assertNotEquals(0, missing);
		assertNotEquals(missing, shipped);
		assertEquals(1, textures.getTexture("no_such_texture").getAspectRatio(), 0);
		assertEquals(shipped, textures.getTextureId("fire3"));
		// After unload, loading again must register the new id under the same name. After
		// unloadAll, the texture no longer counts as loaded.
		textures.unload("fire3");
		assertEquals(textures.loadTexture("fire3"), textures.getTextureId("fire3"));
		textures.unloadAll();
		assertFalse(textures.isLoaded("fire3"));
	}

	@Test
	public void tiltAndOrientationReachTheRenderer() {
		// The service comes from Robolectric. Its renderer is replaced by one that only records
		// what the listeners forward: gravity z for tilt and degrees for orientation.
		BaseWallpaperService service = Robolectric.setupService(valrarix.fire_free.WallpaperService.class);
		final List<Float> seen = new ArrayList<>();
		service.renderer = new BaseRenderer(service) {
			@Override
			public void draw() {
			}

			@Override
			public void onTilt(Vector3 gravity, Vector3 linearAcceleration) {
				seen.add(gravity.z);
			}

			@Override
			public void onOrientationChanged(float degrees) {
				seen.add(degrees);
			}
		};
		WallpaperEngine engine = new WallpaperEngine(service);
		SensorListener tilt = new SensorListener();
		tilt.engine = engine;
		// A single accelerometer reading of (0, 0, 9.8) must reach onTilt with gravity z unchanged
		// at 9.8.
		tilt.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 0, 9.8f }).setTimestamp(1).build());
		OrientationListener orientation = new OrientationListener();
		orientation.engine = engine;
		orientation.onOrientationChanged(90);
		// Both values arrive in call order: tilt first, then orientation.
		assertEquals(Arrays.asList(9.8f, 90f), seen);
		service.onDestroy();
	}
}
