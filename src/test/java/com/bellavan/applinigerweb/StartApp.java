/*
 * Follows the user's path into the app: the launcher intent starts the splash, 3 s of looper time
 * let it act, and whatever activity it started is launched in turn. It then searches that
 * activity's view tree for a WebView. launch() turns any intent with an explicit component into a
 * set-up controller by class name, so the same method serves both steps.
 */
package com.bellavan.applinigerweb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test suite): launches the app under Robolectric as
 * a phone's launcher does, lets the splash pass, follows into the activity it starts and prints
 * which activity shows and which page URL it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = launch(intent);
        System.out.println("Launched " + splash.get().getClass().getSimpleName());

        // The splash acts at the 3 s mark, so this is enough to pass it either way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null means the splash started nothing, which is its offline case with a dialog, so the
        // dialog's title is printed instead.
        if (next == null) {
            System.out.println("No activity started; dialog: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            return;
        }
        ActivityController<? extends Activity> main = launch(next);
        System.out.println("Showing " + main.get().getClass().getSimpleName());
        WebView page = findWebView(main.get().getWindow().getDecorView());
        System.out.println("Page URL: " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
        // Destroying the main activity stops its pages' timers, so none keep running after the
        // printout.
        main.pause().stop().destroy();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // Needs an intent with an explicit component. asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null if the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
