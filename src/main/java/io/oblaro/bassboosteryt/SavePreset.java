/*
 * Activity that saves the current equalizer settings as a named preset. On Save it rejects an
 * empty name and reads every stored preset's title and id. It then either inserts a new row and
 * closes, or, when the name is already taken, starts OverwritePreset for a result. In that case it
 * closes only when OverwritePreset reports code 600 with "Zavrsi" true. The soft keyboard is
 * forced open on creation and hidden after every click.
 */
package io.oblaro.bassboosteryt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class SavePreset extends Activity implements View.OnClickListener {
    private PresetStore presetDb;
    private int presetId;
    /**
     * These lists run in parallel: the title at index i belongs to the row id at index i.
     */
    private ArrayList presetTitles = new ArrayList();
    private ArrayList presetIds = new ArrayList();
    public static final String defaultTitle = null;
    /**
     * Same value OverwritePreset returns after a completed overwrite.
     */
    private static int saveResultCode = 600;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the OverwritePreset launch; cancelling there returns no code 600, so
        // this screen stays open for another name.
        if (requestCode == 0 && resultCode == saveResultCode) {
            boolean finishSE = data.getBooleanExtra("Zavrsi", false);

            if (finishSE) finish();
        }
    }

    public void onClick(View view) {
        int id = view.getId();

        EditText editText = (EditText) findViewById(R.id.PresetName);
        String stringText = editText.getText().toString();
        int newPresetNameLength = stringText.length();

        if (id == R.id.SavePreset) {
            // An empty name shows a toast and nothing is stored.
            if (newPresetNameLength <= 0) {
                Toast.makeText(this, this.getString(R.string.a22), Toast.LENGTH_SHORT).show();
            } else {
                EditText editText2 = (EditText) findViewById(R.id.PresetName);

                presetDb = new PresetStore(this);
                presetDb.open();

                Cursor presetCursor = presetDb.getAllPresets();
                // The activity manages the cursor's lifecycle, so the cursor is not closed here.
                startManagingCursor(presetCursor);

                // Walks from the last row to the first, so the lists hold rows in reverse cursor
                // order.
                if (presetCursor.moveToLast()) {
                    do {
                        String title = presetCursor.getString(presetCursor.getColumnIndex("title"));
                        presetTitles.add(title);

                        int rowId = presetCursor.getInt(presetCursor.getColumnIndex("_id"));
                        presetIds.add(rowId);
                    }
                    while (presetCursor.moveToPrevious());
                }
                presetDb.close();

                boolean presetExists = false;

                if (presetTitles.size() > 0) {
                    for (int i = 0; i < presetTitles.size(); i++) {
                        // The match is exact and case-sensitive; the first hit, which is the
                        // matching row nearest the end of the cursor, supplies the id to
                        // overwrite.
                        if (presetTitles.get(i).equals(editText2.getText().toString())) {
                            presetExists = true;
                            presetId = ((Integer) presetIds.get(i)).intValue();
                            break;
                        }
                    }
                }


                // A preset with this name exists: ask whether to overwrite it
                if (presetExists) {
                    Intent intent = new Intent(this, OverwritePreset.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("NazivPreseta", editText.getText().toString());
                    bundle.putInt("ID", presetId);
                    intent.putExtras(bundle);
                    // Request code 0 ties the answer to onActivityResult above.
                    startActivityForResult(intent, 0);
                } else {
                    presetDb = new PresetStore(this);
                    presetDb.open();
                    EditText editText3 = (EditText) findViewById(R.id.PresetName);
                    // Stores the name, the text of the five EQ band labels, and the bass and
                    // virtualizer levels, all as strings.
                    presetDb.insertPreset(editText3.getText().toString(), EQ.label60.getText().toString(),
                            EQ.label230.getText().toString(), EQ.label910.getText().toString(),
                            EQ.label3.getText().toString(), EQ.label14.getText().toString(),
                            Integer.toString(MusicVolumeEQ.bassLevel), Integer.toString(MusicVolumeEQ.virtLevel));
                    presetDb.close();

                    EQ.presetLabel.setText(editText.getText().toString());
                    // finish() only schedules closing, so the keyboard is still hidden on the next
                    // lines.
                    finish();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        }

        if (id == R.id.CancelSave) {
            finish();
        }

        // Runs for every button, including Cancel and the empty-name case.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(this.getString(R.string.a21));
        setContentView(R.layout.savepreset);
        findViewById(R.id.SavePreset).setOnClickListener(this);
        findViewById(R.id.CancelSave).setOnClickListener(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the name can be typed at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
