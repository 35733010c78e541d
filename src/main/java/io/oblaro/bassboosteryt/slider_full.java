package io.oblaro.bassboosteryt;

import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;

public class slider_full extends AppCompatActivity {
    static final Paint gridPaint = new Paint();
    static final Paint glowPaint = new Paint();
    static final Paint barPaint = new Paint();
    static final Paint trackPaint = new Paint();
    MusicVolumeEQ eqService;
    boolean serviceBound;
    ServiceConnection serviceConnection = new AudioServiceConnection(this);
    AudioManager audioManager;
    CheckBox eqToggle;
    CheckBox bassToggle;
    CheckBox virtualizerToggle;
    Visualizer visualizer;
    byte[] waveformBytes;
    float[] waveform;
    int captureSize;
    Handler refreshHandler = new Handler();
    Runnable refreshTask = new FftUpdateLoop(this);
    Handler uiHandler = new Handler();
    SliderCanvasView spectrumView;
    int themeMode;
    int barBaseY;
    int canvasHeight;
    int barWidth;
    int barPadding;
    int bandCount = 20;
    int barScale;
    int peakScale;
    float barStep;
    int barOffset;
    int gain;
    int captureRate;
    int barHeightPx;
    boolean autoStart;
    String[] drawerItems;
    ListView drawerList;
    DrawerLayout drawerLayout;
    View drawerPanel;

    final void drawBars(Canvas canvas, float[] samples) {
    }

    final void stopVisualizer() {
    }

    final boolean isMusicServiceRunning() {
        return false;
    }

    final void showVolumeLevel(int volume) {
    }

    final void syncServiceWithVolume() {
    }

    final void showRateDialog() {
    }
}
