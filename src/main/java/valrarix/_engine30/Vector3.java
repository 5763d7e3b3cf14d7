/*
 * Holds a mutable three-component float vector used across the engine for positions, directions
 * and sensor readings. Instance methods change the vector in place and return nothing, so callers
 * can reuse one object instead of allocating a new one each step. The static helpers work on raw
 * components or write into an output the caller supplies. Equality compares components exactly,
 * and the hash mixes their bit patterns.
 */
package valrarix._engine30;

import java.io.Serializable;

public class Vector3 implements Serializable
{
	public float x, y, z;
	
	public Vector3()
	{
		x = 0;
		y = 0;
		z = 0;
	}
	
	public Vector3( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void set( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void copyFrom( Vector3 v )
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}
	
	public void scale( float scalar )
	{
		x *= scalar;
		y *= scalar;
		z *= scalar;
	}
	
	public void add( Vector3 v )
	{
		add( v.x, v.y, v.z );
	}
	
	public void add( float x, float y, float z )
	{
		this.x += x;
		this.y += y;
		this.z += z;
	}
	
	public void subtract( Vector3 v )
	{
		subtract( v.x, v.y, v.z );
	}
	
	public void subtract( float x, float y, float z )
	{
		this.x -= x;
		this.y -= y;
		this.z -= z;
	}
	
	public void setAll( float value )
	{
		set( value, value, value );
	}
	
	/**
	 * Divides each component by the length using one reciprocal. A zero-length vector is left
	 * unchanged instead of turning into NaN. Example: (3, 0, 4) has length 5 and becomes (0.6, 0,
	 * 0.8).
	 */
	public void normalize()
	{
		float length = Vector3.length( x, y, z );
		if ( 0 != length ) 
		{
			float oneOverLength = 1 / length;
			x *= oneOverLength;
			y *= oneOverLength;
			z *= oneOverLength;
		}
	}
	
	/**
	 * Gives the angle of the x-y projection in degrees, measured from +x toward +y, in the range
	 * -180 to 180; (0, 1) gives 90.
	 */
	public float angleXY()
	{
		return angleDegrees( x, y );
	}
	
	public float dot( Vector3 v )
	{
		return dot( x, y, z, v.x, v.y, v.z );
	}
	
	public float dot( float x, float y, float z )
	{
		return dot( this.x, this.y, this.z, x, y, z );
	}
	
	public boolean equalsComponents( float x, float y, float z )
	{
		return this.x == x
				&& this.y == y
				&& this.z == z;
	}
	
	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		else if ( !( obj instanceof Vector3 ) )
		{
			return false;
		}
		else
		{
			Vector3 other = (Vector3) obj;
			return equalsComponents( other.x, other.y, other.z );
		}
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 17;
		// Starts from 17 and folds in each component's raw bit pattern with multiplier 31, so
		// vectors with identical bits hash alike.
		result = prime * result + Float.floatToIntBits( x );
		result = prime * result + Float.floatToIntBits( y );
		return prime * result + Float.floatToIntBits( z );
	}
	
	@Override
	public String toString()
	{
		return "("+x+", "+y+", "+z+")";
	}
	
	/**
	 * All three results go into locals before any write, so out may be the same object as v1 or
	 * v2. Example: the x axis crossed with the y axis gives (0, 0, 1).
	 */
	public static void cross( Vector3 out, Vector3 v1, Vector3 v2 )
	{
		float x = v1.y * v2.z - v1.z * v2.y;
		float y = v1.z * v2.x - v1.x * v2.z;
		float z = v1.x * v2.y - v1.y * v2.x;
		out.x = x;
		out.y = y;
		out.z = z;
	}
	
	public static float length( float x, float y, float z )
	{
		return (float) Math.sqrt( x * x + y * y + z * z );
	}
	
	public static float angleDegrees( float x, float y )
	{
		return (float) Math.atan2( y, x ) * ( 180 / (float) Math.PI );
	}
	
	/**
	 * Returns a new vector; zero input comes back as (0, 0, 0).
	 */
	public static Vector3 normalized( float x, float y, float z )
	{
		Vector3 v = new Vector3( x, y, z );
		v.normalize();
		return v;
	}
	
	public static float dot( float x1, float y1, float z1, float x2, float y2, float z2 )
	{
		return x1 * x2 + y1 * y2 + z1 * z2;
	}
}
