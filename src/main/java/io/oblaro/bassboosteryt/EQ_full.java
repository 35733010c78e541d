package io.oblaro.bassboosteryt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;

public class EQ_full extends AppCompatActivity {
    PresetDatabase dbHelper;
    SQLiteDatabase db;

    static void resetPresetLabel() {
    }

    void dialogWarn(Context context, String title, int id, String name) {
    }

    void loadPreset(int id) {
    }

    void setAllZero(EQ_full eq) {
    }
}
