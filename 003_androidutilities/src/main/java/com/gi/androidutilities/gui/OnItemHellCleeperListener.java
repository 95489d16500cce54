/*
 * Item-click counterpart of OnHellCleeperListener. The first item click passes its parent, view,
 * position and id to doSomethingDude, after which sem stays above 0, so later clicks are only
 * logged until the subclass calls unlockThatShit. onItemClick is synchronized, so clicks are
 * counted one at a time.
 */
package com.gi.androidutilities.gui;

import android.view.View;
import android.widget.AdapterView;

import com.gi.androidutilities.util.log.LogUtility;

public abstract class OnItemHellCleeperListener implements
		AdapterView.OnItemClickListener, IOnHellCleeperListener {
	
	private int sem = 0;
	
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		sem++;
		if (sem == 1) {
			actionDelay(parent, view, position, id);
		} else {
			LogUtility.i("AndroidUtilities", "OnItemHellCleeperListener",
					"Evento no permitido -> " + sem);
		}

	}
	
	public void actionDelay(AdapterView<?> parent, View view, int position, long id){
		doSomethingDude(parent, view, position, id);
	}

	public abstract void doSomethingDude(AdapterView<?> parent, View view, int position, long id);


	public void unlockThatShit() {
		this.sem = 0;
	}

}
