/*
 * Uploads a MeshData to GPU buffers as one interleaved vertex array plus a 16-bit index array, and
 * binds one animation frame's attributes for drawing. uploadMesh builds the interleaved data and
 * derives the byte layout with computeLayout. It converts values to half floats when the GL
 * wrapper supports them and stores both buffer names. bindFrame depends on the stride, offsets
 * and buffer names set there, so it must only run after uploadMesh.
 */
package valrarix._engine30;

import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class InterleavedMesh extends Renderable {
    private int frameCount;
    
    /**
     * Offsets are in bytes within one vertex; -1 marks an attribute the data does not contain.
     */
    private int stride = 0;
    private int positionOffset = -1;
    private int normalOffset = -1;
    private int texCoordOffset = -1;
    private int colorOffset = -1;
    private int tangentOffset = -1; // Always the last
    
    /**
     * Walks the attributes in the same order buildInterleavedData writes them. With 4-byte floats,
     * normals and computed tangents but no colors this gives position 0, normal 12, texture
     * coordinates 24, tangent 32 and stride 44; with 2-byte half floats every value halves, giving
     * stride 22.
     */
    private void computeLayout(MeshData mptr, boolean computeVertexData, boolean useHalfFloat) {
        stride = 0;
        int fsize = useHalfFloat? 2 : 4;
        if (mptr.vertices != null) {
            positionOffset = stride;
            stride += fsize * 3;
        }
        if (mptr.packedNormals != null) {
            normalOffset = stride;
            stride += fsize * 3;
        }
        if (mptr.texCoords != null) {
            texCoordOffset = stride;
            stride += fsize * 2;
        }
        if (mptr.colors != null) {
            colorOffset = stride;
            stride += fsize * 4;
        }
        if (mptr.tangents != null) { // Optional computed data
            tangentOffset = stride;
            stride += fsize * 3;
        }
    }
    
    @Override
    public synchronized void uploadMesh(MeshData mptr, boolean computeVertexData) {
        name = mptr.name != null? mptr.name : "CreatedFromData";
        this.properties = mptr.properties;
        this.vertexCountPerFrame = mptr.getVertexCountPerFrame();
        if (computeVertexData)
            mptr.computeVertexData();
		
		// One call creates two buffer names: the first becomes the index buffer, the second the
		// vertex buffer.
		IntBuffer bufferNames = Utility.allocateIntBuffer(2);
		GL20.instance.glGenBuffers(2, bufferNames);
		indexBuffer = bufferNames.get(0);
		vertexBuffer = bufferNames.get(1);
        
        // Prepare half-float data
        boolean useHalfFloat = GL20.instance.supportsHalfFloat();
        dataType = useHalfFloat? 36193 /* GL_HALF_FLOAT_OES */ : GLES30.GL_FLOAT;
        computeLayout(mptr, computeVertexData, useHalfFloat);
        
        // Populate the vertex data... currently always interleaved
        float[] fdata = mptr.getInterleavedData(true);
        // Byte size follows the element type: 1,000 values take 4,000 bytes as floats or 2,000 as
        // half floats.
        int bytes = fdata.length * (useHalfFloat? 2 : 4);
        Buffer vdata;
        if (useHalfFloat) {
            ShortBuffer b = Utility.allocateShortBuffer(fdata.length);
            vdata = b;
            for (int i = 0; i < fdata.length; i++) {
                b.put(Utility.floatToHalf(fdata[i]));
            }
        }
        else {
            FloatBuffer b = Utility.allocateFloatBuffer(fdata.length);
            vdata = b;
            Utility.copyFloats(fdata, 0, b, fdata.length);
        }
        
        // Rewinds the buffer so glBufferData reads from its start rather than from the end left by
        // the writes.
        vdata.position(0);
        GL20.instance.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer);
        GL20.instance.glBufferData(
			GLES30.GL_ARRAY_BUFFER, bytes, vdata, GLES30.GL_STATIC_DRAW);
        GL20.instance.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        
		// Indices stay 16-bit, so the size passed below is two bytes per index.
		ShortBuffer ib = Utility.allocateShortBuffer(mptr.indices.length);
		ib.put(mptr.indices);
		ib.position(0);

		GL20.instance.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		GL20.instance.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, mptr.indices.length * 2,
			ib, GLES30.GL_STATIC_DRAW);
		GL20.instance.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);

        frameCount = mptr.frameCount;
		indexCount = ib.capacity();
    }
    
    @Override
    public void bindFrame(Shader shader, int frameNum, int debugEdgePair, float unused) {
        int f;
        // An out-of-range frame is logged and drawn as frame 0 instead of pointing outside the
        // buffer.
        if (frameNum < frameCount && frameNum >= 0)
            f = frameNum;
        else {
            EngineLog.error("ERROR: InterleavedMeshMesh.bindFrame (" + name + ") given a frameNum outside of frames.length: " + frameNum);
            f = 0;
        }
        
        // Frames lie one after another, so frame f starts f whole frames in: 50 vertices, stride
        // 44 and frame 2 give a byte offset of 4,400.
        int extraOffset = vertexCountPerFrame * f * stride;
        
        // Attribute slots: 0 position, 1 normal, 4 uv0, 2 color, 3 tangent
        shader.setAttributePointer(0, vertexBuffer,
                dataType, false, stride,
                extraOffset + positionOffset);
        shader.setAttributePointer(1, vertexBuffer,
                dataType, false, stride,
                extraOffset + normalOffset);
        shader.setAttributePointer(4, vertexBuffer,
                dataType, false, stride,
                extraOffset + texCoordOffset);
        // Position always comes first, so a color or tangent that is present never starts at byte
        // 0; a positive offset therefore means present.
        if (colorOffset > 0) {
            shader.setAttributePointer(2, vertexBuffer,
                    dataType, false, stride,
                    extraOffset + colorOffset);
        }
        if (tangentOffset > 0) {
            shader.setAttributePointer(3, vertexBuffer,
                    dataType, false, stride,
                    extraOffset + tangentOffset);
        }
        
        // Only binds the index buffer; the draw call itself is left to the caller.
        GL20.instance.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
	}
}
