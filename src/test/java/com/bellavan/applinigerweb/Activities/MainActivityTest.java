/*
 * Robolectric test of MainActivity's navigation: toolbar, drawer NavigationView, bottom bar and
 * the arrow toggle. The activity is set up before each test and destroyed after it. The helpers
 * find the shown page and the views by id. Because Robolectric does not animate the support
 * DrawerLayout, stepDrawer advances the looper and calls computeScroll frame by frame. arrowState
 * reads the arrow's private fields by reflection, so the tests can check that it follows the
 * drawer.
 */
package com.bellavan.applinigerweb.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.bellavan.applinigerweb.R;
import com.bellavan.applinigerweb.fragments.CandidatesFragment;
import com.bellavan.applinigerweb.fragments.ContactFragment;
import com.bellavan.applinigerweb.fragments.EmployerFragment;
import com.bellavan.applinigerweb.fragments.HomeFragment;
import com.bellavan.applinigerweb.fragments.JobAdsFragment;
import com.bellavan.applinigerweb.fragments.JobSearchFragment;
import com.bellavan.applinigerweb.fragments.NewsletterFragment;
import com.bellavan.applinigerweb.fragments.PostJobFragment;
import com.bellavan.applinigerweb.fragments.ResourcesFragment;
import com.bellavan.applinigerweb.fragments.SearchFragment;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, resume and makes the activity visible, so the first page is
        // already in place.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Destroying the activity stops the pages' connection watch, so no timer outlives a test. */
    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private Fragment shownPage() {
        // The shown page is whatever fragment currently sits in the main frame layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_layout);
    }

    private NavigationView drawerMenu() {
        return activity.findViewById(R.id.activity_main_nav_view);
    }

    private BottomNavigationView bottomBar() {
        return activity.findViewById(R.id.navigationBottom);
    }

    @Test
    public void startsWithTheToolbarAsActionBarTheToggleAndTheHomePageChecked() {
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        assertEquals("", toolbar.getTitle().toString());
        assertTrue(activity.getSupportActionBar() != null);
        // The navigation icon is the arrow drawable, which shows the drawer toggle was installed.
        assertTrue(toolbar.getNavigationIcon() instanceof android.support.v7.d.a.d);
        assertTrue(shownPage() instanceof HomeFragment);
        assertTrue(drawerMenu().getMenu().getItem(0).isChecked());
        assertTrue(bottomBar().getMenu().getItem(0).isChecked());
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.activity_main_drawer_layout);
    }

    /** Support DrawerLayout animates from computeScroll(), which Robolectric never calls itself. */
    private void settleDrawer() {
        // 200 frames of 16 ms give 3.2 s of looper time, enough for the drawer to come to rest in
        // these tests.
        stepDrawer(200);
    }

    private void stepDrawer(int frames) {
        for (int i = 0; i < frames; i++) {
            // The clock moves first, so the next computeScroll has elapsed time to advance the
            // drawer's settle by.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer().computeScroll();
        }
    }

    private void chooseInDrawer(int itemId) {
        // Opened without animation, so the drawer is fully open at once. Choosing an item then
        // starts the close animation that settleDrawer completes.
        drawer().openDrawer(GravityCompat.START, false);
        // Runs the item as a tap would, reaching the activity's drawer item listener.
        drawerMenu().getMenu().performIdentifierAction(itemId, 0);
        settleDrawer();
    }

    /** The arrow's private state: its progress and its vertical mirror. */
    private static Object arrowState(android.support.v7.d.a.d arrow, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on d itself. A wrong name throws
        // NoSuchFieldException, which the test passes on.
        Field field = android.support.v7.d.a.d.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(arrow);
    }

    @Test
    public void eachDrawerItemShowsItsOwnPageOnceMadeAndClosesTheDrawer() {
        int[] items = {R.id.accueil, R.id.autres, R.id.espace_canditidat, R.id.contact, R.id.demandes,
                R.id.espace_employeur, R.id.newletter, R.id.publier_annonces, R.id.recherche, R.id.ressources};
        Class<?>[] pages = {HomeFragment.class, JobAdsFragment.class, CandidatesFragment.class,
                ContactFragment.class, JobSearchFragment.class, EmployerFragment.class, NewsletterFragment.class,
                PostJobFragment.class, SearchFragment.class, ResourcesFragment.class};
        Fragment[] shown = new Fragment[items.length];
        // The loop runs from the last item to the first. shown[i] still lines up with items[i] and
        // pages[i] whatever the order.
        for (int i = items.length - 1; i >= 0; i--) {
            chooseInDrawer(items[i]);
            shown[i] = shownPage();
            assertEquals(pages[i], shown[i].getClass());
            // Choosing autres checks the bottom bar's second item; every other drawer item checks
            // its first.
            assertTrue(bottomBar().getMenu().getItem(items[i] == R.id.autres ? 1 : 0).isChecked());
            assertFalse(drawer().isDrawerVisible(GravityCompat.START));
        }
        chooseInDrawer(R.id.recherche);
        // shown[8] is the SearchFragment made earlier in the loop. Choosing recherche again must
        // bring back that same instance, not a new one.
        assertSame(shown[8], shownPage());
        // shown[9] is the ResourcesFragment made on the loop's first pass. It must be a different
        // object from shown[8].
        assertNotSame(shown[8], shown[9]);
    }

    @Test
    public void facebookItemOpensTheLinkAndLeavesThePage() {
        Fragment page = shownPage();
        chooseInDrawer(R.id.activity_main_drawer_facebook);
        // The Facebook item opens its link as an ACTION_VIEW intent instead of changing the page.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/examplejobs/", link.getDataString());
        assertSame(page, shownPage());
        assertFalse(drawer().isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void bottomBarShowsHomeOrOthersAndChecksTheDrawerItem() {
        bottomBar().setSelectedItemId(R.id.autres);
        // Lets the fragment change that the selection triggered complete before the page is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(shownPage() instanceof JobAdsFragment);
        assertTrue(drawerMenu().getMenu().getItem(1).isChecked());

        bottomBar().setSelectedItemId(R.id.accueil);
        shadowOf(getMainLooper()).idle();
        assertTrue(shownPage() instanceof HomeFragment);
        assertTrue(drawerMenu().getMenu().getItem(0).isChecked());
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenLeaves() {
        drawer().openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press only starts closing it, and the activity
        // stays.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtonTogglesTheDrawerAndTheArrowFollowsIt() throws ReflectiveOperationException {
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        android.support.v7.d.a.d arrow = (android.support.v7.d.a.d) toolbar.getNavigationIcon();
        ImageButton button = null;
        // Toolbar does not expose its navigation button, so the button is found as the ImageButton
        // showing the arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == arrow) {
                button = (ImageButton) child;
            }
        }
        // arrowState returns a boxed Float, so this compares Float objects with equals. It needs
        // exactly 0.0, and -0.0 would not match.
        assertEquals(0.0F, arrowState(arrow, "progress"));

        button.performClick();
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(1.0F, arrowState(arrow, "progress"));
        // Fully open gives progress 1 and turns the vertical mirror on.
        assertEquals(true, arrowState(arrow, "verticalMirror"));

        button.performClick();
        // Three 16 ms frames catch the close mid-slide, so the progress must lie strictly between
        // 0 and 1. This shows onDrawerSlide drives the arrow.
        stepDrawer(3);
        float sliding = (Float) arrowState(arrow, "progress");
        assertTrue(sliding > 0.0F && sliding < 1.0F);

        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(0.0F, arrowState(arrow, "progress"));
        // Fully closed gives progress 0 and turns the mirror off again.
        assertEquals(false, arrowState(arrow, "verticalMirror"));
    }
}
