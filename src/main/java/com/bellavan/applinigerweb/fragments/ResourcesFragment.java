/*
 * Shows a remote resources page in a WebView with a short progress-bar animation, and watches the
 * network for as long as the fragment lives. onCreateView does all the setup: it inflates the
 * layout, records whether the device is online, and schedules a Timer that polls connectivity
 * every second. It also starts a background thread for the progress bar, then either configures
 * and loads the WebView or, if offline at that moment, shows a dialog whose only button finishes
 * the host activity. The Timer thread and the UI thread share the online flag, and view changes
 * are sent to the UI thread through runOnUiThread or the Handler.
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

public final class ResourcesFragment extends Fragment {


    private ProgressBar progressBar;
    private int progress = 0;
    /**
     * Created when the fragment is constructed, so posted work runs on that thread's looper, which
     * lets the background animation update the progress bar.
     */
    private Handler handler = new Handler();
    /**
     * Loaded only if the device is online when onCreateView runs; otherwise the WebView stays
     * empty.
     */
    private String url = "https://www.jobportal.example/ressources";
    WebView webView;
    View rootView;
    AlertDialog.Builder dialogBuilder;
    AlertDialog.Builder timerDialogBuilder;
    Timer timer;
    /**
     * Set from the network as the watch starts, so an offline start shows only one dialog. It
     * then stays false until the connection returns, so the dialog shows once per drop rather
     * than every second.
     */
    private boolean online = true;

    public static ResourcesFragment newInstance() {return new ResourcesFragment();}

    //Check if connected to the internet
    private boolean isOnline() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which counts as offline, as does
        // a network that exists but is not connected.
        return netInfo != null && netInfo.isConnected();
    }

    //Start Animation in a separate thread
    private void runProgressAnimation() {

        // Ten steps of 100 ms each take the count from 0 to 10 in about one second. The count is
        // never reset, so a later onCreateView on the same instance finds it at 10 and the loop
        // ends at once.
        while (progress < 10) {

            progress++;
            // Views may only change on the UI thread, so each step is posted. updateProgress reads
            // the field when it runs, so it can show a later value than the one just set.
            handler.post(() -> updateProgress());
            try {
                Thread.sleep(100);
            } catch (InterruptedException it) {
                it.printStackTrace();
            }
        }
    }

    //Updates the progress bar
    private void updateProgress() {

        progressBar.setProgress(progress);
    }

    //Close the app
    private void closeApp (DialogInterface dialog, int id) {

        getActivity().finish();
    }

    //Does something when back key is clicked
    private boolean handleBackKey (View view, int keyValue, KeyEvent event) {

        // Only the release of Back is consumed, and only when the page has history. The press
        // event, and Back on the first page, return false so the activity handles them as usual.
        if (keyValue == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fragment_ressources, container, false);
        dialogBuilder = new AlertDialog.Builder(getContext());

        //Progress Bar
        progressBar = rootView.findViewById(R.id.progressBarSiteRes);

        //WebView
        webView = rootView.findViewById(R.id.webview_site_Res);

        //Timer for verifying the connection and dialog box
        timerDialogBuilder = new AlertDialog.Builder(getContext());

        // Sampled before scheduling because the first tick runs with zero delay. Starting from the
        // real state keeps that tick from opening a second dialog next to the offline dialog
        // below.
        online = isOnline();
        timer= new Timer();
        // Runs on the Timer's own thread every 1000 ms. Example: online at start, offline at 3 s
        // shows the dialog and clears the flag, 4 s does nothing, back online at 5 s sets the
        // flag, and a drop at 9 s shows the dialog again.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                if (!isOnline() &&  online) {

                    // The Timer thread cannot show dialogs, so the dialog is built on the UI
                    // thread. The flag is cleared right away, before the dialog appears.
                    getActivity().runOnUiThread(() -> showConnectionDialog());

                    online = false;

                } else if (isOnline() && !online) online = true;
            }

            //Show Dialog Information
            private void showConnectionDialog() {

                timerDialogBuilder.setTitle("Se connecter \u00e0 un r\u00e9seau")
                        .setMessage("Pour utiliser JobPortal, activez les donn\u00e9es mobiles ou connectez-vous au wifi.")
                        .setPositiveButton("OK", (dialog, id) -> onDialogOk(dialog, id))
                        .setCancelable(false)
                        .create()
                        .show();
            }

            //Function associated with the dialog Information
            private void onDialogOk (DialogInterface dialog, int id) {

                // Stops the polling before the activity closes, so no further ticks run.
                timer.cancel();
                getActivity().finish();
            }
        }, 0, 1000);

        //Progress Bar starts
        new Thread(() -> runProgressAnimation()).start();

        //WebView
        if (isOnline()) {

            //Handles webViewClient
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error replaces the page with the error page bundled in the app's
                    // assets.
                    webView.loadUrl("file:///android_asset/nigeremploierror.html");
                }
            });

            //WebSettings
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCachePath(getContext()
                    .getCacheDir().getPath());
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollbarFadingEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB

            // This second cache path overrides the one set above, so the application context's
            // absolute cache directory is the one in effect. The repeated cache and storage calls
            // below set the same values again.
            webView.getSettings().setAppCachePath(getActivity().getApplicationContext()
                    .getCacheDir().getAbsolutePath());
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

            //Load URL
            webView.loadUrl(url);

            //Zoom Button
            webView.getSettings().setBuiltInZoomControls(true);

            //Back Key
            webView.setOnKeyListener((v, keyCode, event) -> handleBackKey(v, keyCode, event));

        } else {

            //Dialog Information box

            dialogBuilder.setTitle("Se connecter \u00e0 un r\u00e9seau")
                    .setMessage("Pour utiliser JobPortal, activez les donn\u00e9es mobiles ou connectez-vous au wifi.")
                    .setPositiveButton("OK", (dialog, id) -> closeApp(dialog, id))
                    .setCancelable(false)
                    .create()
                    .show();
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // A cancelled Timer cannot be rescheduled, so each call to onCreateView builds its own.
        timer.cancel();
    }
}
