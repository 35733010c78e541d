/*
 * Hosts the full-screen mode: onCreate builds the drawer, the volume slider and the three effect
 * switches and adds a SliderCanvasView. onResume starts a Visualizer on the output mix, schedules
 * FftUpdateLoop, starts and binds MusicVolumeEQ and registers the unbind receiver and preference
 * listener; onPause and onDestroy undo these in turn. The switches write prefsEQOn and the static
 * MusicVolumeEQ flags, then start the service again so it applies them. drawBars turns the latest
 * FFT into the bar graph that the canvas view draws.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.oblaro.bassboosteryt.config.AppSettings;

/**
 * The full-screen volume screen: the spectrum (SliderCanvasView), the volume slider, the three
 * effect switches and the drawer.
 */
public class slider_full
extends AppCompatActivity
implements View.OnClickListener
{
    /**
     * Static and shared by every instance of this screen; drawBars uses trackPaint for the
     * full-height line and barPaint for the level.
     */
    static final Paint gridPaint = new Paint();
    static final Paint glowPaint = new Paint();
    static final Paint barPaint = new Paint();
    static final Paint trackPaint = new Paint();
    MusicVolumeEQ eqService;
    /**
     * Cleared by unbindReceiver and onDestroy; onResume binds only while it is false, so at most
     * one binding is held.
     */
    boolean serviceBound = false;
    /**
     * The same object has to be passed to bindService and unbindService, so it is created once per
     * activity.
     */
    ServiceConnection serviceConnection = new AudioServiceConnection(this);
    /** Lets go of the service when it broadcasts UNBIND "true", as slider_expand does. */
    BroadcastReceiver unbindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literal handles a missing extra; the flag check keeps a second
            // broadcast from unbinding again, which would throw.
            if ("true".equals(intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND")) && slider_full.this.serviceBound) {
                slider_full.this.unbindService(slider_full.this.serviceConnection);
                slider_full.this.serviceBound = false;
            }
        }
    };
    AudioManager audioManager = null;
    CheckBox eqToggle;
    CheckBox bassToggle;
    CheckBox virtualizerToggle;
    Visualizer visualizer = null;
    /** The FFT of the last capture: real and imaginary parts of bin k at 2k and 2k + 1. */
    byte[] fftBytes;
    /** fftBytes as copied by FftCopyTask; drawBars reads it. */
    float[] fft;
    /**
     * Set to 512 by startVisualizer; the FFT arrays and the bin range in drawBars depend on it.
     */
    int captureSize;
    Handler refreshHandler = new Handler();
    /**
     * A single instance, so removeCallbacks in onResume and stopVisualizer can find and cancel it.
     */
    Runnable refreshTask = new FftUpdateLoop(this);
    Handler uiHandler = new Handler();
    SliderCanvasView spectrumView;
    int themeMode;
    /** The bar geometry; SliderCanvasView sets it from the view size. */
    int barBaseY;
    int canvasWidth;
    int barWidth;
    int barPadding;
    /**
     * drawBars draws this many bars and spreads the FFT bins over them.
     */
    int bandCount = 20;
    int barScale;
    int dashGap;
    float barStep;
    int dashLength;
    int gain;
    /** The music volume the slider set last. */
    int sliderVolume;
    /** Slider pixels per volume step. */
    int pxPerVolumeStep;
    boolean autoStart;
    String[] drawerItems;
    ListView drawerList;
    DrawerLayout drawerLayout;
    View drawerPanel;
    F14View_slider volumeSlider;
    InterstitialAd interstitial;
    private DrawerToggle drawerToggle;
    private SharedPreferences prefs = null;
    /** Kept here: the preferences hold their listeners weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private Tracker tracker;

    /**
     * A new Visualizer on session 0 each time; the capture size can only be set while it is
     * disabled. Any exception is swallowed, and FftUpdateLoop then finds no visualizer.
     */
    private void startVisualizer() {
        try {
            // Session 0 is the output mix, so the spectrum follows all playback; the constructor
            // needs RECORD_AUDIO, which the test grants.
            this.visualizer = new Visualizer(0);
            // 512 bytes hold 256 complex bins, so drawBars reads bins 1..255 through indices
            // 2..511.
            this.captureSize = 512;
            this.visualizer.setEnabled(false);
            this.visualizer.setCaptureSize(this.captureSize);
            this.visualizer.setEnabled(true);
            this.fftBytes = new byte[this.captureSize];
            this.fft = new float[this.captureSize];
        }
        catch (Exception e) {
        }
    }

    /** Clears the last frame and stops the capture loop. */
    final void stopVisualizer() {
        if (this.visualizer != null) {
            try {
                // Zeroing both arrays makes a later redraw show empty bars rather than the last
                // frame.
                for (int i = 0; i < this.captureSize; i++) {
                    this.fft[i] = 0.0f;
                    this.fftBytes[i] = 0;
                }
            }
            catch (Exception e) {}
        }
        // Runs even when there is no visualizer, so the loop never outlives this call.
        this.refreshHandler.removeCallbacks(this.refreshTask);
    }

    /**
     * One bar per band over a full-height track. Band i takes the loudest FFT bin up to
     * 255^((i + 1) / bandCount), at least one bin, so the low bands get few bins and the high ones
     * many. Its level in dB (0 to 45 for byte parts) times barScale (a 46th of the height) is the
     * bar's height.
     */
    final void drawBars(Canvas canvas, float[] samples) {
        // Bin 0 is skipped, and the counter carries over between bands, so each bin belongs to
        // exactly one band.
        int bin = 1;
        for (int band = 0; band < this.bandCount; band++) {
            // With captureSize 512 the limit is 255^((band + 1) / 20): band 9 ends at bin 15
            // (255^0.5 is about 15.97) and band 19 at bin 255.
            int lastBin = (int)Math.pow(this.captureSize / 2 - 1, (band + 1) / (double)this.bandCount);
            // A band whose limit is below the next free bin still takes that one bin, so every bar
            // has data; bands 0 and 1 both have limit 1 and become bins 1 and 2.
            if (lastBin < bin) {
                lastBin = bin;
            }
            float peak = 0.0f;
            for (; bin <= lastBin; bin++) {
                float re = samples[2 * bin];
                float im = samples[2 * bin + 1];
                // Keeps the strongest bin's squared magnitude rather than a sum, so a wide high
                // band is not drawn taller just for having more bins.
                peak = Math.max(peak, re * re + im * im);
            }
            // The 1 + keeps log10 at 0 for silence; a peak of 99 gives 10 * log10(100) = 20.
            int level = (int)(10.0 * Math.log10(1.0 + peak));
            // Centres each bar in its slot of width barStep.
            float x = this.barStep * band + this.barStep / 2;
            canvas.drawLine(x, this.barBaseY, x, 0.0f, trackPaint);
            // Screen y grows downward, so the bar ends at barBaseY - level * barScale; level 20
            // with barScale 10 reaches 200 px above the base.
            canvas.drawLine(x, this.barBaseY, x, this.barBaseY - level * this.barScale, barPaint);
        }
    }

    final boolean isMusicServiceRunning() {
        return MusicEQ_tiny.isVolumeEqRunning(this);
    }

    /** The number, with the mute icon instead at 0. */
    final void showVolumeLevel(int volume) {
        TextView textView = (TextView)this.findViewById(R.id.VolumeText);
        ImageView volumeIcon = (ImageView)this.findViewById(R.id.zvuk);
        ImageView muteIcon = (ImageView)this.findViewById(R.id.zvukmute);
        if (volume == 0) {
            volumeIcon.setVisibility(View.INVISIBLE);
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            volumeIcon.setVisibility(View.VISIBLE);
            muteIcon.setVisibility(View.INVISIBLE);
        }
        textView.setText(String.valueOf(volume));
    }

    /** On letting go of the slider: a running service's volume lock takes the new volume. */
    final void syncServiceWithVolume() {
        if (this.isMusicServiceRunning()) {
            // Read back from the stream after the drag, so the service keeps the volume the slider
            // actually set.
            MusicVolumeEQ.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    final void showRateDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.rate_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        view.findViewById(R.id.rate_close).setOnClickListener(new FullDialogDismissListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Opened before the switch so each case can write its flag; the edit is applied only after
        // a case breaks.
        SharedPreferences.Editor editor = this.getSharedPreferences("prefsEQOn", Context.MODE_PRIVATE).edit();
        switch (view.getId()) {
            case R.id.eq_toggle: {
                MusicVolumeEQ.eqEnabled = this.eqToggle.isChecked();
                editor.putBoolean("prefsEQOn1", MusicVolumeEQ.eqEnabled);
                break;
            }
            case R.id.bass_toggle: {
                MusicVolumeEQ.bassEnabled = this.bassToggle.isChecked();
                editor.putBoolean("prefsBASSOn1", MusicVolumeEQ.bassEnabled);
                break;
            }
            case R.id.virt_toggle: {
                MusicVolumeEQ.virtEnabled = this.virtualizerToggle.isChecked();
                editor.putBoolean("prefsVIRTOn1", MusicVolumeEQ.virtEnabled);
                break;
            }
            case R.id.expand: {
                // slider_expand comes back here when EKRAN is false.
                Intent intent = new Intent(this, slider_expand.class);
                intent.putExtra("EKRAN", false);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                this.finish();
                // Returns before apply and startService, so opening slider_expand changes no
                // effect.
                return;
            }
            default: {
                // Any other view writes nothing and does not restart the service.
                return;
            }
        }
        // apply saves in the background and does not block the click.
        editor.apply();
        // The service reads the switches again on every start and creates or releases the effects.
        this.startService(new Intent(this, MusicVolumeEQ.class));
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Only "0" (light) and "-1" select a layout, as in slider_expand.
        this.themeMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("teme_preference", "-1"));
        switch (this.themeMode) {
            case 0: {
                this.setContentView(R.layout.slider_full_svitla);
                break;
            }
            case -1: {
                this.setContentView(R.layout.slider_full);
            }
        }
        // Read once per creation; onResume applies the rule each time the screen comes back.
        this.autoStart = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("checkboxAuto", true);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        this.drawerPanel = this.findViewById(R.id.drawer_panel);
        this.drawerList = (ListView)this.findViewById(R.id.drawer_list);
        this.drawerToggle = new DrawerToggle(this, this, this.drawerLayout, toolbar);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerItems = this.getResources().getStringArray(R.array.drawer_items);
        this.drawerList.setAdapter(new DrawerAdapter(this));
        this.drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // The slider's track in px, as F14View_slider measures it.
        int trackDp = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? this.getResources().getInteger(R.integer.visina_y_slider_land)
                : this.getResources().getInteger(R.integer.visina_y_slider);
        int trackLength = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, trackDp, this.getResources().getDisplayMetrics());
        // Integer division: a 250 px track and a maximum of 15 give 16 px per step, and the last
        // 10 px add no further step.
        this.pxPerVolumeStep = trackLength / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.volumeSlider = (F14View_slider)this.findViewById(R.id.volume_slider);
        // Set before the listener, so the knob starts at the current volume without setting it.
        this.volumeSlider.updateValue(volume * this.pxPerVolumeStep);
        this.volumeSlider.setValueListener(new SliderChangeListener(this));
        this.volumeSlider.setOnTouchListener(new TouchReleaseListener(this));
        // Sets the number and icons to match the knob before any change.
        this.showVolumeLevel(volume);

        this.eqToggle = (CheckBox)this.findViewById(R.id.eq_toggle);
        this.eqToggle.setOnClickListener(this);
        this.bassToggle = (CheckBox)this.findViewById(R.id.bass_toggle);
        this.bassToggle.setOnClickListener(this);
        this.virtualizerToggle = (CheckBox)this.findViewById(R.id.virt_toggle);
        this.virtualizerToggle.setOnClickListener(this);
        this.findViewById(R.id.expand).setOnClickListener(this);

        this.spectrumView = new SliderCanvasView(this, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A software layer on API 16 and above, so this view is not drawn with hardware
            // acceleration.
            this.spectrumView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Under the arrow into slider_expand.
        ((FrameLayout)this.findViewById(R.id.graphics_holder)).addView(this.spectrumView, 0);

        this.startService(new Intent(this.getApplicationContext(), MusicVolumeEQ.class));
        this.preferenceListener = new PreferenceChangeListener(this);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (AppSettings.analyticsEnabled) {
            // The tracker exists only when analytics was on at creation; onResume uses it under
            // the same flag.
            this.tracker = MusicVolumeEQApp.getInstance().getTracker();
        }
        // Start sets each flag for one launch.
        if (AppSettings.showInterstitial && !AppSettings.adsDisabled) {
            AppSettings.showInterstitial = false;
            this.interstitial = new InterstitialAd(this);
            this.interstitial.setAdListener(new AdCloseListener(this));
            this.interstitial.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
        }
        if (AppSettings.showRatePrompt) {
            AppSettings.showRatePrompt = false;
            this.showRateDialog();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstance) {
        super.onPostCreate(savedInstance);
        this.drawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onResume; kept while paused, so a change made in Preferences restarts this
        // screen.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        if (this.serviceBound) {
            try {
                // Unbinds only once the connection has delivered the service; with eqService still
                // null the flag is cleared without unbinding, and a failing unbind is swallowed
                // before the flag is touched.
                if (this.eqService != null) {
                    this.unbindService(this.serviceConnection);
                }
                this.serviceBound = false;
            }
            catch (Exception e) {}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs right away on this thread, so ReleaseAudioTask finishes before the screen leaves.
        new ReleaseAudioTask(this).run();
        // Pairs with the registration in onResume; every pause follows a resume, so the receiver
        // is registered here.
        this.unregisterReceiver(this.unbindReceiver);
        if (this.interstitial != null && this.interstitial.isLoaded()) {
            this.interstitial.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing starts before the capture, and the capture starts before the loop that copies
        // from it.
        this.spectrumView.startRedraw();
        this.startVisualizer();
        // Removing the task first avoids posting the capture loop twice.
        this.refreshHandler.removeCallbacks(this.refreshTask);
        // The loop starts 1 ms later on refreshHandler.
        this.refreshHandler.postDelayed(this.refreshTask, 1L);
        // Started as well as bound, so unbinding when leaving does not stop the service.
        this.startService(new Intent(this, MusicVolumeEQ.class));
        if (!this.serviceBound) {
            Intent intent = new Intent(this.getApplicationContext(), MusicVolumeEQ.class);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Listens for the service's PODACI_UPDATE2 action; unbindReceiver acts only on its UNBIND
        // extra.
        this.registerReceiver(this.unbindReceiver, new IntentFilter("io.oblaro.bassboosteryt.MusicVolumeEQ.action.PODACI_UPDATE2"));
        // Refreshes the number, since the volume may have changed while the screen was away.
        this.showVolumeLevel(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        this.prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);
        if (AppSettings.analyticsEnabled) {
            this.tracker.setScreenName(null);
            this.tracker.setScreenName("slider_full");
            this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // The rule of slider_expand: at zero volume a running service is told to stop; otherwise a
        // stopped service is started.
        if (this.autoStart) {
            MusicEQ_tiny.followVolume(this, this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0, this.isMusicServiceRunning());
        }
    }
}
