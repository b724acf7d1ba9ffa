/*
 * Shows the splash layout, waits three seconds, then checks for a connected network. If one is
 * found it starts MainActivity and finishes; otherwise it shows a dialog that cannot be cancelled,
 * whose OK button finishes the activity. onCreate must build the dialog builder, progress dialog
 * and handler before posting the delayed check, because the check reads them.
 */
package com.bellavan.applinigerweb.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bellavan.applinigerweb.R;

public class AppSflash extends AppCompatActivity {
    /**
     * Delay in milliseconds between onCreate and the connectivity check.
     */
    private final int splashDelayMs = 3000;
    AlertDialog.Builder dialogBuilder;
    ProgressDialog progressDialog;
    Handler splashHandler;

    private void finishOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    private void checkNetworkConnection() {
        ConnectivityManager connectivityManager;
        boolean isConnected;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so both null and a network that is
        // not yet connected count as offline.
        isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            startActivity(new Intent(AppSflash.this, MainActivity.class));
            finish();
        } else {
            progressDialog.dismiss();
            // With setCancelable(false), Back and taps outside do not close the dialog, so OK,
            // which finishes this activity, is the only way out.
            dialogBuilder.setTitle("Se connecter à un réseau")
                    .setMessage("Pour utiliser Appli ExampleJobs, activez les données mobiles ou connectez-vous au wifi.")
                    .setPositiveButton("OK", (dialog, which) -> finishOnDialogClick(dialog, which))
                    .setCancelable(false).create().show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_sflash);
        dialogBuilder = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connexion ...");
        splashHandler = new Handler();
        // The Handler is created on the main thread, so the check runs there after splashDelayMs.
        // onDestroy removes it if the activity ends first.
        splashHandler.postDelayed(() -> checkNetworkConnection(), splashDelayMs);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the wait, with Back, drops the pending check.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
