/*
 * Closes the owning activity's drawer panel when run; the drawer item click listener schedules it
 * after each tap.
 */
package io.oblaro.bassboosteryt;

/**
 * After 500 ms, closes the drawer panel.
 */
final class DelayedDrawerSelect implements Runnable {

	final DrawerItemClickListener parent;
	
	DelayedDrawerSelect(DrawerItemClickListener parent) {
		this.parent = parent;
	}	
	
	@Override
	public final void run() {
		parent.owner.drawerLayout.closeDrawer(parent.owner.drawerPanel);
	}
}
