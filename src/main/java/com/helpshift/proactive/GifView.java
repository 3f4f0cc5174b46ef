/*
 * Plays an animated GIF, decoded into an android.graphics.Movie, by redrawing itself frame after
 * frame. setGif decodes the file. onDraw picks the frame from the clock time modulo the movie
 * duration, clips to the corner radii, and scales with applyScaleType. It then draws the frame and
 * the border and schedules the next frame. onMeasure sizes the view from the measure specs, the
 * aspect ratio and the movie size. Of the setters, only setBorderStyle requests a redraw itself.
 */
package com.helpshift.proactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.view.View;

import io.sentry.instrumentation.file.SentryFileInputStream;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GifView extends View {
    public enum ScaleType {
        CENTER_CROP,
        FIT_CENTER,
        FIT_XY
    }

    private Movie movie;
    private Paint paint;
    /**
     * Eight values, all zero by default, handed unchanged to CanvasHelper.clipToCornerRadii on
     * every draw.
     */
    private float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
    private long startTime = 0; // Record the start time of the animation
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private ScaleType scaleType = ScaleType.CENTER_CROP; // Default scale type
    private float aspectRatio = 1.0f;
    private final String logTag = "GifView";

    public GifView(Context context) {
        super(context);
    }

    /**
     * Changes the canvas matrix so a movie drawn at the origin fills the canvas by the chosen
     * type. For a 200x100 canvas and a 100x100 movie, widthScale is 2 and heightScale is 1.
     * FIT_CENTER scales by 1 and shifts right 50. CENTER_CROP scales by 2 and shifts up 50, so the
     * overflow is cut off by the clip.
     */
    private void applyScaleType(Canvas canvas, float canvasWidth, float canvasHeight, float movieWidth, float movieHeight) {
        // Bails out before the divisions below, leaving the movie drawn unscaled at its own size.
        if (movieWidth <= 0 || movieHeight <= 0 || canvasWidth <= 0 || canvasHeight <= 0) return;

        float widthScale = canvasWidth / movieWidth;
        float heightScale = canvasHeight / movieHeight;
        float scale = 1.0f;
        float translateX = 0;
        float translateY = 0;

        switch (scaleType) {
            case FIT_CENTER:
                scale = Math.min(widthScale, heightScale);
                translateX = (canvasWidth - movieWidth * scale) / 2;
                translateY = (canvasHeight - movieHeight * scale) / 2;
                break;
            case CENTER_CROP:
                scale = Math.max(widthScale, heightScale);
                translateX = (canvasWidth - movieWidth * scale) / 2;
                translateY = (canvasHeight - movieHeight * scale) / 2;
                break;
            case FIT_XY:
                // This extra save level is popped by the caller's restoreToCount, so it needs no
                // restore here.
                canvas.save();
                canvas.translate(0, 0);
                canvas.scale(widthScale, heightScale);
                return; // Skipping the scale and translation application at the end
        }

        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it does not recognise. Until
     * this runs, paint is null when passed to drawBorder.
     */
    public void setBorderStyle(int borderWidth, String color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.parseColor(color));
        invalidate(); // Trigger a redraw to apply the new border style
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (movie == null) {
                return;
            }

            float canvasWidth = getWidth();
            float canvasHeight = getHeight();
            float movieWidth = movie.width();
            float movieHeight = movie.height();

            long currentTime = System.currentTimeMillis();
            // The 1000 ms floor also keeps the modulo below from dividing by zero when the movie
            // reports no duration. A 400 ms GIF therefore cycles on a 1000 ms period.
            int duration = Math.max(movie.duration(), 1000); // Loop over at least one second
            // The result lies in 0 to duration minus 1, so the animation loops.
            int time = (int) ((currentTime - startTime) % duration); // Calculate animation time

            // Two save levels: the outer one keeps the corner clip for the border too, and the
            // inner one holds only the scaling, so restoring it returns to view pixels.
            int saveCount = canvas.save();
            CanvasHelper.clipToCornerRadii(canvas, cornerRadii, canvasWidth, canvasHeight);
            int scaleSaveCount = canvas.save();
            applyScaleType(canvas, canvasWidth, canvasHeight, movieWidth, movieHeight);

            movie.setTime(time);
            movie.draw(canvas, 0, 0);

            canvas.restoreToCount(scaleSaveCount);

            // Drawn after the movie so the border sits on top, in view pixels inside the clip.
            CanvasHelper.drawBorder(canvas, paint, canvasWidth, canvasHeight, 0); // Apply border

            canvas.restoreToCount(saveCount);

            // Schedule the next animation frame
            postInvalidateOnAnimation();
        } catch (Exception e) {
            // The exception is only logged. Because postInvalidateOnAnimation sits inside the try,
            // a failed draw schedules no next frame.
            Logger.logDebugWithError(logTag, "Error in drawing canvas in GifView", e);
        }
    }

    /**
     * Any EXACTLY or AT_MOST width takes the full offered width, and the height is derived as
     * width / aspectRatio, e.g. 300 with 1.5 gives 300x200. If only the height is bounded, the
     * width comes from the movie. If neither is bounded, the view uses the movie's size, which is
     * 0x0 before setGif.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a decoded movie, its size is taken as zero.
        int imageWidth = movie != null ? movie.width() : 0;
        int imageHeight = movie != null ? movie.height() : 0;
        int width = 0;
        int height = 0;
        float aspectRatio = this.aspectRatio;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Calculate width and height based on measure specs & aspect ratio
        // 3 possibilities, based on the measure mode, can occur
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
            height = (int) (width / aspectRatio);
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
            width = imageWidth;
        } else {
            // width and height are unknown
            width = imageWidth;
            height = imageHeight;
        }
        setMeasuredDimension(width, height);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setCornerRadius(float[] radiiList) {
        this.cornerRadii = radiiList;
    }

    public void setGif(File gifFile) throws FileNotFoundException {
        // The stream is wrapped by Sentry's factory so the file read is instrumented.
        // FileNotFoundException comes from opening the file.
        FileInputStream fis = SentryFileInputStream.Factory.create(new FileInputStream(gifFile), gifFile);
        // If decoding yields null, onDraw returns early and draws nothing.
        movie = Movie.decodeStream(fis);
    }

    public void setScaleType(ScaleType type) {
        this.scaleType = type;
    }
}
