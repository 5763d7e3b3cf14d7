/*
 * Parses a DDS header and its block-compressed pixel data from a big-endian DataInputStream.
 * Values the code uses are byte-swapped with Integer.reverseBytes because the file stores them
 * little-endian; the rest are read only to skip past them. read maps legacy four-character codes
 * onto the three DXGI block formats and rejects anything else, and getGlFormat turns the result
 * into a GL constant.
 */
package valrarix._engine30;

import java.io.DataInputStream;
import java.io.IOException;

public class DdsImage
{
    // DXGI block-compressed formats: BC1 (DXT1), BC2 (DXT2/3), BC3 (DXT4/5)
    private static final int dxgiFormatBc1 = 71;
    private static final int dxgiFormatBc2 = 74;
    private static final int dxgiFormatBc3 = 77;

    private void readPixelFormat( DataInputStream inputStream ) throws IOException
    {
        int flags;
        int pixelFormatSize;
        int rgbBitCount;
        int rBitMask;
        int gBitmask;
        int bBitMask;
        int aBitMask;

        pixelFormatSize = inputStream.readInt();
        flags = inputStream.readInt();
        // Byte-swapped so it compares equal to the codes built by DdsLoader.fourcc.
        format = Integer.reverseBytes( inputStream.readInt() );
        rgbBitCount = inputStream.readInt();
        rBitMask = inputStream.readInt();
        gBitmask = inputStream.readInt();
        bBitMask = inputStream.readInt();
        aBitMask = inputStream.readInt();
    }
    
    private void readFourCc( DataInputStream inputStream ) throws IOException
    {
        format = Integer.reverseBytes( inputStream.readInt() );
        int reserved = inputStream.readInt();
        int miscFlags1 = inputStream.readInt();
        int arraySize = inputStream.readInt();
        int miscFlags2 = inputStream.readInt();
    }
    
    private void readHeader( DataInputStream inputStream ) throws IOException
    {
        int size = inputStream.readInt();
        int flags = inputStream.readInt();
        
        // Height comes before width in the header.
        height = Integer.reverseBytes( inputStream.readInt() );
        width = Integer.reverseBytes( inputStream.readInt() );
        
        int linearSize = inputStream.readInt();
        int pitch = inputStream.readInt();
        mipCount = Integer.reverseBytes( inputStream.readInt() );
        
        // Skips eleven reserved 32-bit words.
        for ( int i = 0; i < 11; i++ )
        {
            inputStream.readInt();
        }
        
        readPixelFormat( inputStream );
        
        int caps = inputStream.readInt();
        int caps2 = inputStream.readInt();
        int caps3 = inputStream.readInt();
        int caps4 = inputStream.readInt();
        int reserved2 = inputStream.readInt();
    }
    
    public int width;
    public int height;
    public int mipCount;
    public int format;
    public byte[] data;
    
    public int getGlFormat()
    {
        // Maps each supported block format to its GL compressed format constant; anything else
        // gives 0.
        return dxgiFormatBc1 == format ? 0x83F0
                : dxgiFormatBc2 == format ? 0x83F2
                : dxgiFormatBc3 == format ? 0x83F3
                : 0;
    }
    
    public void read( DataInputStream inputStream ) throws IOException
    {
        // Read only to move past the first four bytes.
        int magic = inputStream.readInt();
        magic = Integer.reverseBytes( magic );
        
        readHeader( inputStream );
        
        // The extended-header code means the DXGI format follows in a second header. Otherwise
        // DXT1 becomes BC1, DXT2 and DXT3 become BC2, and DXT4 and DXT5 become BC3.
        if ( DdsLoader.fourccDx10 == format )
        {
            readFourCc( inputStream );
        }
        else
        {
            format = DdsLoader.fourccDxt1 == format ? dxgiFormatBc1 : format;
            format = DdsLoader.fourccDxt2 == format ? dxgiFormatBc2 : format;
            format = DdsLoader.fourccDxt3 == format ? dxgiFormatBc2 : format;
            format = DdsLoader.fourccDxt4 == format ? dxgiFormatBc3 : format;
            format = DdsLoader.fourccDxt5 == format ? dxgiFormatBc3 : format;
        }
        
        final boolean ok = dxgiFormatBc1 == format
                || dxgiFormatBc2 == format
                || dxgiFormatBc3 == format;
        
        if ( !ok )
        {
            Utility.logMessage( "Unsupported DDS format: " + format );
            // Thrown so that DdsLoader.load turns the unsupported image into null.
            throw new RuntimeException();
        }
        
        // Data is laid out in 4 by 4 pixel blocks of 8 bytes for BC1 and 16 for the others, with
        // each side rounded up to at least one block. A 256 by 128 BC1 image needs 64 times 32
        // times 8, which is 16384 bytes. Only this one image size is read, because mipCount does
        // not enter the length.
        int dataLength = ( dxgiFormatBc1 == format ? 8 : 16 ) * Math.max( 1, ( width + 3 ) / 4 )
                * Math.max( 1, ( height + 3 ) / 4 );
        data = new byte[ dataLength ];
        // readFully throws if the stream ends before the whole block area has arrived.
        inputStream.readFully( data );
    }
}
