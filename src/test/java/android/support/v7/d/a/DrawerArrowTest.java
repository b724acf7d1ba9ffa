/*
 * Robolectric test of the arrow drawable d, built in a context themed with AppTheme and sized to
 * its own intrinsic size before each test. RecordingCanvas stands in for a real canvas and keeps
 * only what the last drawPath and rotate calls handed it. draw() renders one frame into a fresh
 * RecordingCanvas, so each assertion sees the state of a single frame. The tests compare that
 * recorded geometry, paint and angle with the values that d's setters should produce.
 */
package android.support.v7.d.a;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.bellavan.applinigerweb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerArrowTest {
    private Context context;
    private d arrow;
    private float dp;

    /** Keeps what the drawable draws instead of drawing it. */
    private static final class RecordingCanvas extends Canvas {
        /**
         * Overwritten on every drawPath, so after a frame it holds the bounds of the last path
         * drawn. computeBounds measures the path's lines, not the stroke, so the 2 dp thickness
         * never widens it.
         */
        final RectF bounds = new RectF();
        Paint paint;
        float rotation;

        @Override
        public void drawPath(Path path, Paint paint) {
            path.computeBounds(bounds, true);
            this.paint = paint;
        }

        @Override
        public void rotate(float degrees) {
            // Only the last angle is kept; rotations are not summed. It stays 0 if draw never
            // calls rotate.
            rotation = degrees;
        }
    }

    @Before
    public void create() {
        // d reads its size, stroke and colour from theme attributes, so the bare application
        // context is wrapped in AppTheme first.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        arrow = new d(context);
        dp = context.getResources().getDisplayMetrics().density;
        // translate is not overridden, so the recorded bounds stay in the path's own coordinates
        // centred on 0. That is why the expected boxes below are symmetric around the origin.
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
    }

    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        arrow.draw(canvas);
        return canvas;
    }

    @Test
    public void takesItsSizeStrokeAndColourFromTheThemesDrawerArrowStyle() {
        // The size is rounded to whole pixels: at density 2 this is 48 and at density 1.5 it is
        // 36.
        assertEquals(Math.round(24 * dp), arrow.getIntrinsicWidth());
        assertEquals(Math.round(24 * dp), arrow.getIntrinsicHeight());
        Paint paint = draw().paint;
        assertEquals(2 * dp, paint.getStrokeWidth(), 0.01F);
        TypedArray secondary = context.obtainStyledAttributes(new int[] {android.R.attr.textColorSecondary});
        // The paint colour must equal the default colour of the theme's textColorSecondary.
        assertEquals(secondary.getColorStateList(0).getDefaultColor(), paint.getColor());
        secondary.recycle();
    }

    @Test
    public void drawsThreeBarsAtZeroAndAnArrowAtOne() {
        // Bars: 18 dp long, 3 dp apart, 2 dp thick, so their centres lie 5 dp above and below.
        RectF bars = draw().bounds;
        // Each bar runs from -9 dp to 9 dp. The outer bars' centres lie at ±5 dp, which gives the
        // box's top and bottom.
        assertEquals(new RectF(-9 * dp, -5 * dp, 9 * dp, 5 * dp), bars);

        // Arrow: a 16 dp shaft whose head arms (6 dp) start at its left end.
        arrow.setProgress(1.0F);
        RectF head = draw().bounds;
        assertEquals(-8 * dp, head.left, 0.01F);
        // At density 1 the right edge is 8 - round(0.707) = 7. At density 3 it is 24 - round(2.12)
        // = 22.
        assertEquals(8 * dp - Math.round(dp * Math.cos(Math.PI / 4)), head.right, 0.01F);
    }

    @Test
    public void redrawsOnlyWhenAValueChanges() {
        // One-element array, so the anonymous callback can increment a value the test reads
        // afterwards.
        int[] invalidations = {0};
        arrow.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidations[0]++;
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        arrow.setProgress(0.5F);
        arrow.setProgress(0.5F);
        // A second call with the same progress must not invalidate again, so the count stays at 1.
        assertEquals(1, invalidations[0]);
        arrow.setVerticalMirror(true);
        arrow.setVerticalMirror(true);
        assertEquals(2, invalidations[0]);
        arrow.setAlpha(100);
        arrow.setAlpha(100);
        assertEquals(3, invalidations[0]);
    }

    @Test
    public void turnsByLayoutDirectionAndSpinDirection() {
        // Left to right: the arrow at 1 points left unturned; right to left it is turned round.
        arrow.setProgress(1.0F);
        assertEquals(0.0F, draw().rotation, 0.0F);
        arrow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // abs because right to left the half turn may be recorded as either 180 or -180.
        assertEquals(180.0F, Math.abs(draw().rotation), 0.0F);

        // Half way, the spin runs the other way once setVerticalMirror(true) flips it.
        arrow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        arrow.setProgress(0.5F);
        // Half of the half turn, as a negative angle when not mirrored.
        assertEquals(-90.0F, draw().rotation, 0.0F);
        arrow.setVerticalMirror(true);
        assertEquals(90.0F, draw().rotation, 0.0F);
    }
}
