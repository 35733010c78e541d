package io.oblaro.bassboosteryt;

/**
 * After 500 ms, calls e on the drawer layout with the drawer panel.
 */
final class DelayedDrawerSelect implements Runnable {

	final DrawerItemClickListener parent;
	
	DelayedDrawerSelect(DrawerItemClickListener parent) {
		this.parent = parent;
	}	
	
	@Override
	public final void run() {
		parent.owner.drawerLayout.e(parent.owner.drawerPanel);
	}
}
