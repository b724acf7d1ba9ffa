/*
 * Shows one remote page in a WebView and watches connectivity while the fragment lives.
 * onCreateView inflates the layout, seeds the connected flag, starts a one-second Timer poll and a
 * worker that steps the progress bar, then either configures and loads the page or, when offline,
 * shows a blocking dialog. The poll and the startup dialog share the connected flag, so an offline
 * start prompts once. The OK button of either dialog finishes the host activity, and onDestroy
 * cancels the Timer.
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

public final class CandidatesFragment extends Fragment {
    View rootView;
    WebView webView;
    AlertDialog.Builder dialogBuilder;
    AlertDialog.Builder timerDialogBuilder;
    Timer pollTimer;
    private ProgressBar progressBar;
    private int progress = 0;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment. runProgressLoop posts through it so the bar is touched on that thread, not on the
     * worker.
     */
    private Handler handler = new Handler();
    private String candidatesUrl = "https://www.jobsite.example/espace-candidats";
    /**
     * Set from the network as the watch starts, so an offline start shows only one dialog.
     */
    private boolean connected = true;

    public static CandidatesFragment newInstance() {
        return new CandidatesFragment();
    }

    /**
     * A null active network counts as offline. It is called from both the UI thread and the
     * Timer's thread.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each pass adds one and sleeps 100 ms, so from 0 it posts values 1 to 10 over about a second,
     * then returns. An interrupt is printed and the loop carries on. progress is not reset in
     * onCreateView, so a second view on the same instance finds it at 10 and returns at once.
     */
    private void runProgressLoop() {
        while (true) {
            if (progress >= 10) {
                return;
            }

            progress++;
            // The posted task reads the field when it runs, not when it is posted, so it may show
            // a value a later pass already set.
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

    private void finishActivity(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * Only ACTION_UP goes back, so one press counts once. Without history,
     * false lets the key through.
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
        rootView = layoutInflater.inflate(R.layout.fragment_candidats, viewGroup, false);

        dialogBuilder = new AlertDialog.Builder(getContext());

        progressBar = rootView.findViewById(R.id.progressBarSiteCad);
        webView = rootView.findViewById(R.id.webview_site_Cad);

        timerDialogBuilder = new AlertDialog.Builder(getContext());
        // Must come before scheduling, because the first tick fires with no delay and reads this
        // flag.
        connected = isNetworkAvailable();
        pollTimer = new Timer();
        // With delay 0 and period 1000 ms, the first check runs at once and then about every
        // second. Example: the network drops before tick 5, so tick 5 posts the dialog and clears
        // the flag. Ticks 6 onward do nothing while offline, and the first tick after reconnecting
        // sets the flag again.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // the dialog is shown once per loss of connectivity
                if (!isNetworkAvailable() && connected) {
                    // TimerTask.run executes on the Timer's thread, and dialogs must be shown from
                    // the UI thread.
                    getActivity().runOnUiThread(this::showNetworkDialog);
                    connected = false;
                } else if (isNetworkAvailable() && !connected) {
                    connected = true;
                }
            }

            private void showNetworkDialog() {
                timerDialogBuilder.setTitle("Se connecter \u00e0 un r\u00e9seau")
                        .setMessage("Pour utiliser SampleJobs, activez les donn\u00e9es mobiles ou connectez-vous au wifi.")
                        .setPositiveButton("OK", this::onDialogConfirmed)
                        .setCancelable(false)
                        .create()
                        .show();
            }

            private void onDialogConfirmed(DialogInterface dialog, int which) {
                // Stops further ticks before finishing. The cancel in onDestroy() then does
                // nothing.
                pollTimer.cancel();
                getActivity().finish();
            }
        }, 0, 1000);
        // The 100 ms sleeps would stall the UI thread, so the loop runs on its own thread.
        new Thread(() -> {
            runProgressLoop();
        }).start();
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
            // 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MiB cap for the application cache.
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
            // The client is set before this load, so any error during it goes to the handler that
            // swaps in the bundled asset page.
            webView.loadUrl(candidatesUrl);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setOnKeyListener((view, keyCode, keyEvent) -> onBackKeyPressed(view, keyCode, keyEvent));

        } else {
            // The WebView stays unconfigured and empty here. Being non-cancelable, this dialog can
            // be left only through OK.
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
        // Without this the Timer thread keeps polling, and keeps calling getActivity, every second
        // after the fragment is gone.
        pollTimer.cancel();
    }
}
