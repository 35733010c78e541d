/*
 * Shows a full-screen audio visualisation of the global output mix with a volume indicator, and
 * keeps a MusicVolumeEQ service started and bound while visible. onCreate picks a themed layout,
 * builds the two swappable drawing views and starts a 512-byte Visualizer. drawBars and updateBars
 * group FFT magnitudes into bands with decaying peaks. onResume restarts the Visualizer, posts
 * updateTask, binds the service and registers the preference listener and broadcast receiver.
 * onPause undoes the receiver and saves the view mode, and onDestroy unregisters the listener and
 * unbinds. toggleView swaps the two views in graphicsHolder according to the shared
 * AppSettings.visualizerMode.
 */
package io.oblaro.bassboosteryt;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.oblaro.bassboosteryt.config.AppSettings;

/**
 * Handles its own button clicks; onLongClick returns false so long presses are not consumed, and
 * onCreateOptionsMenu returns true without adding any items.
 */
public class slider_expand
extends AppCompatActivity
implements SharedPreferences.OnSharedPreferenceChangeListener,
View.OnClickListener,
View.OnLongClickListener
{
    public static final VisualizerListener defaultRenderer = new SliderSettings();
    /**
     * Static, so every instance shares these paints; drawBars draws the full-height guide line
     * with gridPaint and the level line with barPaint.
     */
    static final Paint linePaint = new Paint();
    static final Paint barPaint = new Paint();
    static final Paint gridPaint = new Paint();
    static final Paint highlightPaint = new Paint();
    int dashLength = 7;
    protected int sampleCount;
    protected int bandCount = 20;
    int barPadding;
    protected float barStep;
    int barWidth;
    int canvasWidth = 4;
    int canvasHeight;
    int currentVolume;
    /**
     * Exclusive upper FFT index of each band: band i covers indices from the previous edge up to
     * this one, so band 0 is index 0 alone and band 1 is indices 1 to 8. It needs bandCount
     * entries, and each edge also indexes logFrequencies, so every edge must stay below
     * sampleCount (248 < 512).
     */
    protected int[] bandEdges = {1, 9, 13, 20, 27, 37, 49, 63, 80, 101, 127, 158, 196, 242, 243, 244, 245, 246, 247, 248};
    boolean serviceBound = false;
    ServiceConnection musicConnection = new MusicServiceConnection(this);
    MusicVolumeEQ musicService;
    /**
     * Written by MusicEqServiceReceiver from the service's UNBIND extra.
     */
    boolean musicStopped = false;
    AudioManager audioManager = null;
    int maxVolume;
    private SharedPreferences prefs = null;
    private FrameLayout graphicsHolder;
    EqualizerPaintView equalizerView;
    byte[] fftBytes;
    int captureSize;
    Visualizer visualizer = null;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    protected VisualizerListener renderer = slider_expand.defaultRenderer;
    ImageView leftButton;
    ImageView rightButton;
    private FrameLayout extraHolder;
    VolumeDragView extraView;
    /**
     * Sized to match the fixed capture size of 512; clearVisualizer zeroes captureSize entries of
     * it.
     */
    float[] spectrum = new float[512];
    /**
     * This field and the band loop fields below are scratch state overwritten by both drawBars and
     * updateBars, so the two must not run at the same time.
     */
    private float bandValue;
    int bandIndex;
    int bandEnd;
    int sampleIndex;
    int bandStart;
    float barX;
    float bandPeak;
    /**
     * Displayed height of each band, carried from frame to frame so the decay can continue;
     * allocateBuffers replaces it with zeros.
     */
    protected float[] bandHeights;
    protected double[] logFrequencies;
    VisualizerView barsView;
    /**
     * Multiplies the band value into pixels; the value is truncated to int before the multiply.
     */
    int barScale = 1;
    int dashGap = 2;
    protected float[] reversedLevels;
    protected FftProcessor fftProcessor;
    private float[] bandLevels;
    protected float gain = 4.0f;
    /**
     * Height drawBars lets a band drop per frame; updateBars uses a fixed 1.0 instead.
     */
    float fallSpeed = 0.9f;
    Handler handler = new Handler();
    private Tracker tracker;
    private Handler uiHandler = new Handler();
    int volumeSteps;
    boolean autoStop;
    Handler delayHandler = new Handler();
    boolean returnToSlider;
    View toolbarShadow;
    int themeMode;
    private boolean resumed = false;
    MusicEqServiceReceiver musicEqReceiver;
    boolean volumeVisible = false;
    int dragOffset = 0;
    private boolean clickEnabled = true;
    /**
     * Posted on handler in onResume and removed in clearVisualizer.
     */
    Runnable updateTask = new FftUpdateTask(this);

    /** Reverses the given array in place. */
    static void reverseArray(float[] values) {
        // A null array is ignored, and in an odd-length array the middle element stays put, e.g.
        // {1,2,3} becomes {3,2,1}.
        if (values != null) {
            int i = 0;
            for (int j = values.length - 1; j > i; j--, i++) {
                float tmp = values[j];
                values[j] = values[i];
                values[i] = tmp;
            }
        }
    }

    /**
     * Rebuilds the FFT processor and per-band heights for a new capture size, so decay history is
     * lost on every startVisualizer. logFrequencies[i] is ln(2+i), e.g. 0.69 at index 0 and 5.52
     * at index 248, which raises higher-frequency bands more.
     */
    private synchronized void allocateBuffers(int size) {
        this.sampleCount = size;
        this.fftProcessor = new FftProcessor(this.sampleCount);
        this.bandHeights = new float[this.bandCount];
        this.logFrequencies = new double[size];
        for (int i = 0; i < size; i++) {
            this.logFrequencies[i] = Math.log(2.0f + i);
        }
    }

    /**
     * Called from both onCreate and onResume, and each call releases the previous Visualizer and
     * builds a new one on session 0. The capture size can only be set while the Visualizer is
     * disabled, hence the disable, set, enable order. Any exception is swallowed, leaving the
     * fields as far as they got.
     */
    private void startVisualizer() {
        try {
            if (this.visualizer != null) this.visualizer.release();
            this.visualizer = new Visualizer(0);
            // Fixed at 512 to match the spectrum array's length.
            this.captureSize = 512;
            this.visualizer.setEnabled(false);
            this.visualizer.setCaptureSize(this.captureSize);
            this.visualizer.setEnabled(true);
            this.fftBytes = new byte[this.captureSize];
            this.allocateBuffers(this.captureSize);
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Reads the music stream volume, shows it, then after 2 seconds runs HideViewsTask on a
     * Handler bound to the calling thread's looper.
     */
    private void updateVolume() {
        this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.showVolume(this.currentVolume);
        new Handler().postDelayed(new HideViewsTask(this), 2000L);
    }

    final boolean isMusicServiceRunning() {
        ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by a literal class name, so moving or renaming MusicVolumeEQ stops this from
            // finding it.
            if ("io.oblaro.bassboosteryt.MusicVolumeEQ".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Draws one vertical line per frequency band; the peak of each band decays by fallSpeed per frame. */
    final void drawBars(Canvas canvas, float[] samples) {
        // For each band the peak magnitude is scaled by ln(2 + upper edge) * gain * 3. For
        // example, band 1 (edge 9) with peak 0.5 and gain 4 gives 0.5 * 2.398 * 12 ≈ 14.4.
        this.barX = 0.0f;
        this.bandLevels = this.fftProcessor.transform(samples);
        this.sampleIndex = 0;
        this.bandIndex = 0;
        this.bandEnd = 0;
        this.bandStart = 0;
        while (this.bandIndex < this.bandCount) {
            this.bandEnd = this.bandEdges[this.bandIndex];
            this.bandValue = 0.0f;
            this.bandPeak = 0.0f;
            this.sampleIndex = this.bandStart;
            while (this.sampleIndex < this.bandEnd) {
                if (this.bandLevels[this.sampleIndex] > this.bandPeak) {
                    this.bandPeak = this.bandLevels[this.sampleIndex];
                }
                ++this.sampleIndex;
            }
            this.bandStart = this.bandEnd;
            // bandStart now holds this band's upper edge, so the log weight is taken at the band's
            // top index.
            this.bandValue = this.bandPeak * (float)this.logFrequencies[this.bandStart] * this.gain * 3.0f;
            // A new value no lower than the old height minus fallSpeed replaces it, otherwise the
            // height just decays. For example, an old height of 10 and a new value of 2 give 9.1,
            // and the height never goes below 0.
            if (this.bandValue >= this.bandHeights[this.bandIndex] - this.fallSpeed) {
                this.bandHeights[this.bandIndex] = this.bandValue;
            } else {
                this.bandHeights[this.bandIndex] -= this.fallSpeed;
                if (this.bandHeights[this.bandIndex] < 0.0f) {
                    this.bandHeights[this.bandIndex] = 0.0f;
                }
                this.bandValue = this.bandHeights[this.bandIndex];
            }
            int lineX = (int)this.barX + this.barWidth / 2;
            int baseY = this.canvasHeight;
            // Y grows downward, so a taller band gives a smaller topY; values above canvasHeight /
            // barScale reach past the top edge.
            int topY = this.canvasHeight - (int)this.bandValue * this.barScale;
            canvas.drawLine(lineX, baseY, lineX, 0.0f, gridPaint);
            canvas.drawLine(lineX, baseY, lineX, topY, barPaint);
            // Bands are laid out left to right, barStep apart, with the line centred in a
            // barWidth-wide slot.
            this.barX += this.barStep;
            ++this.bandIndex;
        }
    }

    /**
     * Same band grouping as drawBars, but with a factor of 3.5 and a fixed decay of 1.0 per frame.
     * Instead of drawing, it passes each band's value to barsView in band order, so barsView must
     * be non-null.
     */
    final void updateBars(float[] samples) {
        this.bandLevels = this.fftProcessor.transform(samples);
        this.sampleIndex = 0;
        this.bandIndex = 0;
        this.bandEnd = 0;
        this.bandStart = 0;
        while (this.bandIndex < this.bandCount) {
            this.bandEnd = this.bandEdges[this.bandIndex];
            this.bandValue = 0.0f;
            this.bandPeak = 0.0f;
            this.sampleIndex = this.bandStart;
            while (this.sampleIndex < this.bandEnd) {
                if (this.bandLevels[this.sampleIndex] > this.bandPeak) {
                    this.bandPeak = this.bandLevels[this.sampleIndex];
                }
                ++this.sampleIndex;
            }
            this.bandStart = this.bandEnd;
            this.bandValue = this.bandPeak * (float)this.logFrequencies[this.bandStart] * this.gain * 3.5f;
            if (this.bandValue >= this.bandHeights[this.bandIndex] - 1.0f) {
                this.bandHeights[this.bandIndex] = this.bandValue;
            } else {
                this.bandHeights[this.bandIndex] -= 1.0f;
                if (this.bandHeights[this.bandIndex] < 0.0f) {
                    this.bandHeights[this.bandIndex] = 0.0f;
                }
                this.bandValue = this.bandHeights[this.bandIndex];
            }
            this.barsView.setLevel(this.bandValue);
            ++this.bandIndex;
        }
    }

    /**
     * A volume of 0 shows the mute icon without the
     * number. The text is updated even while hidden.
     */
    final void showVolume(int volume) {
        TextView textView = (TextView)this.findViewById(R.id.VolumeText);
        ImageView volumeIcon = (ImageView)this.findViewById(R.id.zvuk);
        ImageView muteIcon = (ImageView)this.findViewById(R.id.zvukmute);
        // volumeVisible gates all three views; when it is false everything stays hidden.
        if (this.volumeVisible) {
            if (volume == 0) {
                volumeIcon.setVisibility(View.INVISIBLE);
                muteIcon.setVisibility(View.VISIBLE);
                textView.setVisibility(View.INVISIBLE);
            } else {
                volumeIcon.setVisibility(View.VISIBLE);
                muteIcon.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            volumeIcon.setVisibility(View.INVISIBLE);
            muteIcon.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }
        textView.setText(String.valueOf(volume));
    }

    @SuppressLint(value={"NewApi"})
    final void toggleView() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        switch (AppSettings.visualizerMode) {
            case 0: {
                this.graphicsHolder.startAnimation(fadeOut);
                this.graphicsHolder.removeAllViews();
                this.graphicsHolder.clearDisappearingChildren();
                try {
                    this.equalizerView.stopRedraw();
                    this.equalizerView = null;
                }
                catch (Exception e) {
                }
                if (this.barsView == null) {
                    this.barsView = new VisualizerView(this, this);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.barsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                this.graphicsHolder.setOnClickListener(this);
                if (this.barsView != null) {
                    this.graphicsHolder.addView(this.barsView);
                }
                // extraHolder is the same FrameLayout as graphicsHolder (same id in onCreate), so
                // extraView is re-added beside the new view after removeAllViews detached it.
                this.extraHolder.setOnClickListener(this);
                if (this.extraView != null) {
                    this.extraHolder.addView(this.extraView);
                }
                this.graphicsHolder.startAnimation(fadeIn);
                AppSettings.visualizerMode = -1;
                this.clickEnabled = true;
                break;
            }
            case -1: {
                this.graphicsHolder.startAnimation(fadeOut);
                this.graphicsHolder.removeAllViews();
                this.graphicsHolder.clearDisappearingChildren();
                try {
                    this.barsView.stopRedraw();
                    this.barsView = null;
                }
                catch (Exception e) {
                }
                if (this.equalizerView == null) {
                    this.equalizerView = new EqualizerPaintView(this, this);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.equalizerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                this.graphicsHolder.setOnClickListener(this);
                if (this.equalizerView != null) {
                    this.graphicsHolder.addView(this.equalizerView);
                }
                this.extraHolder.setOnClickListener(this);
                if (this.extraView != null) {
                    this.extraHolder.addView(this.extraView);
                }
                this.graphicsHolder.startAnimation(fadeIn);
                AppSettings.visualizerMode = 0;
                this.clickEnabled = true;
            }
        }
    }

    final void clearVisualizer() {
        // Assumes spectrum and fftBytes are at least captureSize long. The update task is removed
        // even when there is no visualizer.
        if (this.visualizer != null) {
            try {
                int i = 0;
                while (i < this.captureSize) {
                    this.spectrum[i] = 0.0f;
                    this.fftBytes[i] = 0;
                    ++i;
                }
            }
            catch (Exception e) {}
        }
        this.handler.removeCallbacks(this.updateTask);
    }

    @Override
    public void onClick(View view) {
        // Both arrows toggle the view. clickEnabled blocks repeat taps until toggleView re-enables
        // it, and the livo case falls into default, which breaks.
        switch (view.getId()) {
            case R.id.livo: {
                if (!this.clickEnabled) break;
                this.clickEnabled = false;
                this.toggleView();
            }
            default: {
                break;
            }
            case R.id.desno: {
                if (!this.clickEnabled) break;
                this.clickEnabled = false;
                this.toggleView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (this.getIntent().getExtras() != null) {
            // EKRAN decides whether back navigation returns to slider or slider_full.
            this.returnToSlider = this.getIntent().getExtras().getBoolean("EKRAN");
        }
        // The theme is stored as a string: "0" selects the light layout, "-1" (also the default)
        // the standard one, and any other value sets no layout.
        this.themeMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("teme_preference", "-1"));
        switch (this.themeMode) {
            case 0: {
                this.setContentView(R.layout.activity_expand_svitla);
                break;
            }
            case -1: {
                this.setContentView(R.layout.activity_expand);
            }
        }
        this.autoStop = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("checkboxAuto", true);
        this.toolbarShadow = this.findViewById(R.id.toolbar_shadow);
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        if (this.toolbar != null) {
            this.setSupportActionBar(this.toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Must run after setContentView because it looks up the volume views.
        this.updateVolume();
        this.graphicsHolder = (FrameLayout)this.findViewById(R.id.graphics_holder);
        this.equalizerView = new EqualizerPaintView(this, this.getApplicationContext());
        // Looked up with the same id as graphicsHolder, so both fields point at one container.
        this.extraHolder = (FrameLayout)this.findViewById(R.id.graphics_holder);
        this.extraView = new VolumeDragView(this, this.getApplicationContext());
        if (this.barsView == null) {
            this.barsView = new VisualizerView(this, this.getApplicationContext());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.equalizerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.barsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Also called in onResume, which releases this Visualizer and builds another.
        this.startVisualizer();
        this.startService(new Intent(this.getApplicationContext(), MusicVolumeEQ.class));
        // Registered in onResume and unregistered in onDestroy; a new listener object is created
        // on each onCreate.
        AppSettings.preferenceListener = new SettingsChangeListener(this);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (AppSettings.analyticsEnabled) {
            // tracker is set only under this flag, and onResume uses it only under the same flag.
            this.tracker = MusicVolumeEQApp.getInstance().getTracker();
        }
        this.leftButton = (ImageView)this.findViewById(R.id.livo);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (ImageView)this.findViewById(R.id.desno);
        this.rightButton.setOnClickListener(this);
        this.resumed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unbinds when musicService is set, but serviceBound is cleared either way.
        this.prefs.unregisterOnSharedPreferenceChangeListener(AppSettings.preferenceListener);
        if (this.serviceBound) {
            try {
                if (this.musicService != null) {
                    this.unbindService(this.musicConnection);
                }
                this.serviceBound = false;
            }
            catch (Exception e) {}
        }
        this.resumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The "EKRAN" extra picks which screen to return to, and the
        // event still goes to super after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = this.returnToSlider ? new Intent(this, slider.class) : new Intent(this, slider_full.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            this.finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // Home acts like the back key but does not return early, so it also reaches
        // super.onOptionsItemSelected below.
        if (itemId == android.R.id.home) {
            Intent intent = this.returnToSlider ? new Intent(this, slider.class) : new Intent(this, slider_full.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            this.finish();
        }
        // Quitting unbinds, then starts the service with STOP set to true and closes this screen.
        if (itemId == R.id.action_quit) {
            try {
                if (this.musicService != null) {
                    this.unbindService(this.musicConnection);
                }
                this.serviceBound = false;
            }
            catch (Exception e) {
            }
            Intent intent = new Intent(this.getApplicationContext(), MusicVolumeEQ.class);
            intent.putExtra("STOP", true);
            this.startService(intent);
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // CleanupTask runs one second after pausing, on a Handler bound to this thread.
        new Handler().postDelayed(new CleanupTask(this), 1000L);
        try {
            this.unregisterReceiver(this.musicEqReceiver);
        }
        catch (Exception e) {
        }
        this.resumed = false;
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences("prefsMPArt", Context.MODE_PRIVATE).edit();
            // Decrementing with the clamp flips the mode: 0 becomes -1, and -1 becomes -2, which
            // is clamped to 0. The flipped value is what gets saved.
            AppSettings.visualizerMode -= 1;
            if (AppSettings.visualizerMode < -1) {
                AppSettings.visualizerMode = 0;
            }
            editor.putInt("prefsArtInt", AppSettings.visualizerMode);
            editor.apply();
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // equalizerView may be null after toggleView picked the bars view; the exception is
            // ignored.
            this.equalizerView.startRedraw();
        }
        catch (Exception e) {
        }
        this.startVisualizer();
        // Removing before posting keeps at most one pending updateTask after repeated resumes.
        this.handler.removeCallbacks(this.updateTask);
        this.handler.postDelayed(this.updateTask, 1L);
        this.startService(new Intent(this, MusicVolumeEQ.class));
        // Binds only when not already bound; startService above keeps the service alive
        // independently of the binding.
        if (!this.serviceBound) {
            Intent intent = new Intent(this.getApplicationContext(), MusicVolumeEQ.class);
            this.bindService(intent, this.musicConnection, Context.BIND_AUTO_CREATE);
        }
        this.updateVolume();
        this.prefs.registerOnSharedPreferenceChangeListener(AppSettings.preferenceListener);
        // A fresh receiver is registered on every resume and unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter("io.oblaro.bassboosteryt.MusicVolumeEQ.action.PODACI_UPDATE2");
        this.musicEqReceiver = new MusicEqServiceReceiver(this);
        this.registerReceiver(this.musicEqReceiver, intentFilter);
        if (AppSettings.analyticsEnabled) {
            this.tracker.setScreenName(null);
            this.tracker.setScreenName("expand");
            this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        this.resumed = true;
        // With autoStop on, a music volume of 0 stops a running service and any other volume
        // starts a stopped one; resumed was just set, so its check passes here.
        if (this.autoStop) {
            this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                if (this.isMusicServiceRunning() && this.resumed) {
                    Intent intent = new Intent(this, MusicVolumeEQ.class);
                    intent.putExtra("STOP", true);
                    this.startService(intent);
                }
            } else if (!this.isMusicServiceRunning() && this.resumed) {
                Intent intent = new Intent(this, MusicVolumeEQ.class);
                this.startService(intent);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Shows the toast only when checkboxLock changed to true while the music service is
        // running.
        if (key.equals("checkboxLock") && this.isMusicServiceRunning()
                && PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("checkboxLock", false)) {
            Toast.makeText(this, this.getString(R.string.a16), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the music service's updates: when its extra says the music has stopped, the screen
     * unbinds from it.
     */
    static class MusicEqServiceReceiver extends BroadcastReceiver {
        final slider_expand activity;

        MusicEqServiceReceiver(slider_expand activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Any value other than "true" marks the music as not stopped.
                if (intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND").equals("true")) {
                    this.activity.musicStopped = true;
                } else {
                    this.activity.musicStopped = false;
                }
                // Unbinds only when bound and stopped; serviceBound is cleared even if
                // musicService was null.
                if (this.activity.serviceBound && this.activity.musicStopped) {
                    try {
                        if (this.activity.musicService != null) {
                            this.activity.unbindService(this.activity.musicConnection);
                        }
                        this.activity.serviceBound = false;
                    }
                    catch (Exception e) {}
                }
            }
        }
    }
}
