/*
 * Runs a started, bindable service that owns the system-wide Equalizer, BassBoost, Virtualizer and
 * LoudnessEnhancer and keeps them in line with saved settings. onCreate computes
 * AppSettings.sliderHeight and loads the five slider levels plus the bass and virtualizer
 * strengths. Each onStartCommand then reads which effects are on, creates or releases them, may
 * post an ongoing notification, reapplies all levels and can arm a volume lock. Slider levels
 * become equalizer millibels through one shared mapping over [minBandLevel, maxBandLevel], so
 * loadBandRange must succeed before the band methods give real values. Effects and levels live in
 * static fields, so other classes can call the static methods directly. The instance setLevel
 * methods also record gains on MusicVolumeEQApp and broadcast the label texts.
 */
package io.oblaro.bassboosteryt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import io.oblaro.bassboosteryt.config.AppSettings;

public class MusicVolumeEQ extends Service {

    /**
     * Effects built lazily on audio session 0 by the synchronized getters below; null means not
     * yet created or already released.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static Virtualizer virtualizer;
    /**
     * Mirror the prefsEQOn switches read at each start; the band and strength methods do nothing
     * while their switch is false.
     */
    public static boolean eqEnabled;
    public static boolean bassEnabled;
    public static boolean virtEnabled;

    /**
     * Slider positions scaled against AppSettings.sliderHeight, defaulting to its midpoint;
     * level60, level230, level910, level3 and level14 drive bands 0, 1, 2, 3 and 4 in that order.
     */
    public static int level60;
    public static int level14;
    public static int level3;
    public static int level230;
    public static int level910;
    /**
     * Raw strengths loaded from prefsEQPos with default 0, cast to short when applied.
     */
    public static int bassLevel;
    public static int virtLevel;

    /**
     * Equalizer limits in millibels from loadBandRange; both stay 0 until a load succeeds, which
     * the band math treats as a 3000 range.
     */
    public static short minBandLevel;
    public static short maxBandLevel;

    /**
     * Music-stream volume read just before lockRunnable is posted.
     */
    public static int savedVolume;
    /**
     * Starts true and is set back to true each time the lock is armed in onStartCommand.
     */
    public static boolean active = true;
    /**
     * Set from the STOP extra of the latest start intent and sent as the UNBIND extra; cleared
     * once stopSelf has been requested.
     */
    private static boolean stopRequested = false;

    /**
     * Last label texts built by the setLevel methods, such as "+3" or "-2", and sent by
     * broadcastState; null until the matching band is first set.
     */
    String text14;
    String text3;
    String text60;
    String text230;
    String text910;

    /**
     * Taken from MusicVolumeEQApp.getInstance in onCreate; receives the gains computed by the
     * setLevel methods.
     */
    private MusicVolumeEQApp app;

    AudioManager audioManager;

    NotificationManager notificationManager;
    /**
     * Built while the service is constructed on the main thread, so posted runnables run on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Per instance, unlike the static effects, and created only on KitKat or later.
     */
    LoudnessEnhancer loudnessEnhancer = null;

    /**
     * The same id is used for notify, startForeground and cancel, so all three address one
     * notification.
     */
    private int notificationId = 111;

    /**
     * Handed to every client by onBind.
     */
    private final IBinder binder = new ServiceBinder(this);

    /**
     * Posted by the volume lock in onStartCommand, and removed before each repost and in
     * onDestroy.
     */
    Runnable lockRunnable = new VolumeEnforcer(this);

    /**
     * Creates the equalizer if needed and reads its [min, max] level range in millibels. If
     * creation throws, the exception is swallowed and both limits keep their previous values.
     */
    public static void loadBandRange() {
        try {
            getEqualizer();
            minBandLevel = equalizer.getBandLevelRange()[0];
            maxBandLevel = equalizer.getBandLevelRange()[1];
        } catch (Exception e) {
        }
    }

    /**
     * Only makes sure the shared BassBoost exists; if creation fails the error is ignored and
     * bassBoost stays null.
     */
    public static void startBassBoost() {
        try {
            getBassBoost();
        } catch (Exception e) {
        }
    }

    /**
     * Same as startBassBoost, for the virtualizer.
     */
    public static void startVirtualizer() {
        try {
            getVirtualizer();
        } catch (Exception e) {
        }
    }

    /**
     * Disables and releases the effect, then nulls the field so the next getter builds a fresh
     * one; the null check makes a second call harmless.
     */
    public static void releaseEqualizer() {
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * As releaseEqualizer, for bassBoost.
     */
    public static void releaseBassBoost() {
        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }
    }

    /**
     * As releaseEqualizer, for virtualizer.
     */
    public static void releaseVirtualizer() {
        if (virtualizer != null) {
            virtualizer.setEnabled(false);
            virtualizer.release();
            virtualizer = null;
        }
    }

    // Pozicija bundova
    public static void updateBand4Display() {
        // Maps level14 to a millibel value, applies it to band 4, then writes a signed label to
        // EQ.label14.
        if (eqEnabled) {
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            // Example with a -1500..1500 range and sliderHeight 310: the ratio is about 9.68, so
            // level 155 gives 1500, the band gets 0, and the label reads "0".
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level14 * ratio;
            // Integer division by 95 truncates toward zero: in that example, level 310 gives (3000
            // - 1500) / 95 = 15 and level 0 gives -15.
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            // Only positive values get a plus sign; negative values already carry their minus.
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                // Values at or above maxBandLevel become maxBandLevel - 1 before the cast to
                // short; level 310 above gives 1499.
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                // Throws if the equalizer was never created, and the catch then skips the label
                // update too.
                equalizer.setBandLevel((short) 4, (short) adjustedLevel);
                EQ.label14.setText(val);
            } catch (Exception e) {
            }
        }
    }

    public static void updateBand0Display() {
        // Same mapping as updateBand4Display, with level60 on band 0 and EQ.label60.
        if (eqEnabled) {
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level60 * ratio;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 0, (short) adjustedLevel);
                EQ.label60.setText(val);
            } catch (Exception e) {
            }
        }
    }

    public static void updateBand1Display() {
        // Same mapping as updateBand4Display, with level230 on band 1 and EQ.label230.
        if (eqEnabled) {
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level230 * ratio;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 1, (short) adjustedLevel);
                EQ.label230.setText(val);
            } catch (Exception e) {
            }
        }
    }

    public static void updateBand3Display() {
        // Same mapping as updateBand4Display, with level3 on band 3 and EQ.label3.
        if (eqEnabled) {
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level3 * ratio;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 3, (short) adjustedLevel);
                EQ.label3.setText(val);
            } catch (Exception e) {
            }
        }
    }

    public static void updateBand2Display() {
        // Same mapping as updateBand4Display, with level910 on band 2 and EQ.label910.
        if (eqEnabled) {
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level910 * ratio;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 2, (short) adjustedLevel);
                EQ.label910.setText(val);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies bassLevel only while bass is on; a null bassBoost or a rejected value throws and is
     * ignored. BassBoost accepts strengths from 0 to 1000.
     */
    public static void applyBassStrength() {
        if (bassEnabled) {
            try {
                bassBoost.setStrength((short) bassLevel);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies virtLevel only while the virtualizer is on; failures are ignored. Virtualizer
     * accepts strengths from 0 to 1000.
     */
    public static void applyVirtStrength() {
        if (virtEnabled) {
            try {
                virtualizer.setStrength((short) virtLevel);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does the same as applyBassStrength.
     */
    public static void reapplyBassStrength() {
        if (bassEnabled) {
            try {
                bassBoost.setStrength((short) bassLevel);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does the same as applyVirtStrength.
     */
    public static void reapplyVirtStrength() {
        if (virtEnabled) {
            try {
                virtualizer.setStrength((short) virtLevel);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lazily builds the equalizer with priority 0 on session 0, the global output mix, and enables
     * it. Class-level synchronization keeps two threads from each building one. The constructor
     * can throw, so every caller wraps this in try.
     */
    private static synchronized Equalizer getEqualizer() {
        if (equalizer == null) {
            equalizer = new Equalizer(0, 0);
            equalizer.setEnabled(true);
        }
        return equalizer;
    }

    /**
     * Same lazy pattern as getEqualizer, for BassBoost.
     */
    private static synchronized BassBoost getBassBoost() {
        if (bassBoost == null) {
            bassBoost = new BassBoost(0, 0);
            bassBoost.setEnabled(true);
        }
        return bassBoost;
    }

    /**
     * Same lazy pattern as getEqualizer, for Virtualizer.
     */
    private static synchronized Virtualizer getVirtualizer() {
        if (virtualizer == null) {
            virtualizer = new Virtualizer(0, 0);
            virtualizer.setEnabled(true);
        }
        return virtualizer;
    }

    /**
     * Lazily creates the per-instance enhancer on session 0; LoudnessEnhancer exists only from
     * KitKat, and onStartCommand calls this behind that version check.
     */
    @SuppressLint("NewApi")
    private synchronized LoudnessEnhancer getLoudnessEnhancer() {
        if (loudnessEnhancer == null) {
            loudnessEnhancer = new LoudnessEnhancer(0);
            loudnessEnhancer.setEnabled(true);
        }
        return loudnessEnhancer;
    }

    /**
     * Sends the five label texts and the stop flag in one broadcast; receivers get null for any
     * text not yet set. The flag travels as the string "true" or "false".
     */
    private void broadcastState() {
        Intent intent = new Intent(
                "io.oblaro.bassboosteryt.MusicVolumeEQ.action.PODACI_UPDATE2");
        intent.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_14",
                text14);
        intent.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_3",
                text3);
        intent.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_60",
                text60);
        intent.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_230",
                text230);
        intent.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_910",
                text910);
        intent.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND",
                String.valueOf(stopRequested));
        sendBroadcast(intent);
    }

    /**
     * Stores the slider position and maps it to band 4 the same way as updateBand4Display. It
     * records the offset from minBandLevel in app.gain14 and broadcasts the new label instead of
     * touching EQ. It does nothing while the equalizer is off.
     */
    public final void setLevel14(int level) {
        if (eqEnabled) {
            level14 = level;
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level * ratio;
            // Saved before the equalizer call, so it is kept even when that call throws.
            app.gain14 = multipliedLevel;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 4, (short) adjustedLevel);
                text14 = String.valueOf(val);
                // Reached only after setBandLevel succeeds; on failure no broadcast goes out and
                // text14 keeps its old value.
                broadcastState();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as setLevel14, for level60, band 0, app.gain60 and text60.
     */
    public final void setLevel60(int level) {
        if (eqEnabled) {
            level60 = level;
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level * ratio;
            app.gain60 = multipliedLevel;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 0, (short) adjustedLevel);
                text60 = String.valueOf(val);
                broadcastState();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as setLevel14, for level230, band 1, app.gain230 and text230.
     */
    public final void setLevel230(int level) {
        if (eqEnabled) {
            level230 = level;
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level * ratio;
            app.gain230 = multipliedLevel;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 1, (short) adjustedLevel);
                text230 = String.valueOf(val);
                broadcastState();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as setLevel14, for level3, band 3, app.gain3 and text3.
     */
    public final void setLevel3(int level) {
        if (eqEnabled) {
            level3 = level;
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level * ratio;
            app.gain3 = multipliedLevel;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 3, (short) adjustedLevel);
                text3 = String.valueOf(val);
                broadcastState();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as setLevel14, for level910, band 2, app.gain910 and text910.
     */
    public final void setLevel910(int level) {
        if (eqEnabled) {
            level910 = level;
            int range = maxBandLevel - minBandLevel;
            if (range == 0) range = 3000;
            double ratio = (double) range / AppSettings.sliderHeight;
            double multipliedLevel = level * ratio;
            app.gain910 = multipliedLevel;
            int pos = ((int) multipliedLevel + minBandLevel) / 95;
            if (pos > 15) pos = 15;
            String text = String.valueOf(pos);
            String val = pos > 0 ? "+" + text : text;
            try {
                double adjustedLevel = minBandLevel + multipliedLevel;
                if (adjustedLevel >= maxBandLevel)
                    adjustedLevel = maxBandLevel - 1;
                equalizer.setBandLevel((short) 2, (short) adjustedLevel);
                text910 = String.valueOf(val);
                broadcastState();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the enhancer's target gain in millibels; if there is no enhancer yet, the call throws
     * and is ignored.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void setLoudnessGain(int gain) {
        try {
            loudnessEnhancer.setTargetGain(gain);
        } catch (Exception e) {
        }
    }

    /**
     * Makes sure the enhancer exists and ignores a failure to create it.
     */
    public final void startLoudness() {
        try {
            getLoudnessEnhancer();
        } catch (Exception e) {
        }
    }

    /**
     * Disables, releases and nulls the enhancer so a later getLoudnessEnhancer builds a new one.
     */
    public final void releaseLoudness() {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(false);
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The application object sets this in its own onCreate, which runs before any service is
        // created.
        app = MusicVolumeEQApp.getInstance();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // sliderHeight must be set before any band math, which divides by it. Both branches
        // convert dp to pixels; for example, 155 dp at density 2.0 gives 310. The mode is read
        // from checkboxMode, as a start from boot or a widget comes without Start.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkboxMode", true)) {
            AppSettings.sliderHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.visina_y),
                    getResources().getDisplayMetrics());
        } else {
            AppSettings.sliderHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 155,
                    getResources().getDisplayMetrics());
        }

        SharedPreferences mySPR = getSharedPreferences("prefsEQPos",
                MODE_PRIVATE);
        // Saved slider positions, each defaulting to the midpoint, for example 155 when
        // sliderHeight is 310. onStartCommand may later reset them to the midpoint.
        level60 = mySPR.getInt("prefsEQ60", AppSettings.sliderHeight / 2);
        level14 = mySPR.getInt("prefsEQ14", AppSettings.sliderHeight / 2);
        level3 = mySPR.getInt("prefsEQ3", AppSettings.sliderHeight / 2);
        level230 = mySPR.getInt("prefsEQ230", AppSettings.sliderHeight / 2);
        level910 = mySPR.getInt("prefsEQ910", AppSettings.sliderHeight / 2);
        bassLevel = mySPR.getInt("BassLevel", 0);
        virtLevel = mySPR.getInt("VirtLevel", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees all four effects and nulls their fields.
        releaseEqualizer();
        releaseBassBoost();
        releaseVirtualizer();
        releaseLoudness();

        // Removes the notification and foreground state, then drops any pending lock post.
        notificationManager.cancel(notificationId);
        stopForeground(true);
        handler.removeCallbacks(lockRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with STOP set comes from the notification's close view. On a sticky restart the
        // intent is null, so getBooleanExtra throws, the catch skips the broadcast, and
        // stopRequested keeps its value.
        try {
            stopRequested = intent.getBooleanExtra("STOP", false);
            broadcastState();
        } catch (Exception e) {
        }
        // stopSelf only requests a stop, so the rest of this method still runs before onDestroy.
        // The flag is cleared so the next start is not taken as a stop.
        if (stopRequested) {
            stopSelf();
            stopRequested = false;
        }

        {
            SharedPreferences settings = getSharedPreferences("prefsEQOn", Context.MODE_PRIVATE);
            // Each effect counts as on when its switch has never been saved.
            eqEnabled = settings.getBoolean("prefsEQOn1", true);
            bassEnabled = settings.getBoolean("prefsBASSOn1", true);
            virtEnabled = settings.getBoolean("prefsVIRTOn1", true);
            if (eqEnabled) {
                // Creates the equalizer and loads its range; the band updates later in this method
                // depend on that range.
                loadBandRange();
            } else {
                releaseEqualizer();
            }
            if (bassEnabled) {
                try {
                    getBassBoost();
                } catch (Exception e) {
                }
            } else {
                releaseBassBoost();
            }
            if (virtEnabled) {
                try {
                    getVirtualizer();
                } catch (Exception e) {
                }
            } else {
                releaseVirtualizer();
            }
            // LoudnessEnhancer needs API 19; it is created whatever the three switches say.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    getLoudnessEnhancer();
                } catch (Exception e) {
                }
            }

            {
                // setting the notification
                if (eqEnabled || bassEnabled || virtEnabled) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getBaseContext());
                    // With checkboxHide set, any shown notification is removed and startForeground
                    // is not called.
                    boolean hide = prefs.getBoolean("checkboxHide", false);
                    if (hide) {
                        notificationManager.cancel(notificationId);
                    } else {
                        NotificationCompat.Builder nb = new NotificationCompat.Builder(
                                getApplicationContext());
                        prefs = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        // Chooses whether a tap on the notification opens eqIntent or
                        // sliderIntent.
                        boolean opensEqualizer = prefs.getBoolean("checkboxStatusbar",
                                true);
                        Intent sliderIntent;
                        Intent eqIntent;
                        // checkboxMode picks EQ_full and slider_full when set, which is the
                        // default, and EQ and slider otherwise, matching the sliderHeight choice
                        // in onCreate.
                        boolean advanced = prefs.getBoolean("checkboxMode", true);
                        if (!advanced) {
                            eqIntent = new Intent(this, EQ.class);
                            eqIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            sliderIntent = new Intent(this, slider.class);
                            sliderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            eqIntent = new Intent(this, EQ_full.class);
                            eqIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            sliderIntent = new Intent(this, slider_full.class);
                            sliderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        // A service intent with STOP true, attached to R.id.noticlose, so a tap
                        // there sends a stop request back through onStartCommand. Request code 5
                        // with FLAG_CANCEL_CURRENT replaces any earlier one.
                        Intent buttonIntent = new Intent(this,
                                MusicVolumeEQ.class);
                        buttonIntent.putExtra("STOP", true);
                        PendingIntent btPendingIntent = PendingIntent
                                .getService(getBaseContext(), 5, buttonIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        nb.setContentTitle(getString(R.string.app_name));
                        nb.setContentText(getString(R.string.Notification));
                        nb.setSmallIcon(R.drawable.ic_stat_statusbar);
                        nb.setOngoing(true);
                        RemoteViews remoteViews;
                        // Picks the layout by API level: up to Honeycomb, after KitKat, or in
                        // between.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
                            remoteViews = new RemoteViews(getPackageName(),
                                    R.layout.notification_switch_ginger);
                        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                            remoteViews = new RemoteViews(getPackageName(),
                                    R.layout.notification_switch_l);
                        else
                            remoteViews = new RemoteViews(getPackageName(),
                                    R.layout.notification_switch);
                        remoteViews.setImageViewBitmap(R.id.notimage,
                                BitmapFactory.decodeResource(getBaseContext()
                                        .getResources(), R.drawable.noti_logo));
                        remoteViews.setTextViewText(R.id.notinaslov,
                                getString(R.string.app_name));
                        remoteViews.setTextViewText(R.id.notitext,
                                getString(R.string.Notification));

                        remoteViews.setOnClickPendingIntent(R.id.noticlose,
                                btPendingIntent);
                        nb.setContentIntent(btPendingIntent);
                        // Request codes 0 and 2 keep the two activity PendingIntents distinct from
                        // each other.
                        if (opensEqualizer)
                            nb.setContentIntent(PendingIntent.getActivity(this, 0, eqIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                        else
                            nb.setContentIntent(PendingIntent.getActivity(this, 2, sliderIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                        nb.setContent(remoteViews);
                        Notification noti = nb.build();
                        noti.contentView = remoteViews;
                        // Posted, then promoted to foreground under the same id, so the system is
                        // less likely to kill the service while effects are on.
                        notificationManager.notify(notificationId, noti);
                        startForeground(notificationId, noti);
                    }
                }
                // With every effect off, nothing needs the service, so it asks to stop.
                if (!eqEnabled && !bassEnabled && !virtEnabled) {
                    stopSelf();
                }
            }

            {
                // Loading preset
                String defaultLabel = getString(R.string.a54);
                SharedPreferences mySPR = getSharedPreferences("prefsEQPos",
                        MODE_PRIVATE);
                // A missing label counts as the default string R.string.a54.
                String presetLabel = mySPR.getString("prefsEQPresetLabel", defaultLabel);

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext());
                // EQEnabled mirrors checkboxBoot, and MyRebootReceiver reads it to decide whether
                // to start this service; prefsEQMAX stores maxBandLevel as a float in both
                // branches.
                boolean eqBoot = prefs.getBoolean("checkboxBoot", false);
                if (eqBoot) {
                    SharedPreferences.Editor settingsEditor = mySPR.edit();
                    settingsEditor.putFloat("prefsEQMAX", maxBandLevel);
                    settingsEditor.putBoolean("EQEnabled", true);
                    settingsEditor.apply();
                } else {
                    SharedPreferences.Editor settingsEditor = mySPR.edit();
                    settingsEditor.putFloat("prefsEQMAX", maxBandLevel);
                    settingsEditor.putBoolean("EQEnabled", false);
                    settingsEditor.apply();
                }

                // A default preset puts every band back at the midpoint, overriding the positions
                // loaded in onCreate.
                if (presetLabel.equals(defaultLabel)) {
                    level60 = AppSettings.sliderHeight / 2;
                    level14 = AppSettings.sliderHeight / 2;
                    level3 = AppSettings.sliderHeight / 2;
                    level230 = AppSettings.sliderHeight / 2;
                    level910 = AppSettings.sliderHeight / 2;
                }

                // Pushes the current levels to the effects; each call does nothing when its effect
                // is switched off.
                updateBand4Display();
                updateBand0Display();
                updateBand1Display();
                updateBand3Display();
                updateBand2Display();
                applyBassStrength();
                applyVirtStrength();
            }

            {
                SharedPreferences sPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext());
                // With checkboxLock set, the current music volume is saved and lockRunnable is
                // posted after 1 ms; without it, any pending post is removed.
                boolean volLock = sPrefs.getBoolean("checkboxLock", false);
                if (volLock) {
                    // Re-arms the lock that a settings change cleared.
                    active = true;
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    savedVolume = audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Removing first keeps repeated starts from stacking extra posts.
                    handler.removeCallbacks(lockRunnable);
                    handler.postDelayed(lockRunnable, 1);
                } else {
                    handler.removeCallbacks(lockRunnable);
                }
            }
        }
        // Asks the system to recreate the service after it is killed, which then calls
        // onStartCommand with a null intent.
        return START_STICKY;
    }

}
