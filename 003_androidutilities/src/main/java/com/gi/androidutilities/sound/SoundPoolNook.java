/*
 * Plays short clips through one shared SoundPool and hands longer ones to SimpleAudioEngine,
 * choosing by the duration that engine reports. The first request for a path loads it into the
 * pool and records its sample id in musicIds; the clip then plays when loading ends, either from
 * the load-complete listener or, on older platforms, by retrying play. Later requests play the
 * loaded sample at once, and the returned stream id is kept in streamIds so pause, resume and stop
 * can reach it; each of those calls is also passed to SimpleAudioEngine. stopAllSounds releases
 * the pool and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.gi.androidutilities.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class uses SoundPool to play sounds for Nook Color/Tablet devices. It is a wrapper on top of
 *  SimpleAudioEngine class..that uses SoundPool for the short sounds 
 */
public class SoundPoolNook {

	static final int GINGERBREAD = 10;

	/**
	 * Build.DEVICE values that isNook22 matches.
	 */
	static final String DEVICE_NAME_NOOK_COLOR 	= "zoom2";
	static final String DEVICE_NAME_NOOK_TABLET	= "blaze";
	
	/**
	 * SoundPool.setOnLoadCompleteListener exists from API level 8; below that the code falls back
	 * to polling.
	 */
	private static final int MIN_SDK_VERSION = 8;
	private static SoundPoolNook soundPoolNook;
	SoundPool soundPool;
	/**
	 * Path to SoundPool sample id, filled when loading starts, before the sample is ready.
	 */
	HashMap<String,Integer> musicIds = new HashMap<String,Integer>();
	/**
	 * Stream id of the last play of each sample id; pause, resume and stop act on streams.
	 */
	HashMap<Integer,Integer> streamIds = new HashMap<Integer,Integer>();
	/**
	 * Longest clip, in milliseconds, still played through SoundPool.
	 */
	private static final long MAXDURATION_FOR_SOUNDPOOL = 10000;
	
	public static SoundPoolNook getInstance(){
		// Created lazily and again after stopAllSounds has set the field to null.
		if (soundPoolNook == null){
			soundPoolNook = new SoundPoolNook();
		}
		return soundPoolNook;
	}
	
	private SoundPoolNook(){
		
		//The maximum number of simultaneous streams for this SoundPool object
		soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
		
		if(Build.VERSION.SDK_INT >= MIN_SDK_VERSION){
			//Play each sample as soon as it has been loaded
			soundPool.setOnLoadCompleteListener(new OnLoadCompleteListenerEnd());
		}
	}

	public void playSoundPool(Context context, String path, boolean isInAssets) throws IOException{
		long duration = 0;
			duration = SimpleAudioEngine.sharedEngine().getDuration(context, path, isInAssets);

		// A 4000 ms clip goes to SoundPool and a 12000 ms clip to playEffect; exactly 10000 still
		// uses SoundPool.
		if(duration <= MAXDURATION_FOR_SOUNDPOOL){
			playShortSoundPool(context, path, isInAssets);
		}
		else{
			SimpleAudioEngine.sharedEngine().playEffect(context, path, isInAssets);
		}

	}

	/**Samples que duran como máximo 10 segundos**/
	private void playShortSoundPool(Context context, String path, boolean isInAssets) throws IOException{
		Integer soundID = musicIds.get(path);
        if(soundID == null){
            // Loading is asynchronous, so the first play happens from the load-complete listener
            // or the retry loop, not here.
            soundID = initDescriptor(context, path, isInAssets);
            playAntiguo(soundID);
        }

        else{
            // Arguments: full left and right volume, priority 10, no loop, normal rate; the new
            // stream id replaces the one stored for this sample.
            streamIds.put(soundID, soundPool.play(soundID, 1, 1, 10, 0, 1));
        }
	}


	public boolean hasBeenInit(String path)
	{
		if (musicIds.get(path) != null)
			return true;

		return false;
	}

    //Without a load-complete listener, retry playing until the sample is ready
    private void playAntiguo(int soundID) {

            // Only below API 8, where no load-complete listener was set; otherwise this does
            // nothing.
            if (Build.VERSION.SDK_INT < MIN_SDK_VERSION){
                int maxTryCount = 10;
                for (; maxTryCount>0; maxTryCount--){

                    // play returns 0 while the sample is not yet loaded; up to 10 tries 250 ms
                    // apart block the caller for about 2.5 seconds at most.
                    int result = soundPool.play(soundID, 1, 1, 10, 0, 1);
                    if (result != 0){
                        break;
                    }
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

    }

	public Integer initDescriptor(Context context, String path, boolean isInassets) throws  IOException{
		Integer id = null;
		if (isInassets){
			AssetFileDescriptor descriptor = context.getAssets().openFd(path);
			id = soundPool.load(descriptor, 1);
		}
		else{
			id = soundPool.load(path, 1);
		}
		
		// The path is registered now, so later calls play directly even if loading has not
		// finished.
		musicIds.put(path, id);
		return id;
	}
	
	public void pauseSound(String filePath){
		// An unknown path gives a null sample id, which finds no stream; the call to
		// SimpleAudioEngine still runs, covering clips played there.
		Integer streamID = streamIds.get(musicIds.get(filePath));
		if (streamID != null){
			soundPool.pause(streamID);
		}
		SimpleAudioEngine.sharedEngine().pauseEffect(filePath);
	}
	
	public void pauseAllSound(){
        // Only paths loaded into the pool are visited.
        Iterator<String> iPath = this.musicIds.keySet().iterator();
        while (iPath.hasNext()){
            String path = iPath.next();
			this.pauseSound(path);
		}
	}
	

	
	public void resumeSound(String filePath){
		Integer streamID = streamIds.get(musicIds.get(filePath));
		if (streamID != null){
			soundPool.resume(streamID);
		}
		SimpleAudioEngine.sharedEngine().resumeEffect(filePath);
	}
	
	
	public void resumeAllSound(){
		Iterator<String> iPath = this.musicIds.keySet().iterator();
		String path;
        while (iPath.hasNext()){
            path = iPath.next();
			this.resumeSound(path);
		}
	}	
	
	public void stopSound(String filePath){
		Integer streamID = streamIds.get(musicIds.get(filePath));
		if (streamID != null){
			soundPool.stop(streamID);
		}
		SimpleAudioEngine.sharedEngine().stopEffect(filePath);
	}

	public void stopAllSounds(){
		Iterator<String> iPath = this.musicIds.keySet().iterator();
		String path;
        while (iPath.hasNext()){
            path = iPath.next();
			stopSound(path);
		}		
		// Streams are stopped before the pool is released; after release this instance must not be
		// used again.
		musicIds.clear();
		soundPool.release();
		soundPoolNook = null;
		
		SimpleAudioEngine.sharedEngine().stopAllEffects();
	}
	
	public boolean isNook22(){
		boolean isNook = false;
		if (Build.DEVICE.equals(DEVICE_NAME_NOOK_COLOR) || Build.DEVICE.equals(DEVICE_NAME_NOOK_TABLET)){
			isNook = true;
		}
		return isNook;
	}

/**
 * Inner class so it can record the stream id in the outer instance's streamIds.
 */
public class OnLoadCompleteListenerEnd implements SoundPool.OnLoadCompleteListener {

    String actualPath;

		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            try {
                // Status 0 means the sample loaded; it is played once and its stream id stored.
                if (status == 0){
                    streamIds.put(sampleId, soundPool.play(sampleId, 1, 1, 10, 0, 1));
                }
                else{
                    Log.e(SoundPoolNook.class.getName(), "ERROR SOUND POOL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

}

}
