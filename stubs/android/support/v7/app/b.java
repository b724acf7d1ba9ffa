package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-in for the release build's renamed ActionBarDrawerToggle, on a Toolbar, around the app's
 * arrow drawable android.support.v7.d.a.d. It hands on to the support library's DrawerLayout and
 * Toolbar, with only the members that the app calls, named as it calls them.
 */
public class b implements DrawerLayout.DrawerListener {
    /** The toolbar side, which shows the toggle as the navigation button. */
    public final ToolbarSide activityImpl;
    /** The drawer that the toggle opens and closes. */
    public final DrawerLayout drawerLayout;
    /** The arrow drawable: bars when the drawer is closed, an arrow when it is open. */
    public final android.support.v7.d.a.d slider;
    /** Whether the toggle is shown as the navigation button. */
    public boolean drawerIndicatorEnabled = true;
    /** The button's description while the drawer is closed and open; 0 for none. */
    public final int closeDrawerContentDescRes = 0;
    /**
     * Both descriptions are fixed at 0 in this stub, whereas the library's ActionBarDrawerToggle
     * takes them as constructor arguments.
     */
    public final int openDrawerContentDescRes = 0;
    /** Set once the warning about a hidden navigation button has been logged. */
    public boolean warnedForDisplayHomeAsUp;

    public b(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        activityImpl = new ToolbarSide(toolbar);
        this.drawerLayout = drawerLayout;
        slider = new android.support.v7.d.a.d(toolbar.getContext());
        toolbar.setNavigationOnClickListener(view -> toggle());
    }

    private void toggle() {
        if (!drawerIndicatorEnabled) {
            return;
        }
        // This stub ignores the drawer's lock mode; the library's toggle neither closes a drawer
        // locked open nor opens one locked closed.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Sets the arrow's position: 0 bars, 1 arrow, mirrored at the open end. */
    public void setPosition(float position) {
        if (position == 1.0F) {
            slider.setVerticalMirror(true);
        } else if (position == 0.0F) {
            slider.setVerticalMirror(false);
        }
        slider.setProgress(position);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        setPosition(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1.0F);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0.0F);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public static final class ToolbarSide {
        private final Toolbar toolbar;

        ToolbarSide(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** Whether the navigation button is shown: a toolbar always shows it. */
        public boolean isNavigationVisible() {
            return true;
        }

        /** Sets the navigation button's icon and description (a string resource, 0 for none). */
        public void setActionBarUpIndicator(Drawable icon, int descriptionRes) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(descriptionRes);
        }
    }
}
