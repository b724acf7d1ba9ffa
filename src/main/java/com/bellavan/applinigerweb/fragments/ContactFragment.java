/*
 * Loads a single remote page into a WebView and keeps checking the network for as long as the
 * fragment exists. onCreateView inflates the view, records the current connectivity, schedules a
 * Timer that polls once a second, and starts a thread that fills the progress bar. It then either
 * sets up and loads the page or, when there is no network, shows a dialog that can only be closed
 * with OK. The Timer and that dialog coordinate through the connected flag. Both dialogs end the
 * host activity on OK, and onDestroy stops the Timer.
 */
package com.bellavan.applinigerweb.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bellavan.applinigerweb.R;

import java.util.Timer;
import java.util.TimerTask;

public final class ContactFragment extends Fragment {
    View rootView;
    WebView webView;
    AlertDialog.Builder dialogBuilder;
    AlertDialog.Builder timerDialogBuilder;
    Timer pollTimer;
    private ProgressBar progressBar;
    private int progress = 0;
    /**
     * Its no-argument constructor ties it to the looper of whichever thread creates the fragment.
     * Posts from the worker run there.
     */
    private Handler handler = new Handler();
    private String contactUrl = "https://www.jobsite.example/nous-ecrire.html";
    /**
     * Set from the network as the watch starts, so an offline start shows only one dialog.
     */
    private boolean connected = true;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    /**
     * Offline means no active network, or one that does not report connected. Both the UI thread
     * and the Timer thread call this.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * From progress 0 this takes ten passes, about 100 ms apart, and ends at 10 after roughly one
     * second. Interrupts are only printed, so they do not stop the loop early.
     */
    private void runProgressLoop() {
        while (true) {
            if (progress >= 10) {
                return;
            }

            progress++;
            // progressBar is set in onCreateView before the worker starts, so the posted update
            // finds it assigned.
            handler.post(() -> updateProgress());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateProgress() {
        progressBar.setProgress(progress);
    }

    /**
     * Both arguments are ignored. Confirming the startup dialog simply finishes the host activity.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * ACTION_UP alone acts, so one press steps back once. False with no history
     * passes the key on.
     */
    private boolean onBackKeyPressed(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP
                || !webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_fragment_contacter, viewGroup, false);

        dialogBuilder = new AlertDialog.Builder(getContext());

        progressBar = rootView.findViewById(R.id.progressBarSiteCon);
        webView = rootView.findViewById(R.id.webview_site_Con);

        timerDialogBuilder = new AlertDialog.Builder(getContext());
        // Read before the Timer exists, because the Timer's first run happens immediately and
        // depends on this value.
        connected = isNetworkAvailable();
        pollTimer = new Timer();
        // The task runs on the Timer's background thread every 1000 ms from time 0. Example:
        // online, then offline at 3 s, so the 3 s tick shows the dialog and sets the flag false.
        // Ticks at 4 s and 5 s do nothing, and reconnecting at 6 s sets the flag true again, so a
        // later drop prompts anew.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // the dialog is shown once per loss of connectivity
                if (!isNetworkAvailable() && connected) {
                    // Dialogs need the UI thread, so the tick hands the work to it rather than
                    // building the dialog here.
                    getActivity().runOnUiThread(this::showNetworkDialog);
                    connected = false;
                } else if (isNetworkAvailable() && !connected) {
                    connected = true;
                }
            }

            // With cancelable off, Back and touches outside leave it open, and OK is the only
            // exit.
            private void showNetworkDialog() {
                timerDialogBuilder.setTitle("Se connecter \u00e0 un r\u00e9seau")
                        .setMessage("Pour utiliser SampleJobs, activez les donn\u00e9es mobiles ou connectez-vous au wifi.")
                        .setPositiveButton("OK", this::onDialogConfirmed)
                        .setCancelable(false)
                        .create()
                        .show();
            }

            private void onDialogConfirmed(DialogInterface dialog, int which) {
                // Ticks stop before finishing. The cancel in onDestroy() is then a no-op.
                pollTimer.cancel();
                getActivity().finish();
            }
        }, 0, 1000);
        // The progress loop sleeps between steps, so it gets a thread of its own instead of the UI
        // thread.
        new Thread(() -> {
            runProgressLoop();
        }).start();
        // This checks the network afresh rather than reading the seeded flag. It alone decides
        // whether the page loads.
        if (isNetworkAvailable()) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webView.loadUrl("file:///android_asset/nigeremploierror.html");
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCachePath(getContext().getCacheDir().getPath());
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollbarFadingEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // 5 * 1024 * 1024 equals 5,242,880 bytes, so the app cache is capped at 5 MiB.
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
            webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setEnableSmoothTransition(true);
            webView.loadUrl(contactUrl);
            webView.getSettings().setBuiltInZoomControls(true);
            // Installed only when a page is loaded. In the offline branch the WebView has nothing
            // to go back through.
            webView.setOnKeyListener((view, keyCode, keyEvent) -> onBackKeyPressed(view, keyCode, keyEvent));
        } else {
            dialogBuilder.setTitle("Se connecter \u00e0 un r\u00e9seau")
                    .setMessage("Pour utiliser SampleJobs, activez les donn\u00e9es mobiles ou connectez-vous au wifi.")
                    .setPositiveButton("OK", (dialog, which) -> finishActivity(dialog, which))
                    .setCancelable(false)
                    .create()
                    .show();
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second poll, which would otherwise outlive the fragment on its own
        // thread.
        pollTimer.cancel();
    }
}
