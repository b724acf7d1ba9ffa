package com.bellavan.applinigerweb.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.bellavan.applinigerweb.R;
import com.bellavan.applinigerweb.fragments.HomeFragment;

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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Destroying the activity stops the pages' connection watch, so no timer outlives a test. */
    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private Fragment shownPage() {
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
        assertTrue(toolbar.getNavigationIcon() instanceof android.support.v7.d.a.d);
        assertTrue(shownPage() instanceof HomeFragment);
        assertTrue(drawerMenu().getMenu().getItem(0).isChecked());
        assertTrue(bottomBar().getMenu().getItem(0).isChecked());
    }
}
