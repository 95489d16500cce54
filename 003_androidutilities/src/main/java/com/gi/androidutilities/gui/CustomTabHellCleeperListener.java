/*
 * Handles clicks on one tab. On a click that the base class's single-click guard lets through, it
 * calls lockTheStreets on its OnTabItemsCleeperListener and reopens the guard. It then calls
 * unlockTheStreets if the tab at index is already current, or switches to that tab otherwise.
 * setOnTabItemsCleeperListener must be called before the first click.
 */
package com.gi.androidutilities.gui;

import android.widget.TabHost;

public class CustomTabHellCleeperListener extends OnHellCleeperListener{
	
	private TabHost tabHost;
	private OnTabItemsCleeperListener onTabItemsCleeperListener;
	private int index;
	
	public CustomTabHellCleeperListener(TabHost mTabHost, int index){
		tabHost = mTabHost;
		this.index = index;
	}

	@Override
	public void doSomethingDude() {
		onTabItemsCleeperListener.lockTheStreets();
		unlockThatShit();
		if(tabHost.getCurrentTab() == index){
			onTabItemsCleeperListener.unlockTheStreets();
		}else{
			tabHost.setCurrentTab(index);
		}
	}

	public TabHost getmTabHost() {
		return tabHost;
	}

	public void setmTabHost(TabHost mTabHost) {
		this.tabHost = mTabHost;
	}

	public OnTabItemsCleeperListener getOnTabItemsCleeperListener() {
		return onTabItemsCleeperListener;
	}

	public void setOnTabItemsCleeperListener(
			OnTabItemsCleeperListener onTabItemsCleeperListener) {
		this.onTabItemsCleeperListener = onTabItemsCleeperListener;
	}

}
