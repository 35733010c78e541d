package io.oblaro.bassboosteryt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class EQ extends AppCompatActivity {
    static TextView label60, label230, label910, label3, label14, presetLabel;
    MusicVolumeEQ musicService;
    boolean bound;
    PresetDatabase presetDbHelper;
    SQLiteDatabase presetDb;
    int presetId;

    static void updatePresetLabel() {
    }

    boolean searchPresets(String name) {
        return false;
    }

    void dialogWarn(Context context, String title, int id, String name) {
    }

    void loadPreset(int id) {
    }

    void setAllZero(EQ eq) {
    }
}
