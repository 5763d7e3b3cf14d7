/*
 * Loads images into OpenGL textures and keeps them in a map keyed by name. loadTextureFull
 * generates and binds a texture id and sets filter and wrap modes. It then tries sources in turn:
 * the ETC loader, a raw "_dds" resource, a drawable, a raw TGA resource, a file in app internal
 * storage and finally a file path. When every source fails it uploads a built-in 8 x 8 RGB image
 * under the same name. Bitmaps are resized to powers of two or fitted to the max texture size, and
 * drawables can get a full mipmap chain. getTexture and bindTexture load unknown names on demand,
 * and unload frees both the GL texture and the map entry.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

public class TextureManager {
    /**
     * Parallel to CUBE_MAP_SUFFIXES: the cube face at each index pairs with the name suffix at the
     * same index.
     */
    private static final int[] CUBE_MAP_TARGETS = { GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Z,
                                                    GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z,
                                                    GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_X,
                                                    GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_X,
                                                    GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Y,
                                                    GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y};

    private static final String[] CUBE_MAP_SUFFIXES = { "_f", "_b", "_l", "_r", "_u", "_d" };

    /**
     * Maps a name to its TextureInfo; failed loads are stored too, with the default image, so
     * isLoaded stays true for them until unload.
     */
    private HashMap textures = new HashMap();
    /**
     * One-entry cache for getTexture, matched by reference equality on the name and cleared by
     * unload.
     */
    private String lastName = null;
    private TextureInfo lastTexture = null;
    private final EtcLoader etc1Loader = new EtcLoader();

    /**
     * Tries 1, 2, 4 up to 2^maxLog2 and keeps a power only if it is strictly closer than value's
     * distance from 0. Example with 300: 256 is 44 away and 512 is 212, so 256 wins. A tie such as
     * 384 keeps the smaller 256, values above the largest power clamp to it, and 0 returns 0
     * because nothing beats a distance of 0.
     */
    private static int nearestPowerOfTwo(int value) {
        int bestValue = 0x0;
        int currDif = Integer.MAX_VALUE;
        int bestDif = Math.abs(value);
        int powTwo = 0x1;
        int maxLog2 = GL20.getMaxTextureSizeLog2();

        for (int i = 0; i <= maxLog2; ++i) {
            currDif = Math.abs(value - powTwo);
            if (currDif < bestDif) {
                bestDif = currDif;
                bestValue = powTwo;
            }
            powTwo *= 2;
        }
        return bestValue;
    }

    private static Bitmap scaleBitmap(Bitmap bmp, boolean usePow2) {
        int newWidth;
        int newHeight;

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // The longer side is rounded first and the shorter side is scaled by the same ratio before
        // rounding, roughly keeping the aspect. Example 1000 x 600: width becomes 1024, height
        // 1024 / 1000 * 600 = 614, which rounds to 512.
        if (usePow2) {
            if (bmpWidth > bmpHeight) {
                newWidth = nearestPowerOfTwo(bmpWidth);
                newHeight = nearestPowerOfTwo ((int)((float)newWidth / bmpWidth * bmpHeight));
            } else {
                newHeight = nearestPowerOfTwo(bmpHeight);
                newWidth = nearestPowerOfTwo ((int)((float)newHeight / bmpHeight * bmpWidth));
            }
        } else {
            // Without powers of two, the longer side is capped at the max texture size with the
            // other side scaled to match, and each side is then made even. Example with a max of
            // 2048 and 4000 x 3000: 2048 x 1536. A 301 x 200 bitmap within the limit becomes 300 x
            // 200.
            newWidth = GL20.getMaxTextureSize();
            newHeight = newWidth;

            if (bmpWidth >= bmpHeight && bmpWidth > newWidth) {
                newHeight = (int)((float)newWidth / bmpWidth * bmpHeight);
            } else if (bmpHeight > bmpWidth && bmpHeight > newWidth) {
                newHeight = newWidth;
                newWidth = (int)((float)newWidth / bmpHeight * bmpWidth);
            } else {
                newWidth = bmpWidth;
                newHeight = bmpHeight;
            }

            if (newWidth % 2 != 0) {
                --newWidth;
            }

            if (newHeight % 2 != 0) {
                --newHeight;
            }
        }

        // The input bitmap is recycled when a scaled copy is made, so callers must keep only the
        // returned bitmap.
        if (newWidth != bmpWidth || newHeight != bmpHeight) {
            EngineLog.info("  - scaling image to " + newWidth + " x " + newHeight +
                      " (original " + bmpWidth + " x " + bmpHeight + ")");
            Bitmap newBmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
            bmp.recycle();
            bmp = newBmp;
        } else {
            EngineLog.info("  - loading image at " + newWidth + " x " + newHeight);
        }
        return bmp;
    }

    /**
     * Decodes a subsampled bitmap from a file so that OpenGL never has to
     * scale the texture.
     *
     * The resulting bitmap has its resolution bounded by the max texture
     * size of the device and by a maximum total pixel count, and the EXIF
     * orientation of the file is applied.
     *
     * @param filename
     * @param maxPixels
     */
    public static Bitmap decodeSampled(String filename, int maxPixels) {
        // Get bitmap dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        // With inJustDecodeBounds set only the size is read; a zero width or height means the file
        // could not be decoded.
        if(0 == options.outWidth || 0 == options.outHeight){
            return null;
        }

        // Halve the sample size until the longer side fits the max texture size
        int glSampleSize = 1;
        // Example with a max of 2048 and an image 5000 pixels wide: 5000 and 2500 are too large,
        // 1250 fits, so the sample size is 4.
        if(options.outWidth > options.outHeight){
            while((options.outWidth / glSampleSize) > GL20.getMaxTextureSize()){
                glSampleSize *= 2;
            }
        } else {
            while((options.outHeight / glSampleSize) > GL20.getMaxTextureSize()){
                glSampleSize *= 2;
            }
        }

        String msg = "  - ";
        if(glSampleSize > 1){
            msg += "Reduced for glMaxTextureSize: "+glSampleSize + " - ";
        }

        // Double the sample size until the pixel count fits within maxPixels; the decoder rounds
        // any other sample size down to a power of two
        int memorySampleSize = glSampleSize;
        // Starts from glSampleSize so it never undoes the texture-size limit. Example 4000 x 3000
        // with maxPixels 1048576: size 2 gives 3,000,000 pixels, size 4 gives 750,000, so 4 is
        // used.
        while(((options.outHeight / memorySampleSize) * (options.outWidth / memorySampleSize)) >
              maxPixels){
            memorySampleSize *= 2;
        }

        if(memorySampleSize != glSampleSize) {
            msg += "Reduced for overall size: "+memorySampleSize + " - ";
        }

        // Load the Bitmap with subsampling
        options.inJustDecodeBounds = false;
        options.inSampleSize = memorySampleSize;
        Bitmap sampledImage = BitmapFactory.decodeFile(filename, options);
        if (sampledImage == null) {
            return null;
        }

        // EXIF rotation
        Matrix orientationFix = new Matrix();
        int orientation = 1;
        // A missing or unreadable EXIF block falls back to 1, which leaves the matrix as identity.
        try {
          ExifInterface exif = new ExifInterface(filename);
          orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (Exception ex) {
          msg += "No EXIF data";
          orientation = 1;
        }
        // Only 2, 3, 4, 6 and 8 change the matrix; any other value is just logged and the bitmap
        // keeps its stored orientation.
        switch(orientation) {
        default:
          msg += "EXIF orientation: " + orientation;
          break;
        case 2:
          orientationFix.postScale(-1, 1);
          msg += "EXIF orientation: FLIP_HORIZONTAL";
          break;
        case 3:
          orientationFix.postRotate(180);
          msg += "EXIF orientation: ROTATE_180";
          break;
        case 4:
          orientationFix.postScale(1, -1);
          msg += "EXIF orientation: FLIP_VERTICAL";
          break;
        case 6:
          orientationFix.postRotate(90);
          msg += "EXIF orientation: ROTATE_90";
          break;
        case 8:
          orientationFix.postRotate(270);
          msg += "EXIF orientation: ROTATE_270";
          break;
        }
        EngineLog.info(msg);
        // The matrix is applied with filtering into a new bitmap, which swaps width and height for
        // the 90 and 270 degree cases.
        return Bitmap.createBitmap(sampledImage, 0, 0,
                                   sampledImage.getWidth(), sampledImage.getHeight(),
                                   orientationFix, true);
    }

    /**
     * Uploads the built-in table to level 0 of target as an 8 x 8 RGB image and reports 8 x 8
     * through sizes; it is the fallback when every other source fails.
     */
    private void loadDefaultTexture(int textureId, int target, int[] sizes) {
        byte [] defaultTex = {
            // line 0
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,

            // line 1
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,

            // line 2
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,

            // line 3
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,

            // line 4
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,

            // line 5
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,

            // line 6
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x7f, (byte)0x7f,(byte)0x7f,(byte)0x00,
            (byte)0x7f,(byte)0x00,(byte)0x00, (byte)0x00,(byte)0x7f,(byte)0x00,

            // line 7
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f,
            (byte)0x7f,(byte)0x7f,(byte)0x00, (byte)0x7f,(byte)0x00,(byte)0x00,
            (byte)0x00,(byte)0x7f,(byte)0x00, (byte)0x00,(byte)0x00,(byte)0x7f
        };

        // 192 bytes is 8 rows of 8 pixels at 3 bytes each, matching the upload below.
        ByteBuffer temp = ByteBuffer.allocateDirect(192);
        temp.order(ByteOrder.nativeOrder());
        temp.put(defaultTex);
        temp.position(0);

        // The min filter is reset to GL_LINEAR because only level 0 is uploaded here; the mipmap
        // filter that loadTextureFull may have set would leave the texture incomplete.
        GL20.instance.glTexParameterf(GLES30.GL_TEXTURE_2D,
                               GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR );

        GL20.instance.glTexImage2D(target, 0, GLES30.GL_RGB,
                            8, 8, 0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, temp );
        sizes[0] = 8;
        sizes[1] = 8;
    }

    /**
     * The stream is closed by try-with-resources, and any exception while opening or decoding
     * returns false.
     */
    private boolean loadFromResourceId(int resId, int target, int[] sizes, int[] originalSize) {
        boolean result = true;
        try (InputStream is = ResourceHelper.openRawResource(resId)) {
            result = decodeTextureStream(is, target, sizes, originalSize);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Uploads a DDS image already in a GPU-compressed format; it is never scaled, so sizes and
     * originalSize both get the file's dimensions. Returns false when DdsLoader yields null.
     */
    private boolean loadCompressedTexture(int resId, int[] sizes, int[] originalSize) {
        boolean result = false;
        DdsImage ddsImage = DdsLoader.load(ResourceHelper.openRawResource(resId));
        if (ddsImage != null) {
            ByteBuffer ddsData = Utility.allocateNativeBuffer(ddsImage.data.length);
            ddsData.put( ddsImage.data );
            ddsData.position( 0 );
            // Only level 0 is uploaded, so the linear min filter replaces any mipmap filter.
            GL20.instance.glTexParameterf(GLES30.GL_TEXTURE_2D,
                                   GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR );
            GL20.instance.glCompressedTexImage2D(GLES30.GL_TEXTURE_2D,
                                           0,
                                           ddsImage.getGlFormat(),
                                           ddsImage.width,
                                           ddsImage.height,
                                           0,
                                           ddsImage.data.length,
                                           ddsData );
            sizes[0] = ddsImage.width;
            sizes[1] = ddsImage.height;
            originalSize[0] = ddsImage.width;
            originalSize[1] = ddsImage.height;
            result = true;
        }
        return result;
    }

    /**
     * Decodes a drawable with dithering off and closes the stream whatever happens, then hands the
     * bitmap to uploadBitmap; a null decode gives false.
     */
    private boolean loadBitmapResource(int resId, int[] sizes, int[] originalSize,
                                       boolean useMips, boolean usePow2) {
        boolean result = false;

        Bitmap bitmap = null;
        InputStream is = ResourceHelper.openRawResource(resId);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                EngineLog.error(" - ERROR: failed at BitmapFactory.decodeStream!");
            }
        }

        result = uploadBitmap(bitmap, sizes, originalSize, useMips, usePow2);
        if (bitmap != null) bitmap.recycle();
        return result;
    }

    /**
     * originalSize gets the decoded size before scaling and sizes gets the size actually uploaded,
     * so callers can compare the two.
     */
    private boolean uploadBitmap(Bitmap bmp, int[] sizes, int[] originalSize,
                                 boolean useMips, boolean usePow2) {
        boolean result = false;
        if (bmp != null) {
            result = true;
            originalSize[0] = bmp.getWidth();
            originalSize[1] = bmp.getHeight();
            bmp = scaleBitmap(bmp, usePow2);
            // check if mipmaps need to reformat the bitmap
            int internalFormat = GLUtils.getInternalFormat (bmp);

            // Formats that GL20 reports as unsupported are copied to ARGB_8888 before upload.
            if (!GL20.supportsFormat(internalFormat)) {
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
                EngineLog.info(String.format(" - unsupported format (0x%x) converted to RGBA.", internalFormat));
            }
            sizes[0] = bmp.getWidth();
            sizes[1] = bmp.getHeight();
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bmp, 0);

            // Each level halves both sides, with a floor of 1, until 1 x 1. Example 256 x 64:
            // 128x32, 64x16, 32x8, 16x4, 8x2, 4x1, 2x1, 1x1, eight levels after level 0.
            if (useMips) {
                EngineLog.info("  - Using mipmaps");
                int level = 0;
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                while (width > 1 || height > 1) {
                    width = Math.max (1, width / 2);
                    height = Math.max (1, height / 2);
                    ++level;

                    // Each level is scaled from the previous level, not the original, and the
                    // previous level is recycled once the new one exists.
                    Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, width, height, true);
                    bmp.recycle();
                    bmp = bmp2;

                    // Handle internal format conversion if needed.
                    if (internalFormat != GLUtils.getInternalFormat (bmp)
                        && (internalFormat == GLES30.GL_RGBA)) {
                        bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
                    }
                    GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, level, bmp, 0);
                }
            }
            bmp.recycle();
        } else {
            EngineLog.info(" - bitmap was null!");
        }
        return result;
    }

    /**
     * Decodes a TGA stream and uploads it at its own size: format 8 goes up as luminance, 24 as
     * RGB and any other value as RGBA; any exception gives false.
     */
    private boolean decodeTextureStream(InputStream is, int target, int[] sizes, int[] originalSize) {
        boolean result = false;

        // The filter is set on GL_TEXTURE_2D while the image goes to target; both are
        // GL_TEXTURE_2D when called from loadTextureFull.
        GL20.instance.glTexParameterf(GLES30.GL_TEXTURE_2D,
                               GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR );

        try {
            TgaDecoder decoder = new TgaDecoder();
            TgaImage image = decoder.decode(is);
            if(image.format == 8){
                GL20.instance.glTexImage2D(target, 0, GLES30.GL_LUMINANCE,
                      image.width, image.height, 0, GLES30.GL_LUMINANCE,
                      GLES30.GL_UNSIGNED_BYTE, image.data );
            }else if(image.format == 24){
                GL20.instance.glTexImage2D(target, 0, GLES30.GL_RGB,
                      image.width, image.height, 0, GLES30.GL_RGB,
                      GLES30.GL_UNSIGNED_BYTE, image.data );
            }else{
                GL20.instance.glTexImage2D(target, 0, GLES30.GL_RGBA,
                      image.width, image.height, 0, GLES30.GL_RGBA,
                      GLES30.GL_UNSIGNED_BYTE, image.data );
            }

            sizes[0] = image.width;
            sizes[1] = image.height;
            originalSize[0] = image.width;
            originalSize[1] = image.height;

            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Loads through loadBitmap, so the image is already capped in pixel count and EXIF-rotated,
     * then scales it and uploads level 0 only with a linear min filter.
     */
    private boolean loadBitmapFile(String filename, int[] sizes, int[] originalSize,
                                   boolean useMips, boolean usePow2) {
        boolean result = true;
        Bitmap bmp = loadBitmap(filename);
        if (bmp != null) {
            originalSize[0] = bmp.getWidth();
            originalSize[1] = bmp.getHeight();
            bmp = scaleBitmap(bmp, usePow2);
            sizes[0] = bmp.getWidth();
            sizes[1] = bmp.getHeight();

            GL20.instance.glTexParameterf(GLES30.GL_TEXTURE_2D,
                                    GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);

            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reads a file from the app's internal storage. originalSize comes from a companion name +
     * "_size" file holding two ints when that file exists, else from the decoded bitmap. Any
     * failure opening or reading the main file returns false.
     */
    private boolean loadFromInternalStorage(String name, int[] sizes,
                                            int[] originalSize, boolean useMips, boolean usePow2) {
        boolean result = true;
        Bitmap bmp = null;


        Context context = ResourceHelper.getContext();

        try{
            FileInputStream fis = context.openFileInput(name);
            bmp = BitmapFactory.decodeStream(fis, null,null);
            fis.close();
            try{
                fis = context.openFileInput(name+"_size");
                DataInputStream dis = new DataInputStream(fis);
                originalSize[0]=dis.readInt();
                originalSize[1]=dis.readInt();

                dis.close();
            }catch(Exception e){
                originalSize[0] = bmp.getWidth();
                originalSize[1] = bmp.getHeight();
            }
        } catch(Exception ex){
            return false;
        }

        bmp = scaleBitmap(bmp, usePow2);
        sizes[0] = bmp.getWidth();
        sizes[1] = bmp.getHeight();

        GL20.instance.glTexParameterf(GLES30.GL_TEXTURE_2D,
                               GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR );

        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bmp, 0);

        return result;
    }

    /**
     * A maxPixels of 1048576 equals 1024 x 1024.
     */
    public static Bitmap loadBitmap(String filename) {
        return decodeSampled(filename, 1048576);
    }

    public synchronized int loadTexture(String name, boolean useMips) {
        return loadTextureFull(name, useMips, false);
    }

    /**
     * A name already in the map returns its stored id, including names that fell back to the
     * default image.
     */
    public synchronized int loadTextureFull(String name, boolean useMips, boolean clampToEdge) {
        int textureId = 0;
        if (isLoaded (name)) {
            EngineLog.info("TextureManager already loaded " + name);
            textureId = getTextureId(name);
            return textureId;
        }

        EngineLog.info("TextureManager reading " + name);

        // glGenTextures writes one int into a direct buffer in native byte order; 4 bytes hold
        // exactly one id.
        ByteBuffer temp = ByteBuffer.allocateDirect(4);
        temp.order(ByteOrder.nativeOrder());
        IntBuffer buf = temp.asIntBuffer();
        GL20.instance.glGenTextures(1, buf);
        textureId = buf.get(0);

        int target = GLES30.GL_TEXTURE_2D;
        GL20.instance.glBindTexture(target, textureId);

        int[] sizes = new int[2];
        int[] originalSize = new int[2];
        boolean result = false;

        // The mipmap filter only suits loaders that upload a full chain; the others reset it to
        // GL_LINEAR.
        if (useMips) {
            GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR_MIPMAP_NEAREST );
        } else {
            GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);
        }

        GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);

        // Clamped textures are passed usePow2 false below, so only repeating textures are rounded
        // to powers of two.
        if (clampToEdge) {
            GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
            GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
        } else {
            GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_REPEAT );
            GL20.instance.glTexParameterf(target, GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_REPEAT );
        }

        // The ETC loader is tried first; the resource and file sources run only when it fails.
        result = etc1Loader.loadEtc(name, target, sizes, originalSize, useMips);

        if (!result) {
            try {
                int drawableId = ResourceHelper.getResourceId(name, "drawable");
                int rawId = ResourceHelper.getResourceId(name, "raw");
                int ddsId = ResourceHelper.getResourceId(name + "_dds", "raw");

                // A resource id of 0 means the name was not found, so the first nonzero id picks
                // the source: the "_dds" raw resource, then a drawable, then a raw resource. With
                // none of them, internal storage and then a plain file path are tried.
                if (ddsId != 0) {
                    result = loadCompressedTexture(ddsId, sizes, originalSize);
                } else if (drawableId != 0) {
                    result = loadBitmapResource(drawableId, sizes, originalSize, useMips, !clampToEdge);
                } else if (rawId != 0) {
                    result = loadFromResourceId (rawId, target, sizes, originalSize);
                } else if (!result) {
                    result = loadFromInternalStorage(name, sizes, originalSize, useMips, !clampToEdge);// use for anything created by the app at runtime
                    if (!result) {
                        result = loadBitmapFile(name, sizes, originalSize, useMips, !clampToEdge);
                    }
                }
            } catch (Exception e) {
                result = false;
            }
        }

        // The generated id is kept and cached with the default image, so later loads of the same
        // name return it without retrying until the name is unloaded.
        if (!result) {
            EngineLog.error(" - ERROR: failed to read " + name + ", using default image");
            // load a default texture here
            loadDefaultTexture(textureId, target, sizes);
            TextureInfo info = new TextureInfo(textureId, target, sizes[0], sizes[1],
                                               sizes[0], sizes[1],
                                               true);
            textures.put(name, info);
        } else {
            TextureInfo info = new TextureInfo(textureId, target, sizes[0], sizes[1],
                                               originalSize[0], originalSize[1],
                                               false);
            textures.put(name, info);
        }
        return textureId;
    }

    public synchronized void unloadAll() {
        // Keys are copied to an array first because unload removes map entries, which would break
        // iteration over the live key set.
        Object[] objectNames = textures.keySet().toArray();
        for(int i = 0; i < objectNames.length; i++)  {
            String name = (String)objectNames[i];
            unload(name);
        }
    }

    public boolean isLoaded(String name) {
        return textures.containsKey(name);
    }

    public int getTextureId(String name) {
        return getTexture(name).id;
    }

    /**
     * On a miss this loads the name with mipmaps; loadTextureFull stores an entry even on failure,
     * so the second lookup finds one. That path leaves the one-entry cache unchanged.
     */
    public TextureInfo getTexture(String name) {
        TextureInfo result = null;
        if (lastName == name) { // expect the strings to be pointer equal if used by the same caller repeatedly
            result = lastTexture;
        } else {
            result = (TextureInfo)textures.get(name);
            if (result != null) {
                lastTexture = result;
                lastName = name;
            } else {
                EngineLog.info("TextureManager couldn't find texture: " + name + ", attempting load...");
                loadTexture(name);
                result = (TextureInfo)textures.get(name);
            }
        }
        return result;
    }

    /**
     * Binds the texture's own target and id, loading the name first if it is unknown.
     */
    public void bindTexture(String name) {
        TextureInfo tex = getTexture(name);
        GL20.instance.glBindTexture(tex.target, tex.id);
    }

    public synchronized boolean unload(String name) {
        boolean hadTexture = false;
        if (!isLoaded(name)) {
            EngineLog.info("TextureManager doesn't need to unload " + name);
        } else {
            EngineLog.info("TextureManager unloading " + name);

            TextureInfo texInfo = (TextureInfo)textures.get(name);

            int textureId = texInfo.id;

            // delete from OpenGL
            ByteBuffer temp = ByteBuffer.allocateDirect(4);
            temp.order(ByteOrder.nativeOrder());
            IntBuffer tempBuffer = temp.asIntBuffer();
            tempBuffer.put(textureId);
            tempBuffer.position(0);
            // glDeleteTextures reads the id from a direct native-order buffer holding one int.
            GL20.instance.glDeleteTextures(1, tempBuffer);

            // delete from hashmap, and from the last lookup
            textures.remove(name);
            // Clearing lastName stops a later reference-equal lookup from returning the deleted
            // entry.
            if (name.equals(lastName)) lastName = null;
            hadTexture = true;
        }
        return hadTexture;
    }


    public synchronized int loadTexture(String name)
    {
        return loadTexture(name, true);
    }

    /**
     * Reports whether a texture could be found without loading it. It checks the map, then
     * drawable, raw and "_etc1" raw resources, then a file path and internal storage, in that
     * order. A failure to open the internal-storage file counts as not found.
     */
    public boolean hasTexture(String name) {
        boolean result = false;
        if (name == null) {return false;}
        try {
            Object existing = textures.get(name);
            if (existing != null) return true;
        } catch (Exception e) {

        }

        if (ResourceHelper.getResourceId(name, "drawable") != 0) {
            result = true;
        } else if (ResourceHelper.getResourceId(name, "raw") != 0) {
            result = true;
        } else if (ResourceHelper.getResourceId(name+"_etc1", "raw") != 0) {
            result = true;
        } else if (new File(name).exists()) {
            result = true;
        } else {
            try {
                FileInputStream fis = ResourceHelper.getContext().openFileInput(name);
                fis.close();
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
