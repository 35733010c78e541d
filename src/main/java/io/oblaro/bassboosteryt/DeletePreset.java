/*
 * Confirms and deletes one stored preset whose ID arrives as the "ID" intent extra, showing its
 * title in the window title. Delete removes the row through PresetStore unless the ID is 0, then
 * resets EQ.presetLabel when it still shows the removed preset's title. Cancel just closes the
 * screen.
 */
package io.oblaro.bassboosteryt;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

public class DeletePreset extends Activity implements View.OnClickListener
{
	private PresetStore presetDatabase;
	private String presetTitle = "";
	public static final String emptyValue = null;
	private int presetId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Without extras, presetId keeps its default of 0, and Delete then skips the removal.
			presetId = extras.getInt("ID");
		}

		presetDatabase = new PresetStore(this);
		presetDatabase.open();

		Cursor presetCursor = presetDatabase.getPreset(presetId);
		startManagingCursor(presetCursor);
		
		// The title is read from the cursor as returned, so the preset must exist for this lookup.
		presetTitle = presetCursor.getString(presetCursor.getColumnIndex("title"));
		setTitle(getString(R.string.Delete) + " " + presetTitle + " ?");
		setContentView(R.layout.deletepreset);

		View deleteButton = findViewById(R.id.Delete);
		deleteButton.setOnClickListener(this);

		View cancelDeleteButton = findViewById(R.id.CancelDelete);
		cancelDeleteButton.setOnClickListener(this);
	}
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.Delete:
			{
				// The store is closed and reopened before the delete call. It is closed afterwards
				// in every case, including ID 0.
				if (presetId != 0) 
				{
					presetDatabase.close();
					presetDatabase = new PresetStore(this);
					presetDatabase.open();
					presetDatabase.deletePreset(presetId);
				}
				presetDatabase.close();
				
				// The label is compared by its exact text, so another preset with the same title
				// would also be reset.
				if (EQ.presetLabel.getText().toString().equals(presetTitle))
				{
					EQ.presetLabel.setText(getResources().getString(R.string.a55));
				}
				
				finish();
				break;
			}
			
			case R.id.CancelDelete:
			{
				finish();
				break;
			}
		}
	}
}
