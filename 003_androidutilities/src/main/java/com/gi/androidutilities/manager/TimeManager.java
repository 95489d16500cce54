package com.gi.androidutilities.manager;

import android.os.Handler;
import android.os.Message;

import com.gi.androidutilities.util.log.LogUtility;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Single instance sharing one Timer. There is one repeating task per distinct period, serving
 * every event registered with that period.
 */
public enum TimeManager {
	
	INSTANCE;

	private static final String TAG = TimeManager.class.getSimpleName();
	
	private Timer timer = new Timer();
		
	/**
	 * Starts false, so nothing is delivered until startTimeManager. While disabled, tasks keep
	 * running but send nothing.
	 */
	private boolean enabled;
	
	/**
	 * Keyed by period, then by id. Handlers are held weakly so registering does not keep them
	 * alive, and collected ones are skipped.
	 */
	private HashMap<Long, HashMap<Integer, WeakReference<OnTimeElapsedHandler>>> registerEvents = new HashMap<Long, HashMap<Integer, WeakReference<OnTimeElapsedHandler>>>();
	private HashMap<Long, CustomTimerTask> registerTimerTasks = new HashMap<Long, CustomTimerTask>();
	
	
	
	public void startTimeManager(){
		LogUtility.d(TAG, "Activando Time Manager");
		this.enabled = true;
	}
	
	public void stopTimeManager(){
		LogUtility.d(TAG, "Desactivando Time Manager");
		this.enabled = false;
	}
	
	/**
	 * Registering the same id and period again replaces the handler. The first registration of a
	 * period schedules its task, with the first run after one period.
	 */
	public void registerEvent(int id, long period, OnTimeElapsedHandler event){
		
		HashMap<Integer, WeakReference<OnTimeElapsedHandler>> mapEvent = registerEvents.get(period);
		LogUtility.d(TAG, "Registrando evento " + id + " para el periodo " + period);
		
		if (mapEvent == null){
			mapEvent = new HashMap<Integer, WeakReference<OnTimeElapsedHandler>>();
			registerEvents.put(period, mapEvent);
			mapEvent.put(id, new WeakReference<TimeManager.OnTimeElapsedHandler>(event));
		}
		else{
			mapEvent.put(id, new WeakReference<TimeManager.OnTimeElapsedHandler>(event));
		}
		
		CustomTimerTask timerTask = registerTimerTasks.get(period);	
		if (timerTask == null){
			timerTask = new CustomTimerTask(period);
			registerTimerTasks.put(period, timerTask);
			
			timer.schedule(timerTask, period, period);
		}	
	}
	
	/**
	 * Only removes the handler; the period's task keeps running and skips an empty map.
	 */
	public void unregisterEvent(int id, long period){
		LogUtility.d(TAG, "Desregistrando evento " + id + " para el periodo " + period);
		final HashMap<Integer, WeakReference<OnTimeElapsedHandler>> mapEvent = registerEvents.get(period);
		if (mapEvent != null)
			mapEvent.remove(id);
	}
	
	/**
	 * Delivers right away with the same message a tick sends (what 0, obj = period).
	 */
	public void forceEvent(int id, long period){
		LogUtility.d(TAG, "Forzando el evento " + id + " para el periodo " + period);
		final HashMap<Integer, WeakReference<OnTimeElapsedHandler>> mapEvent = registerEvents.get(period);
		if (mapEvent != null){
			final WeakReference<OnTimeElapsedHandler> weakEvent = mapEvent.get(id);
			if (weakEvent != null && weakEvent.get() != null)
				weakEvent.get().sendMessage(weakEvent.get().obtainMessage(0, period));
		}
	}
	
	/**
	 * Suppresses only the next delivery to that handler, whether timed or forced.
	 */
	public void avoidEvent(int id, long period){
		LogUtility.d(TAG, "Evitando el evento " + id + " para el periodo " + period);
		final HashMap<Integer, WeakReference<OnTimeElapsedHandler>> mapEvent = registerEvents.get(period);
		if (mapEvent != null){
			final WeakReference<OnTimeElapsedHandler> weakEvent = mapEvent.get(id);
			if (weakEvent != null && weakEvent.get() != null)
				weakEvent.get().avoidNext();
		}
	}
	
	private class CustomTimerTask extends TimerTask{

		private long period;
		
		public CustomTimerTask(long period) {
			this.period = period;
		}

		@Override
		public void run() {
						
			if(enabled){
				
				final HashMap<Integer, WeakReference<OnTimeElapsedHandler>> mapEvent = registerEvents.get(period);
				
				if (mapEvent != null && !mapEvent.isEmpty()){
					
					LogUtility.d(TAG, "Eventos registrados para " + period + ": " + mapEvent.values().size());
					
					// Runs on the Timer thread. sendMessage hands off to the handler's looper
					// thread, where onTimeElapsed runs.
					for (WeakReference<OnTimeElapsedHandler> weakEvent: mapEvent.values()){
						if (weakEvent != null && weakEvent.get() != null)
							weakEvent.get().sendMessage(weakEvent.get().obtainMessage(0, period));
					}
				}
			}
		}
	}
	
	
	
	
	public static class OnTimeElapsedHandler extends Handler{
				
		private boolean avoidNext = false;
		
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared here, so exactly one message is skipped.
			if (avoidNext){
				avoidNext = false;
			}
			else
				onTimeElapsed((Long)msg.obj);
		}
		
		public void onTimeElapsed(Long period){
			LogUtility.d(TAG, Long.toString(period));
		}
		
		protected void avoidNext(){
			avoidNext = true;
		}
	}
}
