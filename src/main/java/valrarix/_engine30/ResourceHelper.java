package valrarix._engine30;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class for helping access application resources.
 */
public class ResourceHelper {
	/**
	 * Get a resource id. 
	 * @param resName The name of the resource.
	 * @param typeName The type of the resource (drawable, string, raw)
	 * @return The Id, or 0 if not found.
	 */
	public static int getResourceId(String resName, String typeName) {
		return appResources.getIdentifier(resName, typeName, appContext.getPackageName());
	}

	/**
	 * Get the application Context.
	 * 
	 * @return The Context.
	 */
    public static Context getContext() {
	    return appContext;
    }

	/**
	 * Open a raw resource.
	 * @param id The resource id.
	 */
	public static InputStream openRawResource(int id) {
		return appResources.openRawResource(id);
	}

    /**
     * Get the string resource with the given name.
     * @return The string.
     */
    public static String getStringResource(final String resourceName) {
        return appResources.getString(getResourceId(resourceName, "string"));
    }
    
    /**
     * Initializes the context and related resources for the application.
     * Call before using any resources in the application.
     */
    public static void init(Context ctxt) {
    	appContext = ctxt.getApplicationContext();
    	appResources = appContext.getResources();
    	appAssets = appContext.getAssets();
    }
    
    /**
     * Open an asset for reading. 
     * @param name Name of the resource. Should not start with a /
     * @return An InputStream.
     */
    public static InputStream openAsset(String name) throws IOException {
        return appAssets.open(name);		
	}
    
	/**
	 * Open a raw resource. Must be named as it appears in R.raw.
	 * Ex. R.raw.sometext => openRawResource("sometext")
	 * 
	 * @param name Name of entry.
	 * @return An InputStream.
	 */
	public static InputStream openRawResourceByName(String name) {
		return openRawResource(getResourceId(name, "raw"));
	}
    
    private static Context appContext = null;
    private static Resources appResources = null;
    private static AssetManager appAssets = null;
}
