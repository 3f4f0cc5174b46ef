package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable into a bitmap with rounded corners and a border.
 */
public final class BitmapUtils2 {

    private BitmapUtils2() {
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable, int width, int height,
                                          int borderColor, int cornerRadius, int borderWidth) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float half = borderWidth / 2f;
        RectF bounds = new RectF(half, half, width - half, height - half);
        Path clip = new Path();
        clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, border);
        }
        return bitmap;
    }
}
