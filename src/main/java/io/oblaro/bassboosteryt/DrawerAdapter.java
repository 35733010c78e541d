/*
 * Builds each navigation drawer row from the owner's item labels and the AppSettings icon table,
 * picking the row layout by the owner's theme mode.
 */
package io.oblaro.bassboosteryt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.oblaro.bassboosteryt.config.AppSettings;

final class DrawerAdapter extends ArrayAdapter {
	
	final slider_full owner;

	DrawerAdapter(slider_full owner) {
		super(owner, R.layout.list_item_drawer, owner.drawerItems);
		this.owner = owner;
	}
	
	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
	    
	    LayoutInflater inflater = owner.getLayoutInflater();
	    
	    View view = null;
	    
       // Mode -1 uses list_item_drawer and mode 0 uses list_item_drawer_svitla; no other mode is
       // handled in this switch, so view stays null for any other mode.
       switch (owner.themeMode) {		

        case -1:
        view = inflater.inflate(R.layout.list_item_drawer, parent, false);
		break;	

        case 0:
        view = inflater.inflate(R.layout.list_item_drawer_svitla, parent, false);
		break;	
		}
	    
    		TextView containerLabel = (TextView) view.findViewById(R.id.label);
		containerLabel.setText(owner.drawerItems[pos]);
		 
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// Position indexes both drawerItems and AppSettings.drawerIcons, so the two arrays must
		// stay the same length and in the same order.
		icon.setImageResource(AppSettings.drawerIcons[pos]);
			
		return view;
	}
}
