/*
 * Robolectric test of the WebView pages shown inside MainActivity. The tests cover the WebView
 * settings, the progress bar, the back key, the error page, the offline dialog and each page's
 * connectivity timer. network switches the shadowed active network, and connected keeps the
 * initial online NetworkInfo so a test can restore it. Each test must call start() so that stop()
 * can destroy the activity afterwards. The timers and progress run on their own threads, so
 * waitUntil polls with real sleeps while idling the main looper.
 */
package com.bellavan.applinigerweb.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bellavan.applinigerweb.Activities.MainActivity;
import com.bellavan.applinigerweb.R;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private final ShadowConnectivityManager network = shadowOf((ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService("connectivity"));
    /**
     * Read when the test object is built, before any test sets the network to null, so it holds
     * the default connected network.
     */
    private final NetworkInfo connected = ((ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService("connectivity")).getActiveNetworkInfo();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private HomeFragment start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The cast assumes the first page is a HomeFragment; another class would throw here.
        return (HomeFragment) page();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private Object page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_layout);
    }

    private void choose(int drawerItem) {
        NavigationView drawer = activity.findViewById(R.id.activity_main_nav_view);
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        // Idling lets the fragment change complete before page() is read.
        shadowOf(getMainLooper()).idle();
    }

    /** The watch and the progress run on their own threads: wait in bounded steps. */
    private static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Worked: with millis 3000 it sleeps at most 60 times for 50 ms. A condition that is
        // already true returns without sleeping. A timeout returns silently, so callers assert
        // afterwards.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            // Runs work that the timer threads posted to the main thread, such as showing dialogs
            // and updating the bar, before the condition is checked again.
            shadowOf(getMainLooper()).idle();
        }
    }

    private static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    private static void assertStopped(Timer watch) {
        try {
            // A live Timer accepts this empty task, which lets fail() run. A cancelled one throws
            // IllegalStateException, which is caught.
            watch.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the watch still runs");
        } catch (IllegalStateException stopped) {
            // A cancelled Timer takes no more tasks.
        }
    }

    @Test
    public void onlinePageSetsUpItsWebViewLoadsItsUrlAndFillsTheBar() throws InterruptedException {
        HomeFragment home = start();
        WebSettings settings = home.webView.getSettings();
        assertEquals("https://www.jobsite.example/accueil", shadowOf(home.webView).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals(WebSettings.LayoutAlgorithm.NARROW_COLUMNS, settings.getLayoutAlgorithm());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getBuiltInZoomControls());

        ProgressBar bar = home.rootView.findViewById(R.id.progressBarSiteAc);
        assertEquals(10, bar.getMax());
        // The bar's maximum is 10, and it must reach it within 3 s.
        waitUntil(() -> bar.getProgress() == 10, 3000);
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void everyOnlinePageRevalidatesItsCacheAndSavesNoPassword() {
        start();
        for (int item : new int[] {R.id.accueil, R.id.autres, R.id.espace_canditidat, R.id.contact,
                R.id.demandes, R.id.espace_employeur, R.id.newletter, R.id.publier_annonces,
                R.id.recherche, R.id.ressources}) {
            choose(item);
            // page() returns different fragment classes, so webView is read by name through
            // reflection.
            WebSettings settings = ReflectionHelpers.<WebView>getField(page(), "webView").getSettings();
            assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
            assertFalse(settings.getSavePassword());
        }
    }

    @Test
    public void backKeyGoesBackInTheWebViewOnlyOnKeyUpWithHistory() {
        WebView web = start().webView;
        // Robolectric's WebView does not hand keys on to its listener, as Android's does: call it.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Without history, back must not be consumed, so the key goes on to default handling.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, up));

        shadowOf(web).pushEntryToHistory("https://www.jobsite.example/accueil");
        shadowOf(web).pushEntryToHistory("https://www.jobsite.example/emplois-annonces.html");
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, down));
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        // Only the back key counts; other keys pass through unconsumed.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_ENTER, enter));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // Back is consumed, and goBack called once, only on key up with history. The earlier key
        // down called nothing.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, up));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void loadErrorShowsTheBundledErrorPage() throws Exception {
        WebView web = start().webView;
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Any error must switch the page to the bundled
        // asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
                "https://www.jobsite.example/accueil");
        assertEquals("file:///android_asset/nigeremploierror.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("nigeremploierror.html")) {
            // Also checks that the asset exists and is not empty.
            assertTrue(page.read() != -1);
        }
    }

    @Test
    public void offlinePageShowsADialogThatOnlyOkClosesAndOkFinishes() {
        network.setActiveNetworkInfo(null);
        HomeFragment home = start();
        // Offline, the page loads no URL at all.
        assertEquals(null, shadowOf(home.webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Se connecter à un réseau", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void watchShowsTheDialogOncePerLossAndOkStopsItAndFinishes() throws InterruptedException {
        start();
        choose(R.id.espace_employeur);
        EmployerFragment employer = (EmployerFragment) page();

        network.setActiveNetworkInfo(null);
        // First loss: the dialog must appear within 3 s.
        waitUntil(() -> dialogs() == 1, 3000);
        // Up to 2.5 s more while still offline must bring no second dialog: one dialog per loss.
        waitUntil(() -> dialogs() > 1, 2500);
        assertEquals(1, dialogs());

        network.setActiveNetworkInfo(connected);
        // Stays online for 2 s, so the watch sees the network return before the next loss. That
        // loss then gives the second dialog.
        Thread.sleep(2000);
        network.setActiveNetworkInfo(null);
        waitUntil(() -> dialogs() == 2, 3000);
        assertEquals(2, dialogs());
        assertFalse(activity.isFinishing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // OK also cancels this page's timer, not just the dialog.
        assertStopped(employer.connectivityTimer);
    }

    @Test
    public void leavingAPageStopsItsWatch() {
        HomeFragment home = start();
        choose(R.id.autres);
        // Switching pages must cancel the home page's timer; the timer field is named differently
        // in each page.
        assertStopped(home.pollTimer);
    }
}
