/*
 * Covers slider_full, the default screen, one job per test: binding to MusicVolumeEQ and the
 * effect switches, the volume slider, the spectrum view, the drawer, the rate prompt and
 * interstitial, the expand button and preference changes, the themes, and the notification close.
 * setUp clears the static flags in AppSettings and the static effect and lock fields in
 * MusicVolumeEQ. It then creates and starts a real MusicVolumeEQ and hands it to bindService, so
 * every screen binds to that same instance. Robolectric only queues startService intents, so tests
 * drain them with startedServices and pass them to service.onStartCommand by hand to see the
 * service react. controller idles the main looper after setup, so work posted during creation has
 * run before any check.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.oblaro.bassboosteryt.config.AppSettings;

/** slider_full, the default screen, opened as Start opens it. */
@RunWith(RobolectricTestRunner.class)
public class SliderFullTest {
    private Application app;
    private AudioManager audio;
    private SharedPreferences settings;
    /**
     * The created service that every screen binds to, rebuilt for each test.
     */
    private MusicVolumeEQ service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        AppSettings.showInterstitial = false;
        AppSettings.showRatePrompt = false;
        AppSettings.adsDisabled = false;
        AppSettings.analyticsEnabled = false;
        // MusicVolumeEQ keeps its effects and lock state in static fields that outlive a test.
        // They are cleared here, before the service is created, so savedVolume 0 and active true
        // are the base the lock tests start from.
        MusicVolumeEQ.equalizer = null;
        MusicVolumeEQ.bassBoost = null;
        MusicVolumeEQ.virtualizer = null;
        MusicVolumeEQ.savedVolume = 0;
        MusicVolumeEQ.active = true;
        service = bindableService();
    }

    private ActivityController<slider_full> controller() {
        ActivityController<slider_full> c = Robolectric.buildActivity(slider_full.class).setup();
        // Runs the tasks already due at the current clock time, without moving the clock forward.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private slider_full open() {
        return controller().get();
    }

    /** MusicVolumeEQ created and started, handed to bindService. */
    private MusicVolumeEQ bindableService() {
        // startCommand runs onStartCommand once, so the effects exist before any screen opens; the
        // first test relies on this.
        MusicVolumeEQ service = Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 0).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicVolumeEQ.class), new ServiceBinder(service));
        return service;
    }

    private void serviceRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        // When running is false the list stays empty and getRunningServices reports nothing.
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, MusicVolumeEQ.class);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** The services started so far, oldest first, and forgets them. */
    private List<Intent> startedServices() {
        List<Intent> list = new ArrayList<>();
        // Each call pops a start, so calling this and discarding the result clears the queue
        // before the action under test.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            list.add(i);
        }
        return list;
    }

    private String nextScreen(slider_full a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Job 1: bind, the switches mirror prefsEQOn, a switch writes it and the service follows. */
    @Test
    public void switchesFollowPrefsAndRestartTheService() {
        // Only the bass key is written false. The other two are left unset, and their switches
        // show checked.
        app.getSharedPreferences("prefsEQOn", 0).edit().putBoolean("prefsBASSOn1", false).commit();
        assertNotNull(MusicVolumeEQ.equalizer);
        slider_full a = open();

        assertTrue(a.serviceBound);
        assertSame(service, a.eqService);
        assertTrue(a.eqToggle.isChecked());
        assertFalse(a.bassToggle.isChecked());
        assertTrue(a.virtualizerToggle.isChecked());

        // Clears the earlier starts so that only the two clicks' starts are counted.
        startedServices();
        a.eqToggle.performClick();
        a.bassToggle.performClick();
        SharedPreferences on = app.getSharedPreferences("prefsEQOn", 0);
        assertFalse(on.getBoolean("prefsEQOn1", true));
        assertTrue(on.getBoolean("prefsBASSOn1", false));
        List<Intent> started = startedServices();
        // Each switch click starts the service once.
        assertEquals(2, started.size());
        assertEquals(MusicVolumeEQ.class.getName(), started.get(1).getComponent().getClassName());
        // Delivers the second start by hand. With EQ off and bass on, the service drops equalizer
        // and creates bassBoost.
        service.onStartCommand(started.get(1), 0, 2);
        assertNull(MusicVolumeEQ.equalizer);
        assertNotNull(MusicVolumeEQ.bassBoost);
    }

    /** Job 2: dragging the slider sets and shows the volume; letting go moves the volume lock. */
    @Test
    public void sliderSetsVolumeAndReleaseSyncsTheLock() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        serviceRunning(true);
        slider_full a = open();
        F14View_slider slider = a.volumeSlider;
        assertEquals("5", ((TextView) a.findViewById(R.id.VolumeText)).getText().toString());

        long t = SystemClock.uptimeMillis();
        // A press at y 200 followed by a move to y 100 is a drag 100 px up.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 100, 0));
        slider.draw(new Canvas());
        // The drag adds 100 px to the position of volume 5, with truncating division. For example,
        // 30 px per step gives (150 + 100) / 30 = 8.
        int expected = (5 * a.pxPerVolumeStep + 100) / a.pxPerVolumeStep;
        assertTrue(expected > 5);
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(expected), ((TextView) a.findViewById(R.id.VolumeText)).getText().toString());
        // savedVolume stays at the value taken at bind until the finger is lifted.
        assertEquals(5, MusicVolumeEQ.savedVolume); // since the bind

        // Lifting copies the current volume into savedVolume, which is the volume the lock holds.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0));
        assertEquals(expected, MusicVolumeEQ.savedVolume);
    }

    /** Records the lines drawn. */
    private static final class LineCanvas extends Canvas {
        /**
         * Filled in parallel with paints, so index i in both lists belongs to the same drawLine
         * call.
         */
        final List<float[]> lines = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            lines.add(new float[]{x0, y0, x1, y1});
            paints.add(paint);
        }
    }

    /** Job 3: the Visualizer feeds the FFT every frame, the view draws it, pause/resume. */
    @Test
    public void spectrumIsCapturedDrawnReleasedAndRestarted() {
        // AsyncTasks run inline, so the Visualizer setup has finished by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<slider_full> c = controller();
        slider_full a = c.get();
        Visualizer first = a.visualizer;
        assertNotNull(first);
        assertEquals(512, a.captureSize);
        final boolean[] released = {false};
        // The release override records that the screen released the first Visualizer when it
        // paused.
        shadowOf(first).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[2 * 40] = 100; // bin 40: band 13 (bins 37..48)
                // Bin 40's imaginary byte sits at index 81. fft[81] equal to -100 shows that the
                // raw bytes are copied.
                fft[2 * 40 + 1] = -100;
                return Visualizer.SUCCESS;
            }

            @Override
            public void release() {
                released[0] = true;
            }
        });
        // 40 ms lets at least one capture frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(-100f, a.fft[81], 0f);

        LineCanvas canvas = new LineCanvas();
        a.spectrumView.draw(canvas);
        // Twenty bands, each drawn as a track line followed by a bar line.
        assertEquals(40, canvas.lines.size());
        int height = a.spectrumView.getHeight();
        assertTrue(height > 0);
        for (int band = 0; band < 20; band++) {
            assertSame(slider_full.trackPaint, canvas.paints.get(2 * band));
            float[] bar = canvas.lines.get(2 * band + 1);
            assertSame(slider_full.barPaint, canvas.paints.get(2 * band + 1));
            // Band 13's bar top is height - 43 * (height / 46) with integer division; for example,
            // a height of 460 gives 460 - 430 = 30. Every other band's top stays at height, so its
            // bar has no length.
            float expectedTop = band == 13 ? height - 43 * (height / 46) : height;
            assertEquals("band " + band, expectedTop, bar[3], 0f);
        }

        // Pausing releases the Visualizer and clears the field, unbinds the service and zeroes the
        // FFT buffer.
        c.pause();
        assertNull(a.visualizer);
        assertTrue(released[0]);
        assertFalse(a.serviceBound);
        assertEquals(0f, a.fft[81], 0f);
        // Resume builds a new Visualizer and enables it.
        c.resume();
        assertNotNull(a.visualizer);
        assertNotSame(first, a.visualizer);
        assertTrue(a.visualizer.getEnabled());

        // A window only a few pixels high still lays out and draws.
        a.spectrumView.layout(0, 0, 2, 5);
        a.spectrumView.draw(new LineCanvas());
    }

    /**
     * Returns the first ImageButton, the toolbar's navigation button, or null if there is none.
     */
    private static ImageButton navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the drawer's slide: its scroller moves on each drawn frame. */
    private static void settle(slider_full a) {
        // Forty 20 ms steps, 800 ms in all, each followed by a drawn frame so the drawer's
        // scroller advances.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** Job 4: the toolbar opens the drawer; each row opens its screen; the drawer closes. */
    @Test
    public void drawerRowsOpenTheirScreensAndCloseTheDrawer() {
        slider_full a = open();
        // Rows 0 to 4 open EQ_full, Preferences, a share chooser, a dialog and About.
        assertEquals(5, a.drawerList.getAdapter().getCount());
        navigationButton((ViewGroup) a.findViewById(R.id.toolbar)).performClick();
        settle(a);
        assertTrue(a.drawerLayout.isDrawerOpen(a.drawerPanel));

        // The view passed is null; the row's handler needs only the position.
        a.drawerList.performItemClick(null, 1, 1);
        assertEquals(Preferences.class.getName(), nextScreen(a));
        a.drawerList.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get Bass Booster on the app store", send.getStringExtra(Intent.EXTRA_TEXT));
        a.drawerList.performItemClick(null, 3, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.drawerList.performItemClick(null, 4, 4);
        assertEquals(About.class.getName(), nextScreen(a));
        settle(a);
        // After the row clicks and a settle, the drawer is closed again.
        assertFalse(a.drawerLayout.isDrawerOpen(a.drawerPanel));

        // Row 0 finishes this screen, which the other rows do not.
        a.drawerList.performItemClick(null, 0, 0);
        assertEquals(EQ_full.class.getName(), nextScreen(a));
        assertTrue(a.isFinishing());
    }

    /** Job 5: the rate prompt shows once and its button closes it; the interstitial unless ads are off. */
    @Test
    public void ratePromptOnceAndInterstitialUnlessAdsDisabled() {
        // Both flags are read while the screen is being created, so they are set before open.
        AppSettings.showRatePrompt = true;
        AppSettings.showInterstitial = true;
        slider_full a = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_close).performClick();
        assertFalse(dialog.isShowing());
        // An interstitial ad request was made by the time the prompt was closed.
        assertTrue(a.interstitial.isLoading());

        slider_full again = open();
        // The second open shows no new prompt; the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(again.interstitial);

        // Set again before the third open, so only adsDisabled can explain its null interstitial.
        AppSettings.showInterstitial = true;
        AppSettings.adsDisabled = true;
        assertNull(open().interstitial);
    }

    /** Job 6: the way into slider_expand; the preference changes while the screen is open. */
    @Test
    public void expandAndPreferenceChanges() {
        // The controller is kept so the finished screen can be taken through pause, stop and
        // destroy.
        ActivityController<slider_full> c = controller();
        slider_full a = c.get();
        a.findViewById(R.id.expand).performClick();
        Intent expand = shadowOf(a).getNextStartedActivity();
        assertEquals(slider_expand.class.getName(), expand.getComponent().getClassName());
        // The default of true makes a missing extra fail; slider_full sends EKRAN false.
        assertFalse(expand.getBooleanExtra("EKRAN", true));
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();

        a = open();
        settings.edit().putBoolean("checkboxAuto", false).commit();
        // autoStart follows checkboxAuto as soon as the change is committed.
        assertFalse(a.autoStart);

        serviceRunning(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        startedServices();
        // Lock on, with the service running at volume 7: active becomes false and the "Volume lock
        // is on" notice is shown.
        settings.edit().putBoolean("checkboxLock", true).commit();
        ShadowLooper.idleMainLooper();
        assertFalse(MusicVolumeEQ.active);
        List<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, "Volume lock is on", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // The start the change sent re-arms the lock on the volume of the tick.
        for (Intent start : startedServices()) {
            service.onStartCommand(start, 0, 3);
        }
        // A second after the volume is raised to 12, the service's lock has put it back to 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A theme change while the screen is open restarts the app through Start with CLEAR_TOP,
        // and finishes the screen.
        settings.edit().putString("teme_preference", "0").commit();
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(Start.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    /** Picks a theme in Settings, opened from the screen; the screen restarts through Start. */
    private slider_full pickTheme(String theme) {
        // slider_full is open while Preferences is built. setValue saves the theme, and
        // slider_full's listener then starts Start. Start is built from that intent, and the
        // returned screen from the activity Start then launched.
        slider_full a = open();
        Preferences settingsScreen = Robolectric.buildActivity(Preferences.class).setup().get();
        ((ListPreference) settingsScreen.findPreference("teme_preference")).setValue(theme);
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(Start.class.getName(), restart.getComponent().getClassName());
        Start start = Robolectric.buildActivity(Start.class, restart).setup().get();
        return Robolectric.buildActivity(slider_full.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * Each theme Settings offers reopens the screen in it: "0" the light layout, drawer rows,
     * slider knob and bar colours, "-1" the dark ones.
     */
    @Test
    public void eachThemeOfferedInSettingsReopensTheScreenInIt() {
        String[] themes = app.getResources().getStringArray(R.array.theme_values);
        // Every value offered in Settings has an entry label of its own.
        assertEquals(themes.length, app.getResources().getStringArray(R.array.theme_entries).length);
        for (String theme : themes) {
            slider_full a = pickTheme(theme);
            assertEquals(Integer.parseInt(theme), a.themeMode);
            boolean light = theme.equals("0");
            int rows = a.getResources().getColor(light ? R.color.light_background : R.color.dark_toolbar);
            assertEquals(rows, ((ColorDrawable) a.drawerList.getChildAt(0).getBackground()).getColor());
            // The track colour is checked for both themes; the bar colour and the drawer root only
            // for the light one.
            assertEquals(light ? Color.rgb(182, 182, 182) : Color.rgb(39, 39, 39), slider_full.trackPaint.getColor());
            if (light) {
                assertEquals(rows, ((ColorDrawable) ((View) a.drawerLayout.getChildAt(0)).getBackground()).getColor());
                assertEquals(Color.rgb(46, 125, 50), slider_full.barPaint.getColor());
            }
        }
    }

    /** The notification's close while the screen is open: it lets go, so the service ends. */
    @Test
    public void notificationCloseEndsTheServiceWhileTheScreenIsOpen() {
        slider_full a = open();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 111; its RemoteViews are inflated so the close button
        // can be clicked.
        RemoteViews notification = shadowOf(nm).getNotification(111).contentView;
        startedServices();
        notification.apply(app, null).findViewById(R.id.noticlose).performClick();
        // The click only queued a start, so it is delivered by hand. Because the queue was cleared
        // just before, it is the first start in the list.
        service.onStartCommand(startedServices().get(0), 0, 4);
        ShadowLooper.idleMainLooper();
        assertFalse(a.serviceBound);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // The service stopped itself once it received that start.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopped and no longer bound, the system destroys it.
        service.onDestroy();
        assertNull(shadowOf(nm).getNotification(111));
        assertNull(MusicVolumeEQ.equalizer);
    }

    /** checkboxAuto: resuming at volume 0 stops a running service (mute icon shown); off, it is left. */
    @Test
    public void autoStartStopsTheServiceAtZeroVolume() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        serviceRunning(true);
        // Analytics on, so the last hit names slider_full.
        AppSettings.analyticsEnabled = true;
        slider_full a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.zvukmute).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.zvuk).getVisibility());
        List<Intent> started = startedServices();
        // At volume 0 with the service reported running, the last start carries STOP.
        assertTrue(started.get(started.size() - 1).getBooleanExtra("STOP", false));
        assertEquals("slider_full", MusicVolumeEQApp.getInstance().getTracker().getHits()
                .get(MusicVolumeEQApp.getInstance().getTracker().getHits().size() - 1).get("&cd"));

        // With checkboxAuto off, opening at volume 0 with the service still reported running sends
        // no STOP.
        settings.edit().putBoolean("checkboxAuto", false).commit();
        open();
        for (Intent i : startedServices()) {
            assertFalse(i.getBooleanExtra("STOP", false));
        }
    }
}
