/*
 * Loads a DDS texture from a stream into a DdsImage and packs the four-character codes that
 * identify its compression formats. Any failure, including an unsupported format, yields null
 * instead of an exception.
 */
package valrarix._engine30;

import java.io.DataInputStream;
import java.io.InputStream;

public class DdsLoader
{
    /**
     * Packs the first character into the lowest byte, matching the little-endian order in which
     * DdsImage reads the code.
     */
    private static int fourcc( char c1, char c2, char c3, char c4 )
    {
        return c1 |
                ( c2 << 8 ) |
                ( c3 << 16 ) |
                ( c4 << 24 );
    }

    static final int fourccDxt1 = fourcc( 'D', 'X', 'T', '1' );
    static final int fourccDxt2 = fourcc( 'D', 'X', 'T', '2' );
    static final int fourccDxt3 = fourcc( 'D', 'X', 'T', '3' );
    static final int fourccDxt4 = fourcc( 'D', 'X', 'T', '4' );
    static final int fourccDxt5 = fourcc( 'D', 'X', 'T', '5' );
    static final int fourccDx10 = fourcc( 'D', 'X', '1', '0' );

    public static DdsImage load( InputStream inputStream )
    {
        DdsImage image = new DdsImage();
        try
        {
            image.read( new DataInputStream( inputStream ) );
        }
        catch ( Exception e )
        {
            image = null;
        }
        return image;
    }
}
