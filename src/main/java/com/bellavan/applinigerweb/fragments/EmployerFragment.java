/*
 * Shows one remote page, siteUrl, in a WebView and watches the network while the fragment lives.
 * onCreateView seeds the online flag from the current connection, schedules a Timer task that
 * checks it every second, and starts a thread that steps the progress bar through ten values. If
 * the device is online at that point, the WebView is set up and loads siteUrl; otherwise a dialog
 * whose one button, OK, finishes the activity is shown. The timer keeps running on its own thread
 * until onDestroy, or the OK of a timer dialog, cancels it.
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

public final class EmployerFragment extends Fragment {
    private ProgressBar progressBar;
    /**
     * Counts from 0 to 10 in runProgressLoop on a worker thread, and updateProgress reads it on
     * the handler's thread.
     */
    private int progress = 0;
    /**
     * Created when the fragment is constructed, so it is tied to that thread's looper, and
     * updateProgress runs there rather than on the worker thread.
     */
    private Handler handler = new Handler();
    private String siteUrl = "https://www.jobportal.example/employers";
    /**
     * Set from the network as the watch starts, so that an offline start shows only one dialog.
     */
    private boolean online = true;

    View rootView;
    WebView webView;

    AlertDialog.Builder offlineDialogBuilder;

    AlertDialog.Builder timerDialogBuilder;
    Timer connectivityTimer;

    public static EmployerFragment newInstance() {
        return new EmployerFragment();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline
     * here; getContext needs the fragment to be attached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager conMan = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fragment_employeurs, container, false);

        offlineDialogBuilder = new AlertDialog.Builder(getContext());
        progressBar = rootView.findViewById(R.id.progressBarSiteEmp);
        webView = rootView.findViewById(R.id.webview_site_Emp);

        timerDialogBuilder = new AlertDialog.Builder(getContext());
        // Set before the timer is scheduled, because the first tick runs at once and compares
        // against this value.
        online = isNetworkConnected();
        connectivityTimer = new Timer();
        // Checks the connection every second and shows the dialog once when it is lost.
        TimerTask connectivityTask = new TimerTask() {
            @Override
            public final void run() {
                // Four cases: connected and online returns; connected and offline sets online to
                // true; not connected and offline returns; not connected and online shows the
                // dialog and clears the flag. So a drop, a tick still down, a reconnect and a
                // second drop give two dialogs.
                if (isNetworkConnected() || !online)
                    if (isNetworkConnected() && !online)
                        online = true;
                    else
                        return;
                else {
                    // Ticks run on the Timer's background thread, so the dialog is posted to the
                    // UI thread; clearing the flag right after keeps later offline ticks out of
                    // this branch.
                    getActivity().runOnUiThread(this::showOfflineDialog);
                    online = false;
                }
            }

            private void showOfflineDialog() {
                timerDialogBuilder
                        .setTitle("Se connecter à un réseau")
                        .setMessage("Pour utiliser Appli JobPortal, activez les données " +
                                "mobiles ou connectez-vous au wifi.")
                        .setPositiveButton("OK", (dialog, which) ->
                                cancelAndExit(dialog, which))
                        .setCancelable(false)
                        .create()
                        .show();
            }

            private void cancelAndExit(DialogInterface dialog, int which) {
                // The timer stops before the activity finishes, so no later tick calls getActivity
                // or builds another dialog.
                connectivityTimer.cancel();
                getActivity().finish();
            }
        };

        // No initial delay and a 1000 ms period; under fixed-rate scheduling, ticks that were held
        // up run closer together to keep the average rate.
        connectivityTimer.scheduleAtFixedRate(connectivityTask, 0, 1000);

        new Thread(this::runProgressLoop).start();

        // The connection is read again here instead of reusing online, and only this result picks
        // the branch.
        if (isNetworkConnected()) {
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
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5 MB

            webView.getSettings().setAppCachePath( getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Being the last setCacheMode call, this one holds: a cached copy is used only while it
            // is still fresh, and the network otherwise.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setEnableSmoothTransition(true);

            webView.loadUrl(siteUrl);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.setOnKeyListener((View v, int keyCode, KeyEvent event) -> handleBackKey(v, keyCode, event));
        }   else {
            // Offline at creation: the WebView is left unconfigured and loads nothing, and the
            // timer shows no dialog of its own until a connection has come and gone.
            offlineDialogBuilder
                    .setTitle("Se connecter à un réseau")
                    .setMessage("Pour utiliser Appli JobPortal, activez les données " +
                            "mobiles ou connectez-vous au wifi.")
                    .setPositiveButton("OK", (dialog, which) -> exitOnOk(dialog, which))
                    .setCancelable(false)
                    .create()
                    .show();
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Timer.cancel lets a tick that is already running finish and stops the rest; without it
        // the Timer thread keeps calling back into this fragment.
        connectivityTimer.cancel();
    }

    private void runProgressLoop() {
        while (progress < 10) {
            progress++;
            handler.post(this::updateProgress);

            try {
                // Sleep for 100 milliseconds.
                Thread.sleep(100);
            } catch(InterruptedException e) {
                // An interrupt only cuts one sleep short; the loop still runs until progress
                // reaches 10.
                e.printStackTrace();
            }
        }
    }

    private void updateProgress() {
        // Reads the field when the post runs, not when it was queued, so a late post can show a
        // higher value than the step that sent it.
        progressBar.setProgress(progress);
    }

    private void exitOnOk(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        // Consumes only the release of the back key while the WebView has history; the press, and
        // any back with no history left, return false so the event goes on to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
