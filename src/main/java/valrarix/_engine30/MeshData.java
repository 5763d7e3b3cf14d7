/*
 * Holds one mesh's raw arrays and turns them into a single float array laid out vertex by vertex
 * for upload. Positions, packed normals and colors cover every frame, with frames stored one after
 * another. Texture coordinates and triangle indices are shared by all frames. computeVertexData
 * derives one tangent per vertex per frame into tangents, and it must run before the interleaved
 * array is built for that data to appear in it. getInterleavedData keeps the built array and
 * rebuilds it only when asked for the other normals setting.
 */
package valrarix._engine30;

import java.util.HashMap;

public class MeshData {
	
	public String name;
	public HashMap properties;
	
    public final float[] vertices;
    public final byte[] packedNormals;
	/**
	 * Filled by computeVertexData with three floats per vertex per frame; each triple is the
	 * orthogonalized tangent, flipped by the handedness sign.
	 */
	public float[] tangents; // (generated, may be null)
    public final float[] texCoords;
	public final byte[] colors; // Optional, may be null
    public final short[] indices;
    public final int frameCount;
    
    public MeshData(
        float[] vertices, byte[] packedNormals, float[] texCoords,
        byte[] colors, short[] indices, int frameCount)
    {
        this.vertices = vertices;
        this.packedNormals = packedNormals;
        this.texCoords = texCoords;
        this.colors = colors;
        this.indices = indices;
        this.frameCount = frameCount;
    }
    
	/**
	 * Turns the summed tangent of one vertex into a unit tangent perpendicular to its packed
	 * normal, and writes it into out at the same slot; index counts vertices over all
	 * frames, so the vertex's floats begin at index * 3.
	 */
	private static void orthogonalizeTangent(
		float[] out, float[] tangentSums, float[] bitangentSums,
		byte[] packedNormals, int index)
	{
		int k = index * 3;
		Vector3 normal = Vector3.normalized(
            packedNormals[k + 0], packedNormals[k + 1], packedNormals[k + 2]);
		Vector3 tangent = new Vector3(
            tangentSums[k + 0], tangentSums[k + 1], tangentSums[k + 2]);

		// Perform Gram-Schmidt orthogonalization: T = (T - N * (N dot T)).normalize();
		normal.scale(normal.dot(tangent));
		// Subtracting the normal's share leaves only the part of the tangent lying in the surface
		// plane, which normalize then scales to length one.
		tangent.subtract(normal);
		tangent.normalize();

		// Calculate handedness of tangent space
		Vector3 bitangent = Vector3.normalized(
            packedNormals[k + 0], packedNormals[k + 1], packedNormals[k + 2]);
		// The cross product of the normal and the corrected tangent is compared with the
		// accumulated bitangent to tell whether the UV mapping is mirrored at this vertex.
		Vector3.cross(bitangent, bitangent, tangent);
		float w;
		if (bitangent.dot(bitangentSums[k + 0], bitangentSums[k + 1], bitangentSums[k + 2]) < 0.0f) {
			w = -1;
		} else {
			w = 1;
		}

		// Since w is always 1 or -1, dividing keeps the tangent's length and flips it only for
		// mirrored vertices.
		out[k + 0] = tangent.x / w;
		out[k + 1] = tangent.y / w;
		out[k + 2] = tangent.z / w;
	}
    
	/**
	 * Solves one triangle's tangent and bitangent from its position edges and UV deltas and adds
	 * them to all three corners; offset selects the frame's positions, while UVs carry no offset
	 * because frames share them. For edges (1,0,0) and (0,1,0) with UV deltas (1,0) and (0,1), the
	 * denominator is 1, the tangent (1,0,0) and the bitangent (0,1,0).
	 */
	private static void accumulateTangents(
        float[] tangents, float[] bitangents, float[] vertices,
        float[] texcoords, int offset, int i0, int i1, int i2)
	{
		float tmpX1 = vertices[i1 * 3 + offset + 0] - vertices[i0 * 3 + offset + 0];
		float tmpX2 = vertices[i2 * 3 + offset + 0] - vertices[i0 * 3 + offset + 0];
		float tmpY1 = vertices[i1 * 3 + offset + 1] - vertices[i0 * 3 + offset + 1];
		float tmpY2 = vertices[i2 * 3 + offset + 1] - vertices[i0 * 3 + offset + 1];
		float tmpZ1 = vertices[i1 * 3 + offset + 2] - vertices[i0 * 3 + offset + 2];
		float tmpZ2 = vertices[i2 * 3 + offset + 2] - vertices[i0 * 3 + offset + 2];

		float tmpU1 = texcoords[i1 * 2 + 0] - texcoords[i0 * 2 + 0];
		float tmpU2 = texcoords[i2 * 2 + 0] - texcoords[i0 * 2 + 0];
		float tmpV1 = texcoords[i1 * 2 + 1] - texcoords[i0 * 2 + 1];
		float tmpV2 = texcoords[i2 * 2 + 1] - texcoords[i0 * 2 + 1];

		float denominator = tmpU1 * tmpV2 - tmpU2 * tmpV1;
		float tangentX = 0.0f;
		float tangentY = 0.0f;
		float tangentZ = 0.0f;
		float bitangentX = 0.0f;
		float bitangentY = 0.0f;
		float bitangentZ = 0.0f;
		// A zero denominator means the triangle's UVs are collinear or coincident, so it adds
		// zeros instead of dividing by zero.
		if (denominator != 0.0f) {
			float factor = 1.0f / denominator;
			tangentX = (tmpV2 * tmpX1 - tmpV1 * tmpX2) * factor;
			tangentY = (tmpV2 * tmpY1 - tmpV1 * tmpY2) * factor;
			tangentZ = (tmpV2 * tmpZ1 - tmpV1 * tmpZ2) * factor;
			bitangentX = (tmpU1 * tmpX2 - tmpU2 * tmpX1) * factor;
			bitangentY = (tmpU1 * tmpY2 - tmpU2 * tmpY1) * factor;
			bitangentZ = (tmpU1 * tmpZ2 - tmpU2 * tmpZ1) * factor;
		}

		tangents[i0 * 3 + offset + 0] += tangentX;
		tangents[i0 * 3 + offset + 1] += tangentY;
		tangents[i0 * 3 + offset + 2] += tangentZ;
		tangents[i1 * 3 + offset + 0] += tangentX;
		tangents[i1 * 3 + offset + 1] += tangentY;
		tangents[i1 * 3 + offset + 2] += tangentZ;
		tangents[i2 * 3 + offset + 0] += tangentX;
		tangents[i2 * 3 + offset + 1] += tangentY;
		tangents[i2 * 3 + offset + 2] += tangentZ;

		bitangents[i0 * 3 + offset + 0] += bitangentX;
		bitangents[i0 * 3 + offset + 1] += bitangentY;
		bitangents[i0 * 3 + offset + 2] += bitangentZ;
		bitangents[i1 * 3 + offset + 0] += bitangentX;
		bitangents[i1 * 3 + offset + 1] += bitangentY;
		bitangents[i1 * 3 + offset + 2] += bitangentZ;
		bitangents[i2 * 3 + offset + 0] += bitangentX;
		bitangents[i2 * 3 + offset + 1] += bitangentY;
		bitangents[i2 * 3 + offset + 2] += bitangentZ;
	}

	public void computeVertexData() {
		int vertexCountPerFrame= getVertexCountPerFrame();
        int triangleCount = indices.length / 3;
        float[] tangentSums = new float[vertexCountPerFrame * 3 * frameCount];
		float[] bitangentSums = new float[vertexCountPerFrame * 3 * frameCount];
		tangents = new float[vertexCountPerFrame * 3 * frameCount];
        
		// Every triangle's sums must be complete before the second pass orthogonalizes them, hence
		// two separate loops.
		for (int k = 0; k < frameCount; k++) {
			for (int i = 0; i < triangleCount; i++) {
				accumulateTangents(tangentSums, bitangentSums, vertices,
                    texCoords, k * 3 * vertexCountPerFrame,
					indices[i * 3],
					indices[i * 3 + 1],
					indices[i * 3 + 2]);
			}
		}

		for (int k = 0; k < frameCount; k++) {
			for (int i = 0; i < vertexCountPerFrame; i++) {
				orthogonalizeTangent(
                    tangents,
                    tangentSums,
                    bitangentSums,
                    packedNormals,
                    k * vertexCountPerFrame + i);
			}
		}
	}
    
    private boolean interleavedWithNormals;
    private float[] interleavedData; // May be null... will be built on demand
    
	/**
	 * Writes each vertex as position, then the packed normal made unit length when includeNormals
	 * is set, then the shared UV, then color and computed tangent when present. With normals and
	 * tangents but no colors that is 3+3+2+3 = 11 floats per vertex; InterleavedMesh.computeLayout
	 * relies on this same order.
	 */
	public void buildInterleavedData(boolean includeNormals) {
        int lengthTotal = vertices.length + texCoords.length * frameCount;
        if (includeNormals)
            lengthTotal += packedNormals.length;
        if (colors != null)
            lengthTotal += colors.length;
        if (tangents != null)
            lengthTotal += tangents.length;
            
        interleavedData = new float[lengthTotal];
        int i = 0;
        Vector3 tmpVec = new Vector3();
		int vertexCountPerFrame = getVertexCountPerFrame();
        int vertexCountTotal = frameCount * getVertexCountPerFrame();
		for (int k = 0; k < vertexCountTotal; k++) {
            interleavedData[i++] = vertices[k * 3 + 0];
            interleavedData[i++] = vertices[k * 3 + 1];
            interleavedData[i++] = vertices[k * 3 + 2];
            if (includeNormals) {
                tmpVec.set(
                    packedNormals[k * 3 + 0],
                    packedNormals[k * 3 + 1],
                    packedNormals[k * 3 + 2]);
                tmpVec.normalize();
                interleavedData[i++] = tmpVec.x;
                interleavedData[i++] = tmpVec.y;
                interleavedData[i++] = tmpVec.z;
            }
            // The modulo maps a vertex of any frame back to its shared UV: with 50 vertices per
            // frame, vertex 73 uses the UV of vertex 23.
            interleavedData[i++] = texCoords[(k % vertexCountPerFrame) * 2 + 0];
            interleavedData[i++] = texCoords[(k % vertexCountPerFrame) * 2 + 1];
            if (colors != null) {
                // Masking with 0xFF reads the signed byte as 0 to 255 before scaling, so a stored
                // -1 becomes 1.0 rather than a negative value.
                interleavedData[i++] = (colors[k * 4 + 0] & 0xFF) / 255.0f;
                interleavedData[i++] = (colors[k * 4 + 1] & 0xFF) / 255.0f;
                interleavedData[i++] = (colors[k * 4 + 2] & 0xFF) / 255.0f;
                interleavedData[i++] = (colors[k * 4 + 3] & 0xFF) / 255.0f;
            }
            if (tangents != null) {
                interleavedData[i++] = tangents[k * 3 + 0];
                interleavedData[i++] = tangents[k * 3 + 1];
                interleavedData[i++] = tangents[k * 3 + 2];
            }
		}
        interleavedWithNormals = includeNormals;
	}
    
    /**
     * Integer division: 300 position floats over 2 frames give 50, and a frameCount of zero throws
     * ArithmeticException.
     */
    public int getVertexCountPerFrame() {
		return vertices.length / 3 / frameCount;
	}
    
    public float[] getInterleavedData(boolean includeNormals) {
        if (interleavedData != null && includeNormals == interleavedWithNormals)
            return interleavedData;
        buildInterleavedData(includeNormals);
        return interleavedData;
    }
}
