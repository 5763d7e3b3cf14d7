/*
 * Holds an RGBA color as four mutable floats, normally in 0 to 1, and converts it to and from
 * Android packed ARGB integers and a space-separated text form. Arithmetic changes the color in
 * place, and both scale and divide go through multiply. toText writes the four values in the order
 * parse reads them, so a color survives a round trip with multiply 1 and add 0.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;

import java.io.Serializable;

@SuppressLint( "FloatMath" )
public class Color4 implements Serializable
{
	public float red;
	public float green;
	public float blue;
	public float alpha;
	
	public Color4( float red, float green, float blue, float alpha )
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	/**
	 * Defaults to opaque white: alpha is set first and then copied into the three color channels.
	 */
	public Color4()
	{
		alpha = 1;
		red = green = blue = alpha;
	}
	
	public void setXyzAlpha( Vector3 vector, float alpha )
	{
		red = vector.x;
		green = vector.y;
		blue = vector.z;
		this.alpha = alpha;
	}
	
	/**
	 * Each 0 to 255 channel is divided by 255, so 0xFF808080 gives alpha 1 and about 0.502 for
	 * red, green and blue.
	 */
	public void setArgb( int argb )
	{
		red = android.graphics.Color.red( argb ) / 255.0f;
		green = android.graphics.Color.green( argb ) / 255.0f;
		blue = android.graphics.Color.blue( argb ) / 255.0f;
		alpha = android.graphics.Color.alpha( argb ) / 255.0f;
	}
	
	public int toArgb()
	{
		return packArgb( red, green, blue, alpha );
	}
	
	public void set( float red, float green, float blue, float alpha )
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	public void copyFrom( Color4 color )
	{
		this.red = color.red;
		this.green = color.green;
		this.blue = color.blue;
		this.alpha = color.alpha;
	}
	
	public void scale( float scalar )
	{
		multiply( scalar, scalar, scalar, scalar );
	}
	
	/**
	 * Scales by the reciprocal, so every channel, alpha included, is divided.
	 */
	public void divide( float scalar )
	{
		scale( 1 / scalar );
	}
	
	public void multiply( float red, float green, float blue, float alpha )
	{
		this.red *= red;
		this.green *= green;
		this.blue *= blue;
		this.alpha *= alpha;
	}
	
	public String toText()
	{
		return this.red + " " + this.green + " " + this.blue + " " + this.alpha;
	}
	
	/**
	 * Splits the text on single spaces, multiplies each parsed value by multiply and then adds
	 * add: with multiply 2 and add 0, "0.25 0.5 0.5" becomes 0.5, 1, 1. Fewer than three tokens
	 * leave the color untouched, and exactly three leave alpha as it was.
	 */
	public void parse( String text, float add, float multiply )
	{
		String[] colorTokens = text.split( " " );
		try
		{
			if ( colorTokens.length >= 3 )
			{
				this.red = Float.parseFloat( colorTokens[ 0 ] ) * multiply + add;
				this.green = Float.parseFloat( colorTokens[ 1 ] ) * multiply + add;
				this.blue = Float.parseFloat( colorTokens[ 2 ] ) * multiply + add;
			}
			if ( colorTokens.length >= 4 )
			{
				this.alpha = Float.parseFloat( colorTokens[ 3 ] ) * multiply + add;
			}
		}
		catch ( Exception e )
		{
			// Any parse failure overwrites all four channels, including any already parsed, with
			// opaque white.
			this.red = this.green = this.blue = this.alpha = 1.0f;
			e.printStackTrace();
		}
	}
	
	public boolean equalsComponents( float red, float green, float blue, float alpha )
	{
		return this.red == red &&
				this.green == green &&
				this.blue == blue &&
				this.alpha == alpha;
	}
	
	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		else if ( !( obj instanceof Color4 ) )
		{
			return false;
		}
		else
		{
			Color4 other = (Color4) obj;
			return equalsComponents( other.red, other.green, other.blue, other.alpha );
		}
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 17;
		result = prime * result + Float.floatToIntBits( red );
		result = prime * result + Float.floatToIntBits( green );
		result = prime * result + Float.floatToIntBits( blue );
		return prime * result + Float.floatToIntBits( alpha );
	}
	
	@Override
	public String toString()
	{
		return String.format( "(%f, %f, %f, %f)", red, green, blue, alpha );
	}
	
	public static int packArgb( float red, float green, float blue, float alpha )
	{
		// Each channel is multiplied by 255 and truncated toward zero, so 0.5 packs to 127, not
		// 128.
		return android.graphics.Color.argb( (int) ( alpha * 255 ), (int) ( red * 255 ), (int) ( green * 255
		), (int) ( blue * 255 ) );
	}
	
	/**
	 * percent 0 yields color1 and percent 1 yields color2. All four blended values are computed as
	 * arguments before set runs, so out may be color1 or color2.
	 */
	public static void lerp( Color4 out, Color4 color1, Color4 color2, float percent )
	{
		float percent2 = 1 - percent;
		out.set( color1.red * percent2 + color2.red * percent, color1.green * percent2 + color2.green * percent,
				color1.blue * percent2 + color2.blue * percent, color1.alpha * percent2 + color2.alpha * percent );
	}
}
