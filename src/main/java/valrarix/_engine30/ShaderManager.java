/*
 * Caches compiled GLSL shaders and linked programs by name. createShader first builds a fallback
 * program, "def", then compiles each raw resource once, reusing handles by resource name, and
 * stores the program; if anything fails, the fallback shaders are used. getShader looks programs
 * up, remembers the last hit, and maps unknown names to "def". unloadAll deletes every program and
 * shader and then rebuilds the fallback.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

public final class ShaderManager {
	private String currentName = null;
	private Shader currentProgram = null;

	private HashMap programs = new HashMap();
	private HashMap shaders = new HashMap();
	
	/**
	 * Keyed by resource name, so programs naming the same file share one shader handle. The
	 * defaults sit under "def_vs" and "def_ps", which lets the fallback path find them without
	 * reading a resource.
	 */
	private int getOrCompileShader( int shaderType, String sourceOrName ) {
		Integer handle = (Integer)this.shaders.get( sourceOrName );
		if ( null == handle ) {
			String source = this.readShaderSource( sourceOrName );
			
			if ( null != source ) {
				handle = compileShader( shaderType, source );
				shaders.put( sourceOrName, handle );
			}
		}
		return handle;
	}

	private int compileShader( int shaderType, String source ) {
		int shaderHandle;
		if ( ( shaderHandle = GL20.instance.glCreateShader(shaderType) ) != 0 ) {
			GL20.instance.glShaderSource( shaderHandle, source );
			GL20.instance.glCompileShader( shaderHandle );

			final ByteBuffer compileStatusBuff = ByteBuffer.allocateDirect( 4 );
			compileStatusBuff.order( ByteOrder.nativeOrder() );
			final IntBuffer compileStatusBuffer  = compileStatusBuff.asIntBuffer();
			GL20.instance.glGetShaderiv( shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatusBuffer );

			// A zero status means compilation failed; the info log is written before the
			// exception.
			if ( compileStatusBuffer.get(0) == 0 ) {
				EngineLog.error( "shader info: " + GL20.instance.glGetShaderInfoLog(shaderHandle) );
				throw new RuntimeException( "compiling the shader didn't work" );
			}
		} else {
			throw new RuntimeException( "creating the shader didn't work" );
		}
		return shaderHandle;
	}

	private String readShaderSource( String shaderResourceName ) {
		InputStream is = ResourceHelper.openRawResourceByName(shaderResourceName);
		// Lines are joined with \n. After an IOException the text read so far is returned, so the
		// result is never null.
		BufferedReader br = new BufferedReader( new InputStreamReader(is), 4096 );
		String line;
		String body = "";
		try {
			while (( line = br.readLine() ) != null) {
				body += ( line + "\n" );
			}
			br.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}

		return body;
	}

	private boolean isDefaultLoaded = false;
	/**
	 * The fallback passes positions through u_mtx_modelviewproj and colours each fragment from its
	 * texture coordinates: red from u, green 1, blue from v.
	 */
	private void loadDefaultShaders() {
		if( !isDefaultLoaded ) {
			String vs = "attribute vec4 a_position;  \n" +
			              "attribute vec2 a_texcoord_0;  \n" +
			              "varying vec2 v_texcoord_0;  \n" +
			              "uniform mat4 u_mtx_modelviewproj;  \n" +
			              "void main()  \n" +
			              "{  \n" +
			              "\tgl_Position = u_mtx_modelviewproj * a_position;  \n" +
			              "\tv_texcoord_0 = a_texcoord_0;  \n" +
			              "}  \n";
			
			int vs_handle = this.compileShader(GLES20.GL_VERTEX_SHADER,   vs );

			String ps = "precision mediump float;  \n" +
			              "varying vec2 v_texcoord_0;  \n" +
			              "uniform sampler2D s_diffuse;  \n" +
			              "void main()  \n" +
			              "{  \n" +
			              "\tgl_FragColor = vec4( v_texcoord_0.x, 1.0, v_texcoord_0.y, 1.0 );  \n" +
			              "}  \n";
			
			int ps_handle = this.compileShader(GLES20.GL_FRAGMENT_SHADER, ps );

			shaders.put( "def_vs", vs_handle );
			shaders.put( "def_ps", ps_handle );
			Shader program = new Shader( vs_handle, ps_handle );
			programs.put( "def", program );
			isDefaultLoaded = true;
		}
	}

	public Shader getShader(String name) {
		Shader program = null;
		if ( name == currentName ) {
			program = currentProgram;
		} else {
			try {
				program = (Shader)programs.get( name );

				if( program == null ) {
					throw new Exception();
				}
				currentProgram = program;
				currentName = name;
			} catch ( Exception e ) {
				EngineLog.error( "ERROR: couldn't find ShaderProgram: " + name );
				// The unknown name is then stored with the fallback, so later lookups of it return
				// "def" without logging again.
				program = (Shader)programs.get( "def" );
				programs.put( name, program );
			}
		}

		return program;
	}

	public Shader createShader(String name, String vsfilename, String psfilename) {
		Shader program = null;

		if ( programs.containsKey(name) ) {
			EngineLog.info( "ShaderManager: Already have a program with name: " + name );
			program = (Shader) programs.get(name);
		} else {
			// The defaults must exist before the try, because the catch takes its handles from the
			// shader cache under "def_vs" and "def_ps".
			if ( !isDefaultLoaded ) {
				loadDefaultShaders();
			}

			try {
				EngineLog.info( "ShaderManager reading " + vsfilename + ", " + psfilename );

				int vs_handle = getOrCompileShader( GLES20.GL_VERTEX_SHADER,   vsfilename );
				int ps_handle = getOrCompileShader( GLES20.GL_FRAGMENT_SHADER, psfilename );
				program = new Shader( vs_handle, ps_handle );
				programs.put( name, program );
			} catch ( Exception e ) {
				EngineLog.error( "CreateProgram: Error creating new ShaderProgram " + name + "!" );
				e.printStackTrace();
				EngineLog.info( "CreateProgram: Creating from default!" );
				int vs_handle = getOrCompileShader( GLES20.GL_VERTEX_SHADER,   "def_vs" );
				int ps_handle = getOrCompileShader( GLES20.GL_FRAGMENT_SHADER, "def_ps" );
				program = new Shader( vs_handle, ps_handle );
				programs.put( name, program );
			}
		}
		return program;
	}

	public void unloadAll() {
		EngineLog.info( "ShaderManager unloading all shaders" );
		for (final Object value : programs.values()) {
			((Shader)value).delete();
		}
		// Clearing the flag lets loadDefaultShaders at the end compile fresh defaults, after the
		// old handles are deleted below.
		isDefaultLoaded = false;
		programs.clear();
		
		for ( Integer value : (Iterable<Integer>)shaders.values() ) {
			GL20.instance.glDeleteShader( (int)value );
		}
		shaders.clear();
		
		loadDefaultShaders();
	}
}
