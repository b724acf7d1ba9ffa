package android.support.v7.a;

import android.support.v7.appcompat.R;

/**
 * Stand-in for the release build's renamed appcompat R (a_2 attr, i style, j styleable). It hands
 * on to the support library's android.support.v7.appcompat.R, with only the fields that the app
 * reads.
 */
public final class a {

    public static final class a_2 {
        public static final int drawerArrowStyle = R.attr.drawerArrowStyle;
    }

    public static final class i {
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = R.style.Base_Widget_AppCompat_DrawerArrowToggle;
    }

    public static final class j {
        public static final int[] DrawerArrowToggle = R.styleable.DrawerArrowToggle;
        public static final int DrawerArrowToggle_arrowHeadLength = R.styleable.DrawerArrowToggle_arrowHeadLength;
        public static final int DrawerArrowToggle_arrowShaftLength = R.styleable.DrawerArrowToggle_arrowShaftLength;
        public static final int DrawerArrowToggle_barLength = R.styleable.DrawerArrowToggle_barLength;
        public static final int DrawerArrowToggle_color = R.styleable.DrawerArrowToggle_color;
        public static final int DrawerArrowToggle_drawableSize = R.styleable.DrawerArrowToggle_drawableSize;
        public static final int DrawerArrowToggle_gapBetweenBars = R.styleable.DrawerArrowToggle_gapBetweenBars;
        public static final int DrawerArrowToggle_spinBars = R.styleable.DrawerArrowToggle_spinBars;
        public static final int DrawerArrowToggle_thickness = R.styleable.DrawerArrowToggle_thickness;
    }
}
