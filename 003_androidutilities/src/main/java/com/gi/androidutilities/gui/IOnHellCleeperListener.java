package com.gi.androidutilities.gui;

/**
 * Click guard: after the first click the listener stays locked until it is unlocked.
 */
public interface IOnHellCleeperListener {

	public void unlockThatShit();
}
