/*
 * Displays a remote page in a WebView and monitors the network in the background while the
 * fragment exists. onCreateView inflates the layout, captures the current connectivity, schedules
 * a Timer that checks every second, and starts a thread that fills the progress bar. It then loads
 * and configures the page, or, with no network, shows a dialog that only OK closes. The connected
 * flag links the Timer's checks to that startup path. Both dialogs finish the host activity, and
 * onDestroy stops the Timer.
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

public final class JobAdsFragment extends Fragment {
    View rootView;
    WebView webView;
    Timer pollTimer;
    AlertDialog.Builder dialogBuilder;
    AlertDialog.Builder timerDialogBuilder;
    private ProgressBar progressBar;
    private int progress = 0;
    /**
     * Bound to the looper of the thread creating the fragment, since no looper is passed. Progress
     * updates posted from the worker run there.
     */
    private Handler handler = new Handler();
    /**
     * Set from the network as the watch starts, so an offline start shows only one dialog.
     */
    private boolean connected = true;
    private String jobAdsUrl = "https://www.jobsite.example/emplois-annonces.html";

    public static JobAdsFragment newInstance() {
        return new JobAdsFragment();
    }

    /**
     * No active network, or one not reporting connected, gives false. The UI thread and the Timer
     * thread both call it.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Ten passes of increment, post and a 100 ms sleep take progress from 0 to 10 in about a
     * second. An interrupt is printed and the loop keeps going. A second view on the same instance
     * starts with progress already at 10 and returns at once.
     */
    private void runProgressLoop() {
        while (true) {
            if (progress >= 10) {
                return;
            }

            progress++;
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
     * Ignores its arguments. OK on the startup dialog closes the host activity.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * Acting only on ACTION_UP makes one press step back once. False with empty
     * history passes the key on.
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
        rootView = layoutInflater.inflate(R.layout.fragment_fragment_annonces, viewGroup, false);

        dialogBuilder = new AlertDialog.Builder(getContext());
        progressBar = rootView.findViewById(R.id.progressBarAutres);
        webView = rootView.findViewById(R.id.webview_autres);

        timerDialogBuilder = new AlertDialog.Builder(getContext());
        // Set before scheduling because the first tick fires with no delay and reads it.
        connected = isNetworkAvailable();
        pollTimer = new Timer();
        // Period 1000 ms, first run at 0. Example: the network drops before the 2 s tick, so that
        // tick posts the dialog and sets the flag false. Ticks while still offline do nothing, and
        // the first tick after reconnection sets it true, so another drop prompts again.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // the dialog is shown once per loss of connectivity
                if (!isNetworkAvailable() && connected) {
                    // TimerTask.run is on the Timer's thread, so the dialog is shown by way of the
                    // UI thread.
                    getActivity().runOnUiThread(this::showNetworkDialog);
                    connected = false;
                } else if (isNetworkAvailable() && !connected) {
                    connected = true;
                }
            }

            // Non-cancelable: Back and outside touches do not close it, and OK is the only way
            // out.
            private void showNetworkDialog() {
                timerDialogBuilder.setTitle("Se connecter \u00e0 un r\u00e9seau")
                        .setMessage("Pour utiliser SampleJobs, activez les donn\u00e9es mobiles ou connectez-vous au wifi.")
                        .setPositiveButton("OK", this::onDialogConfirmed)
                        .setCancelable(false)
                        .create()
                        .show();
            }

            private void onDialogConfirmed(DialogInterface dialog, int which) {
                // Cancelled before finishing, so no tick runs afterwards. The cancel in onDestroy()
                // is then a no-op.
                pollTimer.cancel();
                getActivity().finish();
            }
        }, 0, 1000);
        new Thread(() -> {
            runProgressLoop();
        }).start();
        // Queried afresh rather than taken from the flag, and it decides whether the page is
        // loaded at all.
        if (isNetworkAvailable()) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webView.loadUrl("file:///android_asset/nigeremploierror.html");
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(jobAdsUrl);
            webView.getSettings().setBuiltInZoomControls(true);
            // 5 * 1024 * 1024 gives 5,242,880 bytes, a 5 MiB cap on the application cache.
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
            // Set only in the online branch. Offline, the WebView never loads anything to step
            // back through.
            webView.setOnKeyListener((view, keyCode, keyEvent) -> onBackKeyPressed(view, keyCode, keyEvent));
        } else {
            // The WebView stays empty, and the Timer adds no second dialog because the flag was
            // already seeded false.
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
        // Stops the background poll. Without it the Timer thread keeps running every second after
        // the fragment is destroyed.
        pollTimer.cancel();
    }
}
