/*
 * A mesh uploaded to GPU buffers. This base class keeps each attribute in its own buffer, with the
 * frames of positions, normals, colors and tangents one after another, so it serves multi-frame
 * data; InterleavedMesh overrides uploadMesh and bindFrame for single-frame data. bindFrame
 * binds one frame's attributes and the index buffer, drawTriangles draws the triangles with the
 * uniforms set at that moment, and finishDraw unbinds the buffers.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Scanner;

public class Renderable {
	public String name;
	public HashMap properties;
	protected int vertexCountPerFrame;
	protected int indexBuffer;
	protected int vertexBuffer;
	protected int indexCount;
	protected int dataType = GLES20.GL_FLOAT;
	private int normalBuffer;
	private int texCoordBuffer;
	private int colorBuffer;
	private int tangentBuffer;
	private int frameCount;

	/**
	 * Reads a mesh file: whitespace-separated sections, each a keyword and a count followed by
	 * that many values. "frames n" sets the frame count (default 1); "vertices", "normals" (bytes,
	 * -127 to 127), "texcoords", "colors" (optional, bytes 0 to 255, four per vertex) and
	 * "indices" give that many values.
	 */
	public static MeshData parse(String name, InputStream is) throws IOException {
		Scanner in = new Scanner(is, "UTF-8");
		int frameCount = 1;
		float[] vertices = null;
		float[] texCoords = null;
		byte[] packedNormals = null;
		byte[] colors = null;
		short[] indices = null;
		while (in.hasNext()) {
			String section = in.next();
			int count = Integer.parseInt(in.next());
			if (section.equals("frames")) {
				frameCount = count;
			} else if (section.equals("vertices") || section.equals("texcoords")) {
				float[] values = new float[count];
				for (int i = 0; i < count; i++) {
					values[i] = Float.parseFloat(in.next());
				}
				if (section.equals("vertices")) vertices = values; else texCoords = values;
			} else if (section.equals("normals") || section.equals("colors")) {
				byte[] values = new byte[count];
				for (int i = 0; i < count; i++) {
					values[i] = (byte)Integer.parseInt(in.next());
				}
				if (section.equals("normals")) packedNormals = values; else colors = values;
			} else if (section.equals("indices")) {
				indices = new short[count];
				for (int i = 0; i < count; i++) {
					indices[i] = (short)Integer.parseInt(in.next());
				}
			} else {
				throw new IOException(name + ": unknown section " + section);
			}
		}
		MeshData data = new MeshData(vertices, packedNormals, texCoords, colors, indices, frameCount);
		data.name = name;
		return data;
	}

	private static int createBuffer(int target, Buffer data, int bytes) {
		IntBuffer id = Utility.allocateIntBuffer(1);
		GL20.instance.glGenBuffers(1, id);
		data.position(0);
		GL20.instance.glBindBuffer(target, id.get(0));
		GL20.instance.glBufferData(target, bytes, data, GLES20.GL_STATIC_DRAW);
		GL20.instance.glBindBuffer(target, 0);
		return id.get(0);
	}

	private static int createFloatBuffer(float[] values) {
		FloatBuffer b = Utility.allocateFloatBuffer(values.length);
		Utility.copyFloats(values, 0, b, values.length);
		return createBuffer(GLES20.GL_ARRAY_BUFFER, b, values.length * 4);
	}

	private static int createByteBuffer(byte[] values) {
		ByteBuffer b = Utility.allocateNativeBuffer(values.length);
		b.put(values);
		return createBuffer(GLES20.GL_ARRAY_BUFFER, b, values.length);
	}

	public synchronized void uploadMesh(MeshData mptr, boolean computeVertexData) {
		name = mptr.name;
		properties = mptr.properties;
		vertexCountPerFrame = mptr.getVertexCountPerFrame();
		frameCount = mptr.frameCount;
		if (computeVertexData) {
			mptr.computeVertexData();
			tangentBuffer = createFloatBuffer(mptr.tangents);
		}
		vertexBuffer = createFloatBuffer(mptr.vertices);
		normalBuffer = createByteBuffer(mptr.packedNormals);
		texCoordBuffer = createFloatBuffer(mptr.texCoords);
		if (mptr.colors != null) {
			colorBuffer = createByteBuffer(mptr.colors);
		}
		ShortBuffer ib = Utility.allocateShortBuffer(mptr.indices.length);
		ib.put(mptr.indices);
		indexBuffer = createBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ib, mptr.indices.length * 2);
		indexCount = mptr.indices.length;
	}

	/**
	 * Binds frame frameNum's attributes (frame 0 when out of range) and the index buffer.
	 */
	public void bindFrame(Shader shader, int frameNum, int debugEdgePair, float unused) {
		int first = vertexCountPerFrame * (frameNum < frameCount && frameNum >= 0 ? frameNum : 0);
		shader.setAttributePointer(0, vertexBuffer, GLES20.GL_FLOAT, false, 0, first * 12);
		shader.setAttributePointer(1, normalBuffer, GLES20.GL_BYTE, true, 0, first * 3);
		shader.setAttributePointer(4, texCoordBuffer, GLES20.GL_FLOAT, false, 0, 0);
		if (colorBuffer != 0) {
			shader.setAttributePointer(2, colorBuffer, GLES20.GL_UNSIGNED_BYTE, true, 0, first * 4);
		}
		if (tangentBuffer != 0) {
			shader.setAttributePointer(3, tangentBuffer, GLES20.GL_FLOAT, false, 0, first * 12);
		}
		GL20.instance.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
	}

	/**
	 * Draws the bound frame with the current uniforms; call after bindFrame.
	 */
	public void drawTriangles() {
		GL20.instance.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
	}

	public void finishDraw() {
		GL20.instance.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GL20.instance.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * One whole draw of frame 0.
	 */
	public void draw(Shader shader) {
		draw(shader, 0, -1, 0);
	}

	/**
	 * One whole draw, the three values going to bindFrame as frame, edge pair and extra value.
	 */
	public void draw(Shader shader, float frame, float edgePair, float extra) {
		bindFrame(shader, (int)frame, (int)edgePair, extra);
		drawTriangles();
		finishDraw();
	}

	public void release() {
		IntBuffer ids = Utility.allocateIntBuffer(6);
		ids.put(indexBuffer).put(vertexBuffer).put(normalBuffer).put(texCoordBuffer).put(colorBuffer).put(tangentBuffer);
		ids.position(0);
		GL20.instance.glDeleteBuffers(6, ids);
	}
}
