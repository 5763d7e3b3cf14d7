/*
 * Holds a 4x4 float matrix in a 16-element column-major array and builds common graphics
 * transforms on it: look-at views, rotations, translations, scales, orthographic and perspective
 * projections, products and inverses. Static helpers work on raw arrays, and the instance methods
 * pass them elements, which buffer wraps without copying. translate, rotate and scale build on the
 * current matrix, while setLookAt, ortho, perspective, setRotation and reset overwrite it, so an
 * overwriting call has to come before any composing ones. invertM keeps its working arrays in
 * static fields that all instances share.
 */
package valrarix._engine30;

import android.opengl.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.FloatBuffer;

public class Matrix4x4 implements Serializable {
	/**
	 * Column-major identity; reset copies it and isIdentity compares against it.
	 */
	private static final float[] IDENTITY = {1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1};

	// Arrays
	private static float[] scratchMatrix = null;
	/**
	 * Working storage for invertM. Like scratchMatrix, it is allocated on the first call and
	 * reused by every later call on any instance.
	 */
	private static float[] cofactors = null;

	// Multiply
	public static void multiply(Matrix4x4 result, Matrix4x4 A, Matrix4x4 B) {
		// Computes A times B. result may be the same object as A or B, because multiplyArrays
		// reads all of its inputs before writing.
		multiplyArrays(result.elements, A.elements, B.elements);
	}

	// Set look at
	public static void setLookAtM(float[] rm, float ex, float ey, float ez, float cx, float cy, float cz, float upx, float upy, float upz) {
		// Forward vector f points from the eye to the center. If eye and center coincide, its
		// length is 0, the reciprocal becomes infinite, and NaN spreads through the matrix.
		float fx = cx - ex;
		float fy = cy - ey;
		float fz = cz - ez;

		float norm = 1.0F / Matrix.length(fx, fy, fz);
		fx *= norm;
		fy *= norm;
		fz *= norm;

		// Side vector s = f × up. It is zero, and the next normalization fails the same way, when
		// up is parallel to f. up need not be unit length, because s is normalized.
		float sx = fy * upz - fz * upy;
		float sy = fz * upx - fx * upz;
		float sz = fx * upy - fy * upx;

		norm = 1.0F / Matrix.length(sx, sy, sz);
		sx *= norm;
		sy *= norm;
		sz *= norm;

		// True up u = s × f is already unit length, because s and f are orthogonal unit vectors.
		float ux = sy * fz - sz * fy;
		float uy = sz * fx - sx * fz;
		float uz = sx * fy - sy * fx;

		// s, u and -f fill the first three rows in column-major order. Example: eye (0,0,5),
		// center at the origin and up (0,1,0) give f (0,0,-1), s (1,0,0) and u (0,1,0), so the
		// upper 3x3 is the identity.
		rm[0] = sx;
		rm[1] = ux;
		rm[2] = -fx;
		rm[3] = 0.0F;
		rm[4] = sy;
		rm[5] = uy;
		rm[6] = -fy;
		rm[7] = 0.0F;
		rm[8] = sz;
		rm[9] = uz;
		rm[10] = -fz;
		rm[11] = 0.0F;
		rm[12] = 0.0F;
		rm[13] = 0.0F;
		rm[14] = 0.0F;
		rm[15] = 1.0F;

		// Android's translateM post-multiplies by the translation, moving the world by minus the
		// eye in view space. In the example it sets element 14 to -5.
		Matrix.translateM(rm, 0, -ex, -ey, -ez);
	}

	// Multiply arrays
	private static void multiplyArrays(float[] result, float[] lhsMatrix, float[] rhsMatrix)
	{
		// Local storage
		float a11 = lhsMatrix[0];
		// Every input is copied to a local before result is written, so result may be the same
		// array as lhsMatrix or rhsMatrix; rotate passes elements as both result and lhs.
		float a21 = lhsMatrix[1];
		float a31 = lhsMatrix[2];
		float a41 = lhsMatrix[3];

		float a12 = lhsMatrix[4];
		float a22 = lhsMatrix[5];
		float a32 = lhsMatrix[6];
		float a42 = lhsMatrix[7];

		float a13 = lhsMatrix[8];
		float a23 = lhsMatrix[9];
		float a33 = lhsMatrix[10];
		float a43 = lhsMatrix[11];

		float a14 = lhsMatrix[12];
		float a24 = lhsMatrix[13];
		float a34 = lhsMatrix[14];
		float a44 = lhsMatrix[15];

		// Locals are named aRowColumn, and storage is column-major, so result[col*4 + row] is that
		// row of lhs dotted with that column of rhs, giving lhs times rhs.
		float b11 = rhsMatrix[0];
		float b21 = rhsMatrix[1];
		float b31 = rhsMatrix[2];
		float b41 = rhsMatrix[3];

		float b12 = rhsMatrix[4];
		float b22 = rhsMatrix[5];
		float b32 = rhsMatrix[6];
		float b42 = rhsMatrix[7];

		float b13 = rhsMatrix[8];
		float b23 = rhsMatrix[9];
		float b33 = rhsMatrix[10];
		float b43 = rhsMatrix[11];

		float b14 = rhsMatrix[12];
		float b24 = rhsMatrix[13];
		float b34 = rhsMatrix[14];
		float b44 = rhsMatrix[15];

		// 1st column
		result[0] = a11 * b11 + a12 * b21 + a13 * b31 + a14 * b41;
		result[1] = a21 * b11 + a22 * b21 + a23 * b31 + a24 * b41;
		result[2] = a31 * b11 + a32 * b21 + a33 * b31 + a34 * b41;
		result[3] = a41 * b11 + a42 * b21 + a43 * b31 + a44 * b41;

		// 2nd column
		result[4] = a11 * b12 + a12 * b22 + a13 * b32 + a14 * b42;
		result[5] = a21 * b12 + a22 * b22 + a23 * b32 + a24 * b42;
		result[6] = a31 * b12 + a32 * b22 + a33 * b32 + a34 * b42;
		result[7] = a41 * b12 + a42 * b22 + a43 * b32 + a44 * b42;

		// 3rd column
		result[8] = a11 * b13 + a12 * b23 + a13 * b33 + a14 * b43;
		result[9] = a21 * b13 + a22 * b23 + a23 * b33 + a24 * b43;
		result[10] = a31 * b13 + a32 * b23 + a33 * b33 + a34 * b43;
		result[11] = a41 * b13 + a42 * b23 + a43 * b33 + a44 * b43;

		// 4th column
		result[12] = a11 * b14 + a12 * b24 + a13 * b34 + a14 * b44;
		result[13] = a21 * b14 + a22 * b24 + a23 * b34 + a24 * b44;
		result[14] = a31 * b14 + a32 * b24 + a33 * b34 + a34 * b44;
		result[15] = a41 * b14 + a42 * b24 + a43 * b34 + a44 * b44;
	}

	// Rotate
	private float[] rotationScratch;

	// Writes a rotation of angle degrees about the axis (dx, dy, dz) into rotMatrix
	private static void rotateM(float[] rotMatrix, float angle, float dx, float dy, float dz) {
		// radian = angle / 180.0 * PI;
		angle /= 57.295776f;

		// Calculate sin and cos
		final float sin = (float) Math.sin(angle);
		// The angle has already been converted from degrees to radians by dividing by 180/π. The
		// axis is used as given, so unless it is unit length the matrix is not a pure rotation.
		final float cos = (float) Math.cos(angle);
		final float oneMinusCos = 1.0f - cos;

		// Rotation about axis d, written column-major. Example: 90 degrees about (0,0,1) gives cos
		// ≈ 0 and sin = 1, so element 1 is 1 and element 4 is -1, which turns the x axis into the
		// y axis.
		rotMatrix[0] = dx * dx * oneMinusCos + cos;
		rotMatrix[4] = -dz * sin + dx * dy * oneMinusCos;
		rotMatrix[8] = dy * sin + dx * dz * oneMinusCos;
		// Every element is written, so rotMatrix needs no prior reset. The translation column is
		// zeroed and the bottom row is (0,0,0,1).
		rotMatrix[12] = 0.0f;
		rotMatrix[1] = dz * sin + dy * dx * oneMinusCos;
		rotMatrix[5] = dy * dy * oneMinusCos + cos;
		rotMatrix[9] = sin * -dx + dy * dz * oneMinusCos;
		rotMatrix[13] = 0.0f;
		rotMatrix[2] = -dy * sin + dz * dx * oneMinusCos;
		rotMatrix[6] = dx * sin + dz * dy * oneMinusCos;
		rotMatrix[10] = cos + oneMinusCos * (dz * dz);
		rotMatrix[14] = 0.0f;
		rotMatrix[3] = 0.0f;
		rotMatrix[7] = 0.0f;
		rotMatrix[11] = 0.0f;
		rotMatrix[15] = 1.0f;
	}

	// Ortho
	public static void orthoM(float[] MAT, float left, float right, float bottom,
			float top, float near, float far) {

		// Error checking, throw Illegal arg exception
		if (left == right) {
			// Each of these equal pairs would cause a division by zero below, so they are rejected
			// first.
			throw new IllegalArgumentException("matrixArrayOrtho: left == right");
		}

		if (bottom == top) {
			throw new IllegalArgumentException("matrixArrayOrtho: bottom == top");
		}

		if (near == far) {
			throw new IllegalArgumentException("matrixArrayOrtho: near == far");
		}

		// Example: left -1, right 1, bottom -1, top 1, near 0, far 10 give x = 1, y = 1, z = -0.2
		// and tz = -1. That maps eye-space z of 0 to -1 and z of -10 to 1.
		final float r_width = 1.0f / (right - left);
		final float r_height = 1.0f / (top - bottom);
		final float r_depth = 1.0f / (far - near);
		final float x = 2.0f * (r_width);
		final float y = 2.0f * (r_height);
		final float z = -2.0f * (r_depth);
		final float tx = -(right + left) * r_width;
		final float ty = -(top + bottom) * r_height;
		final float tz = -(far + near) * r_depth;
		MAT[0] = x;
		MAT[5] = y;
		MAT[10] = z;
		MAT[12] = tx;
		MAT[13] = ty;
		MAT[14] = tz;
		MAT[15] = 1.0f;
		MAT[1] = 0.0f;
		MAT[2] = 0.0f;
		MAT[3] = 0.0f;
		MAT[4] = 0.0f;
		MAT[6] = 0.0f;
		MAT[7] = 0.0f;
		MAT[8] = 0.0f;
		MAT[9] = 0.0f;
		MAT[11] = 0.0f;

	}

	// Translate
	public static void translateM(float[] MAT, float tx, float ty, float tz) {
		// Adds straight to the translation column, so the offset is in the outer frame and is not
		// rotated or scaled by the existing columns. The Android translateM used by setLookAtM
		// works differently.
		MAT[12] += tx;
		MAT[13] += ty;
		MAT[14] += tz;
	}

	// Invert
	public static void invert(Matrix4x4 result, Matrix4x4 m) {
		// The boolean from invertM is dropped, so for a singular m, result keeps its previous
		// contents.
		invertM(result.elements, 0, m.elements, 0);
	}

	// Invert array
	public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {

		// m is copied into scratch before any output is written, so mInv may be the same array as
		// m; this also keeps transposeM's source and target separate.
		if (scratchMatrix == null) {
			scratchMatrix = new float[16];
		}

		// Work on a transposed copy of the input
		Matrix4x4.transposeM(scratchMatrix, 0, m, mOffset);

		// Cache our matrix values to reduce array loads
		final float a00 = scratchMatrix[0];
		final float a01 = scratchMatrix[1];
		final float a02 = scratchMatrix[2];
		final float a03 = scratchMatrix[3];
		final float a10 = scratchMatrix[4];
		final float a11 = scratchMatrix[5];
		final float a12 = scratchMatrix[6];
		final float a13 = scratchMatrix[7];
		final float a20 = scratchMatrix[8];
		final float a21 = scratchMatrix[9];
		final float a22 = scratchMatrix[10];
		final float a23 = scratchMatrix[11];
		final float a30 = scratchMatrix[12];
		final float a31 = scratchMatrix[13];
		final float a32 = scratchMatrix[14];
		final float a33 = scratchMatrix[15];

		// Reusable calculations for the first eight cofactors
		final float a22a33 = a22 * a33;
		final float a23a32 = a23 * a32;
		final float a21a33 = a21 * a33;
		final float a23a31 = a23 * a31;
		final float a21a32 = a21 * a32;
		final float a22a31 = a22 * a31;
		final float a20a33 = a20 * a33;
		final float a23a30 = a23 * a30;
		final float a20a32 = a20 * a32;
		final float a22a30 = a22 * a30;
		final float a20a31 = a20 * a31;
		final float a21a30 = a21 * a30;

		// Calculate the cofactors
		if (cofactors == null) {
			cofactors = new float[16];
		}

		// Because the input is transposed, each cofactor lands where the inverse needs it, and
		// dividing by the determinant gives the inverse directly. Example: diag(2,2,2,1) gives
		// cofactors[0] = 2·1·2 = 4.
		cofactors[0] = a22a33 * a11 + a23a31 * a12 + a21a32 * a13;
		cofactors[0] -= a23a32 * a11 + a21a33 * a12 + a22a31 * a13;
		cofactors[1] = a23a32 * a10 + a20a33 * a12 + a22a30 * a13;
		cofactors[1] -= a22a33 * a10 + a23a30 * a12 + a20a32 * a13;
		cofactors[2] = a21a33 * a10 + a23a30 * a11 + a20a31 * a13;
		cofactors[2] -= a23a31 * a10 + a20a33 * a11 + a21a30 * a13;
		cofactors[3] = a22a31 * a10 + a20a32 * a11 + a21a30 * a12;
		cofactors[3] -= a21a32 * a10 + a22a30 * a11 + a20a31 * a12;
		cofactors[4] = a23a32 * a01 + a21a33 * a02 + a22a31 * a03;
		cofactors[4] -= a22a33 * a01 + a23a31 * a02 + a21a32 * a03;
		cofactors[5] = a22a33 * a00 + a23a30 * a02 + a20a32 * a03;
		cofactors[5] -= a23a32 * a00 + a20a33 * a02 + a22a30 * a03;
		cofactors[6] = a23a31 * a00 + a20a33 * a01 + a21a30 * a03;
		cofactors[6] -= a21a33 * a00 + a23a30 * a01 + a20a31 * a03;
		cofactors[7] = a21a32 * a00 + a22a30 * a01 + a20a31 * a02;
		cofactors[7] -= a22a31 * a00 + a20a32 * a01 + a21a30 * a02;

		// Reusable calculations for the last eight cofactors
		final float a02a13 = a02 * a13;
		final float a03a12 = a03 * a12;
		final float a01a13 = a01 * a13;
		final float a03a11 = a03 * a11;
		final float a01a12 = a01 * a12;
		final float a02a11 = a02 * a11;
		final float a00a13 = a13 * a00;
		final float a03a10 = a03 * a10;
		final float a00a12 = a12 * a00;
		final float a02a10 = a02 * a10;
		final float a00a11 = a11 * a00;
		final float a01a10 = a10 * a01;

		cofactors[8] = a02a13 * a31 + a03a11 * a32 + a01a12 * a33;
		cofactors[8] -= a03a12 * a31 + a01a13 * a32 + a02a11 * a33;
		cofactors[9] = a03a12 * a30 + a00a13 * a32 + a02a10 * a33;
		cofactors[9] -= a02a13 * a30 + a03a10 * a32 + a00a12 * a33;
		cofactors[10] = a01a13 * a30 + a03a10 * a31 + a00a11 * a33;
		cofactors[10] -= a03a11 * a30 + a00a13 * a31 + a01a10 * a33;
		cofactors[11] = a02a11 * a30 + a00a12 * a31 + a01a10 * a32;
		cofactors[11] -= a01a12 * a30 + a02a10 * a31 + a00a11 * a32;
		cofactors[12] = a01a13 * a22 + a02a11 * a23 + a03a12 * a21;
		cofactors[12] -= a01a12 * a23 + a02a13 * a21 + a03a11 * a22;
		cofactors[13] = a00a12 * a23 + a02a13 * a20 + a03a10 * a22;
		cofactors[13] -= a00a13 * a22 + a02a10 * a23 + a03a12 * a20;
		cofactors[14] = a00a13 * a21 + a01a10 * a23 + a03a11 * a20;
		cofactors[14] -= a00a11 * a23 + a01a13 * a20 + a03a10 * a21;
		cofactors[15] = a00a11 * a22 + a01a12 * a20 + a02a10 * a21;
		cofactors[15] -= a01a10 * a22 + a00a12 * a21 + a02a11 * a20;

		// Calculate determinant
		final float determinant = a00 * cofactors[0] + a01 * cofactors[1] + a02 * cofactors[2] + a03 * cofactors[3];
		// The determinant is expanded along the first row of the transpose. Only an exact 0
		// returns false and leaves mInv untouched; nearly singular input is still divided. In the
		// example the determinant is 2·4 = 8, so mInv[0] = 4/8 = 0.5.
		if (determinant == 0) {
			return false;
		}
		final float det = 1.0f / determinant;

		for (int i = 0; i < 16; ++i) {

			// Multiply the cofactors by the 1/determinant and write them
			// to the output buffer.
			mInv[i + mInvOffset] = cofactors[i] * det;

		}

		return true;

	}

	// Frustum
	private static void frustumM(float[] proMatrix, float left, float right, float bottom, float top, float near, float far)
	{
		// Error checking.
		if (left == right)
		{
			throw new IllegalArgumentException("matrixArrayFrustum: left == right");
		}

		if (top == bottom)
		{
			throw new IllegalArgumentException("matrixArrayFrustum: top == bottom");
		}

		if (near == far)
		{
			throw new IllegalArgumentException("matrixArrayFrustum: near == far");
		}

		// Both near and far must lie in front of the eye, so zero or negative values are rejected.
		if (near <= 0.0f)
		{
			throw new IllegalArgumentException("matrixArrayFrustum: near <= 0.0f");
		}

		if (far <= 0.0f)
		{
			throw new IllegalArgumentException("matrixArrayFrustum: far <= 0.0f");
		}

		// Calculations
		final float r_width = 1.0f / (right - left);
		final float r_height = 1.0f / (top - bottom);
		// near - far is negative when near < far, so C and D come out negative.
		final float r_depth = 1.0f / (near - far);
		final float x = 2.0f * (near * r_width);
		final float y = 2.0f * (near * r_height);
		final float A = 2.0f * ((right + left) * r_width);
		final float B = (top + bottom) * r_height;
		final float C = (far + near) * r_depth;
		final float D = 2.0f * (far * near * r_depth);

		proMatrix[0] = x;
		proMatrix[5] = y;
		proMatrix[8] = A;
		proMatrix[9] = B;
		proMatrix[10] = C;
		proMatrix[14] = D;

		// With element 11 at -1 and element 15 at 0, clip w becomes the negated eye-space z, which
		// is the value the perspective divide uses.
		proMatrix[11] = -1.0f;
		proMatrix[1] = 0.0f;
		proMatrix[2] = 0.0f;
		proMatrix[3] = 0.0f;
		proMatrix[4] = 0.0f;
		proMatrix[6] = 0.0f;
		proMatrix[7] = 0.0f;
		proMatrix[12] = 0.0f;
		proMatrix[13] = 0.0f;
		proMatrix[15] = 0.0f;
	}
	
	// Perspective
	public static void perspectiveM(Matrix4x4 result, float fov, float aspect, float zNear, float zFar) {

		// zFar equal to zNear passes these checks but then throws in frustumM's near == far check.
		if (zNear <= 0)
		{
			throw new IllegalArgumentException("znear <= 0 isn't a good idea");
		}
		
		if (zFar < zNear)
		{
			throw new IllegalArgumentException("zfar shouldn't be lower than znear");
		}

		// Half of the field of view, in radians
		float halfAngle = fov * 0.008726646f;
		// fov is in degrees, and multiplying by π/360 gives half of it in radians. Example: fov
		// 90, aspect 1.5 and zNear 1 give height ≈ 1 and width ≈ 1.5.
		float height = (float) Math.tan(halfAngle);
		height *= zNear;
		float width = height * aspect;

		// The frustum is symmetric, so the off-center terms A and B in frustumM come out 0.
		Matrix4x4.frustumM(result.elements, -width, width, -height, height, zNear, zFar);

	}

	// Transpose
	public static void transposeM(float[] M2, int M2Offset, float[] M1, int M1Offset) {
		// Column i of M1, stored contiguously, becomes row i of M2 at stride 4. The arrays must
		// not overlap, because an in-place call would overwrite elements that later iterations
		// still read.
		for (int i = 0; i < 4; i++) {
			int M1B = i * 4 + M1Offset;
			M2[i + M2Offset] = M1[M1B];
			M2[i + 4 + M2Offset] = M1[M1B + 1];
			M2[i + 8 + M2Offset] = M1[M1B + 2];
			M2[i + 12 + M2Offset] = M1[M1B + 3];
		}
	}

	// Transform
	public static void transform(Color4 vOut, Color4 vIn, Matrix4x4 matrix) {
		float[] m = matrix.elements;
		float x = vIn.red;
		float y = vIn.green;
		float z = vIn.blue;
		float w = vIn.alpha;
		// Treats red, green, blue and alpha as x, y, z and w, and computes the matrix times the
		// column vector. Results go into locals first, so vOut may be the same object as vIn.
		float rx = m[0] * x + m[4] * y + m[8] * z + m[12] * w;
		float ry = m[1] * x + m[5] * y + m[9] * z + m[13] * w;
		float rz = m[2] * x + m[6] * y + m[10] * z + m[14] * w;
		float rw = m[3] * x + m[7] * y + m[11] * z + m[15] * w;

		vOut.red = rx;
		vOut.green = ry;
		vOut.blue = rz;
		vOut.alpha = rw;
	}

	// Dynamic fields
	public final float[] elements;
	/**
	 * Wraps elements, so writes through either one are seen by the other. It is transient because
	 * a FloatBuffer cannot be serialized, so readObject wraps it again.
	 */
	public transient FloatBuffer buffer;

	// Initialization
	public Matrix4x4() {
		elements = new float[16];
		buffer = FloatBuffer.wrap(elements);
		// A new matrix starts as the identity.
		reset();
	}

	// The buffer is not serialized, so a read matrix wraps its elements again
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		buffer = FloatBuffer.wrap(elements);
	}

	// Ensure rotation
	private void ensureRotationMatrix()
	{
		// Allocated once per instance and reused by every later rotate call.
		if (rotationScratch == null) {
			rotationScratch = new float[16];
		}
	}

	// Translate
	public void translate(float tx, float ty, float tz) {
		Matrix4x4.translateM(elements, tx, ty, tz);
	}

	// Rotate
	public void rotate(float angle, float dx, float dy, float dz) {
		ensureRotationMatrix();
		Matrix4x4.rotateM(rotationScratch, angle, dx, dy, dz);
		// Post-multiplies, so the rotation is applied in the matrix's local frame, before its
		// existing transform.
		Matrix4x4.multiplyArrays(elements, elements, rotationScratch);
	}

	// Ortho
	public void ortho(float left, float right, float bottom, float top, float near, float far) {
		Matrix4x4.orthoM(elements, left, right, bottom, top, near, far);
	}

	// Set look at
	public void setLookAt(float ex, float ey, float ez, float cx, float cy, float cz, float upx, float upy, float upz) {
		Matrix4x4.setLookAtM(elements, ex, ey, ez, cx, cy, cz, upx, upy, upz);
	}

	// Transform
	public void transform(Color4 vOut, Color4 vIn) {
		Matrix4x4.transform(vOut, vIn, this);
	}

	// Is identity
	public boolean isIdentity() {
		// Uses exact float equality, so a matrix that is only approximately the identity returns
		// false.
		return elements[0] == IDENTITY[0]
				&& elements[1] == IDENTITY[1]
				&& elements[2] == IDENTITY[2]
				&& elements[3] == IDENTITY[3]
				&& elements[4] == IDENTITY[4]
				&& elements[5] == IDENTITY[5]
				&& elements[6] == IDENTITY[6]
				&& elements[7] == IDENTITY[7]
				&& elements[8] == IDENTITY[8]
				&& elements[9] == IDENTITY[9]
				&& elements[10] == IDENTITY[10]
				&& elements[11] == IDENTITY[11]
				&& elements[12] == IDENTITY[12]
				&& elements[13] == IDENTITY[13]
				&& elements[14] == IDENTITY[14]
				&& elements[15] == IDENTITY[15];
	}

	// Reset
	public void reset() {
		System.arraycopy(IDENTITY, 0, elements, 0, 16);
	}

	// Scale
	public void scale(float x, float y, float z) {
		// Multiplies the first three columns by x, y and z, which is the same as post-multiplying
		// by a scale matrix. The translation column is left as it is.
		elements[0] *= x;
		elements[4] *= y;
		elements[8] *= z;

		elements[1] *= x;
		elements[5] *= y;
		elements[9] *= z;

		elements[2] *= x;
		elements[6] *= y;
		elements[10] *= z;
	}

	// Set rotation
	public void setRotation(float angle, float dx, float dy, float dz) {
		// Overwrites every element, discarding any earlier translation or scale; rotate composes
		// instead.
		Matrix4x4.rotateM(elements, angle, dx, dy, dz);
	}

	// Perspective
	public void perspective(float fov, float aspect, float zNear, float zFar) {
		Matrix4x4.perspectiveM(this, fov, aspect, zNear, zFar);
	}

	// To string
	@Override
	public String toString() {
		// Each line holds four consecutive elements. In column-major storage that is one column,
		// so the printout is the transpose of the usual row layout.
		return "\n"
				+ elements[0] + " " + elements[1] + " " + elements[2] + " "
				+ elements[3] + "\n"
				+ elements[4] + " " + elements[5] + " " + elements[6] + " "
				+ elements[7] + "\n"
				+ elements[8] + " " + elements[9] + " " + elements[10] + " "
				+ elements[11] + "\n"
				+ elements[12] + " " + elements[13] + " " + elements[14] + " "
				+ elements[15];
	}
}
