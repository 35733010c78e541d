/*
 * Launch activity that prepares global settings and routes to the first screen. onCreate reads the
 * analytics and loudness preferences and the stored license flag. On Android 6.0 and later it
 * checks for RECORD_AUDIO; without it, it shows a rationale dialog or requests the permission, and
 * routing continues in onRequestPermissionsResult or the dialog's listener. With the permission,
 * or on older versions, it sets AppSettings.adsDisabled from the license and opens the chosen main
 * screen. For unlicensed use it also advances a launch counter that flags an interstitial and a
 * one-time rating prompt. Finally it fills preference defaults, reads the visualizer mode and
 * starts MusicEQ_tiny if it is not already running.
 */
package io.oblaro.bassboosteryt;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import io.oblaro.bassboosteryt.config.AppSettings;

//***********************************************================
// Start class
//***********************************************================

public class Start extends Activity {
    private boolean hasLicense;

    /**
     * The counter cycles through stored values 0 to 7. Reading 5 (the sixth launch of a cycle)
     * flags an interstitial. Reading 7 (the eighth) raises it to 8; if the rating prompt was never
     * shown, that flags it, the prompt is marked as shown for good, and the counter resets to 0.
     */
    private void updateLaunchCounter() {
        SharedPreferences preferences = getSharedPreferences("prefsBrojocReklame", Context.MODE_PRIVATE);

        int BrojocR = preferences.getInt("BrojocR", 0); // ako se ne nade nista vraca 0

        if (BrojocR == 5) {
            AppSettings.showInterstitial = true;
        }

        BrojocR++;

        if (BrojocR > 7) {
            SharedPreferences preferencesRate = getSharedPreferences("prefsRateUs", Context.MODE_PRIVATE);
            boolean show_rate_prompt = preferencesRate.getBoolean("prefsRate", true);

            if (show_rate_prompt) {
                AppSettings.showRatePrompt = true;
            }

            preferencesRate = getSharedPreferences("prefsRateUs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencesRate.edit();
            editor.putBoolean("prefsRate", false);
            editor.apply();

            BrojocR = 0;
        }

        SharedPreferences.Editor editor = getSharedPreferences("prefsBrojocReklame", Context.MODE_PRIVATE).edit();
        editor.putInt("BrojocR", BrojocR);
        editor.apply();
    }

    private void openMainScreen() {
        // "checkboxMode" defaults to true, so full-screen mode is used until the user turns it
        // off; "checkboxStart" picks the equalizer screen over the slider screen.
        AppSettings.fullMode = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                .getBoolean("checkboxMode", true);

        if (AppSettings.fullMode) { // full screen mode
            boolean fullLaunchPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                    .getBoolean("checkboxStart", false);
            Intent mainIntent;

            if (!fullLaunchPref) {
                mainIntent = new Intent(this, slider_full.class);
            } else {
                mainIntent = new Intent(this, EQ_full.class);
            }

            startActivity(mainIntent);
            // finish() does not end this method, so barHeight is still set after the next screen
            // is started.
            finish();

            // Full mode takes its bar height in dp from the visina_y integer resource; bottom bar
            // mode uses 155 dp, which is 310 px at density 2.0.
            AppSettings.barHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.visina_y), getResources().getDisplayMetrics()
            );
        } else { // bottom bar mode
            final boolean fullLaunchPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                    .getBoolean("checkboxStart", false);

            Intent mainIntent;

            if (!fullLaunchPref) {
                mainIntent = new Intent(this, slider.class);
            } else {
                mainIntent = new Intent(this, EQ.class);
            }

            startActivity(mainIntent);
            finish();

            AppSettings.barHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics()
            );
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Compares class names against every running service the system reports; Integer.MAX_VALUE
        // puts no limit on the list size.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MusicEQ_tiny.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings.analyticsEnabled = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                .getBoolean("checkboxFlurry", true);

        SharedPreferences preferencesLicenca = getSharedPreferences("prefsLoudness", Context.MODE_PRIVATE);
        AppSettings.loudnessValue = preferencesLicenca.getInt("prefsLoudnessValue", 0);

        // Spremi ima li licence
        preferencesLicenca = getSharedPreferences("prefsLicenca", Context.MODE_PRIVATE);
        hasLicense = preferencesLicenca.getBoolean("Licenca", false); // ako se ne nade nista vraca false

        //*********************************************************
        //   PROVJERI ZA DOZVOLE PRAVILNO ZA MIC ACCESS
        //*********************************************************
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Only API 23 and later reach this check, because older versions grant permissions at
            // install time.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // When the user has declined before, a dialog explains the need first, and its
                // button is handled by PermissionDialogListener.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_Prefs));
                    builder.setTitle(R.string.let_title);

                    builder.setMessage(R.string.let_msg);

                    builder.setPositiveButton(getString(R.string.done), new PermissionDialogListener(this));

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // Request code 0 is the case handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                }
            } else {
                if (hasLicense) {
                    AppSettings.adsDisabled = true;
                    openMainScreen();
                } else {
                    AppSettings.adsDisabled = false;
                    openMainScreen();

                    // Only unlicensed launches advance the counter, so licensed users never get
                    // the interstitial or rating flags.
                    updateLaunchCounter();
                }
            }
        } else {
            if (hasLicense) {
                AppSettings.adsDisabled = true;
                openMainScreen();
            } else {
                AppSettings.adsDisabled = false;
                openMainScreen();

                updateLaunchCounter();
            }
        }

        // Writes XML defaults for keys that are still unset; the getBoolean fallbacks above cover
        // the first launch, which reads preferences before this runs.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        SharedPreferences visualizerPrefs = getSharedPreferences("prefsMPArt", Context.MODE_PRIVATE);
        // -1 is the value returned when no mode has been stored.
        AppSettings.visualizerMode = visualizerPrefs.getInt("prefsArtInt", -1);

        if (!isServiceRunning()) {
            startService(new Intent(this, MusicEQ_tiny.class));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Once the permission is granted, Start is relaunched in a new task with the
                    // stack cleared above it, so onCreate runs again and takes the granted branch.
                    finish();
                    Intent i = new Intent(Start.this, Start.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {
                    // When the permission is denied, or the result is empty because the request
                    // was cancelled, the app continues without the microphone and uses the same
                    // license routing as onCreate.
                    if (hasLicense) {
                        AppSettings.adsDisabled = true;
                        openMainScreen();
                    } else {
                        AppSettings.adsDisabled = false;
                        openMainScreen();

                        updateLaunchCounter();
                    }
                }
            }

            return;
        }
    }
}
