package android.support.v7.d.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

/**
 * Draws three bars that blend into an arrow as the progress field k changes. k = 0 gives the
 * three-bar shape and k = 1 gives the arrow. Every length, offset and angle below is interpolated
 * linearly between those two ends.
 */
public final class d extends Drawable {
   private final Paint a_4;
   private final Path h;
   private float f;
   private float k;
   private float e;
   private float d;
   private float c;
   private float l;
   private final int i_2;
   /**
    * The final tilt of the two side bars, as 45 degrees in radians.
    */
   private static final float b = (float)Math.toRadians(45.0D);
   private boolean j_2;
   private boolean g;
   private int m;

   public final int getIntrinsicWidth() {
      return this.i_2;
   }

   public final void setColorFilter(ColorFilter colorFilter) {
      this.a_4.setColorFilter(colorFilter);
      this.invalidateSelf();
   }

   public final void setAlpha(int alpha) {
      // Alpha is compared first, so setting the same value does not cause a redraw.
      if (alpha != this.a_4.getAlpha()) {
         this.a_4.setAlpha(alpha);
         this.invalidateSelf();
      }

   }

   public d(Context context) {
      this.a_4 = new Paint();
      this.h = new Path();
      this.j_2 = false;
      this.m = 2;
      this.a_4.setStyle(Paint.Style.STROKE);
      this.a_4.setStrokeJoin(Paint.Join.MITER);
      this.a_4.setStrokeCap(Paint.Cap.BUTT);
      this.a_4.setAntiAlias(true);
      // Any attribute the theme leaves out falls back to the default given in its getter (0, 0.0F
      // or true). The array is recycled at the end of the constructor, after the last read.
      TypedArray array = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
      int color = array.getColor(R.styleable.DrawerArrowToggle_color, 0);
      if (color != this.a_4.getColor()) {
         this.a_4.setColor(color);
         this.invalidateSelf();
      }

      float thickness = array.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F);
      if (this.a_4.getStrokeWidth() != thickness) {
         this.a_4.setStrokeWidth(thickness);
         // Half the stroke times cos 45°. For example, a thickness of 4 gives 2 × 0.7071 ≈ 1.41.
         // The shaft ends are trimmed by this amount, and the side bars are pulled in to it, so
         // the stroke corners meet.
         this.l = (float)((double)(thickness / 2.0F) * Math.cos((double)b));
         this.invalidateSelf();
      }

      boolean spinBars = array.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true);
      if (this.g != spinBars) {
         this.g = spinBars;
         this.invalidateSelf();
      }

      // The gap is rounded to whole pixels, and bar length and head length are rounded the same
      // way, so the bars land on pixel boundaries.
      float gap = (float)Math.round(array.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F));
      if (gap != this.f) {
         this.f = gap;
         this.invalidateSelf();
      }

      // This one size is reported as both the intrinsic width and the intrinsic height.
      this.i_2 = array.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
      this.d = (float)Math.round(array.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
      this.c = (float)Math.round(array.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
      this.e = array.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
      array.recycle();
   }

   public final int getOpacity() {
      // -3 is PixelFormat.TRANSLUCENT.
      return -3;
   }

   public final void draw(Canvas canvas) {
      Rect bounds = this.getBounds();
      boolean flip = false;
      // m selects the mirroring. 0 never mirrors and 1 always mirrors. 2, and any unknown value,
      // mirror when the layout direction is 1. 3 mirrors when it is 0.
      switch(this.m) {
      case 2:
      default:
         if (DrawableCompat.getLayoutDirection(this) == 1) {
            flip = true;
         }
         break;
      case 3:
         flip = DrawableCompat.getLayoutDirection(this) == 0;
         break;
      case 1:
         flip = true;
         break;
      case 0:
         flip = false;
      }

      float headLength = this.c;
      // The diagonal of a square with side c. For example, c = 6 gives about 8.49.
      float headDiagonal = (float)Math.sqrt((double)(headLength * headLength * 2.0F));
      float barLength = this.d;
      float progress = this.k;
      // Equals barLength at progress 0 and headDiagonal at progress 1.
      float arrowHeadBarLength = (headDiagonal - barLength) * progress + barLength;
      float shaftLength = barLength + (this.e - barLength) * progress;
      float shaftCut = (float)Math.round((this.l - 0.0F) * progress + 0.0F);
      float barAngle = 0.0F + (b - 0.0F) * this.k;
      // Unmirrored, the rotation runs from -180 to 0. Mirrored, it runs from 0 to 180. Either way
      // it makes a half turn.
      float startRotation = flip ? 0.0F : -180.0F;
      float rotation = startRotation + ((flip ? 180.0F : 0.0F) - startRotation) * this.k;
      double headBarLength = (double)arrowHeadBarLength;
      double angle = (double)barAngle;
      float arrowWidth = (float)Math.round(Math.cos(angle) * headBarLength);
      float arrowHeight = (float)Math.round(headBarLength * Math.sin(angle));
      this.h.rewind();
      // The distance between bar centres. The side bars start this far from the middle bar and end
      // at -l.
      float barGap = this.f + this.a_4.getStrokeWidth();
      float sideBarOffset = barGap + (-this.l - barGap) * this.k;
      float leftEdge = -shaftLength / 2.0F;
      this.h.moveTo(leftEdge + shaftCut, 0.0F);
      this.h.rLineTo(shaftLength - shaftCut * 2.0F, 0.0F);
      this.h.moveTo(leftEdge, sideBarOffset);
      this.h.rLineTo(arrowWidth, arrowHeight);
      this.h.moveTo(leftEdge, -sideBarOffset);
      this.h.rLineTo(arrowWidth, -arrowHeight);
      this.h.close();
      // Saving and restoring the canvas keeps the translate and rotate from reaching later drawing
      // on the same canvas.
      canvas.save();
      float strokeWidth = this.a_4.getStrokeWidth();
      // Example: height 24, stroke 2, gap 3. 24 - 6 = 18, and 18 - 6 = 12. Then 12 / 4 * 2 = 6,
      // and adding 3 + 3 gives 12. The int cast and the integer divide drop odd remainders.
      float remainingSpace = (float)bounds.height() - 3.0F * strokeWidth;
      float gap = this.f;
      // Vertical centre of the bars, kept on an even pixel offset
      float yOffset = (float)((int)(remainingSpace - 2.0F * gap) / 4 * 2) + (strokeWidth * 1.5F + gap);
      canvas.translate((float)bounds.centerX(), yOffset);
      // With spinning on, the shape rotates with progress, and the direction reverses when exactly
      // one of j_2 and flip is true. With spinning off, only a fixed 180° turn is applied when
      // mirrored.
      if (this.g) {
         canvas.rotate(rotation * (float)(this.j_2 ^ flip ? -1 : 1));
      } else if (flip) {
         canvas.rotate(180.0F);
      }

      canvas.drawPath(this.h, this.a_4);
      canvas.restore();
   }

   public final int getIntrinsicHeight() {
      return this.i_2;
   }

   public final void a(float progress) {
      // A redraw is requested only when the value actually changes.
      if (this.k != progress) {
         this.k = progress;
         this.invalidateSelf();
      }

   }

   public final void a(boolean flipped) {
      // Only changes the spin direction used in draw. A redraw is requested only when the value
      // changes.
      if (this.j_2 != flipped) {
         this.j_2 = flipped;
         this.invalidateSelf();
      }

   }
}
