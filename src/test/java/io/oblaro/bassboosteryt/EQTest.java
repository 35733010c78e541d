/*
 * Drives the bottom-bar equalizer screen end to end under Robolectric. A MusicVolumeEQ service is
 * built on a device-like equalizer and offered to bindService, then Start is launched and the
 * activity it starts is rebuilt as the EQ screen. Helpers feed touch drags to the knob views, draw
 * a frame, and read back the band levels, the five labels, the preset popup and the presets table.
 * The effects and levels are static fields shared by the service, the screen and these tests, so
 * setUp clears them, and startService must run before open, which binds.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.oblaro.bassboosteryt.config.AppSettings;

/** The bottom-bar equalizer, opened as Start opens it in bottom-bar mode, on a bound MusicVolumeEQ. */
@RunWith(RobolectricTestRunner.class)
public class EQTest {
    Application app;
    /**
     * Kept so a test can send further start commands to the same service or destroy it.
     */
    ServiceController<MusicVolumeEQ> serviceController;
    /**
     * Kept so a test can pause, stop and destroy the screen and so reach what it saves on leaving.
     */
    ActivityController<EQ> controller;
    EQ eq;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The effects and levels are statics shared with the service, so whatever an earlier test
        // left in them is released and zeroed before each test.
        MusicVolumeEQ.releaseEqualizer();
        MusicVolumeEQ.releaseBassBoost();
        MusicVolumeEQ.releaseVirtualizer();
        MusicVolumeEQ.bassLevel = 0;
        MusicVolumeEQ.virtLevel = 0;
        // checkboxMode off selects the bottom-bar screen, the mode whose 155 px band track the
        // worked numbers below assume.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("checkboxMode", false).putBoolean("checkboxStart", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The service as the system makes it, on an equalizer with a real device's band range. */
    void startService() {
        // Set before the service is created, so its start finds a range of 3000 mB spread over the
        // 155 px track.
        MusicVolumeEQ.equalizer = new Equalizer(0, 0);
        MusicVolumeEQ.equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        serviceController = Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 0);
        // Any bindService to MusicVolumeEQ now receives this instance's binder, so the screen
        // drives the same service whose effects the tests read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicVolumeEQ.class),
                new ServiceBinder(serviceController.get()));
    }

    void open() {
        // With setUp's preferences in place, Start fires an intent, and that intent is replayed to
        // build EQ just as Start would open it.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        controller = Robolectric.buildActivity(EQ.class, intent).setup();
        eq = controller.get();
        // Runs the tasks queued during setup, such as the bind callback, before the test touches
        // the screen.
        ShadowLooper.idleMainLooper();
    }

    /** A finger drag on v along the given points, then the frame the system draws. */
    static void drag(View v, float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        // All events share one down time and step 10 ms apart. x stays fixed, so the drag is
        // purely vertical and ends with an up at the last point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        // The looper is drained and a frame drawn, so whatever the view posts or does while
        // drawing happens before the caller's asserts.
        ShadowLooper.idleMainLooper();
        frame(v);
    }

    /** n steps of 5 px up from the knob's middle. */
    static void turnUp(View v, int n) {
        float[] ys = new float[n];
        // The first point is the centre, so n points travel 5 * (n - 1) px: turnUp(v, 6) moves 25
        // px and turnUp(v, 40) moves 195 px.
        for (int i = 0; i < n; i++) ys[i] = v.getHeight() / 2f - 5 * i;
        drag(v, v.getWidth() / 2f, ys);
    }

    /** Robolectric draws no views by itself; this is the system's next frame. */
    static void frame(View... views) {
        for (View v : views) {
            // Bitmap.createBitmap throws on a zero width or height, so the view must already be
            // laid out, as setup() in open leaves it.
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    View[] bands() {
        // The order matches the band indices used by band(i) and labels(): 0 is f60 and 4 is f14.
        return new View[]{eq.f60View, eq.f230View, eq.f910View, eq.f3View, eq.f14View};
    }

    String[] labels() {
        return new String[]{EQ.label60.getText().toString(), EQ.label230.getText().toString(),
                EQ.label910.getText().toString(), EQ.label3.getText().toString(), EQ.label14.getText().toString()};
    }

    short band(int i) {
        return MusicVolumeEQ.equalizer.getBandLevel((short) i);
    }

    PopupWindow popup() {
        eq.findViewById(R.id.presets).performClick();
        // Returns whichever popup was shown last, so a fresh call is needed each time the popup is
        // opened again.
        return shadowOf(app).getLatestPopupWindow();
    }

    ListView presetList(PopupWindow popup) {
        return (ListView) popup.getContentView().findViewById(R.id.presetList);
    }

    void save(String name) {
        eq.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** baza.db's rows as "title F60 BASS", one a line. */
    String rows() {
        PresetDatabase db = new PresetDatabase(app);
        // An empty result means the table holds no presets.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT title, F60, BASS FROM presets", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + "\n");
        c.close();
        db.close();
        return rows.toString();
    }

    @Test
    public void draggingABandKnobSetsItsBandAndLabel() {
        startService();
        open();
        // Before any change the label shows a54; after the band drags it reads a55, as checked
        // after the loop.
        assertEquals(app.getString(R.string.a54), EQ.presetLabel.getText().toString());
        View[] bands = bands();
        for (int i = 0; i < 5; i++) {
            // 155 px track (mdpi), mid-slider 77: 40 px up gives level 117, 117 * 3000 / 155 - 1500 = 764.
            drag(bands[i], 10, 100, 80, 60);
            assertEquals(764, band(i));
            assertEquals("+8", labels()[i]);
        }
        assertEquals(app.getString(R.string.a55), EQ.presetLabel.getText().toString());
    }

    @Test
    public void bassAndVirtualizerKnobsSetTheirStrength() {
        startService();
        open();
        // Six points move 25 px, which gives a partial strength. The 40-point turn (195 px) runs
        // past the top, and the strength stops at 1000.
        turnUp(eq.bassView, 6);
        int bass = MusicVolumeEQ.bassBoost.getRoundedStrength();
        assertTrue(bass > 0 && bass < 1000);
        // bassLevel is the static the service keeps in step with the effect's strength.
        assertEquals(MusicVolumeEQ.bassLevel, bass);
        turnUp(eq.bassView, 40);
        assertEquals(1000, MusicVolumeEQ.bassBoost.getRoundedStrength());

        turnUp(eq.virtView, 6);
        assertEquals(MusicVolumeEQ.virtLevel, MusicVolumeEQ.virtualizer.getRoundedStrength());
        assertTrue(MusicVolumeEQ.virtLevel > 0);

        // Round the centre: down the right side is clockwise and turns it up, down the left back.
        int virt = MusicVolumeEQ.virtLevel;
        float w = eq.virtView.getWidth(), h = eq.virtView.getHeight();
        drag(eq.virtView, w * 0.9f, h * 0.2f, h * 0.4f, h * 0.6f, h * 0.8f);
        assertTrue(MusicVolumeEQ.virtLevel > virt);
        virt = MusicVolumeEQ.virtLevel;
        drag(eq.virtView, w * 0.1f, h * 0.2f, h * 0.4f, h * 0.6f, h * 0.8f);
        assertTrue(MusicVolumeEQ.virtLevel < virt);
    }

    @Test
    public void loudnessDialogSetsReleasesAndKeepsTheGain() {
        startService();
        open();
        eq.findViewById(R.id.loudness).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) shadowOf(dialog).getView();
        // Each progress change reaches the service's enhancer at once, before any button is
        // pressed.
        seekBar.setProgress(600);
        assertEquals(600f, serviceController.get().loudnessEnhancer.getTargetGain(), 0f);
        seekBar.setProgress(0);
        // Progress 0 releases the enhancer altogether, so the later 300 must create it again.
        assertNull(serviceController.get().loudnessEnhancer);
        seekBar.setProgress(300);
        // Only the positive button writes the value to prefsLoudness.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(300, app.getSharedPreferences("prefsLoudness", 0).getInt("prefsLoudnessValue", -1));
        assertEquals(300f, serviceController.get().loudnessEnhancer.getTargetGain(), 0f);
    }

    @Test
    public void presetsSaveListLoadAndDelete() {
        startService();
        open();
        // F60 ends at label +8, and the six-point bass turn gives a nonzero bassLevel that the row
        // must carry.
        drag(eq.f60View, 10, 100, 80, 60);
        turnUp(eq.bassView, 6);
        int bass = MusicVolumeEQ.bassLevel;
        save("Rock");
        assertEquals("Rock", EQ.presetLabel.getText().toString());
        // The row holds the band's label rather than its level, with the bass strength as a
        // number.
        assertEquals("Rock +8 " + bass + "\n", rows());

        // Moved away, then tapped in the popup: the knobs, bands and bass come back.
        drag(eq.f60View, 10, 100, 120, 140);
        // The bass is turned further, so the load has a strength to put back.
        turnUp(eq.bassView, 20);
        PopupWindow popup = popup();
        ListView list = presetList(popup);
        assertEquals("Rock", list.getAdapter().getItem(0));
        // Item 0 is the only preset; tapping it closes the popup and reloads the stored values.
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        frame(bands());
        // Presets keep labels: the band comes back within label 8's span of 95 mB.
        assertEquals("+8", labels()[0]);
        assertEquals(8, band(0) / 95);
        assertEquals(bass, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals("Rock", EQ.presetLabel.getText().toString());

        // A long press asks, and the delete takes the shown preset's name off the label.
        list = presetList(popup());
        // Position 0 is Rock, the only row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Rock ?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming removes the row from the database and resets the shown label to a55.
        assertEquals("", rows());
        assertEquals(app.getString(R.string.a55), EQ.presetLabel.getText().toString());
    }

    @Test
    public void bandsBassVirtualizerAndLabelSurviveLeavingAndAServiceRestart() {
        startService();
        open();
        drag(eq.f230View, 10, 100, 80, 60);
        turnUp(eq.bassView, 6);
        turnUp(eq.virtView, 8);
        int bass = MusicVolumeEQ.bassLevel;
        int virt = MusicVolumeEQ.virtLevel;
        // Leaving the screen writes the band positions to prefsEQPos. Band 1 sits at level 117, so
        // it saves 117 * 3000 / 155 = 2264.5, within 1 of 2264.
        controller.pause().stop().destroy();
        // The large widget's bar: band 1's offset above the minimum.
        assertEquals(2264f, app.getSharedPreferences("prefsEQPos", 0).getFloat("Stanje230", 0), 1f);

        serviceController.destroy();
        // Zeroed so the restarted service cannot reuse the old statics and must read the saved
        // values back.
        MusicVolumeEQ.level230 = MusicVolumeEQ.bassLevel = MusicVolumeEQ.virtLevel = 0;
        startService();
        // The new service restores 764 from prefsEQPos without the screen being open.
        assertEquals(764, band(1));
        assertEquals(bass, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals(virt, MusicVolumeEQ.virtualizer.getRoundedStrength());

        // Opened again, this time in the light theme (eq_svitla).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("teme_preference", "0").commit();
        // The screen binds to the restarted service, which startService registered again, and the
        // label still reads a55 because the bands were set by hand.
        open();
        frame(bands());
        assertEquals("+8", labels()[1]);
        assertEquals(764, band(1));
        assertEquals(app.getString(R.string.a55), EQ.presetLabel.getText().toString());
    }

    /** Saved with the equalizer off, a preset holds each label's "0" and loads back as it was. */
    @Test
    public void aPresetSavedWithTheEqualizerOffLoadsBackItsBands() {
        // With prefsEQOn1 false, the next service start leaves the equalizer off.
        app.getSharedPreferences("prefsEQOn", 0).edit().putBoolean("prefsEQOn1", false).commit();
        startService();
        open();
        save("Off");
        // With the equalizer off the row stores label 0, and since the bass was never turned,
        // strength 0.
        assertEquals("Off 0 0\n", rows());

        app.getSharedPreferences("prefsEQOn", 0).edit().putBoolean("prefsEQOn1", true).commit();
        // A second start with the equalizer on. The drag then moves F60 to +8, so the load has
        // something to undo.
        startService();
        drag(eq.f60View, 10, 100, 80, 60);
        assertEquals("+8", labels()[0]);
        presetList(popup()).performItemClick(null, 0, 0);
        frame(bands());
        // The stored zeros come back as labels, and each band lands within label 0's span of -94
        // to 94 mB.
        assertArrayEquals(new String[]{"0", "0", "0", "0", "0"}, labels());
        assertEquals(0, band(0) / 95);
        assertEquals("Off", EQ.presetLabel.getText().toString());
    }

    /**
     * The notification's close lets go of the service; leaving then still saves every band as the
     * offset above the minimum that the large widget draws.
     */
    @Test
    public void afterTheNotificationsCloseLeavingSavesEveryBandForTheLargeWidget() {
        // A preset is shown, so the stop's start command keeps the bands where they are.
        app.getSharedPreferences("prefsEQPos", 0).edit().putString("prefsEQPresetLabel", "Rock").commit();
        startService();
        open();
        View[] bands = bands();
        for (int i = 0; i < 5; i++) {
            // Each band ends 5 px higher than the last, so band i stops at level 117 + 5 * i.
            drag(bands[i], 10, 100, 80, 60 - 5 * i);
        }
        // A start command carrying STOP, the extra the notification's close sends, makes the
        // service tell the screen to unbind.
        serviceController.withIntent(new Intent(app, MusicVolumeEQ.class).putExtra("STOP", true)).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(eq.bound);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Pause alone, with no service left to ask, must still write every band.
        controller.pause();
        SharedPreferences pos = app.getSharedPreferences("prefsEQPos", 0);
        int[] levels = {MusicVolumeEQ.level60, MusicVolumeEQ.level230, MusicVolumeEQ.level910, MusicVolumeEQ.level3, MusicVolumeEQ.level14};
        String[] keys = {"Stanje60", "Stanje230", "Stanje910", "Stanje3", "Stanje14"};
        for (int i = 0; i < 5; i++) {
            assertEquals(117 + 5 * i, levels[i]);
            // For example, band 4 at level 137 saves 137 * 3000 / 155 = 2651.6.
            assertEquals(keys[i], levels[i] * 3000 / 155f, pos.getFloat(keys[i], 0), 0.5f);
        }
    }

    @Test
    public void saveRejectsAnEmptyNameAndAsksBeforeOverwriting() {
        startService();
        open();
        // An empty name shows toast a22 and leaves the dialog open for another try.
        save("");
        assertEquals(app.getString(R.string.a22), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", rows());

        save("Rock");
        drag(eq.f60View, 10, 100, 80, 60);
        // Saving under a name that already exists asks first (message a20) instead of adding a
        // second row.
        save("Rock");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.a20), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Still one row, overwritten with the new +8 band; bass stays 0 because it was never
        // turned.
        assertEquals("Rock +8 0\n", rows());
        assertEquals("Rock", EQ.presetLabel.getText().toString());
    }

    @Test
    public void presetPopupRestoresExactLabelsResetsAndNeedsTheEqualizerOn() {
        startService();
        open();
        // Written straight to the store, so the labels can reach both ends of the range.
        PresetStore store = new PresetStore(app).open();
        store.insertPreset("Edges", "-15", "-1", "+4", "+1", "+15", "0", "0");
        store.close();
        presetList(popup()).performItemClick(null, 0, 0);
        frame(bands());
        assertArrayEquals(new String[]{"-15", "-1", "+4", "+1", "+15"}, labels());
        // With truncating division, -15 and 15 mean each band lies within 95 mB of the range's
        // ends, -1500 and 1500.
        assertEquals(-15, band(0) / 95);
        assertEquals(15, band(4) / 95);

        PopupWindow popup = popup();
        // Reset closes the popup and returns every band to mid-slider with the default label a54.
        popup.getContentView().findViewById(R.id.presetReset).performClick();
        assertFalse(popup.isShowing());
        frame(bands());
        assertArrayEquals(new String[]{"0", "0", "0", "0", "0"}, labels());
        assertEquals(MusicVolumeEQ.level60, AppSettings.sliderHeight / 2);
        assertEquals(app.getString(R.string.a54), EQ.presetLabel.getText().toString());

        app.getSharedPreferences("prefsEQOn", 0).edit().putBoolean("prefsEQOn1", false).commit();
        // The new start command makes the service read prefsEQOn1 again, which turns the equalizer
        // off.
        serviceController.startCommand(0, 0);
        presetList(popup()).performItemClick(null, 0, 0);
        // With the equalizer off, loading a preset only shows toast a17 and leaves label a54.
        assertEquals(app.getString(R.string.a17), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.a54), EQ.presetLabel.getText().toString());
    }
}
