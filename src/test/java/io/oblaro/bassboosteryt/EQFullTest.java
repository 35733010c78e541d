/*
 * Robolectric tests of EQ_full running against the real MusicVolumeEQ. setUp grants RECORD_AUDIO,
 * turns checkboxStart on and clears the static effects. open launches Start, takes the activity it
 * started, creates the service and routes binding to it, then shows the screen and runs the main
 * looper for 600 ms. Helpers simulate drags, taps and frames and read band levels, labels and the
 * preset store, and each test checks what the service, the views and the stored presets then hold.
 */
package io.oblaro.bassboosteryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** EQ_full, opened as the app opens it (Start with checkboxStart on, the notification). */
@RunWith(RobolectricTestRunner.class)
public class EQFullTest {
    private Application app;
    private ServiceController<MusicVolumeEQ> service;
    private ActivityController<EQ_full> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so no screen in a test is refused RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // commit rather than apply, so the value is written before Start reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkboxStart", true).commit();
        // Static fields, cleared here so each test begins without effects left behind by another.
        MusicVolumeEQ.equalizer = null;
        MusicVolumeEQ.bassBoost = null;
        MusicVolumeEQ.virtualizer = null;
    }

    private void startService() {
        // Robolectric's Equalizer has no level range; a device's is -1500..1500 mB.
        MusicVolumeEQ.loadBandRange();
        // -1500 and 1500 go in as two native-order shorts in one 4-byte buffer.
        MusicVolumeEQ.equalizer.setParameter(1, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                .putShort((short) -1500).putShort((short) 1500).array());
        // Runs onCreate and then onStartCommand once, with flags 0 and start id 0.
        service = Robolectric.buildService(MusicVolumeEQ.class).create().startCommand(0, 0);
        // The screen's bindService then connects to this very service instance through
        // ServiceBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicVolumeEQ.class), new ServiceBinder(service.get()));
    }

    private EQ_full show(Intent intent) {
        screen = Robolectric.buildActivity(EQ_full.class, intent).setup();
        idle();
        return screen.get();
    }

    /** Start (full mode, checkboxStart on) opens the screen; the service runs in full mode. */
    private EQ_full open() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Start launches the screen itself; the test builds the screen from that intent so it gets
        // the same extras.
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The service starts after Start and before the screen, so the screen finds it running.
        startService();
        return show(intent);
    }

    private void idle() {
        // Advances the main looper by 600 ms, running every task posted or coming due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A finger drag of dy px on a knob, then the frame that draws it. */
    private void drag(View knob, int dy) {
        long t = SystemClock.uptimeMillis();
        // Every event is at x 20 and starts from y 150; a negative dy moves up.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 150 + dy, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 150 + dy, 0));
        // The drag alone does not move the band; the frame drawn here applies it, as on a device.
        draw(knob);
        idle();
    }

    /** The frame that a device draws. */
    private void draw(View knob) {
        // Drawing into an offscreen bitmap of the view's size runs its onDraw.
        knob.draw(new Canvas(Bitmap.createBitmap(knob.getWidth(), knob.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(View dial, float x, float y) {
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point with no move, so a dial sees a tap.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private short band(int b) {
        return MusicVolumeEQ.equalizer.getBandLevel((short) b);
    }

    private String text(int id) {
        return ((android.widget.TextView) screen.get().findViewById(id)).getText().toString();
    }

    private ListView openPresets(EQ_full eq) {
        eq.findViewById(R.id.presetsButton).performClick();
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.presetList);
    }

    private void insertPreset(String title, String... values) {
        PresetStore store = new PresetStore(app).open();
        store.insertPreset(title, values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
        store.close();
    }

    private Cursor presets() {
        return new PresetStore(app).open().getAllPresets();
    }

    /** Slider 250 px over -1500..1500: 50 px up from mid (125 -> 175) is +600 mB, label "+6". */
    @Test
    public void draggingABandKnobSetsItsBandLabelAndManual() {
        EQ_full eq = open();
        assertEquals(app.getString(R.string.a54), text(R.id.presetLabel));
        assertEquals(0, band(1));

        // 3000 mB over 250 px is 12 mB per px, so 50 px up is 600 mB.
        drag(eq.knob230, -50);

        assertEquals(600, band(1));
        assertEquals(0, band(0));
        assertEquals("+6", text(R.id.label230));
        // The newest broadcast is the one the drag caused.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("+6", sent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_230"));
        assertEquals(app.getString(R.string.a55), text(R.id.presetLabel));

        // The notification's close: the service broadcasts UNBIND "true" and the screen lets go.
        service.withIntent(new Intent(app, MusicVolumeEQ.class).putExtra("STOP", true)).startCommand(0, 1);
        idle();
        assertFalse(eq.serviceBound);
    }

    /**
     * A dial starts at 270 degrees and turns clockwise over 0..1000; dragged on past its end, it
     * stays at 1000.
     */
    @Test
    public void theDialsSetBassBoostAndVirtualizerStrength() {
        EQ_full eq = open();
        int w = eq.bassDial.getWidth();
        // Bottom centre is 90 degrees on screen; going clockwise from 270 that is 180 of 360
        // degrees, so 500.
        touch(eq.bassDial, w / 2, w - 5);        // bottom: half way
        // Left is 180 degrees, which is 270 degrees of travel from the start, so 750.
        touch(eq.virtDial, 5, w / 2);            // left: three quarters
        assertEquals(500, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals(750, MusicVolumeEQ.virtualizer.getRoundedStrength());

        // From the left up to 250 degrees, then over the top to 290 degrees.
        float r = w / 2f - 5, c = w / 2f;
        long t = SystemClock.uptimeMillis();
        eq.bassDial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, c, 0));
        // Cosine and sine of 250 and 290 degrees, scaled by r around c; 250 is 340 degrees of
        // travel, about 944, and 290 lies just past the start.
        float[][] at = {{-0.342f, -0.94f}, {0.342f, -0.94f}};
        for (float[] p : at) {
            eq.bassDial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, c + r * p[0], c + r * p[1], 0));
        }
        eq.bassDial.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, c + r * at[1][0], c + r * at[1][1], 0));
        assertEquals(1000, MusicVolumeEQ.bassBoost.getRoundedStrength());
    }

    private SavePreset saveAs(EQ_full eq, String name) {
        eq.findViewById(R.id.saveButton).performClick();
        SavePreset save = Robolectric.buildActivity(SavePreset.class, shadowOf(eq).getNextStartedActivity()).setup().get();
        ((EditText) save.findViewById(R.id.PresetName)).setText(name);
        save.findViewById(R.id.SavePreset).performClick();
        return save;
    }

    @Test
    public void savingInsertsOverwritesAndRefusesAnEmptyName() {
        EQ_full eq = open();
        drag(eq.knob60, -50);

        SavePreset empty = saveAs(eq, "");
        // The empty name brings up the a22 toast and the save screen stays open.
        assertEquals(app.getString(R.string.a22), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // A new name finishes the save screen and becomes the label.
        assertTrue(saveAs(eq, "Rock").isFinishing());
        assertEquals("Rock", text(R.id.presetLabel));
        Cursor rows = presets();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Band 60 is stored as its label text, +6 after the 50 px drag.
        assertEquals("+6", rows.getString(rows.getColumnIndex("F60")));

        // Back to the middle, so the overwrite stores 0.
        drag(eq.knob60, 50);
        SavePreset again = saveAs(eq, "Rock");
        Intent ask = shadowOf(again).getNextStartedActivityForResult().intent;
        OverwritePreset overwrite = Robolectric.buildActivity(OverwritePreset.class, ask).setup().get();
        overwrite.findViewById(R.id.Overwrite).performClick();
        // OverwritePreset's result is delivered by hand to the save screen, which then finishes.
        shadowOf(again).receiveResult(ask, shadowOf(overwrite).getResultCode(), shadowOf(overwrite).getResultIntent());
        assertTrue(again.isFinishing());
        rows = presets();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("0", rows.getString(rows.getColumnIndex("F60")));
        assertEquals("Rock", text(R.id.presetLabel));
    }

    /** Labels come back as stored: the slider level chosen for each is inside its 95 mB step. */
    @Test
    public void thePopupLoadsDeletesAndResets() {
        // The five band labels, then the bass boost and virtualizer strengths.
        insertPreset("Jazz", "+5", "-3", "0", "+15", "-15", "300", "700");
        EQ_full eq = open();

        // With the equalizer switched off, choosing a preset only shows the a17 toast, closes the
        // popup and leaves the label alone.
        MusicVolumeEQ.eqEnabled = false;
        ListView list = openPresets(eq);
        // No view and position 0: the first and only row.
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.a17), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(app.getString(R.string.a54), text(R.id.presetLabel));

        MusicVolumeEQ.eqEnabled = true;
        openPresets(eq).performItemClick(null, 0, 0);
        idle();
        assertEquals("Jazz", text(R.id.presetLabel));
        assertEquals("+5 -3 0 +15 -15", text(R.id.label60) + " " + text(R.id.label230) + " "
                + text(R.id.label910) + " " + text(R.id.label3) + " " + text(R.id.label14));
        assertEquals(528, band(0));
        assertEquals(300, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals(700, MusicVolumeEQ.virtualizer.getRoundedStrength());

        list = openPresets(eq);
        // A long press on the row asks for deletion through DeletePreset.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent ask = shadowOf(eq).getNextStartedActivity();
        assertEquals(DeletePreset.class.getName(), ask.getComponent().getClassName());
        DeletePreset delete = Robolectric.buildActivity(DeletePreset.class, ask).setup().get();
        // The title is the Delete string, the preset name and " ?".
        assertEquals(app.getString(R.string.Delete) + " Jazz ?", delete.getTitle().toString());
        delete.findViewById(R.id.Delete).performClick();
        // Deleting empties the store, and the label falls back to a55.
        assertEquals(0, presets().getCount());
        assertEquals(app.getString(R.string.a55), text(R.id.presetLabel));

        PopupWindow popup;
        openPresets(eq);
        popup = shadowOf(app).getLatestPopupWindow();
        // Reset closes the popup, puts every band at 0 and shows a54.
        popup.getContentView().findViewById(R.id.resetButton).performClick();
        idle();
        assertFalse(popup.isShowing());
        for (int b = 0; b < 5; b++) {
            assertEquals(0, band(b));
        }
        assertEquals("0", text(R.id.label3));
        assertEquals(app.getString(R.string.a54), text(R.id.presetLabel));
    }

    /** Leave, restart the service, reopen from its notification: all comes back from prefsEQPos. */
    @Test
    public void leavingAndOpeningAgainKeepsBandsDialsAndPreset() {
        insertPreset("Jazz", "+5", "-3", "0", "+15", "-15", "300", "700");
        EQ_full eq = open();
        openPresets(eq).performItemClick(null, 0, 0);
        idle();

        // Both screen and service are torn down, so only stored state can bring the values back.
        screen.pause().stop().destroy();
        service.destroy();
        startService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 111 is the one the service posts.
        Notification shown = shadowOf(nm).getNotification(111);
        // The saved intent of its content PendingIntent is what a tap would start.
        Intent fromNotification = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EQ_full.class.getName(), fromNotification.getComponent().getClassName());
        eq = show(fromNotification);

        assertEquals("Jazz", text(R.id.presetLabel));
        assertEquals(528, band(0));
        assertEquals("-15", text(R.id.label14));
        assertEquals(300, MusicVolumeEQ.bassBoost.getRoundedStrength());
        assertEquals(700, MusicVolumeEQ.virtualizer.getRoundedStrength());
        SharedPreferences pos = app.getSharedPreferences("prefsEQPos", 0);
        assertEquals(2028f, pos.getFloat("Stanje60", 0), 0.5f);
    }

    /**
     * teme_preference "0" takes the light layout. The knob track is 150 px in landscape and
     * 250 px in portrait, the service's band scale stays 250 px, and a device draws every knob
     * after each turn, so no band or label moves; a knob at the top of either track is +15.
     */
    @Test
    public void turningThePhoneKeepsEveryBandLevel() {
        // Written before open, so the screen is built from the light layout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("teme_preference", "0").commit();
        EQ_full eq = open();
        drag(eq.knob230, -50);
        // 75 px down is -900 mB at 12 mB per px.
        drag(eq.knob14, 75);
        for (String turn : new String[]{"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            // After the configuration change, screen.get() returns the instance that now shows the
            // screen.
            screen.configurationChange(app.getResources().getConfiguration()).visible();
            eq = screen.get();
            for (View knob : new View[]{eq.knob60, eq.knob230, eq.knob910, eq.knob3, eq.knob14}) {
                // Each knob is drawn as a device would after the turn; no band may move as a
                // result.
                draw(knob);
            }
            idle();
            assertEquals(turn, 600, band(1));
            assertEquals(turn, -900, band(4));
            assertEquals(turn, "+6 -9", text(R.id.label230) + " " + text(R.id.label14));
            if (turn.equals("+land")) {
                assertEquals("0 0 0", text(R.id.label60) + " " + text(R.id.label910) + " " + text(R.id.label3));
                // The landscape track is 150 px, so 200 px up passes the top and band 0 goes to
                // +15.
                drag(eq.knob60, -200);
            }
            assertEquals(turn, 1499, band(0));
            assertEquals(turn, "+15", text(R.id.label60));
            // The untouched bands 2 and 3 are checked together.
            assertEquals(turn, 0, band(2) + band(3));
        }
    }
}
