package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that tints another Drawable.
 */
class TintedBitmapDrawable extends Drawable {
    private Bitmap sourceBitmap; // the input bitmap
    private Bitmap tintedBitmap; // the output bitmap
    private Canvas tintedCanvas; // the renderer backing the output
    private int tintColor; // the tint color

    public TintedBitmapDrawable(Drawable wrapped) {
        // convert the wrapped drawable into a bitmap
        sourceBitmap = Bitmap.createBitmap(wrapped.getIntrinsicWidth(), wrapped.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        wrapped.draw(new Canvas(sourceBitmap));

        // set up the canvas
        tintedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        tintedCanvas = new Canvas(tintedBitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        
        // center it horizontally, place it at three quarters of the height
        float xPos = (bounds.width() - sourceBitmap.getWidth()) / 2.0f;
        float yPos = bounds.height() * 0.75f - sourceBitmap.getHeight() / 2.0f;

        // reset the canvas        
        tintedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        // first draw the bitmap
        tintedCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        
        // then apply a pure tint color
        tintedCanvas.drawColor(tintColor, PorterDuff.Mode.SRC_ATOP);
        
        // finally draw the bitmap
        canvas.drawBitmap(tintedBitmap, xPos, yPos, null);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // ignore
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // ignore
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        tintColor = color;
    }
}
