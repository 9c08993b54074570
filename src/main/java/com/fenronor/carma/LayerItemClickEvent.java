package com.fenronor.carma;

/**
 * What a tap on a Layer Item's marker window does.
 */
public interface LayerItemClickEvent {
	/**
	 * When an item has this handler, MainFragment runs it instead of opening navigation.
	 */
	void onItemClick(LayerItem item);
}
