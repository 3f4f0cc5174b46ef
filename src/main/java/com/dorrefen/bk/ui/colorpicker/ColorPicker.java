/*
 * Custom square View for picking a colour in HSV. A wheel bitmap in the centre encodes hue by
 * angle and saturation by distance from the centre. Around it, the left half ring is filled with
 * the current colour, and the right half ring runs from black at the top to the fully bright hue
 * at the bottom, where brightness is chosen. onSizeChanged derives the radii, the wheel bitmap and
 * the ring paths from the width. onDraw paints them from the shared hsv array, and onTouchEvent
 * writes touched positions back into that array.
 */
package com.dorrefen.bk.ui.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

  private Paint ringPaint;
  private Paint trianglePaint;
  private Paint huePaint;
  private Paint selectorPaint;
  private Paint linePaint;
  private Paint markerPaint;
  private Path ringPath;
  private Path trianglePath;
  private RectF selectorBounds;
  private Bitmap wheelBitmap;
  private Path markerPath;
  private RectF outerBounds;
  private RectF innerBounds;
  private Matrix rotationMatrix;
  /**
   * Sizes derived in onSizeChanged, each a fixed share of the width. outerRadius is larger than
   * innerRadius, which is larger than wheelRadius.
   */
  private int ringWidth;
  private int outerRadius;
  private int innerRadius;
  private int wheelRadius;
  /**
   * The current colour: hue in degrees, then saturation and value in 0..1. It starts as white.
   */
  private float[] hsv = {0f, 0f, 1f};
  public ColorPicker(final Context context) {
    super(context);
    initPaints();
  }

  public ColorPicker(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public ColorPicker(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }

  /**
   * Draws a disc of radius wheelRadius. A sweep gradient sets hue by angle, and a
   * white-to-transparent radial gradient drawn over it fades saturation to zero at the centre.
   */
  private Bitmap createWheelBitmap(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    int[] colors = new int[13];
    final float hsv[] = {0f, 1f, 1f};
    for (int i = 0; i < 13; i++) {
      // Hue starts at 180 at the sweep's zero angle, which points right, and rises 30 degrees per
      // stop going clockwise. For example, stop 3 at the bottom is 270, the same value
      // onTouchEvent's atan2 plus 180 yields there.
      hsv[0] = (180 + i * 30) % 360;
      colors[i] = Color.HSVToColor(hsv);
    }

    // make the circle complete by repeating the first color.
    colors[12] = colors[0];

    SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
    RadialGradient innerGradient = new RadialGradient(width / 2, height / 2, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
    ComposeShader composeShader = new ComposeShader(sweepGradient, innerGradient, PorterDuff.Mode.SRC_OVER);
    ringPaint.setShader(composeShader);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawCircle(width / 2, height / 2, wheelRadius, ringPaint);
    return bitmap;
  }

  // Draws the triangular brightness marker on the outer ring.
  private void drawMarker(Canvas canvas) {
    int cx = getWidth() / 2;
    int cy = getHeight() / 2;
    // Value maps onto the right half ring: 0 points straight up, 0.5 points right and 1 points
    // straight down, matching the line angle in onDraw.
    double lookingAngle = (hsv[2] - 0.5f) * Math.PI;
    // Half the angular width of the marker's base.
    double angleDifference = 0.032724923474893676;
    double aheadAngle = lookingAngle + angleDifference;
    double behindAngle = lookingAngle - angleDifference;
    double topX = outerRadius * Math.cos(lookingAngle);
    double topY = outerRadius * Math.sin(lookingAngle);
    // The tip sits on the outer radius and the base lies ringWidth further out, so the marker
    // points inward at the chosen brightness.
    double aheadX = (outerRadius + ringWidth) * Math.cos(aheadAngle);
    double aheadY = (outerRadius + ringWidth) * Math.sin(aheadAngle);
    double behindX = (outerRadius + ringWidth) * Math.cos(behindAngle);
    double behindY = (outerRadius + ringWidth) * Math.sin(behindAngle);

    markerPath.reset();
    markerPath.moveTo((float) topX + cx, (float) topY + cy);
    markerPath.lineTo((float) aheadX + cx, (float) aheadY + cy);
    markerPath.lineTo((float) behindX + cx, (float) behindY + cy);
    markerPath.lineTo((float) topX + cx, (float) topY + cy);

    // The marker is filled with the current colour, then outlined in black.
    markerPaint.setColor(Color.HSVToColor(hsv));
    markerPaint.setStyle(Style.FILL);
    canvas.drawPath(markerPath, markerPaint);
    markerPaint.setStyle(Style.STROKE);
    markerPaint.setStrokeJoin(Join.ROUND);
    markerPaint.setColor(Color.BLACK);
    canvas.drawPath(markerPath, markerPaint);
  }

  private void initPaints() {
    this.selectorPaint = new Paint();
    this.selectorPaint.setStyle(Style.STROKE);
    this.selectorPaint.setStrokeWidth(2.0f);
    this.selectorPaint.setARGB(128, 0, 0, 0);

    this.linePaint = new Paint();
    this.linePaint.setStyle(Style.STROKE);
    this.linePaint.setStrokeWidth(2.0f);

    this.markerPaint = new Paint();

    this.ringPaint = new Paint();
    this.ringPaint.setAntiAlias(true);
    this.ringPaint.setDither(true);

    this.trianglePaint = new Paint();
    this.trianglePaint.setAntiAlias(true);
    this.trianglePaint.setDither(true);

    this.huePaint = new Paint();
    this.huePaint.setAntiAlias(true);

    this.ringPath = new Path();
    this.trianglePath = new Path();
    this.markerPath = new Path();

    this.outerBounds = new RectF();
    this.innerBounds = new RectF();
    this.selectorBounds = new RectF();
  }

  public int getColor() {
    return Color.HSVToColor(this.hsv);
  }

  @Override
  protected void onDraw(final Canvas c) {
    final int cx = this.getWidth() / 2;
    final int cy = this.getHeight() / 2;

    // The bitmap is wheelRadius*2 on each side, so this offset centres it on the view.
    c.drawBitmap(wheelBitmap, cx - wheelRadius, cy - wheelRadius, null);

    this.huePaint.setColor(Color.HSVToColor(this.hsv));

    c.drawPath(this.ringPath, this.huePaint);

    // Value is forced to 1 here, so the gradient's bright end shows the full hue whatever the
    // current brightness is.
    final int triangleColor = Color.HSVToColor(new float[]{this.hsv[0], this.hsv[1], 1.0f});

    final int[] colors = {Color.BLACK, triangleColor, Color.WHITE};
    // The three colours sit at 0, half and a full turn. Rotated 270 degrees, they put black at the
    // top and the hue at the bottom, which is the span of the right half ring.
    final SweepGradient tr = new SweepGradient(cx, cy, colors, null);
    tr.setLocalMatrix(this.rotationMatrix);
    this.trianglePaint.setShader(tr);
    c.drawPath(this.trianglePath, this.trianglePaint);


    // Inverse of the touch mapping. For example, hue 180 with saturation 1 gives x = cx +
    // wheelRadius and y = cy, the wheel's right edge.
    final double angle = (float) Math.toRadians(this.hsv[0]);
    final int r = (int) (-Math.cos(angle) * this.hsv[1] * this.wheelRadius);
    final int x = (int) (r + cx);
    final int y = (int) (-Math.sin(angle) * this.hsv[1] * this.wheelRadius) + cy;
    // The selector circle's diameter is 7.5 percent of the wheel radius, for example about 10.9 px
    // for a radius of 145.
    final float selectorWidth = wheelRadius * 0.075f;
    float selectorCenterAdjustment = selectorWidth / 2.0f;
    this.selectorBounds.set(
        (int) (x - selectorCenterAdjustment),
        (int) (y - selectorCenterAdjustment),
        (int) (x - selectorCenterAdjustment) + selectorWidth,
        (int) (y - selectorCenterAdjustment) + selectorWidth);
    c.drawOval(this.selectorBounds, this.selectorPaint);

    // The line's grey is the inverse of the value, so it stays visible against both the dark and
    // the bright ends of the ring.
    this.linePaint.setColor(Color.HSVToColor(new float[]{0f, 0f, 1.0f - this.hsv[2]}));
    final double inclinationAngle = (this.hsv[2] - 0.5f) * Math.PI;
    final float cosValue = (float) Math.cos(inclinationAngle);
    final float sinValue = (float) Math.sin(inclinationAngle);
    final float lineStartX = cx + this.innerRadius * cosValue;
    final float lineStartY = cy + this.innerRadius * sinValue;
    final float lineEndX = cx + this.outerRadius * cosValue;
    final float lineEndY = cy + this.outerRadius * sinValue;
    c.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, this.linePaint);

    // ringWidth is 0 for widths under 25 px, and then the marker is skipped.
    if (ringWidth > 0) {
      drawMarker(c);
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final int measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int measureSpecHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Only the sizes are read, not the measure modes. Taking the smaller side keeps the view
    // square.
    final int d = Math.min(measureSpecWidth, measureSpecHeight);
    this.setMeasuredDimension(d, d);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // State written by onSaveInstanceState is a Bundle holding the colour and the superclass
    // state. Any other state goes straight to the superclass.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      this.hsv = bundle.getFloatArray("color");
      super.onRestoreInstanceState(bundle.getParcelable("super"));
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle state = new Bundle();
    state.putFloatArray("color", this.hsv);
    state.putParcelable("super", super.onSaveInstanceState());
    return state;
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    // Example for w = 500: ringWidth is 20, outerRadius is 250 - 10 - 20 = 220, innerRadius is
    // 170, wheelRadius is 145, and the wheel bitmap is 290 px.
    int cx = w / 2;
    int cy = h / 2;
    final int twoPercent = w * 2 / 100;
    final int fivePercent = w * 5 / 100;
    ringWidth = w * 4 / 100;
    final int tenPercent = w * 10 / 100;

    // The gap of two percent plus ringWidth outside outerRadius leaves room for the marker base.
    this.outerRadius = cx - twoPercent - ringWidth;
    this.innerRadius = this.outerRadius - tenPercent;
    this.wheelRadius = this.innerRadius - fivePercent;

    this.outerBounds.set(cx - this.outerRadius, cy - this.outerRadius, cx + this.outerRadius, cy + this.outerRadius);
    this.innerBounds.set(cx - this.innerRadius, cy - this.innerRadius, cx + this.innerRadius, cy + this.innerRadius);

    wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

    this.rotationMatrix = new Matrix();
    // Rotates the brightness gradient so it starts at the top of the ring.
    this.rotationMatrix.preRotate(270, cx, cy);

    // Android angles start at the right and grow clockwise. Going from 270 to 90 counter-clockwise
    // on the outer bounds, then back on the inner bounds, outlines the left half ring.
    this.ringPath.arcTo(this.outerBounds, 270, -180);
    this.ringPath.arcTo(this.innerBounds, 90, 180);

    // The same sweeps, mirrored, trace the right half ring used for brightness.
    this.trianglePath.arcTo(this.outerBounds, 270, 180);
    this.trianglePath.arcTo(this.innerBounds, 90, -180);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // cx and cy here are the touch's offsets from the view centre, not centre coordinates.
        final int cx = x - this.getWidth() / 2;
        final int cy = y - this.getHeight() / 2;
        final double d = Math.sqrt(cx * cx + cy * cy);

        // Touches inside the wheel set hue and saturation. Touches on the right half at or beyond
        // the inner radius set value, clamped to 0..1. Other touches change nothing.
        if (d <= this.wheelRadius) {
          this.hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
          this.hsv[1] = Math.max(0f, Math.min(1f, (float) (d / this.wheelRadius)));
          this.invalidate();
        } else if (x >= this.getWidth() / 2 && d >= innerRadius) {
          this.hsv[2] = (float) Math.max(0f, Math.min(1f, Math.atan2(cy, cx) / Math.PI + 0.5));
          this.invalidate();
        }
        // Consuming down and move events keeps later move events coming to this view.
        return true;
    }
    return super.onTouchEvent(event);
  }

  public void setColor(final int color) {
    // Converts the colour into the existing hsv array, which onDraw reads on the next draw.
    Color.colorToHSV(color, this.hsv);
  }
}
