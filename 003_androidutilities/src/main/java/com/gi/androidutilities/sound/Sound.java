/*
 * Keeps a static registry of MediaPlayer instances keyed by a string (asset name, file path,
 * resource id or Uri text) so a sound can be found again to stop or restart it. Every public play
 * variant builds a player from its source and, except the two that only look up the registry,
 * hands it to the synchronized private play, which prepares, starts and registers it, replacing
 * any player already under that key. Players leave the registry when they finish, are stopped, or
 * are freed in bulk, and each removal also releases the player.
 */
package com.gi.androidutilities.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class Sound {

	/**
	 * Player last started by playAndDieIfAnother; the next call to that method stops it before
	 * starting a new one.
	 */
	private static MediaPlayer mpToDieIfAnother;

	/**
	 * Key to live player; a key holds one player, so playing the same key again replaces the
	 * earlier one.
	 */
	public static HashMap<String, MediaPlayer> hashMapMediaPlayers = new HashMap<String, MediaPlayer>();

	private static String tag="Sound";
	
	public static MediaPlayer playFromAsset(Context context, String mp3Name, boolean loop){
		try {
			MediaPlayer mp = new MediaPlayer();

			// Assets are packed inside the APK, so the player needs the offset and length within
			// the file, not just its descriptor.
			AssetFileDescriptor descriptor = context.getAssets().openFd(mp3Name);
			mp.setDataSource( descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength() );
			// The descriptor can be closed once setDataSource has taken it; on IOException the
			// method returns null instead of a player.
			descriptor.close();
			return play(mp, mp3Name, loop);
		} catch ( IOException e )
		{
			e.printStackTrace();
			return null;
		}
	}

	public static MediaPlayer play(Context context, String path, boolean looping, boolean inputStreamBoolean) throws IllegalStateException, IOException{
		MediaPlayer mPlayer = new MediaPlayer();
		// The file path is the directory prefix from Record.cacheOrExternalPath plus the given
		// path, but the registry key stays the unprefixed path.
		String temporalAudioName = Record.cacheOrExternalPath
				(inputStreamBoolean, context)+path;
		try {
			if (inputStreamBoolean){
				mPlayer.reset();
				FileInputStream fis = new FileInputStream(temporalAudioName);
				mPlayer.setDataSource(fis.getFD());
			}
			else {
				mPlayer.setDataSource(temporalAudioName);
			}
		} catch (Exception e) {
			Log.e(Sound.class.getSimpleName(), "prepare() failed: ");
			e.printStackTrace();
		}
		return play(mPlayer, path, looping);
	}

	public static MediaPlayer play(Context context, String path, boolean looping) throws IllegalStateException, IOException{
		return play(context, path, looping, false);
	}
	
	public static MediaPlayer play(Context context, int soundIdInProjectResource, boolean looping) throws IllegalStateException, IOException{
		MediaPlayer mp = MediaPlayer.create(context, soundIdInProjectResource);
		// The resource id as decimal text is the key, so stop(String.valueOf(id)) finds this
		// player.
		return play(mp, String.valueOf(soundIdInProjectResource), looping);
	}

	public static MediaPlayer play(int soundIdInProjectResource, boolean looping, Context context) throws IllegalStateException, IOException{
		String soundIdInProjectResourceString = String.valueOf(soundIdInProjectResource);
        // An already registered player for this id is reused and restarted instead of creating a
        // new one.
        MediaPlayer mp = hashMapMediaPlayers.get(soundIdInProjectResourceString);
		if (mp == null){
			mp = MediaPlayer.create(context, soundIdInProjectResource);
			mp.setOnCompletionListener(new OnCompletionListenerMine());
		}
		mp.setLooping(looping);
        mp.start();
		return mp;
	}

    public static MediaPlayer playOld(int soundIdInProjectResource, boolean looping, Context context) throws IllegalStateException, IOException{
        MediaPlayer mp = MediaPlayer.create(context, soundIdInProjectResource);
        return play(mp, String.valueOf(soundIdInProjectResource), looping);
    }

    public static MediaPlayer playPrepare(int soundIdInProjectResource, boolean looping, Context context)
            throws IllegalStateException, IOException{
        String soundIdInProjectResourceString = String.valueOf(soundIdInProjectResource);
        MediaPlayer mp = hashMapMediaPlayers.get(soundIdInProjectResourceString);
        if (mp == null){
            context.getResources().openRawResourceFd(soundIdInProjectResource);
            mp = MediaPlayer.create(context, soundIdInProjectResource);
            try {
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        mp.setLooping(looping);
        mp.start();
        return mp;
    }
	
	public static MediaPlayer play(Context context, Uri soundIdInProjectResourceUri, boolean looping) throws IllegalStateException, IOException{
		MediaPlayer mp = MediaPlayer.create(context, soundIdInProjectResourceUri);
		return play(mp, soundIdInProjectResourceUri.toString(), looping);
	}
	
	/**
	 * Starts the given player and registers it under the key. If a player is already
	 * registered under that key, it is stopped first.
	 */
	private synchronized static MediaPlayer play(MediaPlayer mediaPlayer, String keyMediaPlayer, boolean looping) throws IllegalStateException, IOException{
		// When the key is taken, stop releases the old player and removes it, so the recursive
		// call finds no entry and takes the first branch; for example playing id 123 twice leaves
		// only the second player under "123".
		MediaPlayer mediaPlayerAux = hashMapMediaPlayers.get(keyMediaPlayer);
		if (mediaPlayerAux == null){
			try {
                // An IllegalStateException from prepare is caught so the player is still started
                // and registered.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
			mediaPlayer.setOnCompletionListener(new OnCompletionListenerMine());
			mediaPlayer.setLooping(looping);
			mediaPlayer.start();
			hashMapMediaPlayers.put(keyMediaPlayer, mediaPlayer);
			return mediaPlayer;
		}
		else{
			Sound.stop(keyMediaPlayer);
			return Sound.play(mediaPlayer, keyMediaPlayer, looping);
		}
	}


	public static class OnCompletionListenerMine implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Releases the finished player and drops it from the registry; a looping player does
			// not complete, so it stays until stopped.
			Sound.removeSoundFromMemory(mp);			
		}
	}

	public static void playDelayed(Context context, int soundIdInProjectResource, boolean looping, long delayMillis, View view){
		Log.d(tag, "delayMillis = " + delayMillis);
		// The runnable is queued on the view's message queue and runs after delayMillis through
		// play(Context, int, boolean).
		view.postDelayed(new RunnablePlaySound(context, soundIdInProjectResource, looping), delayMillis);
	}

	public static void stop(){
		Log.d(tag, "Llamamos al stop genérico");
		freeMemory(true);
	}

	public static MediaPlayer playAndDieIfAnother(Context context, int soundIdInProjectResource, boolean looping) throws IllegalStateException, IOException{
		// On the first call the field is null and stop does nothing.
		Sound.stop(mpToDieIfAnother);
		MediaPlayer mpTmp = Sound.play(context, soundIdInProjectResource, looping);
		mpToDieIfAnother = mpTmp;
		return mpTmp;
	}
	
	public static class RunnablePlaySound implements Runnable{
		Context context;
		int id;
		boolean loop;
		
		public RunnablePlaySound(Context context, int id, boolean loop){
			this.context = context;
			this.id = id;
			this.loop = loop;
		}

		public void run() {
			try {
				Sound.play(this.context, this.id, this.loop);
			} catch (Exception e) {
				// run cannot throw checked exceptions, so play's IOException is caught here.
				e.printStackTrace();
			}
		}
	}

	public static void stop(String soundIdInProjectResource){
		MediaPlayer mp = hashMapMediaPlayers.get(soundIdInProjectResource);
		if (mp != null){
			// An unknown key does nothing.
			Sound.stop(mp);
		}
	}
	
	public static void stop(MediaPlayer mediaPlayer){
		if (mediaPlayer != null){
			try {
				// If stop throws, the catch skips removeSoundFromMemory, so the player is neither
				// released nor removed.
				mediaPlayer.stop();
				Sound.removeSoundFromMemory(mediaPlayer);
			} catch (IllegalStateException e) {
				Log.e(Sound.class.getSimpleName(), "Error en el sonido");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void removeSoundFromMemory(MediaPlayer mediaPlayer){
		try {			
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (hashMapMediaPlayers) {
			// Removing through values() deletes one entry whose value is this player, whatever its
			// key.
			hashMapMediaPlayers.values().remove(mediaPlayer);
		}
	}
	
	public static void freeMemory(boolean stopSounds)
	{
		Collection<MediaPlayer> collectionMediaPlayer = hashMapMediaPlayers.values();
		// Copying the values first lets stop and removeSoundFromMemory change the map while the
		// loop runs over the copy.
		List<MediaPlayer> listMediaPlayers = new ArrayList<MediaPlayer>(collectionMediaPlayer);
		MediaPlayer mediaPlayer;
		int tam = listMediaPlayers.size()-1;
		for (int i=tam; i>=0; i--){
			mediaPlayer = listMediaPlayers.get(i);
			if (stopSounds){
				Sound.stop(mediaPlayer);
			}
			// With stopSounds true the player was already removed by stop; any exception from the
			// second release is caught inside removeSoundFromMemory.
			Sound.removeSoundFromMemory(mediaPlayer);
		}
	}

}
