/*
 * Runs the compact volume window: onCreate reads the theme, sizes the window to a bar at the
 * bottom, adds a SliderView that reads and writes this activity's fields, starts MusicVolumeEQ and
 * posts SliderRefreshTask to load ads. The knob state (level, offsets, knobVolume, touchActive)
 * lives here and SliderView updates it on every frame. A SliderPrefsListener stays registered from
 * onCreate to onDestroy, and the arrow swaps to slider_expand and finishes this screen.
 */
package io.oblaro.bassboosteryt;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.oblaro.bassboosteryt.config.AppSettings;

/**
 * The bottom-bar volume screen (checkboxMode off): a window at the bottom of the screen holding
 * the banner, the SliderView knob, the way into slider_expand and the settings button.
 */
public class slider
extends AppCompatActivity
implements View.OnClickListener
{
    AudioManager audioManager;
    /**
     * updateLevel divides by this, so it has to be above 0 before the first frame.
     */
    int volumeMax;
    /** The volume the knob position gives, computed by SliderView on every frame. */
    int knobVolume;
    int stepHeight;
    int knobMaxY;
    int barY1, barY2, barY3, barY4, barY5, barY6, barY7, barY8, barY9, barY10, barY11, barY12, barY13, barY14, barY15;
    int leftBarX;
    int rightBarX;
    Bitmap bitmapOne, bitmapTwo, bitmapThree, bitmapFour;
    /** teme_preference: -1 dark, 0 light. */
    int theme;
    /** Scratch space for the knob matrix's 9 values (SliderView.onDraw). */
    float[] matrixValues = new float[9];
    /** Lit rows, 0..15. */
    int level;
    int offsetLeft;
    int offsetRight;
    /** Set on touch; while set, SliderView's frames apply the knob's volume. */
    boolean touchActive;
    /** checkboxAuto: stop the effects at zero volume and start them again above it. */
    boolean autoStartEnabled;
    SliderView sliderView;
    AdView adView;
    InterstitialAd interstitial;
    Handler handler = new Handler();
    /**
     * Registered from onCreate to onDestroy, so a change made in Preferences restarts this screen;
     * prefs keep only a weak reference.
     */
    SliderPrefsListener prefsListener;

    /** Maps the volume to the number of lit rows: 0 at 0, 15 at volumeMax, any other volume at least 1. */
    final void updateLevel(int volume) {
        // Rounds up: for volumeMax 7, volume 1 gives (15 + 6) / 7 = 3 rows and volume 7 gives 111
        // / 7 = 15; for volumeMax 15 each volume step is exactly one row.
        this.level = (volume * 15 + this.volumeMax - 1) / this.volumeMax;
        // The clamps matter only for a volume outside 0..volumeMax.
        if (this.level > 15) {
            this.level = 15;
        }
        if (this.level < 0) {
            this.level = 0;
        }
    }

    /** Both columns show the current level; called on every frame. */
    final void updateLevels() {
        this.offsetLeft = this.level;
        this.offsetRight = this.level;
    }

    /** With checkboxAuto on, a release at volume 0 stops the running effects, and above 0 starts them. */
    final void onKnobReleased() {
        if (this.autoStartEnabled) {
            // Reads the stream again rather than using knobVolume, so the rule acts on the volume
            // the frames actually applied.
            MusicEQ_tiny.followVolume(this, this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0, this.isServiceRunning());
        }
    }

    final boolean isServiceRunning() {
        return MusicEQ_tiny.isVolumeEqRunning(this);
    }

    /** Run by SliderRefreshTask. Licensed users (adsDisabled) get no ads. */
    final void loadAds() {
        if (AppSettings.adsDisabled) {
            // GONE, not INVISIBLE, so the banner takes no space in the bar.
            this.adView.setVisibility(View.GONE);
            return;
        }
        // The emulator is marked as a test device, so it gets test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        this.adView.setAdListener(new SliderAdListener(this));
        this.adView.loadAd(adRequest);
        if (AppSettings.showInterstitial) {
            // Once a launch, as slider_full does.
            AppSettings.showInterstitial = false;
            // Only loaded here; onPause shows it once it has loaded.
            this.interstitial = new InterstitialAd(this);
            this.interstitial.loadAd(adRequest);
        }
    }

    /** Shown once: the flag Start set is cleared here. */
    private void showRateDialog() {
        AppSettings.showRatePrompt = false;
        // Inflated without a parent, since the dialog supplies the container.
        View view = this.getLayoutInflater().inflate(R.layout.slider_rate, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.rate_ok).setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // SliderView picks its bitmaps from theme, so it is read before the view is built.
        this.theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("teme_preference", "-1"));
        switch (this.theme) {
            case 0: {
                this.setContentView(R.layout.slider_svitla);
                break;
            }
            case -1: {
                this.setContentView(R.layout.slider);
            }
        }
        // The bottom bar: full width, tall enough for the banner and all SliderView draws.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.slider_height));
        this.getWindow().setGravity(Gravity.BOTTOM);
        // Read once per creation; prefsListener restarts the screen after a change, which reads it
        // again.
        this.autoStartEnabled = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("checkboxAuto", true);
        this.sliderView = new SliderView(this, this);
        ((FrameLayout)this.findViewById(R.id.slider_holder)).addView(this.sliderView, 0);
        this.findViewById(R.id.expand_button).setOnClickListener(this);
        this.findViewById(R.id.slider_settings).setOnClickListener(this);
        this.adView = (AdView)this.findViewById(R.id.slider_banner);
        // Started rather than bound, so the service keeps running after this window closes.
        this.startService(new Intent(this, MusicVolumeEQ.class));
        this.prefsListener = new SliderPrefsListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.prefsListener);
        if (AppSettings.showRatePrompt) {
            this.showRateDialog();
        }
        // Posted rather than run, so the ad work happens after onCreate has returned and the
        // layout is in place.
        this.handler.post(new SliderRefreshTask(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interstitial shows as the user leaves, and only once it has finished loading;
        // otherwise it is skipped.
        if (this.interstitial != null && this.interstitial.isLoaded()) {
            this.interstitial.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and stops change callbacks into this finished
        // activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
    }

    /**
     * The arrow opens slider_expand; EKRAN true makes its Back return here. The settings button
     * opens Preferences.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.slider_settings) {
            this.startActivity(new Intent(this, Preferences.class));
        }
        if (view.getId() == R.id.expand_button) {
            Intent intent = new Intent(this, slider_expand.class);
            intent.putExtra("EKRAN", true);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            // Finished so this bar and slider_expand are never both on the back stack.
            this.finish();
        }
    }
}
