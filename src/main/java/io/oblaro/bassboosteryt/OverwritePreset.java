/*
 * Confirms replacing a preset whose name already exists. SavePreset starts it with the name under
 * "NazivPreseta" and the row id under "ID". On Overwrite it deletes that row and inserts a new row
 * holding the current equalizer label texts and the bass and virtualizer levels. It then shows the
 * name on EQ's preset label and returns result code 600 with "Zavrsi" true, so SavePreset closes
 * as well.
 */
package io.oblaro.bassboosteryt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OverwritePreset extends Activity implements View.OnClickListener {
    private PresetStore presetDb;
    private String presetName = "";
    private int presetId;
    public static final String defaultTitle = null;
    /**
     * Has to match the code SavePreset checks in onActivityResult, or SavePreset stays open after
     * an overwrite.
     */
    private static int overwriteResultCode = 600;


    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.Overwrite) {
            // Id 0 is what getInt returns when "ID" was absent, so in that case no row is deleted.
            if (presetId != 0) {
                presetDb = new PresetStore(this);
                presetDb.open();
                // Deleting before inserting keeps the name on a single row.
                presetDb.deletePreset(presetId);
                presetDb.close();
            }

            presetDb = new PresetStore(this);
            presetDb.open();
            presetDb.insertPreset(presetName, EQ.label60.getText().toString(),
                    EQ.label230.getText().toString(), EQ.label910.getText().toString(),
                    EQ.label3.getText().toString(), EQ.label14.getText().toString(),
                    Integer.toString(MusicVolumeEQ.bassLevel), Integer.toString(MusicVolumeEQ.virtLevel));
            presetDb.close();

            EQ.presetLabel.setText(presetName);

            Bundle b = new Bundle();
            b.putBoolean("Zavrsi", true);
            Intent i = new Intent(OverwritePreset.this, SavePreset.class);
            i.putExtras(b);
            setResult(overwriteResultCode, i);
            finish();
        }

        if (id == R.id.CancelOverwrite) {
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle IntentExtras = getIntent().getExtras();

        if (IntentExtras != null) {
            presetName = IntentExtras.getString("NazivPreseta");
            presetId = IntentExtras.getInt("ID");
        }

        setTitle(getString(R.string.a20));

        setContentView(R.layout.overwritepreset);
        findViewById(R.id.Overwrite).setOnClickListener(this);
        findViewById(R.id.CancelOverwrite).setOnClickListener(this);
    }
}
