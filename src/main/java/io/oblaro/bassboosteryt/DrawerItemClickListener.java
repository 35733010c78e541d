/*
 * Handles taps on navigation drawer rows by position. Row 0 switches to the EQ_full screen and
 * finishes the current one. Rows 1 and 4 open Preferences and About on top of it, row 2 shares a
 * text built from string resources, and row 3 shows the rate dialog. After any tap the row is
 * marked checked and the drawer closes 500 ms later.
 */
package io.oblaro.bassboosteryt;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	final slider_full owner;

	DrawerItemClickListener(slider_full owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {

		switch (position) {
		case 0:

			Intent eqFullIntent = new Intent(
					owner.getBaseContext(),
					EQ_full.class);

			owner.startActivity(eqFullIntent);
			owner.overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
			// Finishing after starting EQ_full makes that screen replace this one instead of
			// stacking above it.
			owner.finish();
			break;
		case 1: // Settings

			Intent preferencesIntent = new Intent(
					owner.getBaseContext(),
					Preferences.class);

			owner.startActivity(preferencesIntent);
			break;
		case 2: // Share

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, owner.getResources().getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, owner.getResources().getString(R.string.get)+" "+owner.getResources().getString(R.string.app_name)+" "+owner.getResources().getString(R.string.on)+" "+owner.getResources().getString(R.string.link));  	        		
			owner.startActivity(Intent.createChooser(sendIntent, owner.getResources().getString(R.string.share)));

		break;
		case 3: // Rate   			  

			owner.showRateDialog();             		

			break;
		case 4: // About

			Intent aboutIntent = new Intent(
					owner.getBaseContext(),
					About.class);

			owner.startActivity(aboutIntent);

			break;
			
		}
		// Runs for every position, including ones with no case, so any tapped row is checked and
		// the drawer still closes.
		owner.drawerList.setItemChecked(position, true);     
		(new Handler()).postDelayed(new DelayedDrawerSelect(this), 500);

	}
}
