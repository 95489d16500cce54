/*
 * Lets only the first click through to doSomethingDude: sem counts clicks, and each later click is
 * logged and dropped until unlockThatShit resets the count to 0. lockThatShit sets it to 1, so the
 * next click is refused.
 */
package com.gi.androidutilities.gui;

import android.view.View;

import com.gi.androidutilities.util.log.LogUtility;

public abstract class OnHellCleeperListener implements View.OnClickListener, IOnHellCleeperListener {

	private int sem = 0;

	/*	
	 * Controller against the massive execution of touches when the system is busy
	 */
	public synchronized void onClick(View v) {
		sem++;
		if (sem == 1) {
			actionDelay();
		}else{
			LogUtility.i("AndroidUtilities", "OnHellCleeperListener", "Evento no permitido -> " + sem);
		}
		
	}
	
	public void actionDelay(){
		doSomethingDude();
	}

	public abstract void doSomethingDude();
	
	public void lockThatShit() {
		sem = 1;
	}

	public void unlockThatShit() {
		this.sem = 0;
	}
	
}
