package io.oblaro.bassboosteryt;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The two overrides only forward to the superclass. The owner is stored but not used here.
 */
final class DrawerToggle extends android.support.v7.app.b{

	final slider_full owner;

	DrawerToggle(slider_full owner, Activity context,
			DrawerLayout drawerLayout, Toolbar toolbar) {
		super(context, drawerLayout, toolbar);
		this.owner = owner;
	}
	
	@Override
	public final void a(View drawerView) {
		super.a(drawerView);
	}
	
	@Override
	public final void b(View drawerView) {
		super.b(drawerView);
	}

}
