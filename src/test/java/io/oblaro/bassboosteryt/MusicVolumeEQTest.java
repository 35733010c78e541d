/*
 * Exercises the MusicVolumeEQ service directly under Robolectric, without its screen. Each test
 * writes preferences, starts the service with start(), and then reads the static effects, the
 * saved preferences, the last broadcast, the notification and the audio manager. Band levels go in
 * as slider positions on a 155 px track and come out as millibel levels within the equalizer's
 * range, and as labels in 95 mB steps. deviceEqualizer must run before start() wherever band
 * levels matter, and setUp clears the statics the service shares with its screen.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The effect service: its start and stop, the band levels, the notification and the volume lock. */
@RunWith(RobolectricTestRunner.class)
public class MusicVolumeEQTest {
    /**
     * The prefix of the service's broadcast extras and its action, as the asserts on UNBIND,
     * TEXT_* and action.PODACI_UPDATE2 use it.
     */
    private static final String EXTRA = "io.oblaro.bassboosteryt.MusicVolumeEQ.";
    private Application app;
    private AudioManager audio;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The effects are static and outlive a test, so they are dropped here; a test that needs a
        // device range sets it before starting the service.
        MusicVolumeEQ.equalizer = null;
        MusicVolumeEQ.bassBoost = null;
        MusicVolumeEQ.virtualizer = null;
        MusicVolumeEQ.minBandLevel = 0;
        MusicVolumeEQ.maxBandLevel = 0;
        // active gates the volume-lock tick, which the last test exercises.
        MusicVolumeEQ.active = true;
        // Bottom-bar mode: band track 155 dp = 155 px at Robolectric's mdpi.
        settings().edit().putBoolean("checkboxMode", false).commit();
        // Cleared so the service's label writes find no views left by another test; the band test
        // sets its own.
        EQ.label60 = EQ.label230 = EQ.label910 = EQ.label3 = EQ.label14 = null;
    }

    private ServiceController<MusicVolumeEQ> start() {
        // Each call builds a new service instance, while the statics it touches stay shared with
        // any earlier instance.
        return Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 1);
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SharedPreferences pos() {
        return app.getSharedPreferences("prefsEQPos", 0);
    }

    /** Robolectric's equalizer reports no level range; this one reports min..max, as a device does. */
    private static void deviceEqualizer(int min, int max) {
        MusicVolumeEQ.equalizer = new Equalizer(0, 0);
        // The min and max shorts are packed one after the other into the value bytes.
        MusicVolumeEQ.equalizer.setParameter(AudioEffect.intToByteArray(1), // PARAM_LEVEL_RANGE
                AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) min),
                        AudioEffect.shortToByteArray((short) max)));
    }

    private static short band(int band) {
        return MusicVolumeEQ.equalizer.getBandLevel((short) band);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The app's most recent broadcast, so each assert checks the service's latest message.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void startCreatesTheEffectsStopAndDestroyEndThem() {
        // With checkboxBoot on, start records EQEnabled as true; with it off, the next test sees
        // false.
        settings().edit().putBoolean("checkboxBoot", true).commit();
        // The saved strengths in prefsEQPos are applied to the effects on start.
        pos().edit().putInt("BassLevel", 600).putInt("VirtLevel", 300).commit();
        ServiceController<MusicVolumeEQ> controller = start();
        MusicVolumeEQ service = controller.get();

        assertTrue(MusicVolumeEQ.equalizer.getEnabled());
        assertEquals(600, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals(300, MusicVolumeEQ.virtualizer.getRoundedStrength());
        assertTrue(service.loudnessEnhancer.getEnabled());
        assertTrue(pos().getBoolean("EQEnabled", false));
        assertTrue(pos().contains("prefsEQMAX"));
        // On start the service sends UNBIND "false"; on STOP it sends "true" and stops itself.
        assertEquals("false", lastBroadcast().getStringExtra(EXTRA + "UNBIND"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertSame(service, ((ServiceBinder) service.onBind(new Intent(app, MusicVolumeEQ.class))).service);

        controller.withIntent(new Intent(app, MusicVolumeEQ.class).putExtra("STOP", true)).startCommand(0, 2);
        Intent stop = lastBroadcast();
        assertEquals(EXTRA + "action.PODACI_UPDATE2", stop.getAction());
        assertEquals("true", stop.getStringExtra(EXTRA + "UNBIND"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Destroy releases every effect, clears the statics and removes notification 111.
        controller.destroy();
        assertNull(MusicVolumeEQ.equalizer);
        assertNull(MusicVolumeEQ.bassBoost);
        assertNull(MusicVolumeEQ.virtualizer);
        assertNull(service.loudnessEnhancer);
        assertNull(shadowOf(nm).getNotification(111));
    }

    @Test
    public void savedLevelsApplyUnlessThePresetLabelIsTheDefault() {
        deviceEqualizer(-1500, 1500);
        // Positions 155 and 0 are the slider's top and bottom.
        pos().edit().putInt("prefsEQ60", 155).putInt("prefsEQ230", 0).commit();
        start();
        // Default label a54: every band back to mid-slider (77 of 155 -> -1500 + 1490).
        assertEquals(-9, band(0));
        assertEquals(-9, band(1));

        // Any other label lets the saved positions apply: 155 reaches just under the top and 0
        // reaches the minimum.
        pos().edit().putString("prefsEQPresetLabel", "Rock").commit();
        start();
        assertEquals(1499, band(0)); // the top is kept just below the maximum
        assertEquals(-1500, band(1));
        assertFalse(pos().getBoolean("EQEnabled", true)); // checkboxBoot off
        // The service saves the equalizer's maximum to prefsEQMAX.
        assertEquals(1500f, pos().getFloat("prefsEQMAX", 0), 0);

        app.getSharedPreferences("prefsEQOn", 0).edit().putBoolean("prefsEQOn1", false).commit();
        start();
        // With the equalizer switched off no equalizer exists, while the bass effect is still
        // created and enabled.
        assertNull(MusicVolumeEQ.equalizer);
        assertTrue(MusicVolumeEQ.bassBoost.getEnabled());
    }

    @Test
    public void allThreeEffectsOffStopTheService() {
        // With all three effect switches off, start stops the service at once and creates no
        // effects and no notification.
        app.getSharedPreferences("prefsEQOn", 0).edit().putBoolean("prefsEQOn1", false)
                .putBoolean("prefsBASSOn1", false).putBoolean("prefsVIRTOn1", false).commit();
        MusicVolumeEQ service = start().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(MusicVolumeEQ.equalizer);
        assertNull(MusicVolumeEQ.bassBoost);
        assertNull(shadowOf(nm).getNotification(111));
    }

    @Test
    public void bandLevelsStrengthsAndGainReachTheEffects() {
        deviceEqualizer(-1500, 1500);
        ServiceController<MusicVolumeEQ> controller = start();
        MusicVolumeEQ service =
                ((ServiceBinder) controller.get().onBind(new Intent(app, MusicVolumeEQ.class))).service;

        // 155 * 3000 / 155 = 3000 above the minimum, held one below the top at 1499, with label
        // 1499 / 95 = +15. gain60 keeps the unclamped 3000.
        service.setLevel60(155);
        assertEquals(1499, band(0));
        assertEquals(3000, MusicVolumeEQApp.getInstance().gain60, 0.01);
        assertEquals("+15", lastBroadcast().getStringExtra(EXTRA + "TEXT_60"));
        service.setLevel230(0);
        assertEquals(-1500, band(1));
        assertEquals("-15", lastBroadcast().getStringExtra(EXTRA + "TEXT_230"));
        service.setLevel910(100); // 100 * 3000 / 155 = 1935 above the minimum
        // Label 435 / 95 = 4.58, shown as +4.
        assertEquals(435, band(2));
        assertEquals("+4", lastBroadcast().getStringExtra(EXTRA + "TEXT_910"));
        service.setLevel3(40);
        assertEquals(-725, band(3));
        // Labels truncate toward zero: -725 / 95 = -7.6 reads -7, not -8.
        assertEquals("-7", lastBroadcast().getStringExtra(EXTRA + "TEXT_3"));
        service.setLevel14(120);
        // 120 * 3000 / 155 = 2322.58 above -1500 gives 822 and label +8; gain14 keeps the
        // fraction.
        assertEquals(822, band(4));
        assertEquals(2322.58, MusicVolumeEQApp.getInstance().gain14, 0.01);
        assertEquals("+8", lastBroadcast().getStringExtra(EXTRA + "TEXT_14"));

        // The static path of the EQ screen writes its labels.
        EQ.label60 = new TextView(app);
        EQ.label14 = new TextView(app);
        MusicVolumeEQ.level60 = 0;
        MusicVolumeEQ.level14 = 155;
        // These static display methods read level60 and level14, set the bands and write straight
        // into the EQ labels.
        MusicVolumeEQ.updateBand0Display();
        MusicVolumeEQ.updateBand4Display();
        assertEquals(-1500, band(0));
        assertEquals("-15", EQ.label60.getText().toString());
        assertEquals(1499, band(4));
        assertEquals("+15", EQ.label14.getText().toString());

        MusicVolumeEQ.bassLevel = 1000;
        MusicVolumeEQ.virtLevel = 250;
        // Both push the static bassLevel and virtLevel to the effects.
        MusicVolumeEQ.applyBassStrength();
        MusicVolumeEQ.applyVirtStrength();
        assertEquals(1000, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals(250, MusicVolumeEQ.virtualizer.getRoundedStrength());
        service.setLoudnessGain(800);
        assertEquals(800f, service.loudnessEnhancer.getTargetGain(), 0);
    }

    @Test
    public void labelIsCappedAtPlus15AndAnEqualizerSwitchedOffIsLeftAlone() {
        // The top is higher than the bottom is low, yet the label must still stop at +15.
        deviceEqualizer(-1500, 2400);
        MusicVolumeEQ service = start().get();
        service.setLevel60(155); // (3900 - 1500) / 95 = 25 steps
        assertEquals("+15", lastBroadcast().getStringExtra(EXTRA + "TEXT_60"));
        assertEquals(2399, band(0));

        // With eqEnabled false, setLevel60 changes nothing: the band, the stored level60 and the
        // broadcasts all stay as they were.
        MusicVolumeEQ.eqEnabled = false;
        int sent = shadowOf(app).getBroadcastIntents().size();
        service.setLevel60(0);
        assertEquals(2399, band(0));
        assertEquals(155, MusicVolumeEQ.level60);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void notificationIsForegroundOpensEqFullAndCloseSendsStop() {
        // checkboxMode on selects the full-screen layout and tap target.
        settings().edit().putBoolean("checkboxMode", true).commit();
        MusicVolumeEQ service = start().get();
        Notification notification = shadowOf(nm).getNotification(111);
        // Notification 111 is both the one shown and the foreground one.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.layout.notification_switch_l, notification.contentView.getLayoutId());
        assertEquals(EQ_full.class.getName(), openedBy(notification));

        // Inflating the remote views lets the test click the close button as a user would.
        View view = notification.contentView.apply(app, null);
        assertEquals(app.getString(R.string.app_name),
                ((TextView) view.findViewById(R.id.notinaslov)).getText().toString());
        assertEquals(app.getString(R.string.Notification),
                ((TextView) view.findViewById(R.id.notitext)).getText().toString());
        shadowOf(app).clearStartedServices();
        // The close button is a pending service start carrying STOP, the same extra the first test
        // sends by hand.
        view.findViewById(R.id.noticlose).performClick();
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(MusicVolumeEQ.class.getName(), close.getComponent().getClassName());
        assertTrue(close.getBooleanExtra("STOP", false));
    }

    private String openedBy(Notification notification) {
        // The activity class named by the notification's tap intent.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void notificationTargetFollowsModeAndStatusbarAndHideDropsIt() {
        ServiceController<MusicVolumeEQ> controller = start();
        // Each start command rebuilds the notification from the current settings: mode off opens
        // EQ, statusbar off opens slider, and mode on with statusbar off opens slider_full.
        settings().edit().putBoolean("checkboxMode", false).commit();
        controller.startCommand(0, 2);
        assertEquals(EQ.class.getName(), openedBy(shadowOf(nm).getNotification(111)));
        settings().edit().putBoolean("checkboxStatusbar", false).commit();
        controller.startCommand(0, 3);
        assertEquals(slider.class.getName(), openedBy(shadowOf(nm).getNotification(111)));
        settings().edit().putBoolean("checkboxMode", true).commit();
        controller.startCommand(0, 4);
        assertEquals(slider_full.class.getName(), openedBy(shadowOf(nm).getNotification(111)));

        // checkboxHide removes the notification, and a fresh service then never runs in the
        // foreground.
        settings().edit().putBoolean("checkboxHide", true).commit();
        controller.startCommand(0, 5);
        assertNull(shadowOf(nm).getNotification(111));
        assertNull(shadowOf(start().get()).getLastForegroundNotification());
    }

    @Test
    public void volumeLockPutsTheSavedVolumeBackEverySecond() {
        settings().edit().putBoolean("checkboxLock", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ServiceController<MusicVolumeEQ> controller = start();
        // The lock records the stream volume at start.
        assertEquals(5, MusicVolumeEQ.savedVolume);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Each one-second tick puts the music volume back to 5 and shows toast a16, whether the
        // volume was raised or lowered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(R.string.a16), ShadowToast.getTextOfLatestToast());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A settings change clears active: the volume is left where the user puts it.
        MusicVolumeEQ.active = false;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // Two ticks pass with active off, and neither resets the volume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        MusicVolumeEQ.active = true;
        // Destroy stops the tick: even with active back on, the volume stays at 8.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
