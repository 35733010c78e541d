/*
 * Runs the bottom-bar equalizer screen, whose band levels live in MusicVolumeEQ's static fields
 * rather than in this activity. onCreate picks a layout by theme and starts the service. onResume
 * points the static labels at these views, fills them and binds. onPause pushes the five levels to
 * the bound service and saves them to prefsEQPos. Presets come from the presets table: readPresets
 * fills the popup list, loadPreset turns each stored label into a slider level with sliderLevel,
 * and searchPresets finds a row by title. The static helpers sliderLevel, bandRatio, bandGain,
 * readPresets and savePositions are shared with EQ_full.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import io.oblaro.bassboosteryt.config.AppSettings;

/**
 * The bottom-bar equalizer: five band knobs, the bass and virtualizer knobs, the presets popup and
 * the save and loudness dialogs. The knobs keep their levels in the MusicVolumeEQ statics.
 */
public class EQ
extends AppCompatActivity
implements View.OnClickListener
{
    /**
     * The band labels and the preset title. EQ_full points them at its own views while it shows,
     * so onResume points them back here.
     */
    static TextView label60, label230, label910, label3, label14, presetLabel;
    /**
     * The bound service; onPause calls its setters only while bound is true.
     */
    MusicVolumeEQ musicService;
    /**
     * Guards unbindService, which throws IllegalArgumentException for a connection that is not
     * bound; the receiver and onDestroy clear it.
     */
    boolean bound = false;
    /**
     * The same connection object is used for both bind and unbind, since unbindService must get
     * the instance that bindService got.
     */
    ServiceConnection connection = new BassServiceConnection(this);
    /** Lets go of the service when it broadcasts UNBIND "true", as slider_expand does. */
    BroadcastReceiver unbindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // equals on the literal is false for a missing extra, so a broadcast without UNBIND
            // leaves the binding alone; the bound check keeps a second broadcast from unbinding
            // twice.
            if ("true".equals(intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND")) && EQ.this.bound) {
                EQ.this.unbindService(EQ.this.connection);
                EQ.this.bound = false;
            }
        }
    };
    /**
     * Each lookup opens these fresh and closes the helper at its end, so no database stays open
     * between calls.
     */
    PresetDatabase presetDbHelper;
    SQLiteDatabase presetDb;
    /** The row found by the last searchPresets; OverwritePresetClickListener deletes it. */
    int presetId;
    /**
     * The knobs found in onCreate; loadPreset and setAllZero call their restore and rotation
     * methods after changing the level statics.
     */
    F60View f60View;
    F230View f230View;
    F910View f910View;
    F3View f3View;
    F14View_c f14View;
    BassView bassView;
    VirtView virtView;
    int themeMode;

    /** A band moved by hand: the bands no longer match a preset, so the service keeps them. */
    static void updatePresetLabel() {
        // presetLabel is static, so this works only after an onResume of EQ or EQ_full has set it;
        // the text comes from that view's own resources.
        presetLabel.setText(presetLabel.getResources().getString(R.string.a55));
    }

    /** True when a preset of this name exists; presetId then holds its row. */
    boolean searchPresets(String name) {
        this.presetDbHelper = new PresetDatabase(this);
        this.presetDb = this.presetDbHelper.getWritableDatabase();
        // The name is bound as a selection argument, so quotes or other SQL characters in a title
        // match literally.
        Cursor cursor = this.presetDb.query("presets", new String[]{"_id"}, "title=?", new String[]{name}, null, null, null);
        // If several rows share the title, only the first row returned is kept; on no match
        // presetId keeps its old value.
        boolean found = cursor.moveToFirst();
        if (found) {
            this.presetId = cursor.getInt(0);
        }
        cursor.close();
        this.presetDbHelper.close();
        return found;
    }

    /** Asks before deleting preset id; the positive button deletes it. */
    void dialogWarn(Context context, String title, int id, String name) {
        // The dialog title is title, a space, the name and " ?", so "Delete" and "Rock" give
        // "Delete Rock ?"; the negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme))
                .setTitle(title + " " + name + " ?")
                .setPositiveButton(R.string.Delete, new DeletePresetClickListener(this, context, id, name))
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /**
     * The slider level that shows a stored band label ("+5", "0", "-3") with the service's band
     * math. Label N covers the band levels N * 95 to N * 95 + 94 mB (toward zero for negative N),
     * so the middle of that span is used.
     */
    static int sliderLevel(String label) {
        // parseInt accepts a leading plus sign, so "+5" gives 5.
        int pos = Integer.parseInt(label);
        double ratio = bandRatio();
        // Worked example with minBandLevel -1500, maxBandLevel 1500 and sliderHeight 300 (ratio
        // 10): "+5" gives (475 + 47 + 1500) / 10 = 202.2, rounded to 202; "0" gives 1500 / 10 =
        // 150, the mid-slider level of setAllZero; "-3" gives (-285 - 47 + 1500) / 10 = 116.8,
        // rounded to 117.
        return (int) Math.round((pos * 95 + Integer.signum(pos) * 47 - MusicVolumeEQ.minBandLevel) / ratio);
    }

    /** A band's level as its offset above minBandLevel in mB, the gain that setLevelNN keeps. */
    static float bandGain(int level) {
        // With ratio 10, the mid-slider level 150 gives 1500.0 mB above minBandLevel;
        // savePositions stores this float under the Stanje keys.
        return (float) (level * bandRatio());
    }

    /** Reads the saved presets' titles and row ids, in the same order, for the presets popup. */
    static void readPresets(Context context, ArrayList titles, ArrayList presetIds) {
        PresetDatabase helper = new PresetDatabase(context);
        // No ORDER BY is given, so rows come in the database's own order; both lists are only
        // appended to, so callers pass empty ones.
        Cursor cursor = helper.getWritableDatabase().query("presets", new String[]{"_id", "title"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            presetIds.add(cursor.getInt(0));
            titles.add(cursor.getString(1));
        }
        cursor.close();
        helper.close();
    }

    /** The service's band math: mB per slider pixel. */
    static double bandRatio() {
        // A range of -1500..1500 gives 3000; with sliderHeight 300 that is 10 mB per pixel.
        int range = MusicVolumeEQ.maxBandLevel - MusicVolumeEQ.minBandLevel;
        // Equal max and min would make the ratio 0, which sliderLevel divides by, so 3000 is used
        // instead.
        if (range == 0) range = 3000;
        return (double) range / AppSettings.sliderHeight;
    }

    /** Saves what the service reads on a restart and the large widget draws (prefsEQPos). */
    static void savePositions(Context context, String presetTitle) {
        // The file is private to the app; apply queues the disk write, but readers in this process
        // see the new values at once.
        SharedPreferences.Editor editor = context.getSharedPreferences("prefsEQPos", Context.MODE_PRIVATE).edit();
        // Slider levels in 0..sliderHeight as held in the statics, stored next to their mB gains
        // below.
        editor.putInt("prefsEQ60", MusicVolumeEQ.level60);
        editor.putInt("prefsEQ230", MusicVolumeEQ.level230);
        editor.putInt("prefsEQ910", MusicVolumeEQ.level910);
        editor.putInt("prefsEQ3", MusicVolumeEQ.level3);
        editor.putInt("prefsEQ14", MusicVolumeEQ.level14);
        editor.putInt("BassLevel", MusicVolumeEQ.bassLevel);
        editor.putInt("VirtLevel", MusicVolumeEQ.virtLevel);
        editor.putString("prefsEQPresetLabel", presetTitle);
        // The same five bands as mB offsets above minBandLevel, computed through bandGain.
        editor.putFloat("Stanje60", bandGain(MusicVolumeEQ.level60));
        editor.putFloat("Stanje230", bandGain(MusicVolumeEQ.level230));
        editor.putFloat("Stanje910", bandGain(MusicVolumeEQ.level910));
        editor.putFloat("Stanje3", bandGain(MusicVolumeEQ.level3));
        editor.putFloat("Stanje14", bandGain(MusicVolumeEQ.level14));
        editor.apply();
    }

    /**
     * The knobs' restore methods place each knob at its level in the level statics; their next
     * draws apply it.
     */
    void loadPreset(int id) {
        this.presetDbHelper = new PresetDatabase(this);
        this.presetDb = this.presetDbHelper.getWritableDatabase();
        Cursor cursor = PresetDatabase.queryPreset(this.presetDb, id);
        // Band columns hold labels such as "+5", which sliderLevel turns back into slider levels.
        MusicVolumeEQ.level60 = sliderLevel(cursor.getString(cursor.getColumnIndex("F60")));
        MusicVolumeEQ.level230 = sliderLevel(cursor.getString(cursor.getColumnIndex("F230")));
        MusicVolumeEQ.level910 = sliderLevel(cursor.getString(cursor.getColumnIndex("F910")));
        MusicVolumeEQ.level3 = sliderLevel(cursor.getString(cursor.getColumnIndex("F3")));
        MusicVolumeEQ.level14 = sliderLevel(cursor.getString(cursor.getColumnIndex("F14")));
        this.f60View.restorePosition();
        this.f230View.restorePosition();
        this.f910View.restorePosition();
        this.f3View.restorePosition();
        this.f14View.restorePosition();
        // BASS and VIRT hold the raw dial levels, so they are parsed and stored without
        // sliderLevel.
        MusicVolumeEQ.bassLevel = Integer.parseInt(cursor.getString(cursor.getColumnIndex("BASS")));
        this.bassView.updateRotation();
        MusicVolumeEQ.virtLevel = Integer.parseInt(cursor.getString(cursor.getColumnIndex("VIRT")));
        this.virtView.updateRotation();
        presetLabel.setText(cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();
        this.presetDbHelper.close();
    }

    /** Every band back to mid-slider, with the no-preset label. */
    void setAllZero(EQ eq) {
        // Half the slider height is the level that sliderLevel gives label "0" when the band range
        // is symmetric, e.g. 300 / 2 = 150.
        int level = AppSettings.sliderHeight / 2;
        MusicVolumeEQ.level60 = level;
        MusicVolumeEQ.level230 = level;
        MusicVolumeEQ.level910 = level;
        MusicVolumeEQ.level3 = level;
        MusicVolumeEQ.level14 = level;
        eq.f60View.restorePosition();
        eq.f230View.restorePosition();
        eq.f910View.restorePosition();
        eq.f3View.restorePosition();
        eq.f14View.restorePosition();
        presetLabel.setText(eq.getString(R.string.a54));
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three buttons; the view id picks the action.
        switch (view.getId()) {
            case R.id.presets: {
                // The list is read again on every opening; presetIds follows the rows' order.
                View content = this.getLayoutInflater().inflate(R.layout.eq_presets, null);
                // The fourth argument makes the popup focusable, so its list receives touches and
                // key presses.
                PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                ArrayList<String> presetTitles = new ArrayList<String>();
                ArrayList<Integer> presetIds = new ArrayList<Integer>();
                readPresets(this, presetTitles, presetIds);
                ListView list = (ListView) content.findViewById(R.id.presetList);
                list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, presetTitles));
                // Both list listeners get presetIds, so a row position maps to its database id.
                list.setOnItemClickListener(new PresetSelectListener(this, presetIds, this, popup));
                list.setOnItemLongClickListener(new PresetLongClickListener(this, this, presetIds, popup));
                content.findViewById(R.id.presetReset).setOnClickListener(new ResetClickListener(this, popup));
                // The popup opens just below the presets button.
                popup.showAsDropDown(view);
                break;
            }
            case R.id.save: {
                // The buttons get their listeners once shown, so a rejected name keeps the dialog open.
                EditText input = new EditText(this);
                input.setHint(R.string.preset_name_hint);
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme))
                        .setTitle(R.string.a21).setView(input)
                        .setPositiveButton(R.string.Save, null).setNegativeButton(R.string.Cancel, null).create();
                // The show listener gets the dialog and the input field, so it can read the typed
                // name and reach the buttons once they exist.
                dialog.setOnShowListener(new SaveDialogShowListener(this, dialog, input, this));
                dialog.show();
                break;
            }
            case R.id.loudness: {
                // The LoudnessEnhancer's target gain in mB; the listener is set after the stored
                // value so opening changes nothing.
                SeekBar seekBar = new SeekBar(this);
                // SeekBar clamps setProgress to 0..max, so a stored value above 1000 shows at the
                // end of the bar.
                seekBar.setMax(1000);
                seekBar.setProgress(AppSettings.loudnessValue);
                seekBar.setOnSeekBarChangeListener(new LoudnessSeekListener(this, this));
                // There is no cancel button; only Done runs the save listener, so closing the
                // dialog with back or by touching outside skips it.
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme))
                        .setTitle(R.string.eq_loudness).setView(seekBar)
                        .setPositiveButton(R.string.done, new SaveLoudnessClickListener(this, this)).show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Same theme switch as slider_expand: "0" is light, "-1" dark.
        this.themeMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("teme_preference", "-1"));
        switch (this.themeMode) {
            case 0: {
                this.setContentView(R.layout.eq_svitla);
                break;
            }
            case -1: {
                this.setContentView(R.layout.eq);
            }
        }
        // The views exist only after setContentView, so these lookups come after the layout
        // switch.
        this.f60View = (F60View) this.findViewById(R.id.f60);
        this.f230View = (F230View) this.findViewById(R.id.f230);
        this.f910View = (F910View) this.findViewById(R.id.f910);
        this.f3View = (F3View) this.findViewById(R.id.f3);
        this.f14View = (F14View_c) this.findViewById(R.id.f14);
        this.bassView = (BassView) this.findViewById(R.id.bass);
        this.virtView = (VirtView) this.findViewById(R.id.virt);
        this.findViewById(R.id.presets).setOnClickListener(this);
        this.findViewById(R.id.save).setOnClickListener(this);
        this.findViewById(R.id.loudness).setOnClickListener(this);
        // Starting the service, and not only binding to it, keeps it running after this activity
        // unbinds in onDestroy or on the UNBIND broadcast.
        this.startService(new Intent(this.getApplicationContext(), MusicVolumeEQ.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are set before the update calls below, which write into them.
        label60 = (TextView) this.findViewById(R.id.text60);
        label230 = (TextView) this.findViewById(R.id.text230);
        label910 = (TextView) this.findViewById(R.id.text910);
        label3 = (TextView) this.findViewById(R.id.text3);
        label14 = (TextView) this.findViewById(R.id.text14);
        presetLabel = (TextView) this.findViewById(R.id.presetLabel);
        // Shows the last saved preset title, or a54 when nothing has been saved yet.
        presetLabel.setText(this.getSharedPreferences("prefsEQPos", Context.MODE_PRIVATE).getString("prefsEQPresetLabel", this.getString(R.string.a54)));
        // Fills the band labels from the stored levels (only while the equalizer is on).
        MusicVolumeEQ.updateBand0Display();
        MusicVolumeEQ.updateBand1Display();
        MusicVolumeEQ.updateBand2Display();
        MusicVolumeEQ.updateBand3Display();
        MusicVolumeEQ.updateBand4Display();
        // bound stays true across pause and resume, so an activity that is still bound does not
        // bind a second time.
        if (!this.bound) {
            this.bindService(new Intent(this.getApplicationContext(), MusicVolumeEQ.class), this.connection, Context.BIND_AUTO_CREATE);
        }
        // Paired with the unregister in onPause; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        this.registerReceiver(this.unbindReceiver, new IntentFilter("io.oblaro.bassboosteryt.MusicVolumeEQ.action.PODACI_UPDATE2"));
    }

    /** Saves what the service reads on a restart and the large widget draws. */
    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(this.unbindReceiver);
        if (this.bound) {
            // The service's setters also keep each band's offset in MusicVolumeEQApp.gainNN.
            this.musicService.setLevel60(MusicVolumeEQ.level60);
            this.musicService.setLevel230(MusicVolumeEQ.level230);
            this.musicService.setLevel910(MusicVolumeEQ.level910);
            this.musicService.setLevel3(MusicVolumeEQ.level3);
            this.musicService.setLevel14(MusicVolumeEQ.level14);
        }
        // savePositions reads the level statics, so it saves the same levels just sent to the
        // service; it runs even when the service is not bound.
        savePositions(this, presetLabel.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding waits for destruction, so the binding lasts while the activity is only paused.
        if (this.bound) {
            this.unbindService(this.connection);
            this.bound = false;
        }
    }
}
