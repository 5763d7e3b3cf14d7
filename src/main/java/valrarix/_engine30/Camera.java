/*
 * Keeps the settings for a camera and lazily builds its projection, view and combined
 * view-projection matrices. Setters only record new values and raise dirty flags when something
 * actually changed, and the getters rebuild a matrix on first use after a change. Projection mode
 * 0 selects the orthographic box; any other value selects the perspective frustum.
 */
package valrarix._engine30;

public class Camera
{
	/**
	 * Raised on every effective change and never cleared in this class, so code outside it decides
	 * when to reset the flag.
	 */
	protected boolean dirty;
	
	private final Matrix4x4 projection;
	private final Matrix4x4 view;
	private final Matrix4x4 viewProjection;	
	private boolean projectionDirty = true;
	private boolean viewDirty = true;

	private int projectionMode = 0;
	private float fieldOfView = 60;
	private float nearPlane = 1;
	private float farPlane = 1000;
	/**
	 * Width over height, used only by the perspective projection.
	 */
	private float aspect = 9f / 16f;
	private float orthoLeft = -1;
	private float orthoRight = 1;
	private float orthoBottom = -1;
	private float orthoTop = 1;
	private float orthoNear = 0;
	private float orthoFar = 1;
	private final Vector3 eye;
	private final Vector3 center;
	private final Vector3 up;

	private final Vector3 direction;
	private boolean directionDirty = true;
	
	public Camera( int projectionMode )
	{
		projection = new Matrix4x4();
		view = new Matrix4x4();
		viewProjection = new Matrix4x4();
		
		eye = new Vector3();
		// By default the camera sits at the origin looking along +y, with +z up.
		center = new Vector3( 0, 1, 0 );
		up = new Vector3( 0, 0, 1 );
		direction = new Vector3();
		setProjectionMode( projectionMode );
	}
	
	private void updateProjection()
	{
		if ( 0 == projectionMode )
		{
			projection.ortho( orthoLeft, orthoRight, orthoBottom, orthoTop, orthoNear, orthoFar );
		}
		else
		{
			projection.perspective( fieldOfView, aspect, nearPlane, farPlane );
		}
		// The combined matrix is projection times view and is rebuilt whenever either part is.
		Matrix4x4.multiply( viewProjection, projection, view );
		projectionDirty = false;
	}
	
	private void updateView()
	{
		view.setLookAt( eye.x, eye.y, eye.z, center.x, center.y, center.z, up.x, up.y, up.z );
		Matrix4x4.multiply( viewProjection, projection, view );
		viewDirty = false;
	}
	
	public void resetDefaults()
	{
		// Resets to a unit orthographic box with near -1 and far 1 and a view from the origin
		// along +z with up -y, replacing the field defaults.
		setOrtho( -1, 1, 1, -1, -1, 1 );
		setLookAt( 0, 0, 0, 0, 0, 1, 0, -1, 0 );
	}
	
	public void setAspect( float aspect )
	{
		if ( this.aspect != aspect )
		{
			projectionDirty = true;
			dirty = true;
			this.aspect = aspect;
		}
	}
	
	public void setPerspective( float fov, float zNear, float zFar )
	{
		if ( this.fieldOfView != fov || this.nearPlane != zNear || this.farPlane != zFar )
		{
			projectionDirty = true;
			dirty = true;
			this.fieldOfView = fov;
			this.nearPlane = zNear;
			this.farPlane = zFar;
		}
	}
	
	public void setOrtho( float left, float right, float bottom, float top, float nearPlane, float farPlane )
	{
		if ( left != this.orthoLeft || right != this.orthoRight || bottom != this.orthoBottom
				|| top != this.orthoTop || nearPlane != this.orthoNear || farPlane != this.orthoFar )
		{
			projectionDirty = true;
			dirty = true;
			this.orthoLeft = left;
			this.orthoRight = right;
			this.orthoBottom = bottom;
			this.orthoTop = top;
			this.orthoNear = nearPlane;
			this.orthoFar = farPlane;
		}
	}
	
	public void setLookAt( float eyeX, float eyeY, float eyeZ, float cX, float cY, float cZ, float upX, float upY,
			float upZ )
	{
		if ( eye.x != eyeX || eye.y != eyeY || eye.z != eyeZ
				|| center.x != cX || center.y != cY || center.z != cZ
				|| up.x != upX || up.y != upY || up.z != upZ )
		{
			eye.x = eyeX;
			eye.y = eyeY;
			eye.z = eyeZ;
			
			center.x = cX;
			center.y = cY;
			center.z = cZ;
			
			up.x = upX;
			up.y = upY;
			up.z = upZ;
			
			viewDirty = true;
			directionDirty = true;
			dirty = true;
		}
	}
	
	/**
	 * Marks everything dirty even when the mode is unchanged, so the next getter rebuilds.
	 */
	public void setProjectionMode( int mode )
	{
		projectionMode = mode;
		viewDirty = true;
		projectionDirty = true;
		directionDirty = true;
		dirty = true;
	}
	
	public Vector3 getDirection()
	{
		// Direction is center minus eye, normalised. With the defaults it is (0, 1, 0); when eye
		// equals center it is (0, 0, 0).
		if ( directionDirty )
		{
			direction.copyFrom( center );
			direction.subtract( eye );
			direction.normalize();
			directionDirty = false;
		}
		return direction;
	}
	
	public Matrix4x4 getView()
	{
		if ( viewDirty )
		{
			updateView();
		}
		return view;
	}
	
	/**
	 * Refreshes only the projection; getViewProjection is what brings the combined matrix fully up
	 * to date.
	 */
	public Matrix4x4 getProjection()
	{
		if ( projectionDirty )
		{
			updateProjection();
		}
		return projection;
	}
	
	/**
	 * View is refreshed before projection, so whichever update runs last multiplies with both
	 * parts current.
	 */
	public Matrix4x4 getViewProjection()
	{
		if ( viewDirty )
		{
			updateView();
		}
		if ( projectionDirty )
		{
			updateProjection();
		}
		return viewProjection;
	}
}
