package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the release build's renamed DrawableCompat. It hands on to the support library's
 * DrawableCompat, with only the member that the app calls, named as it calls it.
 */
public final class a {

    /** The drawable's layout direction: DrawableCompat.getLayoutDirection. */
    public static int f(Drawable drawable) {
        return DrawableCompat.getLayoutDirection(drawable);
    }
}
