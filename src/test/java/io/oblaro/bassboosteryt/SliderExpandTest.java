/*
 * Exercises slider_expand, the full-screen visualizer with volume dragging, by building it with an
 * EKRAN extra and advancing Robolectric's main looper. setUp runs AsyncTasks inline and grants
 * RECORD_AUDIO so a Visualizer can be made. It also points bindService at a ServiceBinder around a
 * MusicVolumeEQ and sets the music volume to 5, the starting point of the drag arithmetic. open
 * keeps its ActivityController in screen, so a test can later pause and destroy that same
 * activity. launchStart runs Start first where a test depends on what Start restores. The chosen
 * view is added only after the looper moves on, so tests call idle before reading shown. FFT data
 * reaches the screen only through feedFft's source, on the next capture.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVisualizer;

import io.oblaro.bassboosteryt.config.AppSettings;

/** The full-screen visualizer slider_expand, opened as slider and slider_full open it. */
@RunWith(RobolectricTestRunner.class)
public class SliderExpandTest {
    private Application app;
    private AudioManager audio;
    /**
     * The byte the fake source writes into bin 0 on every capture, so changing it between idle
     * calls changes the next frame's data.
     */
    private byte fftValue;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.analyticsEnabled = false;
        // Static mode reset to 0 for every test; the arrows test sets -1 to mean that nothing is
        // kept in memory.
        AppSettings.visualizerMode = 0;
        // Every AsyncTask runs on the calling thread as soon as execute is called, so its result
        // is ready without waiting on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The platform Visualizer requires RECORD_AUDIO, so this grant lets the screen create one.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Any bindService call for MusicVolumeEQ connects to this binder, which wraps a built but
        // not created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicVolumeEQ.class),
                new ServiceBinder(Robolectric.buildService(MusicVolumeEQ.class).get()));
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Flags of 0 mean no volume UI is shown. The drag test counts its steps from this volume
        // of 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    /**
     * Controller of the most recent open, kept so that tests can pause and destroy that activity.
     */
    private ActivityController<slider_expand> screen;

    private slider_expand open(boolean ekran) {
        screen = Robolectric.buildActivity(slider_expand.class,
                new Intent(app, slider_expand.class).putExtra("EKRAN", ekran)).setup();
        return screen.get();
    }

    /** Start restores the analytics switch and the shown view as it does on every launch. */
    private void launchStart() {
        Robolectric.buildActivity(Start.class).setup();
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within ms, advancing the clock as it goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View shown(slider_expand a) {
        // The graphics_holder's first child, which is null until the screen's delayed add has run.
        return ((ViewGroup) a.findViewById(R.id.graphics_holder)).getChildAt(0);
    }

    private static void draw(View v) {
        // Draws into a bitmap the size of v. createBitmap throws on a zero width or height, so v
        // must already be laid out.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void feedFft(slider_expand a) {
        // The source is installed on the Visualizer the screen holds at this moment.
        ShadowVisualizer visualizer = Shadow.extract(a.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) {
                    // Only bin 0 carries fftValue and every other byte is 0, so spectrum[0]
                    // follows fftValue and spectrum[1] stays 0.
                    fft[i] = (byte) (i == 0 ? fftValue : 0);
                }
                // 0 is the value of Visualizer.SUCCESS.
                return 0;
            }
        });
    }

    private void setMusicServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicVolumeEQ.class);
        // getRunningServices reports either a single entry naming MusicVolumeEQ or none, which is
        // how the screen sees whether the service runs.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /** A touch at height y of the view, sent through the window as the screen gets it. */
    private static void touch(slider_expand a, View v, int action, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The event is placed at the view's horizontal centre and y pixels below its top, in
        // window coordinates, because it goes through the activity's dispatch and not to the view
        // directly.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + y, 0);
        a.dispatchTouchEvent(e);
        // Returns the event to its pool once it has been dispatched.
        e.recycle();
        // Lets the handlers the touch posted run before the test asserts anything.
        idle(20);
    }

    private static void clickUp(slider_expand a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private String started(slider_expand a) {
        // Pops the next started activity; it throws NullPointerException if none was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void openingShowsToolbarBindsStartsVisualizerAndShowsTheSavedView() {
        // setUp turned analytics off, so launching through Start with checkboxFlurry set is what
        // lets the "expand" hit be recorded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxFlurry", true).commit();
        // Each case is a teme_preference value, a saved prefsArtInt, and the view class expected.
        // A theme of "-1" with a saved 0 gives VisualizerView, and a theme of "0" with a saved -1
        // gives EqualizerPaintView.
        String[][] cases = {{"-1", "0", "VisualizerView"}, {"0", "-1", "EqualizerPaintView"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("teme_preference", c[0]).commit();
            app.getSharedPreferences("prefsMPArt", 0).edit().putInt("prefsArtInt", Integer.parseInt(c[1])).commit();
            launchStart();
            slider_expand a = open(true);

            // Theme "0" expects the light text colour, and any other theme the dark one.
            int text = c[0].equals("0") ? R.color.light_text : R.color.dark_text;
            assertEquals(app.getColor(text), ((TextView) a.findViewById(R.id.VolumeText)).getCurrentTextColor());
            assertTrue(a.getSupportActionBar().isShowing());
            assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // launchStart already popped Start's services, so the next one in the queue was
            // started by slider_expand.
            assertEquals(MusicVolumeEQ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertTrue(shadowOf(app).getBoundServiceConnections().contains(a.musicConnection));
            assertTrue(a.serviceBound);
            assertNotNull(a.musicService);
            assertTrue(a.visualizer.getEnabled());
            assertEquals(512, a.visualizer.getCaptureSize());

            // Nothing is shown at first; the saved view appears only after the 100 ms idle.
            assertNull(shown(a));
            idle(100);
            assertEquals(c[2], shown(a).getClass().getSimpleName());

            List<Map<String, String>> hits = MusicVolumeEQApp.getInstance().getTracker().getHits();
            assertEquals("expand", hits.get(hits.size() - 1).get("&cd"));
            // Pausing and destroying the activity leaves only the next case's screen alive. The
            // destroy is also where prefsArtInt gets written, as the next test checks.
            screen.pause().destroy();
        }

        // The resume's Visualizer replaces the creation's, which is released.
        screen = Robolectric.buildActivity(slider_expand.class, new Intent(app, slider_expand.class)).create();
        Visualizer created = screen.get().visualizer;
        screen.start().resume();
        assertTrue(screen.get().visualizer.getEnabled());
        // A released Visualizer throws IllegalStateException from getEnabled, which is how the
        // test sees the release.
        assertThrows(IllegalStateException.class, created::getEnabled);
    }

    @Test
    public void arrowsSwitchViewsAndTheShownOneIsRestoredOnTheNextLaunch() {
        slider_expand a = open(true);
        idle(100);
        assertTrue(shown(a) instanceof VisualizerView);
        // livo switches from VisualizerView to EqualizerPaintView, and desno switches back.
        a.findViewById(R.id.livo).performClick();
        assertTrue(shown(a) instanceof EqualizerPaintView);
        a.findViewById(R.id.desno).performClick();
        assertTrue(shown(a) instanceof VisualizerView);

        screen.pause().destroy();
        // The default of 99 makes a missing key fail. The 0 stored here is the value that the
        // first test pairs with VisualizerView.
        assertEquals(0, app.getSharedPreferences("prefsMPArt", 0).getInt("prefsArtInt", 99));
        AppSettings.visualizerMode = -1; // a new process: only the saved value counts
        launchStart();
        slider_expand next = open(false);
        idle(100);
        assertTrue(shown(next) instanceof VisualizerView);
    }

    @Test
    public void theShownViewDrawsItsBarsFromTheFftAndThePeaksFall() {
        // Mode -1 starts on EqualizerPaintView, matching the saved -1 case above.
        AppSettings.visualizerMode = -1;
        slider_expand a = open(true);
        idle(100);
        View bars = shown(a);
        assertTrue(bars instanceof EqualizerPaintView);
        feedFft(a);
        // Set after the source is installed; the next capture reads it during the following idle.
        fftValue = 100;
        idle(20);
        assertEquals(100f, a.spectrum[0], 0f);
        assertEquals(0f, a.spectrum[1], 0f);
        draw(bars);
        // Band 10's height after one draw with bin 0 at 100, which must rise above 1.
        float peak = a.bandHeights[10];
        assertTrue(peak > 1f);

        fftValue = 0;
        idle(20);
        draw(bars);
        // With the data back at 0, one draw lowers the held peak by exactly fallSpeed rather than
        // dropping it to 0.
        assertEquals(peak - a.fallSpeed, a.bandHeights[10], 1e-3f);

        // The other view: updateBars over the same bands, falling by 1 a frame.
        a.findViewById(R.id.desno).performClick();
        bars = shown(a);
        assertTrue(bars instanceof VisualizerView);
        fftValue = 100;
        idle(20);
        draw(bars);
        peak = a.bandHeights[10];
        assertTrue(peak > 1f);
        fftValue = 0;
        idle(20);
        draw(bars);
        assertEquals(peak - 1f, a.bandHeights[10], 1e-3f);

        // A window only a few pixels high still lays out and draws both views.
        for (View v : new View[]{new EqualizerPaintView(a, a), a.extraView}) {
            for (int h : new int[]{5, 20}) {
                v.layout(0, 0, 2, h);
                draw(v);
            }
        }
    }

    @Test
    public void draggingSetsTheVolumeAndTouchingShowsTheControlsAgain() {
        slider_expand a = open(true);
        idle(100);
        // After roughly 2.1 s from opening, the toolbar and both arrow buttons are hidden.
        idle(2000);
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, a.leftButton.getVisibility());
        assertEquals(View.INVISIBLE, a.rightButton.getVisibility());

        VolumeDragView drag = a.extraView;
        // A press at y 200 brings the toolbar and both arrow buttons back straight away.
        touch(a, drag, MotionEvent.ACTION_DOWN, 200);
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, a.leftButton.getVisibility());
        assertEquals(View.VISIBLE, a.rightButton.getVisibility());

        // From volume 5, two and a half steps up give 7; the drag spans half the height.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Pixels per volume step when the full range spans half the view's height. For example, a
        // height of 960 with a max of 15 gives a step of 32, so the move is 80 px up: 2.5 steps,
        // which truncates to 5 + 2 = 7.
        int step = drag.getHeight() / 2 / max;
        touch(a, drag, MotionEvent.ACTION_MOVE, 200 - step * 5 / 2);
        // The volume and the label are checked only after a frame has been drawn.
        draw(drag);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TextView text = a.findViewById(R.id.VolumeText);
        assertEquals("7", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.zvuk).getVisibility());

        // A move a full height down goes past the bottom and clamps at 0. The zvukmute icon
        // replaces zvuk, and the number is hidden.
        touch(a, drag, MotionEvent.ACTION_MOVE, 200 + drag.getHeight());
        draw(drag);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, a.findViewById(R.id.zvukmute).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.zvuk).getVisibility());
        assertEquals(View.INVISIBLE, text.getVisibility());

        // A full height up clamps at the stream's maximum.
        touch(a, drag, MotionEvent.ACTION_MOVE, 200 - drag.getHeight());
        draw(drag);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        touch(a, drag, MotionEvent.ACTION_UP, 200 - drag.getHeight());
        // 500 ms after release the number is hidden while the toolbar still shows. Another 2500 ms
        // hides the toolbar and both arrow buttons.
        idle(500);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertTrue(a.getSupportActionBar().isShowing());
        idle(2500);
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, a.leftButton.getVisibility());
        assertEquals(View.INVISIBLE, a.rightButton.getVisibility());
    }

    @Test
    public void backAndTheUpArrowReturnToTheScreenThatOpenedIt() {
        slider_expand a = open(true);
        // EKRAN true sends back to slider; the Up arrow with EKRAN false sends to slider_full.
        // Both also finish the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(slider.class.getName(), started(a));
        assertTrue(a.isFinishing());

        slider_expand b = open(false);
        clickUp(b);
        assertEquals(slider_full.class.getName(), started(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void autoStopStopsARunningServiceAtZeroVolumeAndStartsItAboveZero() {
        // At volume 0 with the service reported running, the last start on destroy carries STOP as
        // true.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        setMusicServiceRunning(true);
        open(true);
        screen.pause().destroy();
        Intent last = null;
        // Pops every start and keeps only the last one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        assertTrue(last.getBooleanExtra("STOP", false));

        // Above zero with the service not running: one start more than without checkboxAuto.
        int[] starts = new int[2];
        for (int auto = 0; auto < 2; auto++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxAuto", auto == 1).commit();
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
            setMusicServiceRunning(false);
            open(true);
            screen.pause().destroy();
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                assertFalse(i.getBooleanExtra("STOP", false));
                starts[auto]++;
            }
        }
        // With checkboxAuto on, there is exactly one start more than with it off.
        assertEquals(starts[0] + 1, starts[1]);
    }

    @Test
    public void unbindBroadcastUnbindsOnlyWhenTrue() {
        slider_expand a = open(true);
        // The same intent is reused for both sends, and putExtra replaces UNBIND. UNBIND is a
        // string, not a boolean.
        Intent update = new Intent("io.oblaro.bassboosteryt.MusicVolumeEQ.action.PODACI_UPDATE2");
        app.sendBroadcast(update.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND", "false"));
        // The broadcast is delivered on the main looper, so the looper must run before the check.
        idle(1);
        assertTrue(a.serviceBound);
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(a.musicConnection));
        app.sendBroadcast(update.putExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND", "true"));
        idle(1);
        assertFalse(a.serviceBound);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(a.musicConnection));
    }

    @Test
    public void settingsChangesRestartThroughStartOrShowTheLockNotice() {
        // Each key changed while the screen is open restarts the app through Start with CLEAR_TOP
        // and NEW_TASK, and finishes this screen.
        for (String key : new String[]{"checkboxMode", "teme_preference"}) {
            slider_expand a = open(true);
            if (key.equals("checkboxMode")) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, false).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "0").commit();
            }
            Intent restart = shadowOf(a).getNextStartedActivity();
            assertEquals(Start.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertTrue(a.isFinishing());
            screen.pause().destroy();
        }

        // Lock switched on: the notice shows only while the service runs.
        for (int running = 0; running < 2; running++) {
            // Reset to false before opening, so the later true is a change the listener sees.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxLock", false).commit();
            setMusicServiceRunning(running == 1);
            slider_expand a = open(true);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxLock", true).commit();
            idle(1);
            // snackbar_text is the Snackbar's text view, so null means no notice was shown.
            TextView notice = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            if (running == 0) {
                assertNull(notice);
            } else {
                assertEquals(app.getString(R.string.a16), notice.getText().toString());
                assertFalse(a.isFinishing());
            }
            screen.pause().destroy();
        }
    }
}
