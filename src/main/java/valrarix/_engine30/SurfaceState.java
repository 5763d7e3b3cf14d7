/*
 * Collects what the renderer needs about one drawing surface: its pixel size, the Android surface
 * holder and the EGL surface made for it. The engine sets the size and holder from surface
 * callbacks. The EGL surface starts as EGL_NO_SURFACE until one is stored.
 */
package valrarix._engine30;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public final class SurfaceState
{
    private int width;
    private int height;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    private SurfaceHolder holder;
    
    /**
     * Clears the EGL surface and the size but keeps the holder.
     */
    public void reset()
    {
        this.eglSurface = EGL10.EGL_NO_SURFACE;
        this.width = 0;
        this.height = 0;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    public void setSize( int width, int height )
    {
        this.width = width;
        this.height = height;
    }
    
    public void setHolder( SurfaceHolder holder )
    {
        this.holder = holder;
    }
    
    public void setEglSurface( EGLSurface surface )
    {
        eglSurface = surface;
    }
    
    public EGLSurface getEglSurface()
    {
        return eglSurface;
    }
    
    public SurfaceHolder getHolder()
    {
        return holder;
    }
}
