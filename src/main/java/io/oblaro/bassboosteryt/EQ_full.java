/*
 * Runs the full-screen equalizer, where five F14View knobs on a track measured in px stand for the
 * service's band levels in 0..sliderHeight. onCreate picks the layout, measures the track and
 * wires the views. onResume hands its labels to EQ's statics, registers for the service's
 * broadcasts and binds; the connection then places every knob from MusicVolumeEQ's statics with
 * the knob listener off. Knob drags come back through onValueChanged, which scales them to service
 * levels and calls the setters, and dial changes write bassLevel or virtLevel and apply them.
 * Presets reuse EQ's static helpers for reading titles, converting stored labels and saving
 * positions.
 */
package io.oblaro.bassboosteryt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import io.oblaro.bassboosteryt.config.AppSettings;

/**
 * The full-screen equalizer: five F14View band knobs that reach the bound MusicVolumeEQ, the bass
 * and virtualizer dials, and the presets. While it shows, EQ's static labels are its own, so the
 * service and the preset screens (SavePreset, OverwritePreset, DeletePreset) read and write them.
 */
public class EQ_full
extends AppCompatActivity
implements ValueListener,
CircularSeekBarListener,
View.OnClickListener
{
    /**
     * loadPreset opens these and closes the helper at its end.
     */
    PresetDatabase dbHelper;
    SQLiteDatabase db;
    /**
     * Set when the connection reports the service; every setter call checks serviceBound first.
     */
    MusicVolumeEQ musicService;
    boolean serviceBound = false;
    int themeMode;
    F14View knob60;
    F14View knob230;
    F14View knob910;
    F14View knob3;
    F14View knob14;
    TextView label60;
    TextView label230;
    TextView label910;
    TextView label3;
    TextView label14;
    TextView presetLabel;
    CircularSeekBarBass bassDial;
    CircularSeekBarBass virtDial;
    /**
     * The knob track length in px for the current orientation, set in onCreate; knobValue and
     * onValueChanged scale by it, so it must be set before any knob moves.
     */
    int trackHeightPx;

    ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder, whose service field is the running
            // MusicVolumeEQ.
            EQ_full.this.musicService = ((ServiceBinder) service).service;
            EQ_full.this.serviceBound = true;
            // Placing the knobs waits for the connection, so they show the levels held once the
            // service is reached.
            EQ_full.this.showServiceLevels();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; musicService keeps its reference, but every use checks
            // serviceBound first.
            EQ_full.this.serviceBound = false;
        }
    };

    /**
     * The service broadcasts the label of a band it has just set; labels it has not set in this
     * run come as null and leave the shown text.
     */
    BroadcastReceiver labelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EQ_full.this.showLabel(EQ_full.this.label60, intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_60"));
            EQ_full.this.showLabel(EQ_full.this.label230, intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_230"));
            EQ_full.this.showLabel(EQ_full.this.label910, intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_910"));
            EQ_full.this.showLabel(EQ_full.this.label3, intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_3"));
            EQ_full.this.showLabel(EQ_full.this.label14, intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.TEXT_14"));
            // UNBIND "true": the service was told to stop, so it is let go, as slider_expand does.
            if ("true".equals(intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND")) && EQ_full.this.serviceBound) {
                EQ_full.this.unbindService(EQ_full.this.musicConnection);
                EQ_full.this.serviceBound = false;
            }
        }
    };

    /** A band was moved by hand, so no preset is shown any more. */
    static void resetPresetLabel() {
        // EQ.presetLabel is this activity's label after onResume, so the change shows on this
        // screen.
        EQ.presetLabel.setText(R.string.a55);
    }

    final void showLabel(TextView label, String text) {
        if (text != null) {
            label.setText(text);
        }
    }

    /**
     * Puts the knobs and dials where the service's levels are, without the knob listener, so
     * opening the screen keeps the preset label; the service's display calls fill the labels.
     */
    final void showServiceLevels() {
        this.placeKnob(this.knob60, MusicVolumeEQ.level60);
        this.placeKnob(this.knob230, MusicVolumeEQ.level230);
        this.placeKnob(this.knob910, MusicVolumeEQ.level910);
        this.placeKnob(this.knob3, MusicVolumeEQ.level3);
        this.placeKnob(this.knob14, MusicVolumeEQ.level14);
        // The display calls run after the knobs are placed and write into EQ's labels, which
        // onResume pointed at this screen.
        MusicVolumeEQ.updateBand0Display();
        MusicVolumeEQ.updateBand1Display();
        MusicVolumeEQ.updateBand2Display();
        MusicVolumeEQ.updateBand3Display();
        MusicVolumeEQ.updateBand4Display();
        // The dials take the raw bass and virtualizer levels with no track scaling.
        this.bassDial.setProgress(MusicVolumeEQ.bassLevel);
        this.virtDial.setProgress(MusicVolumeEQ.virtLevel);
    }

    final void placeKnob(F14View knob, int level) {
        // Clearing the listener first keeps updateValue and restorePosition from reaching
        // onValueChanged, which would send the level back to the service; it is put back last so
        // later drags do reach it.
        knob.setValueListener(null);
        knob.updateValue(this.knobValue(level));
        knob.restorePosition();
        knob.setValueListener(this);
    }

    /** Moves a knob with its listener on, so the service gets the level. */
    final void moveKnob(F14View knob, int level) {
        knob.updateValue(this.knobValue(level));
        knob.restorePosition();
    }

    /**
     * A service level, which runs 0..AppSettings.sliderHeight (the portrait track), as a value on
     * the knobs' track in this orientation; onValueChanged scales back.
     */
    final int knobValue(int level) {
        // Multiplying before dividing keeps precision in integer math: level 150 with a 600 px
        // track and sliderHeight 300 gives 150 * 600 / 300 = 300.
        return level * this.trackHeightPx / AppSettings.sliderHeight;
    }

    /**
     * The delete confirmation is the DeletePreset screen; it reads the row id and shows the title
     * itself.
     */
    void dialogWarn(Context context, String title, int id, String name) {
        Intent intent = new Intent(context, DeletePreset.class);
        intent.putExtra("ID", id);
        context.startActivity(intent);
    }

    void loadPreset(int id) {
        this.dbHelper = new PresetDatabase(this);
        this.db = this.dbHelper.getWritableDatabase();
        Cursor cursor = PresetDatabase.queryPreset(this.db, id);
        // Labels such as "+5" become slider levels through EQ.sliderLevel, then knob values
        // through moveKnob.
        this.moveKnob(this.knob60, EQ.sliderLevel(cursor.getString(cursor.getColumnIndex("F60"))));
        this.moveKnob(this.knob230, EQ.sliderLevel(cursor.getString(cursor.getColumnIndex("F230"))));
        this.moveKnob(this.knob910, EQ.sliderLevel(cursor.getString(cursor.getColumnIndex("F910"))));
        this.moveKnob(this.knob3, EQ.sliderLevel(cursor.getString(cursor.getColumnIndex("F3"))));
        this.moveKnob(this.knob14, EQ.sliderLevel(cursor.getString(cursor.getColumnIndex("F14"))));
        // BASS and VIRT are stored as raw dial levels and go straight to the dials.
        this.bassDial.setProgress(Integer.parseInt(cursor.getString(cursor.getColumnIndex("BASS"))));
        this.virtDial.setProgress(Integer.parseInt(cursor.getString(cursor.getColumnIndex("VIRT"))));
        // The title is written after the knob moves, since onValueChanged resets the preset label
        // whenever a knob's listener fires.
        this.presetLabel.setText(cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();
        this.dbHelper.close();
    }

    /** Every band to mid-slider; the label says no preset, as the service's reset does. */
    void setAllZero(EQ_full eq) {
        // Half the slider height is each band's middle, e.g. 150 of 300, which knobValue then
        // scales to the track.
        eq.moveKnob(eq.knob60, AppSettings.sliderHeight / 2);
        eq.moveKnob(eq.knob230, AppSettings.sliderHeight / 2);
        eq.moveKnob(eq.knob910, AppSettings.sliderHeight / 2);
        eq.moveKnob(eq.knob3, AppSettings.sliderHeight / 2);
        eq.moveKnob(eq.knob14, AppSettings.sliderHeight / 2);
        // Written after the moves for the same reason as in loadPreset.
        eq.presetLabel.setText(R.string.a54);
    }

    /** The presets popup: the saved titles in a list, ids at the same index, and reset. */
    final void showPresets(View anchor) {
        // The popup is rebuilt on each call, so presets saved since the last opening appear.
        View content = this.getLayoutInflater().inflate(R.layout.eq_full_presets, null);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ArrayList titles = new ArrayList();
        ArrayList presetIds = new ArrayList();
        // readPresets appends titles and ids in step, so a list position indexes presetIds.
        EQ.readPresets(this, titles, presetIds);
        ListView list = (ListView) content.findViewById(R.id.presetList);
        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new FullPresetSelectListener(this, presetIds, this, popup));
        list.setOnItemLongClickListener(new FullPresetLongClickListener(this, this, presetIds, popup));
        content.findViewById(R.id.resetButton).setOnClickListener(new FullResetClickListener(this, popup));
        popup.showAsDropDown(anchor);
    }

    @Override
    public void onValueChanged(F14View view, int value) {
        // Scales the knob value back to a service level: 300 on a 600 px track with sliderHeight
        // 300 gives 150. Integer division truncates, so with a 450 px track, level 151 becomes
        // knob 226 and then level 150.
        value = value * AppSettings.sliderHeight / this.trackHeightPx;
        // Without a bound service the move is not sent, yet the preset label still resets below.
        if (this.serviceBound) {
            // The view is matched by identity, so only one of the five comparisons can hold.
            if (view == this.knob60) this.musicService.setLevel60(value);
            if (view == this.knob230) this.musicService.setLevel230(value);
            if (view == this.knob910) this.musicService.setLevel910(value);
            if (view == this.knob3) this.musicService.setLevel3(value);
            if (view == this.knob14) this.musicService.setLevel14(value);
        }
        resetPresetLabel();
    }

    @Override
    public void onValueChanged(CircularSeekBarBass dial, int value) {
        // Any dial other than bassDial is treated as the virtualizer, so only these two dials may
        // use this listener.
        if (dial == this.bassDial) {
            MusicVolumeEQ.bassLevel = value;
            MusicVolumeEQ.applyBassStrength();
        } else {
            MusicVolumeEQ.virtLevel = value;
            MusicVolumeEQ.applyVirtStrength();
        }
    }

    @Override
    public void onClick(View view) {
        // The ifs are separate, but a view has one id, so at most one branch runs.
        if (view.getId() == R.id.presetsButton) {
            this.showPresets(view);
        }
        if (view.getId() == R.id.saveButton) {
            this.startActivity(new Intent(this, SavePreset.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // "0" is the light theme; the others use the dark layout.
        this.themeMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("teme_preference", "-1"));
        if (this.themeMode == 0) {
            this.setContentView(R.layout.eq_full_svitla);
        } else {
            this.setContentView(R.layout.eq_full);
        }
        // The knobs' track in px, as F14View measures it.
        int trackDp = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? this.getResources().getInteger(R.integer.visina_y_land)
                : this.getResources().getInteger(R.integer.visina_y);
        // applyDimension turns dp into px by display density, e.g. 300 dp at density 2 is 600 px;
        // the cast drops any fraction.
        this.trackHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, trackDp, this.getResources().getDisplayMetrics());
        this.knob60 = (F14View) this.findViewById(R.id.knob60);
        this.knob230 = (F14View) this.findViewById(R.id.knob230);
        this.knob910 = (F14View) this.findViewById(R.id.knob910);
        this.knob3 = (F14View) this.findViewById(R.id.knob3);
        this.knob14 = (F14View) this.findViewById(R.id.knob14);
        this.label60 = (TextView) this.findViewById(R.id.label60);
        this.label230 = (TextView) this.findViewById(R.id.label230);
        this.label910 = (TextView) this.findViewById(R.id.label910);
        this.label3 = (TextView) this.findViewById(R.id.label3);
        this.label14 = (TextView) this.findViewById(R.id.label14);
        this.presetLabel = (TextView) this.findViewById(R.id.presetLabel);
        this.bassDial = (CircularSeekBarBass) this.findViewById(R.id.bassDial);
        this.virtDial = (CircularSeekBarBass) this.findViewById(R.id.virtDial);
        // The dials report to this activity's onValueChanged for CircularSeekBarBass.
        this.bassDial.setOnProgressChangeListener(this);
        this.virtDial.setOnProgressChangeListener(this);
        this.findViewById(R.id.presetsButton).setOnClickListener(this);
        this.findViewById(R.id.saveButton).setOnClickListener(this);
        // Shows the last saved preset title, or a54 when none is stored.
        this.presetLabel.setText(this.getSharedPreferences("prefsEQPos", Context.MODE_PRIVATE).getString("prefsEQPresetLabel", this.getString(R.string.a54)));
        // Started as well as bound, so the service keeps running after the unbind in onDestroy or
        // on UNBIND.
        this.startService(new Intent(this.getApplicationContext(), MusicVolumeEQ.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before bindService below, so the display calls made after connecting write into this
        // screen's labels.
        EQ.label60 = this.label60;
        EQ.label230 = this.label230;
        EQ.label910 = this.label910;
        EQ.label3 = this.label3;
        EQ.label14 = this.label14;
        EQ.presetLabel = this.presetLabel;
        // Paired with unregisterReceiver in onPause, which throws IllegalArgumentException for a
        // receiver that was never registered.
        this.registerReceiver(this.labelReceiver, new IntentFilter("io.oblaro.bassboosteryt.MusicVolumeEQ.action.PODACI_UPDATE2"));
        // serviceBound stays true across pause and resume, so a bound activity does not bind
        // again.
        if (!this.serviceBound) {
            this.bindService(new Intent(this.getApplicationContext(), MusicVolumeEQ.class), this.musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Saves what the service and the large widget read back. The levels are the service's, so
     * nothing is saved before it is bound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(this.labelReceiver);
        if (!this.serviceBound) return;
        EQ.savePositions(this, this.presetLabel.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding waits for destruction, so the service stays bound while the activity is only
        // paused.
        if (this.serviceBound) {
            this.unbindService(this.musicConnection);
            this.serviceBound = false;
        }
    }

    /** Back returns to the volume screen that the drawer left, as slider_expand does. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key is handled; finish closes this screen so it is not left under the
        // volume screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent(this, slider_full.class));
            this.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            this.finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
