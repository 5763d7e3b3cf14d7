/*
 * Links a vertex and a fragment shader into a GL program through GL20.instance and looks up a
 * fixed table of 48 attribute and uniform names. For each index it stores a ShaderVariable, or
 * null when the program has no active variable of that name. Indices 0 to 12 are vertex attributes
 * and 13 to 47 are uniforms, and callers address variables by these indices. Every setter does
 * nothing for a null slot. The scalar, vec3 and colour setters throw when the slot's component
 * count does not match.
 */
package valrarix._engine30;

import android.opengl.GLES20;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Shader {
	/**
	 * setInt indexes this by unit number, so only units 0 to 9 are accepted.
	 */
	private static final int[] TEXTURE_UNITS = new int[] {
		GLES20.GL_TEXTURE0,
		GLES20.GL_TEXTURE1,
		GLES20.GL_TEXTURE2,
		GLES20.GL_TEXTURE3,
		GLES20.GL_TEXTURE4,
		GLES20.GL_TEXTURE5,
		GLES20.GL_TEXTURE6,
		GLES20.GL_TEXTURE7,
		GLES20.GL_TEXTURE8,
		GLES20.GL_TEXTURE9
	};

	/**
	 * One slot per index bound in registerLocations; null means the program lacks that variable.
	 */
	private final ShaderVariable[] uniforms = new ShaderVariable[48]; 
	/**
	 * Scratch space for one 4x4 matrix, used by setUniform on API levels below Gingerbread.
	 */
	private final FloatBuffer matrixBuffer = Utility.allocateFloatBuffer( 16 );
	private final int vertexShader;
	private final int fragmentShader;
	/**
	 * Is -1 before linking, then the linked program; delete sets it to -2.
	 */
	private int handle = -1;

	public Shader( int vertexShader, int fragmentShader ) {
		// Linking comes first because registerLocations queries this.handle; a failed link throws
		// RuntimeException.
		this.handle = this.linkProgram( vertexShader, fragmentShader );
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
		this.registerLocations();
	}

	private void bindLocation( int index, String name ) {
		int location;
		// indices below 13 are vertex attributes, the rest are uniforms
		if ( index < 13 ) {
			location = GL20.instance.glGetAttribLocation(  this.handle, name );
		} else {
			location = GL20.instance.glGetUniformLocation( this.handle, name );
		}
		// GL returns -1 when the name is not an active attribute or uniform in the linked program.
		if ( location == -1 ) {
			this.uniforms[ index ] = null;
		} else {
			int size = this.getComponentCount( index );
			this.uniforms[ index ] = new ShaderVariable( this, name, location, size );
		}
	}

	private int getComponentCount( int index ) {
		// Any index not listed gets 3, including samplers 13 to 20. For example, index 4 gives 2,
		// which setAttributePointer passes to glVertexAttribPointer as the component count.
		int componentCount = 3;
		switch (index) {
		case 2:  // a_color_0
		case 40: // u_color_0
		case 41: // u_color_1
		case 42: // u_color_2
		case 43: // u_color_3
			componentCount = 4;
			break;
		case 4:  // a_texcoord_0
		case 5:  // a_texcoord_1
		case 10: // a_vec2_position
		case 47: // u_vec2_size
			componentCount = 2;
			break;
		case 9:  // a_index
		case 11: // a_float_position
		case 12: // a_float_size
		case 29: // u_float_blendamount
		case 33: // u_float_angle
		case 34: // u_float_decay
		case 35: // u_float_size
		case 36: // u_float_speed
		case 37: // u_float_timeoffset
		case 38: // u_float_gloss
			componentCount = 1;
			break;
		case 21: // u_mtx_model
		case 22: // u_mtx_view
		case 23: // u_mtx_modelview
		case 24: // u_mtx_proj
		case 25: // u_mtx_modelviewproj
		case 26: // u_mtx_model_inverse
		case 27: // u_mtx_modelview_inverse
			componentCount = 16;
			break;
		}
		return componentCount;
	}

	private int linkProgram(int vertexShader, int fragmentShader) {
		// A zero handle means program creation failed; this throws before anything is attached.
		int programHandle = GL20.instance.glCreateProgram();
		if (programHandle != 0) {
			GL20.instance.glAttachShader( programHandle, vertexShader );
			GL20.instance.glAttachShader( programHandle, fragmentShader );
			GL20.instance.glLinkProgram(  programHandle );

			// The GL query writes through a direct buffer in native byte order, so one int fits
			// here.
			final ByteBuffer linkStatusBuff = ByteBuffer.allocateDirect(4);
			linkStatusBuff.order( ByteOrder.nativeOrder() );
			final IntBuffer linkStatusBuffer  = linkStatusBuff.asIntBuffer();
			GL20.instance.glGetProgramiv( programHandle, GLES20.GL_LINK_STATUS, linkStatusBuffer );
			if (linkStatusBuffer.get( 0 ) == 0) {
				GL20.instance.glGetProgramiv( programHandle, GLES20.GL_INFO_LOG_LENGTH, linkStatusBuffer );
				// A log length above 1 means there is text beyond the terminating NUL; either way
				// the program is deleted before throwing.
				if (linkStatusBuffer.get( 0 ) > 1) {
					EngineLog.error( "ERROR: Couldn't link program: " + GL20.instance.glGetProgramInfoLog( programHandle ) );
				}
				GL20.instance.glDeleteProgram( programHandle );
				throw new RuntimeException( "Creating program didn't work" );
			}
		} else {
			throw new RuntimeException( "Creating program didn't work" );
		}
		return programHandle;
	}

	private void registerLocations() {
		// Each index writes its own slot, so order does not matter; every index from 0 to 47 is
		// bound exactly once.
		this.bindLocation( 0,  "a_position" );
		this.bindLocation( 10, "a_vec2_position" );
		this.bindLocation( 11, "a_float_position" );
		this.bindLocation( 4,  "a_texcoord_0" );
		this.bindLocation( 5,  "a_texcoord_1" );
		this.bindLocation( 1,  "a_normal" );
		this.bindLocation( 2,  "a_color_0" );
		this.bindLocation( 3,  "a_tangent" );
		this.bindLocation( 12, "a_float_size" );

		this.bindLocation( 6, "a_position_blend" );
		this.bindLocation( 7, "a_normal_blend" );
		this.bindLocation( 8, "a_tangent_blend" );
		this.bindLocation( 9, "a_index" );

		this.bindLocation( 13, "s_diffuse" );
		this.bindLocation( 14, "s_normals" );
		this.bindLocation( 15, "s_fluid" );
		this.bindLocation( 16, "s_intensity" );
		this.bindLocation( 17, "s_reflect" );
		this.bindLocation( 18, "s_detail" );
		this.bindLocation( 19, "s_ex1" );
		this.bindLocation( 20, "s_ex2" );

		this.bindLocation( 21, "u_mtx_model" );
		this.bindLocation( 22, "u_mtx_view" );
		this.bindLocation( 23, "u_mtx_modelview" );
		this.bindLocation( 24, "u_mtx_proj" );
		this.bindLocation( 25, "u_mtx_modelviewproj" );
		this.bindLocation( 26, "u_mtx_model_inverse" );
		this.bindLocation( 27, "u_mtx_modelview_inverse" );
		this.bindLocation( 28, "u_mtx_misc" );

		this.bindLocation( 29, "u_float_blendamount" );
		this.bindLocation( 30, "u_vec3_translation" );
		this.bindLocation( 31, "u_vec3_offset" );
		this.bindLocation( 32, "u_vec3_scale" );
		this.bindLocation( 33, "u_float_angle" );
		this.bindLocation( 35, "u_float_size" );
		this.bindLocation( 36, "u_float_speed" );
		this.bindLocation( 37, "u_float_timeoffset" );
		this.bindLocation( 38, "u_float_gloss" );
		this.bindLocation( 34, "u_float_decay" );
		this.bindLocation( 39, "u_gravity" );

		this.bindLocation( 40, "u_color_0" );
		this.bindLocation( 41, "u_color_1" );
		this.bindLocation( 42, "u_color_2" );
		this.bindLocation( 43, "u_color_3" );

		this.bindLocation( 44, "u_vec3_texelsize" );
		this.bindLocation( 45, "u_vec3_wind" );
		this.bindLocation( 46, "u_vec3_direction" );
		this.bindLocation( 47, "u_vec2_size" );
	}

	public int getHandle() {
		return this.handle;
	}

	public void setUniform1f(int index, float value) {
		ShaderVariable uniform = this.uniforms[index];
		if ( null != uniform ) {
			// Only one-component slots accept a float, for example index 33, u_float_angle.
			if ( 1 != uniform.size ) {
				throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
			}
			GL20.instance.glUniform1f( uniform.location, value );
		}
	}

	public void setInt( int index, int unit ) {
		ShaderVariable uniform = this.uniforms[ index ];
		if ( null != uniform ) {
			// Makes texture unit `unit` active and points the sampler at it; binding a texture to
			// that unit is up to the caller, and the size is not checked.
			GL20.instance.glActiveTexture( TEXTURE_UNITS[ unit ] );
			GL20.instance.glUniform1i( uniform.location, unit );
		}
	}

	public void setAttribute(int index, int bufferHandle, int type, boolean normalized ) {
		// Tightly packed data starting at offset 0 of the buffer.
		this.setAttributePointer( index, bufferHandle, type, normalized, 0, 0 );
	}

	public void setAttributePointer(int index, int bufferHandle, int type, boolean normalized, int stride, int offset) {
		ShaderVariable uniform = this.uniforms[ index ];
		if ( null != uniform ) {
			// The buffer stays bound to GL_ARRAY_BUFFER afterwards; the component count comes from
			// getComponentCount.
			GL20.instance.glBindBuffer( GLES20.GL_ARRAY_BUFFER, bufferHandle );
			GL20.instance.glVertexAttribPointer( uniform.location, uniform.size, type, normalized, stride, offset );
			GL20.instance.glEnableVertexAttribArray( uniform.location );
		}
	}

	public void setUniform(int index, Matrix4x4 value) {
		ShaderVariable uniform = this.uniforms[ index ];
		if ( null != uniform ) {
			// Older API levels copy the matrix into matrixBuffer, and newer ones use the matrix's
			// own buffer. In both cases the position is reset to 0 so GL reads from the first
			// element; no size check is made.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
				Utility.copyFloats( value.elements, 0, this.matrixBuffer, 16 );
				this.matrixBuffer.position( 0 );
				GL20.instance.glUniformMatrix4fv( uniform.location, 1, false, this.matrixBuffer );
			} else {
				FloatBuffer v = value.buffer;
				v.position( 0 );
				GL20.instance.glUniformMatrix4fv( uniform.location, 1, false, v );
			}
		}
	}

	public void setVector3(int index, Vector3 value) {
		ShaderVariable uniform = this.uniforms[ index ];
		if ( null != uniform ) {
			// Only three-component slots accept a Vector3.
			if ( 3 != uniform.size ) {
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			GL20.instance.glUniform3f( uniform.location, value.x, value.y, value.z );
		}
	}

	public void setVector4(int index, Color4 value) {
		ShaderVariable uniform = this.uniforms[ index ];
		if ( null != uniform ) {
			// Only four-component slots, such as the colour indices 40 to 43 and attribute 2,
			// accept a Color4.
			if ( 4 != uniform.size ) {
				throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
			}
			GL20.instance.glUniform4f( uniform.location, value.red, value.green, value.blue, value.alpha );
		}
	}

	public boolean hasUniform(int index) {
		return null != this.uniforms[ index ];
	}

	public void disableAttributes() {
		// Undoes setAttributePointer for every attribute slot 0 to 12, then leaves texture unit 0
		// active.
		for ( int i = 0; i < 13; i++ ) {
			ShaderVariable uniform = this.uniforms[ i ];
			if ( null != uniform ) {
				GL20.instance.glDisableVertexAttribArray( uniform.location );
			}
		}
		GL20.instance.glActiveTexture( TEXTURE_UNITS[ 0 ] );
	}

	public void delete() {
		GL20.instance.glDetachShader( this.handle, this.vertexShader );
		GL20.instance.glDetachShader( this.handle, this.fragmentShader );
		GL20.instance.glDeleteProgram( this.handle );
		// Marks the shader as deleted with -2, distinct from the -1 it holds before linking.
		this.handle = -2;
	}
}
