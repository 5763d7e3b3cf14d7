/*
 * Maps mesh names to uploaded Renderable objects and reads each one from a raw resource or asset
 * the first time it is requested. loadMesh reads and parses the file and substitutes a
 * one-triangle mesh if that fails. registerMesh then uploads the data and stores it under the
 * data's name. getCachedMesh puts a one-entry shortcut in front of the map and loads on a miss;
 * unloadAll releases every stored mesh and clears both caches.
 */
package valrarix._engine30;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * <p>Loads meshes by name and keeps them cached.
 */

public class MeshManager {
    private HashMap meshes;
    /**
     * lastName and lastMesh hold the most recent getCachedMesh result.
     */
    private String lastName;
    private Renderable lastMesh;
    
    public static MeshData readMeshFile(String filename) throws java.io.IOException {
        InputStream inputStream;
		try {
			// A raw resource with this name is tried first; only when it is not found is the asset
			// with a ".model" suffix opened.
			inputStream = ResourceHelper.openRawResourceByName(filename);
		}
		catch (Resources.NotFoundException e) {
			inputStream = ResourceHelper.openAsset(filename + ".model");
		}

        // Now read the file
        EngineLog.info("MeshManager reading " + filename);
        MeshData data;
        // A failure while closing is ignored; the stream is closed whether or not parsing works.
        try {
            data = Renderable.parse(filename, inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) { }
        }
        return data;
    }
	
	private synchronized MeshData createFallbackMesh(String debugName) {
		float[] v = new float[] {
			-1, 0, -1,
			0, 0, 1,
			1, 0, -1
		};
        
        byte[] n = new byte[] {
            127, 0, 0,
			127, 0, 0,
			127, 0, 0,
        };
        
        float[] t = new float[] {
			-1, -1,
			0, 1,
			1, -1
		};
        
        // The second triangle uses the same three vertices in the opposite winding order.
        short[] i = new short[] {
			0, 1, 2,
			1, 0, 2 // Duplicate one
		};
        
        MeshData data = new MeshData(v, n, t, null, i, 1);
        data.name = debugName;
        return data;
	}
    
    public MeshManager() {
        this.meshes = new HashMap();
        lastName = null;
        lastMesh = null;
    }

	/**
	 * Add a Mesh loaded from user-provided raw data
	 */
	public synchronized Renderable registerMesh(MeshData meshData, boolean computeVertexData, Renderable mesh) {
		// An entry already stored under this name is returned as is; the passed mesh is then
		// neither uploaded nor used.
		if (isLoaded(meshData.name)) {
			mesh = getCachedMesh(meshData.name);
		}
		else {
			if (mesh == null) {
				// Single-frame data gets the interleaved implementation; multi-frame data uses the
				// base Renderable.
				if (meshData.frameCount == 1) {
					mesh = new InterleavedMesh();
				}
				else {
					mesh = new Renderable();
				}
			}

			mesh.uploadMesh(meshData, computeVertexData);
			meshes.put(meshData.name, mesh);
		}

		return mesh;
	}
    
    public synchronized Renderable loadMesh(String filename, boolean computeVertexData, Renderable mesh) {
        if (isLoaded(filename)) {
			EngineLog.info("MeshManager: Already loaded " + filename);
			mesh = getCachedMesh(filename);
		}
        else {
            MeshData mptr;
			// Any exception from opening or parsing leads to the fallback mesh, so this path
			// always hands a mesh to registerMesh.
			try { mptr = readMeshFile(filename); }
			catch (Exception e) {
				EngineLog.error("MeshManager: ERROR opening " + filename);
				mptr = createFallbackMesh(filename);
			}

			mesh = registerMesh(mptr, computeVertexData, mesh);
		}

        return mesh;
    }
    
    public synchronized void unloadAll() {
        EngineLog.info("MeshManager unloading all meshes");
        for (String k : (Set<String>)meshes.keySet()) {
            Renderable m = (Renderable)meshes.get(k);
            m.release();
        }
        meshes.clear();
        // Reset as well, so getCachedMesh cannot return a released mesh.
        lastName = null;
        lastMesh = null;
    }

    public boolean isLoaded(String filename) {
        return meshes.containsKey(filename);
    }

    public synchronized Renderable loadMesh(String filename) {
        return loadMesh(filename, false, null);
    }
    
    public Renderable getCachedMesh(String filename) {
        Renderable m;
        // Compares references, so the shortcut hits only when the very same String object is
        // passed again; equal but distinct strings go through the map.
        if (filename == lastName) {
            m = lastMesh;
        }
        else {
            m = (Renderable)meshes.get(filename);
            // A miss loads the mesh through loadMesh, without computing vertex data.
            if (m == null) {
				EngineLog.info("MeshManager: Couldn't find " + filename + ", attempting to load...");
                loadMesh(filename);
                m = (Renderable)meshes.get(filename);
            }
            lastName = filename;
            lastMesh = m;
        }
        return m;
    }
}
