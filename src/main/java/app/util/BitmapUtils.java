/*
 * Builds one transparent ARGB_8888 image from several bitmaps placed side by side, each
 * overlapping its neighbour by half a width and centred vertically. decodeResources decodes
 * drawable resource ids in order and passes the results to stitchBitmaps, which sizes the canvas
 * and draws them.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public abstract class BitmapUtils {

    public static Bitmap decodeResources(Context context, int... resourceIds) {
        Bitmap bitmaps[] = new Bitmap[resourceIds.length];
        for (int i = 0; i < resourceIds.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resourceIds[i]);
        }

        return stitchBitmaps(bitmaps);
    }

    public static Bitmap stitchBitmaps(Bitmap... bitmaps) {
        int width = 0;
        int height = 0;

        // The canvas width is the first bitmap's full width plus half the width of each later
        // bitmap, so three 100-pixel bitmaps give 100 + 50 + 50 = 200. The height is the tallest
        // bitmap's height. At least one bitmap is required.
        for (int i = 0; i < bitmaps.length; i++) {
            height = Math.max(height, bitmaps[i].getHeight());
            if (i == 0) {
                width = bitmaps[i].getWidth();
            }
            else {
                width += bitmaps[i].getWidth() / 2;
            }
        }

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Drawing runs right to left. With those three bitmaps, left starts at 150 and drops by 50
        // before each draw, so they land at 100, 50 and 0, and each later bitmap covers the left
        // half of the one before it.
        int left = width - (bitmaps[0].getWidth() / 2);
        int top = 0;

        Paint paint = new Paint();
        for (Bitmap bitmap : bitmaps) {
            // A shorter bitmap is centred, so a 60-pixel bitmap on a 100-pixel canvas gets top 20.
            if (bitmap.getHeight() < height) {
                top = (height - bitmap.getHeight()) / 2;
            }
            else {
                top = 0;
            }

            left -= bitmap.getWidth() / 2;

            canvas.drawBitmap(bitmap, left, top, paint);
        }

        return dest;
    }
}
