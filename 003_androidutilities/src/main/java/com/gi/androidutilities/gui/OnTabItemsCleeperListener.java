package com.gi.androidutilities.gui;

/**
 * Told by CustomTabHellCleeperListener to lock the tab items while a tab changes, and to unlock
 * them.
 */
public interface OnTabItemsCleeperListener {

	public void lockTheStreets();

	public void unlockTheStreets();
}
