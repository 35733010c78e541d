/*
 * Robolectric tests that drive the MusicEQ_tiny watcher service, the headset plug and boot
 * broadcasts, and the two widget providers, then check which services were started and what the
 * widget views show. Each test sets the music stream volume through AudioManager and fakes whether
 * MusicVolumeEQ is running by filling ActivityManager's running-service list, because the expected
 * start or STOP depends on both. Started-service intents pile up in the shadow application across
 * steps, so tests drain them with startedServices before the step whose starts they check. Widgets
 * are created in the shadow AppWidgetManager, clicked through their inflated views, and redrawn by
 * running the provider's IntentService by hand.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.oblaro.bassboosteryt.config.AppSettings;

/** The watcher, the headset and boot receivers, and the two widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatcherAndWidgetsTest.ShadowWidgetHost.class)
public class WatcherAndWidgetsTest {
    /** The widget host pushes a provider-wide update to every widget of that provider. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        /**
         * Passing the provider's widget ids to the per-id overload stores the same views for each
         * of them, so getViewFor in the widget tests shows what a provider-wide update drew.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // These statics live for the whole test process, so each test starts with no headset,
        // detection on and no effect objects left by an earlier test.
        AppSettings.headsetPlugged = false;
        AppSettings.headsetDetectionDisabled = false;
        MusicVolumeEQ.equalizer = null;
        MusicVolumeEQ.bassBoost = null;
        MusicVolumeEQ.virtualizer = null;
    }

    /**
     * Replaces the whole running-service list, so false empties it and undoes an earlier true;
     * only MusicVolumeEQ ever appears in it.
     */
    private void effectServiceRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, MusicVolumeEQ.class);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private void setVolume(int volume) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Empties the started-services record and returns what was in it (class name, STOP extra). */
    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // getNextStartedService pops the oldest recorded start and gives null once none are left;
        // the short class name starts with a dot because the service is in the app's package,
        // giving entries such as ".MusicVolumeEQ STOP".
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getShortClassName() + (i.getBooleanExtra("STOP", false) ? " STOP" : ""));
        }
        return started;
    }

    /**
     * Flags 0 and start id 1; idling the main looper runs any work the watcher queued on the main
     * thread, so its first start of the effect is already recorded when the test drains the list.
     */
    private ServiceController<MusicEQ_tiny> startWatcher() {
        ServiceController<MusicEQ_tiny> watcher =
                Robolectric.buildService(MusicEQ_tiny.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return watcher;
    }

    /**
     * The volume is set before the settings URI is notified, so an observer of that URI reads the
     * new level; idling delivers the notification.
     */
    private void volumeSettingChanges(int volume) {
        setVolume(volume);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void watcherStartsTheEffectAboveZeroAndStopsItAtZero() {
        effectServiceRunning(false);
        setVolume(5);
        MusicEQ_tiny watcher = startWatcher().get();
        assertEquals(Collections.singletonList(".MusicVolumeEQ"), startedServices());
        assertTrue(watcher.monitorHeadset);

        effectServiceRunning(true);
        volumeSettingChanges(0);
        assertEquals(Collections.singletonList(".MusicVolumeEQ STOP"), startedServices());
        // Stopping hangs on the running-service list: with the effect already gone, volume 0 sends
        // no second STOP, while 3 starts it again.
        effectServiceRunning(false);
        volumeSettingChanges(0);
        assertEquals(Collections.emptyList(), startedServices());
        volumeSettingChanges(3);
        assertEquals(Collections.singletonList(".MusicVolumeEQ"), startedServices());
    }

    @Test
    public void withoutCheckboxAutoTheWatcherAndHeadsetDoNothing() {
        effectServiceRunning(false);
        setVolume(5);
        ServiceController<MusicEQ_tiny> watcher = startWatcher();
        // Drops the start made while the watcher came up.
        startedServices();
        // Unticked in Settings: the next plug, before any volume change, starts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxAuto", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), startedServices());
        // The first volume change after the untick leaves monitorHeadset false and starts nothing,
        // though the volume is above zero.
        volumeSettingChanges(4);
        assertFalse(watcher.get().monitorHeadset);
        assertEquals(Collections.emptyList(), startedServices());

        // Destroyed, the watcher hears neither volume nor headset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxAuto", true).commit();
        // The preference is ticked again before destroying, so only the destroy can explain the
        // silence at volume 6.
        watcher.destroy();
        volumeSettingChanges(6);
        assertEquals(Collections.emptyList(), startedServices());
    }

    @Test
    public void headsetPlugStartsTheEffectAndUnplugStopsIt() {
        effectServiceRunning(true);
        setVolume(5);
        startWatcher();
        // At volume 5 with the effect already running, starting the watcher starts nothing.
        assertEquals(Collections.emptyList(), startedServices());

        // State 0 is an unplug, 1 a plug.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(".MusicVolumeEQ STOP"), startedServices());

        effectServiceRunning(false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(".MusicVolumeEQ"), startedServices());
    }

    @Test
    public void bootStartsTheWatcherAndTheEffectWhenCheckboxBootWasOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxBoot", true).commit();
        // A preset's band 0 saved at the middle of full-screen mode's 250 px track.
        app.getSharedPreferences("prefsEQPos", 0).edit().putInt("prefsEQ60", 125)
                .putString("prefsEQPresetLabel", "Rock").commit();
        // Its own starts are drained so that only the boot receiver's starts are compared.
        Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 1);
        startedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The effect is started before the watcher, and the list keeps that order.
        assertEquals(Arrays.asList(".MusicVolumeEQ", ".MusicEQ_tiny"), startedServices());
        // The boot's start, in a process that Start never ran in, on a -1500..1500 mB equalizer.
        AppSettings.fullMode = false;
        MusicVolumeEQ.equalizer = new Equalizer(0, 0);
        MusicVolumeEQ.equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 1);
        // 125 of the 250 px track is the midpoint, and halfway across -1500..1500 mB is 0, so band
        // 0 must come out at 0 even though Start never ran.
        assertEquals(0, MusicVolumeEQ.equalizer.getBandLevel((short) 0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxBoot", false).commit();
        Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 1);
        startedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // With checkboxBoot off, the boot starts only the watcher.
        assertEquals(Collections.singletonList(".MusicEQ_tiny"), startedServices());
    }

    /** Runs the redraw service as Android does: a start command handled on its worker thread. */
    private void redraw(Class<? extends IntentService> service) {
        // The provider must have queued a start of this service; Robolectric does not run started
        // services, so it is built and started here, and idling every looper lets onHandleIntent
        // run on the worker thread and its update land.
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startedServices();
        Robolectric.buildService(service, new Intent(app, service)).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /**
     * getViewFor gives the view the shadow built from the last update; performClick fires the
     * click set on it, and idling delivers what that click sends before the test reads the volume
     * or activities.
     */
    private View click(int widgetId, int viewId) {
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        widget.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        return widget;
    }

    /**
     * A drawable the service drew as a bitmap was not made from a resource, so its resource id
     * reads -1; the mute icon comes from ic_volume_off.
     */
    private static void assertVolumeOffIcon(View widget, boolean off) {
        ImageView bars = widget.findViewById(R.id.pozadina);
        assertEquals(off ? R.drawable.ic_volume_off : -1, shadowOf(bars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void smallWidgetButtonsMoveTheVolumeAndTheServiceDrawsTheBars() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setVolume(max - 1);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout2);
        redraw(MyWidgetProvider.PodlanicaService.class);
        click(id, R.id.plus_button);
        assertEquals(max, volume());
        redraw(MyWidgetProvider.PodlanicaService.class);
        // At the maximum, a further plus leaves the volume there.
        View widget = click(id, R.id.plus_button);
        assertEquals(max, volume());
        assertVolumeOffIcon(widget, false);
        assertEquals(R.drawable.podlogawidget,
                shadowOf(widget.findViewById(R.id.podloga).getBackground()).getCreatedFromResId());

        setVolume(1);
        click(id, R.id.minus_button);
        // From 1, two minus clicks stop at 0, not below.
        click(id, R.id.minus_button);
        assertEquals(0, volume());
        startedServices();
        // With checkboxTrans on, the redraw replaces the podlogawidget background with a color
        // drawable of color 0, which is fully transparent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxTrans", true).commit();
        widget = click(id, R.id.minus_button);
        redraw(MyWidgetProvider.PodlanicaService.class);
        assertVolumeOffIcon(widget, true);
        assertEquals(0, ((ColorDrawable) widget.findViewById(R.id.podloga).getBackground()).getColor());

        click(id, R.id.pozadina);
        assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void largeWidgetButtonsMoveTheVolumeAndTheServiceDrawsVolumeAndBands() {
        app.getSharedPreferences("prefsEQPos", 0).edit().putFloat("prefsEQMAX", 1500)
                .putFloat("Stanje60", 3000).putFloat("Stanje14", 1500).commit();
        setVolume(0);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(LargeWidgetProvider.class, R.layout.widget_layout3);
        redraw(LargeWidgetProvider.PodlanicaService.class);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertVolumeOffIcon(widget, true);
        // Each band image is 65 dp tall in pixels whatever its saved level, here 3000 and 1500
        // against a maximum of 1500.
        int bandHeight = Math.round(65 * app.getResources().getDisplayMetrics().density);
        // At the widget's smallest size, 250 x 110 dp, the volume and each bar with its caption show whole.
        float density = app.getResources().getDisplayMetrics().density;
        widget.measure(View.MeasureSpec.makeMeasureSpec(Math.round(250 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.round(110 * density), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        assertTrue(widget.findViewById(R.id.pozadina).getTop() >= 0);
        for (int band : new int[]{R.id.eq60, R.id.eq230, R.id.eq910, R.id.eq3, R.id.eq14}) {
            ImageView bars = widget.findViewById(band);
            assertEquals(bandHeight, ((BitmapDrawable) bars.getDrawable()).getBitmap().getHeight());
            // The caption is the second child of the bar's parent, and it must get at least one
            // line of height at this size.
            TextView caption = (TextView) ((ViewGroup) bars.getParent()).getChildAt(1);
            assertTrue(bars.getHeight() > 0);
            assertTrue(caption.getHeight() >= caption.getLineHeight());
        }

        // Minus at 0 keeps 0; plus then gives 1, and the redraw drops the mute icon.
        click(id, R.id.minus_button);
        assertEquals(0, volume());
        click(id, R.id.plus_button);
        assertEquals(1, volume());
        redraw(LargeWidgetProvider.PodlanicaService.class);
        assertVolumeOffIcon(widget, false);

        // Both the volume image and the band area open Start.
        for (int area : new int[]{R.id.pozadina, R.id.podloga3}) {
            click(id, area);
            assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
