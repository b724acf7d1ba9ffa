package android.support.v7.d.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;
import android.view.View;

/**
 * Draws three bars that blend into an arrow as the progress changes. Progress 0 gives the
 * three-bar shape and progress 1 gives the arrow. Every length, offset and angle below is
 * interpolated linearly between those two ends.
 */
public final class d extends Drawable {
   private final Paint paint;
   private final Path path;
   private float gapBetweenBars;
   private float progress;
   private float arrowShaftLength;
   private float barLength;
   private float arrowHeadLength;
   private float maxCutForBarSize;
   private final int size;
   /**
    * The final tilt of the two side bars, as 45 degrees in radians.
    */
   private static final float ARROW_HEAD_ANGLE = (float)Math.toRadians(45.0D);
   private boolean verticalMirror;
   private boolean spin;
   private int direction;

   public final int getIntrinsicWidth() {
      return this.size;
   }

   public final void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
      this.invalidateSelf();
   }

   public final void setAlpha(int alpha) {
      // Alpha is compared first, so setting the same value does not cause a redraw.
      if (alpha != this.paint.getAlpha()) {
         this.paint.setAlpha(alpha);
         this.invalidateSelf();
      }

   }

   public d(Context context) {
      this.paint = new Paint();
      this.path = new Path();
      this.verticalMirror = false;
      this.direction = 2;
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeJoin(Paint.Join.MITER);
      this.paint.setStrokeCap(Paint.Cap.BUTT);
      this.paint.setAntiAlias(true);
      // Any attribute the theme leaves out falls back to the default given in its getter (0, 0.0F
      // or true). The array is recycled at the end of the constructor, after the last read.
      TypedArray array = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
      int color = array.getColor(R.styleable.DrawerArrowToggle_color, 0);
      if (color != this.paint.getColor()) {
         this.paint.setColor(color);
         this.invalidateSelf();
      }

      float thickness = array.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F);
      if (this.paint.getStrokeWidth() != thickness) {
         this.paint.setStrokeWidth(thickness);
         // Half the stroke times cos 45°. For example, a thickness of 4 gives 2 × 0.7071 ≈ 1.41.
         // The shaft ends are trimmed by this amount, and the side bars are pulled in to it, so
         // the stroke corners meet.
         this.maxCutForBarSize = (float)(thickness / 2.0F * Math.cos(ARROW_HEAD_ANGLE));
         this.invalidateSelf();
      }

      boolean spinBars = array.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true);
      if (this.spin != spinBars) {
         this.spin = spinBars;
         this.invalidateSelf();
      }

      // The gap is rounded to whole pixels, and bar length and head length are rounded the same
      // way, so the bars land on pixel boundaries.
      float gap = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F));
      if (gap != this.gapBetweenBars) {
         this.gapBetweenBars = gap;
         this.invalidateSelf();
      }

      // This one size is reported as both the intrinsic width and the intrinsic height.
      this.size = array.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
      this.barLength = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
      this.arrowHeadLength = Math.round(array.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
      this.arrowShaftLength = array.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
      array.recycle();
   }

   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   public final void draw(Canvas canvas) {
      Rect bounds = this.getBounds();
      boolean flip = false;
      // direction selects the mirroring. 0 never mirrors and 1 always mirrors. 2, and any unknown
      // value, mirror when the layout direction is right to left. 3 mirrors when it is left to
      // right.
      switch(this.direction) {
      case 2:
      default:
         if (DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
            flip = true;
         }
         break;
      case 3:
         flip = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR;
         break;
      case 1:
         flip = true;
         break;
      case 0:
         flip = false;
      }

      // The diagonal of a square with side arrowHeadLength. For example, 6 gives about 8.49.
      float headDiagonal = (float)Math.sqrt(this.arrowHeadLength * this.arrowHeadLength * 2.0F);
      // Equals barLength at progress 0 and headDiagonal at progress 1.
      float arrowHeadBarLength = (headDiagonal - this.barLength) * this.progress + this.barLength;
      float shaftLength = this.barLength + (this.arrowShaftLength - this.barLength) * this.progress;
      float shaftCut = Math.round(this.maxCutForBarSize * this.progress);
      float barAngle = ARROW_HEAD_ANGLE * this.progress;
      // Unmirrored, the rotation runs from -180 to 0. Mirrored, it runs from 0 to 180. Either way
      // it makes a half turn.
      float startRotation = flip ? 0.0F : -180.0F;
      float rotation = startRotation + ((flip ? 180.0F : 0.0F) - startRotation) * this.progress;
      float arrowWidth = Math.round(Math.cos(barAngle) * arrowHeadBarLength);
      float arrowHeight = Math.round(arrowHeadBarLength * Math.sin(barAngle));
      this.path.rewind();
      // The distance between bar centres. The side bars start this far from the middle bar and end
      // at -maxCutForBarSize.
      float barGap = this.gapBetweenBars + this.paint.getStrokeWidth();
      float sideBarOffset = barGap + (-this.maxCutForBarSize - barGap) * this.progress;
      float leftEdge = -shaftLength / 2.0F;
      this.path.moveTo(leftEdge + shaftCut, 0.0F);
      this.path.rLineTo(shaftLength - shaftCut * 2.0F, 0.0F);
      this.path.moveTo(leftEdge, sideBarOffset);
      this.path.rLineTo(arrowWidth, arrowHeight);
      this.path.moveTo(leftEdge, -sideBarOffset);
      this.path.rLineTo(arrowWidth, -arrowHeight);
      this.path.close();
      // Saving and restoring the canvas keeps the translate and rotate from reaching later drawing
      // on the same canvas.
      canvas.save();
      float strokeWidth = this.paint.getStrokeWidth();
      // Example: height 24, stroke 2, gap 3. 24 - 6 = 18, and 18 - 6 = 12. Then 12 / 4 * 2 = 6,
      // and adding 3 + 3 gives 12. The int cast and the integer divide drop odd remainders.
      float remainingSpace = bounds.height() - 3.0F * strokeWidth;
      // Vertical centre of the bars, kept on an even pixel offset
      float yOffset = (int)(remainingSpace - 2.0F * this.gapBetweenBars) / 4 * 2
            + (strokeWidth * 1.5F + this.gapBetweenBars);
      canvas.translate(bounds.centerX(), yOffset);
      // With spinning on, the shape rotates with progress, and the direction reverses when exactly
      // one of verticalMirror and flip is true. With spinning off, only a fixed 180° turn is
      // applied when mirrored.
      if (this.spin) {
         canvas.rotate(rotation * (this.verticalMirror ^ flip ? -1 : 1));
      } else if (flip) {
         canvas.rotate(180.0F);
      }

      canvas.drawPath(this.path, this.paint);
      canvas.restore();
   }

   public final int getIntrinsicHeight() {
      return this.size;
   }

   public final void setProgress(float progress) {
      // A redraw is requested only when the value actually changes.
      if (this.progress != progress) {
         this.progress = progress;
         this.invalidateSelf();
      }

   }

   public final void setVerticalMirror(boolean flipped) {
      // Only changes the spin direction used in draw. A redraw is requested only when the value
      // changes.
      if (this.verticalMirror != flipped) {
         this.verticalMirror = flipped;
         this.invalidateSelf();
      }

   }
}
