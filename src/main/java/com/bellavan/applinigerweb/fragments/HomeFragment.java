/*
 * Presents a remote page in a WebView while polling connectivity in the background for the
 * fragment's lifetime. onCreateView builds the view and both dialog builders, stores the current
 * connectivity, starts a Timer that checks the network every second, and runs a thread that
 * advances the progress bar. Online, it configures the WebView and loads the page. Offline, it
 * shows a non-cancelable dialog instead. The poll and the startup path share the connected flag,
 * OK in either dialog finishes the activity, and onDestroy cancels the Timer.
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

public final class HomeFragment extends Fragment {
    View rootView;
    WebView webView;
    AlertDialog.Builder dialogBuilder;
    AlertDialog.Builder timerDialogBuilder;
    Timer pollTimer;
    private ProgressBar progressBar;
    private int progress = 0;
    /**
     * A Handler made without a looper uses the creating thread's looper. The progress worker posts
     * through it so setProgress runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set from the network as the watch starts, so an offline start shows only one dialog.
     */
    private boolean connected = true;
    private String homeUrl = "https://www.jobsite.example/accueil";

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Reaches ConnectivityManager through the host activity, so the fragment must be attached when
     * this runs. A null active network is treated as offline.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Increments once per 100 ms until progress is 10, posting each step: ten steps and about a
     * second from zero. A caught interrupt only prints, and the loop continues.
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
     * The dialog and button index go unused. OK on the startup dialog ends the host activity.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * Only ACTION_UP acts, so one press goes back once. With no history, false
     * lets the key through.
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
        // The last argument is false because the fragment manager attaches the returned view to
        // the container.
        rootView = layoutInflater.inflate(R.layout.fragment_fragment_accueil, viewGroup, false);

        timerDialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder = new AlertDialog.Builder(getContext());

        progressBar = rootView.findViewById(R.id.progressBarSiteAc);
        webView = rootView.findViewById(R.id.webview_site_Ac);

        // vérification réseau
        connected = isNetworkAvailable();
        // Each Timer owns one background thread, which runs the polling task below.
        pollTimer = new Timer();
        // Runs at 0 ms and then every 1000 ms. Example: the network is lost before the 7 s tick,
        // so that tick posts the dialog and clears the flag. Later offline ticks post nothing, and
        // a tick after the network returns sets the flag so the next loss prompts again.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                // the dialog is shown once per loss of connectivity
                if (!isNetworkAvailable() && connected) {
                    // The tick runs off the UI thread, and the dialog must be built and shown on
                    // it.
                    getActivity().runOnUiThread(this::showNetworkDialog);
                    // Cleared right after posting, so the next tick does not post a second dialog
                    // even if this one has not appeared yet.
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
                // Stops the ticks first. The later cancel in onDestroy() then has no effect.
                pollTimer.cancel();
                getActivity().finish();
            }
        }, 0, 1000);
        new Thread(() -> {
            runProgressLoop();
        }).start();
        // A new query, not the stored flag, picks between loading the page and the startup dialog.
        if (isNetworkAvailable()) {
            // On a load error this callback replaces the page with the HTML file bundled in the
            // app's assets.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webView.loadUrl("file:///android_asset/nigeremploierror.html");
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollbarFadingEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MiB limit on the application cache.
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
            // The error client and settings are in place before this load starts.
            webView.loadUrl(homeUrl);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setOnKeyListener((view, keyCode, keyEvent) -> onBackKeyPressed(view, keyCode, keyEvent));
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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
        // Ends the Timer thread. Otherwise it would keep polling and calling getActivity every
        // second after the fragment is destroyed.
        pollTimer.cancel();
    }
}
