package com.fenronor.carma;

/**
 * Told once the map of the fragment is up.
 */
public interface FragmentReadyCallback {
	/**
	 * MainFragment calls this at the end of onActivityCreated, once the camera and listeners are
	 * set.
	 */
	void fragmentReady();
}
