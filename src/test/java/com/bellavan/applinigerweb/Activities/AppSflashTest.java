/*
 * Robolectric test of the splash activity AppSflash. launch() starts it as the launcher would,
 * from the manifest's launch intent. The tests then advance the paused main looper's clock and
 * inspect the application's queue of started activities and the latest dialog. They cover three
 * cases: online it opens MainActivity at exactly 3 s and finishes; a back press cancels the
 * pending check; offline it shows a blocking dialog instead.
 */
package com.bellavan.applinigerweb.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavan.applinigerweb.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSflashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the splash the way a phone's launcher does: through the manifest's launcher intent. */
    private AppSflash launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher activity stops being AppSflash.
        assertEquals(AppSflash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(AppSflash.class, launcher).setup().get();
    }

    @Test
    public void onlineSplashShowsItsLayoutThenOpensMainActivityAfterThreeSeconds() {
        long created = SystemClock.uptimeMillis();
        AppSflash splash = launch();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Relies on the layout's root having the app-name TextView as its first child.
        TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), name.getText().toString());

        // Starting takes a few frames of the looper's clock: wait until 1 ms before the 3 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The one further millisecond reaches created + 3000, so the start happens at exactly 3 s,
        // neither sooner nor later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheSplashDropsTheCheck() {
        ActivityController<AppSflash> splash = Robolectric.buildActivity(AppSflash.class).setup();
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        // The activity is destroyed before the clock passes 3 s, so the check below shows nothing
        // was left scheduled.
        splash.pause().stop().destroy();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineSplashShowsADialogThatOnlyOkClosesAndOkFinishes() {
        // A null active network is the offline state the splash tests for.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        AppSflash splash = launch();
        // The connectivity check runs at the same 3 s mark as the online start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Se connecter à un réseau", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so back or a tap outside cannot dismiss it; only OK can.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before finishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
