/*
 * Keeps a background watch on audio and settings changes. onCreate registers a HeadsetReceiver for
 * headset plug broadcasts and a SettingsObserver on system settings, and each start posts a
 * VolumeUpdateTask on a fresh Handler. START_STICKY asks the system to restart the service after
 * it is killed. The static helpers check whether MusicVolumeEQ is running and start or stop it to
 * follow the volume.
 */
package io.oblaro.bassboosteryt;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class MusicEQ_tiny extends Service {

    boolean muted;
    boolean plugged;
    AudioManager audioManager;
    int lastVolume = 0;

    Handler handler;
    Runnable updateRunnable;
    SharedPreferences prefs;
    private HeadsetReceiver headsetReceiver;
    boolean running;
    /** Gates HeadsetReceiver; follows checkboxAuto, like the volume watch. */
    boolean monitorHeadset;
    private ContentObserver settingsObserver = new SettingsObserver(this, new Handler());

    // Checks whether the MusicVolumeEQ service is currently running
    static boolean isVolumeEqRunning(Context context) {
        // Scans every running service, with no limit on count, matching by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("io.oblaro.bassboosteryt.MusicVolumeEQ".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checkboxAuto rule: at volume 0 a running MusicVolumeEQ is sent the STOP extra, and above
     * 0 a stopped one is started.
     */
    static void followVolume(Context context, boolean muted, boolean running) {
        // Stopping goes through startService with a STOP extra, so MusicVolumeEQ gets it in its
        // own start handling; in the two remaining cases nothing is sent.
        if (muted && running) {
            final Intent intent = new Intent(context, MusicVolumeEQ.class);
            intent.putExtra("STOP", true);
            context.startService(intent);
        } else if (!muted && !running) {
            context.startService(new Intent(context, MusicVolumeEQ.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        headsetReceiver = new HeadsetReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Passing true also reports changes to URIs beneath Settings.System, so any system setting
        // change reaches the observer.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup is wrapped separately so one failure does not skip the rest; if
        // onStartCommand never ran, handler is null and the exception is caught and printed.
        try {
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) { e.printStackTrace(); }

        try {
            handler.removeCallbacks(updateRunnable);
        } catch (Exception e) { e.printStackTrace(); }

        try {
            final ContentResolver resolver = getContentResolver();
            resolver.unregisterContentObserver(settingsObserver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler();
        updateRunnable = new VolumeUpdateTask(this);
        handler.post(updateRunnable);

        return START_STICKY;
    }
}
