package io.oblaro.bassboosteryt;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v7.app.AppCompatActivity;

public class slider extends AppCompatActivity {
    AudioManager audioManager;
    int volumeMax;
    int volumeMin;
    int stepHeight;
    int knobMaxY;
    int barY1, barY2, barY3, barY4, barY5, barY6, barY7, barY8, barY9, barY10, barY11, barY12, barY13, barY14, barY15;
    int leftBarX;
    int rightBarX;
    Bitmap bitmapOne, bitmapTwo, bitmapThree, bitmapFour;
    int theme;
    float[] equalizerGains = new float[9];
    int level;
    int offsetLeft;
    int offsetRight;
    boolean initialized;
    boolean autoStartEnabled;

    final void getLevel(int volume) {
    }

    final void updateLevels() {
    }

    final void onKnobReleased() {
    }

    final boolean isServiceRunning() {
        return false;
    }

    final void loadAds() {
    }
}
