/*
 * Links the drawer to the toolbar's navigation button, with drawer_open and drawer_close as the
 * accessibility strings; the open and close overrides only run the base behaviour.
 */
package io.oblaro.bassboosteryt;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

final class DrawerToggle extends ActionBarDrawerToggle {

	final slider_full owner;

	DrawerToggle(slider_full owner, Activity context,
			DrawerLayout drawerLayout, Toolbar toolbar) {
		// The base class does the icon and drawer syncing.
		super(context, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		this.owner = owner;
	}
	
	@Override
	public final void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	}
	
	@Override
	public final void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
	}

}
