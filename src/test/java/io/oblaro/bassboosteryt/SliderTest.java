/*
 * Robolectric tests that drive the bottom-bar volume screen as a user would. Each test resets the
 * shared static flags and mode preferences in setUp, then opens the screen through the intent the
 * launcher itself queues. It then feeds touch events, preference edits or clicks and checks the
 * stream volume, drawn rows, started services, toasts and dialogs. Robolectric queues started
 * activities and services, and every getNext call consumes one entry, so the order of reads
 * matters.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.oblaro.bassboosteryt.config.AppSettings;

/** The bottom-bar volume screen, opened as Start opens it in bottom-bar mode. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {
    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;

    /**
     * Static fields on AppSettings and MusicVolumeEQ outlive a single test, so they are reset
     * here. RECORD_AUDIO is granted so Start opens a screen at once instead of asking. Both mode
     * checkboxes false make Start pick slider.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AppSettings.showInterstitial = false;
        AppSettings.showRatePrompt = false;
        AppSettings.adsDisabled = false;
        MusicVolumeEQ.active = true;
        MusicVolumeEQ.savedVolume = 0;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        prefs.edit().putBoolean("checkboxMode", false).putBoolean("checkboxStart", false).commit();
    }

    /** Start in bottom-bar mode opens slider; that intent opens the screen. */
    private slider open() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(slider.class, intent).setup().get();
    }

    /**
     * Replaces the shadow ActivityManager's running-service list with MusicVolumeEQ alone, so any
     * running-service query reports the effects as on while nothing actually runs.
     */
    private void effectsRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicVolumeEQ.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Sends a single-pointer event at x 200 straight to sliderView, bypassing the window; downTime
     * is 0 for every event.
     */
    private static void touch(slider s, int action, float y) {
        s.sliderView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 200, y, 0));
    }

    /**
     * Advances the main looper clock by ms and runs every task posted to fall due within it;
     * delayed work such as the 500 ms touch timeout and the lock check only happens through this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Records the level bitmaps SliderView draws in each column, and the lowest pixel it draws. */
    private static final class Rows extends Canvas {
        final List<Bitmap> left = new ArrayList<>();
        final List<Bitmap> right = new ArrayList<>();
        final slider s;
        float bottom;
        int knobs;

        Rows(slider s) {
            this.s = s;
            s.sliderView.draw(this);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
            (x == s.leftBarX ? left : right).add(bitmap);
            bottom = Math.max(bottom, y + bitmap.getHeight());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // The matrix's y translation plus the bitmap height is taken as the knob's bottom
            // edge; any scale in the matrix is not applied.
            float[] values = new float[9];
            matrix.getValues(values);
            bottom = Math.max(bottom, values[Matrix.MTRANS_Y] + bitmap.getHeight());
            knobs++;
        }
    }

    private static int resId(Bitmap bitmap) {
        // Robolectric records the resource a bitmap was decoded from, which lets the tests tell
        // which drawable a row used.
        return shadowOf(bitmap).getCreatedFromResId();
    }

    /**
     * Pops the next queued service start and encodes it as class name plus the STOP extra, e.g.
     * "...MusicVolumeEQfalse" for a start and "...MusicVolumeEQtrue" for a stop; returns null once
     * the queue is empty.
     */
    private String startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName() + intent.getBooleanExtra("STOP", false);
    }

    /** Job 1: drag, rows, release, lock, click sound and the Headphones notice. */
    @Test
    public void draggingTheKnobSetsTheVolumeLightsRowsAndTheLockHoldsIt() {
        // Lock on, volume 5, effects reported running, and the service created and started; idling
        // 1 ms runs whatever the service posted on start.
        prefs.edit().putBoolean("checkboxPref", false).putBoolean("checkboxLock", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        effectsRunning();
        Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 1);
        idle(1);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // An empty MediaInfo for every source lets any player prepare, and the create listener
        // collects each player so the click sound can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        slider s = open();
        assertEquals(app.getString(R.string.Headphones), ShadowToast.getTextOfLatestToast());
        // Opening also stores Slusalice true in prefsEQOn, and the first frame shows one left row
        // per volume step, 5 here.
        assertTrue(app.getSharedPreferences("prefsEQOn", 0).getBoolean("Slusalice", false));
        assertEquals(5, new Rows(s).left.size());

        // The knob starts at (15 - 5) steps from the top; 4 steps up is volume 9.
        touch(s, MotionEvent.ACTION_DOWN, 200);
        // Moving 4 stepHeights above the down point; only the drawn frame on the next line applies
        // that position to the stream.
        touch(s, MotionEvent.ACTION_MOVE, 200 - 4 * s.stepHeight);
        new Rows(s);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Rows rows = new Rows(s);
        assertEquals(9, rows.left.size());
        assertEquals(9, rows.right.size());
        // The right column's bottom-most entry and the left column's ninth use different
        // drawables, so rows change bitmap with height.
        assertEquals(R.drawable.zelenam, resId(rows.right.get(0)));
        assertEquals(R.drawable.zutam, resId(rows.left.get(8)));

        touch(s, MotionEvent.ACTION_UP, 200 - 4 * s.stepHeight);
        // The release plays the click: exactly one MediaPlayer is created and left STARTED.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        idle(500);
        assertFalse(s.touchActive);
        // Another app lowers the volume: the lock puts back the knob's volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // A full second of looper time lets the lock's posted check run after the outside change.
        idle(1000);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Frames after the 500 ms no longer apply the knob.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        new Rows(s);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ShadowToast.reset();
        // A second open does not repeat the Headphones notice once Slusalice has been stored.
        open();
        assertFalse(ShadowToast.showedToast(app.getString(R.string.Headphones)));
    }

    /** Job 2: the arrow opens slider_expand with EKRAN true, whose Back returns here. */
    @Test
    public void theArrowOpensSliderExpandAndBackReturns() {
        // The arrow button starts slider_expand with EKRAN true and finishes slider, so only one
        // of the two screens is alive.
        slider s = open();
        s.findViewById(R.id.expand_button).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(slider_expand.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EKRAN", false));
        assertTrue(s.isFinishing());

        // The system hands slider_expand the running service's binder.
        MusicVolumeEQ service = Robolectric.buildService(MusicVolumeEQ.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicVolumeEQ.class), service.onBind(null));
        slider_expand expand = Robolectric.buildActivity(slider_expand.class, intent).setup().get();
        // A Back key-down on slider_expand starts slider again.
        expand.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(slider.class.getName(), shadowOf(expand).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: preference changes while the screen is up. */
    @Test
    public void preferenceChangesRestartLockAndAuto() {
        effectsRunning();
        slider s = open();
        // Drops the service starts caused by opening, so only those caused by preference edits are
        // read below.
        shadowOf(app).clearStartedServices();

        prefs.edit().putBoolean("checkboxLock", true).commit();
        // Turning the lock on shows the a16 notice, sends MusicVolumeEQ a start without STOP and
        // clears MusicVolumeEQ.active, which setUp had set true.
        assertEquals(app.getString(R.string.a16), ShadowToast.getTextOfLatestToast());
        assertEquals(MusicVolumeEQ.class.getName() + false, startedService());
        assertFalse(MusicVolumeEQ.active);

        // checkboxAuto off: a release at volume 0 leaves the effects running.
        prefs.edit().putBoolean("checkboxAuto", false).commit();
        assertFalse(s.autoStartEnabled);
        // Called only to drain any entry the checkboxAuto edit queued, so the next null proves the
        // release sent nothing.
        startedService();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        touch(s, MotionEvent.ACTION_UP, 0);
        assertNull(startedService());

        // Changing the mode or the theme each makes slider restart through Start.
        prefs.edit().putBoolean("checkboxMode", true).commit();
        assertRestartsThroughStart(s);
        prefs.edit().putString("teme_preference", "0").commit();
        assertRestartsThroughStart(s);
    }

    /**
     * Equality on the flags means exactly CLEAR_TOP and NEW_TASK and no others; slider must also
     * be finishing.
     */
    private static void assertRestartsThroughStart(slider s) {
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(Start.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(s.isFinishing());
    }

    /** With checkboxAuto on, a release at volume 0 stops running effects; above 0 starts stopped ones. */
    @Test
    public void releaseStopsAtZeroAndStartsAbove() {
        slider s = open();
        shadowOf(app).clearStartedServices();
        // The up events come without a down; the outcome follows the stream volume set just before
        // each one and whether the effects are reported running: stopped at 0 sends nothing,
        // stopped at 3 sends a start, running at 3 sends nothing, running at 0 sends STOP true.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        touch(s, MotionEvent.ACTION_UP, 0);
        assertNull(startedService());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        touch(s, MotionEvent.ACTION_UP, 0);
        assertEquals(MusicVolumeEQ.class.getName() + false, startedService());

        effectsRunning();
        touch(s, MotionEvent.ACTION_UP, 0);
        assertNull(startedService());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        touch(s, MotionEvent.ACTION_UP, 0);
        assertEquals(MusicVolumeEQ.class.getName() + true, startedService());
    }

    /** Lit rows for other maximum volumes: none only at 0, all 15 at the maximum. */
    @Test
    public void levelMapsVolumeToRows() {
        // With a maximum of 30, rows scale as volume times 15 over 30, and values that land on a
        // half go up: volume 1 gives 0.5 and level 1, 15 gives 7.5 and 8, 29 gives 14.5 and 15.
        shadowOf(audio).setStreamMaxVolume(30);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        slider s = open();
        assertEquals(1, s.level);
        int[][] cases = {{0, 0}, {2, 1}, {15, 8}, {29, 15}, {30, 15}};
        for (int[] c : cases) {
            s.updateLevel(c[0]);
            assertEquals("volume " + c[0], c[1], s.level);
        }
    }

    @Test
    public void lightThemePicksTheSvitlaBitmaps() {
        // Theme "0" makes all four row bitmaps use the _svitla drawables.
        prefs.edit().putString("teme_preference", "0").commit();
        slider s = open();
        assertEquals(R.drawable.zelenam_svitla, resId(s.bitmapOne));
        assertEquals(R.drawable.zutam_svitla, resId(s.bitmapTwo));
        assertEquals(R.drawable.naranm_svitla, resId(s.bitmapThree));
        assertEquals(R.drawable.crvenam_svitla, resId(s.bitmapFour));
    }

    /** Under the banner, the window holds the knob and the lit rows of both columns. */
    @Test
    public void theKnobAndTheLitRowsLieInsideTheWindow() {
        // Volumes 5 and 12 place the knob low and high. The root is measured at 480 wide and
        // exactly the window's height attribute, then laid out so sliderView has a real size
        // before drawing.
        for (int volume : new int[]{5, 12}) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            slider s = open();
            assertEquals(Gravity.BOTTOM, s.getWindow().getAttributes().gravity);
            View root = ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(s.getWindow().getAttributes().height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, root.getMeasuredHeight());
            Rows rows = new Rows(s);
            assertEquals(1, rows.knobs);
            assertEquals(volume, rows.left.size());
            assertEquals(volume, rows.right.size());
            // The lowest drawn pixel, knob included, must not pass sliderView's height, so nothing
            // is cut off under the banner.
            assertTrue(volume + " " + rows.bottom, rows.bottom <= s.sliderView.getHeight());
        }
    }

    /** The settings button opens Preferences; a theme or mode changed there restarts through Start. */
    @Test
    public void theSettingsButtonOpensPreferencesWhoseChangesRestartThroughStart() {
        Start first = Robolectric.buildActivity(Start.class).setup().get();
        // The controller is kept so this slider can be paused and stopped, showing that a theme
        // change made in Preferences while it is in the background still restarts it.
        ActivityController<slider> covered = Robolectric.buildActivity(slider.class, shadowOf(first).getNextStartedActivity()).setup();
        slider s = covered.get();
        s.findViewById(R.id.slider_settings).performClick();
        Intent settings = shadowOf(s).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        Preferences p = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        covered.pause().stop();
        ((ListPreference) p.findPreference("teme_preference")).setValue("0");
        assertRestartsThroughStart(s);

        s = open();
        // The theme stored in the first part is read on the next open.
        assertEquals(0, s.theme);
        s.findViewById(R.id.slider_settings).performClick();
        p = Robolectric.buildActivity(Preferences.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) p.findPreference("checkboxMode")).setChecked(true);
        assertRestartsThroughStart(s);
        // With checkboxMode true and checkboxStart still false from setUp, a fresh Start now opens
        // slider_full.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(slider_full.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** The ads and the rate prompt, with and without the licence. */
    @Test
    public void adsAndRatePrompt() {
        // With both flags on, the banner and the interstitial start loading and the rate dialog
        // shows; rate_ok dismisses it.
        AppSettings.showInterstitial = true;
        AppSettings.showRatePrompt = true;
        slider s = open();
        assertTrue(s.adView.isLoading());
        assertTrue(s.interstitial.isLoading());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_ok).performClick();
        assertFalse(dialog.isShowing());

        ShadowAlertDialog.reset();
        // Once Licenca is stored, a new open shows no dialog, leaves the banner idle and never
        // creates the interstitial.
        app.getSharedPreferences("prefsLicenca", 0).edit().putBoolean("Licenca", true).commit();
        s = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(s.adView.isLoading());
        assertNull(s.interstitial);
    }
}
