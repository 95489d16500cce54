package com.gi.androidutilities.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Motor de sonido para audio de sistema.
 * 
 */
public class SimpleAudioEngine{


	/**
	 * Keys are either a raw resource id turned into text with String.valueOf or the asset path or
	 * URI given by the caller.
	 */
	private HashMap<String, MediaPlayer> soundsMap=new HashMap<String,MediaPlayer>(); // Mapa de sonidos Background
	private HashMap<String, MediaPlayer> effectsMap=new HashMap<String,MediaPlayer>(); // mapa de efectos
	/**
	 * Key of the current background track. While null, the pause, resume, stop and isPlaying
	 * helpers find no player and do nothing.
	 */
	private String lastSndId=null; 	// Cache de la ultima clave de sonido que se toco
	private Float effectsVolumeRight=1f;  // valor otorgado al oido derecho
	private Float effectsVolumeLeft = 1f;// valor otorgado al oido izquierdo
	private Float backgroundVolumeRight=1f;  // valor otorgado al oido derecho
	private Float backgroundVolumeLeft = 1f;// valor otorgado al oido izquierdo
	/**
	 * Levels saved by mute() and restored by unmute(). The setters also write here, so a level
	 * changed while muted is the one restored.
	 */
	private Float preEffectsVolumeRight=1f;  // valor otorgado al oido derecho
	private Float preEffectsVolumeLeft = 1f;// valor otorgado al oido izquierdo
	private Float preBackgroundVolumeRight=1f;  // valor otorgado al oido derecho
	private Float preBackgroundVolumeLeft = 1f;// valor otorgado al oido izquierdo
	/**
	 * While true, every start sets the volume to 0,0 whatever the stored levels are.
	 */
	private boolean mute=false; // Bandera para saber si esta mutesado
	
	
	/**
	 * Shared instance, created on the first call to sharedEngine().
	 */
	private static SimpleAudioEngine simpleAudioEngine=null; // Instancia del audioEngine
	
	

	/**
	 * Devuelve el puntero de la instanica del audioEngine
	 * @return puntero de la instancia
	 */
	public static SimpleAudioEngine sharedEngine() {
		
		if(simpleAudioEngine == null){
			simpleAudioEngine = new SimpleAudioEngine();
		}
		
		return simpleAudioEngine;
	}
	
	
	/**
	 * Precarga un audio de recursos raw
	 * 
	 * @param ctxt
	 *            Contexto de la aplicacion
	 * @param resId
	 *            URI del audio en el proyecto
	 */
	public void preloadBackgroundMusic(Context ctxt, int resId) {
		
		// The raw id is stored as text so it shares one key space with the String-based loaders.
		synchronized(soundsMap)
		{
			MediaPlayer mp = soundsMap.get(String.valueOf(resId));
			if (mp != null) {
				// Already loaded, so the existing player is kept instead of creating a second one.
				return;
			}
	
			// MediaPlayer.create returns a prepared player, or null if creation fails; a null
			// result is stored as it is.
			mp = MediaPlayer.create(ctxt, resId);
			soundsMap.put(String.valueOf(resId), mp);
		}
	}

	
	/**
	 * Precarga un audio a partir de un recursos en assets o en la memoria interna
	 * 
	 * @param ctxt
	 *            Contexto de la aplicacion
	 * 
	 * @param resId
	 *            URI del audio en el proyecto
	 *            
	 * @param isinAssets
	 * 			  <b>true</b> es asset de lo contrario no 
	 * 
	 * @return El MediaPlayer del sonido precargado
	 * 
	 * @throws IOException
	 * 			  Si el archivo no se abrio correctamente.
	 */
	public MediaPlayer preloadBackgroundMusic(Context ctxt, String resId,boolean isinAssets) throws IOException{
		
		synchronized(soundsMap)
		{
			MediaPlayer mp = soundsMap.get(resId);
			if (mp != null) {
				return mp;
			}
			
			if(isinAssets){
				mp= preloadMusicFromAssets(ctxt, resId);
			}else{
				mp = preloadMusicFromExternalResource(ctxt, resId);
			}
			
			soundsMap.put(resId, mp);	
			return mp;
		}
	}
	
	/**
	 * Precarga un audio a partir de un recurso externo usando como identificador una URI
	 * 
	 * @param ctxt
	 * 			  Contexto de la aplicacion
	 * @param resId
	 * 			  URI de donde se encuetra el recurso
	 * @return El MediaPlayer del sonido precargado
	 */
	private MediaPlayer preloadMusicFromExternalResource(Context ctxt, String resId)
	{
		Uri myUri = Uri.parse(resId); 
		MediaPlayer mp = MediaPlayer.create(ctxt, myUri);
		return mp;
	}
	
	/**
	 * Precarga un audio a partir de un ubicacion en assets de donde se encuentra el recurso
	 * 
	 * @param ctxt
	 * 			  Contexto de la aplicacion
	 * @param resId
	 * 			  URI de donde se encuetra el recurso
	 * @return El MediaPlayer del sonido precargado
	 * @throws IOException Si el archivo no se abrio correctamente.
	 */
	private MediaPlayer preloadMusicFromAssets(Context context, String resId) throws IOException{
		MediaPlayer mp = new MediaPlayer();
	    AssetFileDescriptor descriptor = context.getAssets().openFd(resId);
	    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
	    // The descriptor is closed once setDataSource has returned. The player comes back
	    // unprepared, unlike players from MediaPlayer.create, so prepare() is needed before
	    // start().
	    descriptor.close();
	    
	    return mp;
	}

	/**
	 * Precarga un sonido y lo almacena en el mapa de efectos si este no existe
	 * 
	 * @param ctxt
	 * 			Contexto de la aplicacion
	 * @param resId
	 * 			URI de donde se encuetra el recurso
	 * @return
	 */
	public MediaPlayer preloadEffect(Context ctxt, int resId) {
		
		MediaPlayer mp=null;
		
		synchronized(effectsMap){
			 mp = effectsMap.get(String.valueOf(resId));
			if (mp == null) {
				mp = MediaPlayer.create(ctxt, resId);
				effectsMap.put(String.valueOf(resId), mp);
			}
		}
		return mp;
	}
	
	/**
	 * Precarga un sonido y lo almacena en el mapa de efectos si este no existe
	 * 
	 * @param context 
	 * 			Contexto de la aplicacion
	 * @param resId 
	 * 			URI del audio en el proyecto
	 * @param isInAssets 
	 * 			<b>true</b> esta en assets o false si no
	 * @return El MediaPlayer del sonido precargado
	 * @throws IOException Si el archivo no se abrio correctamente.
	 */
	public MediaPlayer preloadEffect(Context context, String resId, boolean isInAssets) throws IOException{	
		return preloadEffect(context, resId, isInAssets, false);		
	}
	/**
	 * Precarga un sonido y lo almacena en el mapa de efectos si este no existe
	 * o si el existente se esta reproduciendo
	 * 
	 * @param context 
	 * 			Contexto de la aplicacion
	 * @param resId 
	 * 			URI del audio en el proyecto
	 * @param isInAssets 
	 * 			<b>true</b> esta en assets o false si no
	 * @param deleteSoundWhenFinish 
	 * 			<b>true</b> borra el sonido del mapa de efectos cuando termina
	 * @return El MediaPlayer del sonido precargado
	 * @throws IOException Si el archivo no se abrio correctamente.
	 */
	public MediaPlayer preloadEffect(Context context, String resId, boolean isInAssets,Boolean deleteSoundWhenFinish) throws IOException{
		MediaPlayer sound = null;	
	
		synchronized(effectsMap){
			MediaPlayer mp = effectsMap.get(resId);
			
			// A player that is still playing is not reused. A new one replaces it in the map so
			// the same effect can overlap itself, and the completion listener later releases the
			// replaced one.
			if (mp == null || mp.isPlaying()) {
				
				if(isInAssets){
					sound = preloadMusicFromAssets(context, resId);
				}else{
					sound = preloadMusicFromExternalResource(context, resId);
					if(sound == null) throw new IOException("No se pudo abrir el recurso: "+resId);
				}
				// Each new player gets its own listener because the listener decides by identity
				// whether the finished player is still the one in the map.
				sound.setOnCompletionListener(new OnCompletionListenerSoundFX(resId,deleteSoundWhenFinish));
				effectsMap.put(resId, sound);
				
			}else{
				sound=mp;
			}
			
		}
		return sound;
	}

	/**
	 * Completion listener for effects. It releases a finished player that has been replaced under
	 * its key and, if asked, removes the key from effectsMap.
	 */
	public class OnCompletionListenerSoundFX implements MediaPlayer.OnCompletionListener {
		
		private String resId;
		private boolean deleteWhenFinish;
		
		public OnCompletionListenerSoundFX(String resId) {
			this(resId,false);
		}
		
		public OnCompletionListenerSoundFX(String resId,boolean deleteWhenFinish) {
			this.resId=resId;
			this.deleteWhenFinish=deleteWhenFinish;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			
			synchronized(effectsMap){
				
				// Only a player no longer stored under resId is released; the one still in the map
				// is kept so it can be replayed from the start, unless deleteWhenFinish is set.
				MediaPlayer mp2=effectsMap.get(resId);
				
				// Se libera el reproductor si ya fue reemplazado en el mapa
				if(mp2 !=null && mp2.equals(mp)==false){
					mp.stop();
					mp.release();
				} 
				
				if(deleteWhenFinish && mp2!=null && mp2.equals(mp)){
					effectsMap.remove(resId);
					mp.release();
				}
			}
		}
		
	}

	/**
	 * Reproduce un audio de pista de fondo
	 * 
	 * @param ctxt
	 *            Contexto de la aplicacion
	 * @param resId
	 *            URI del audio en el proyecto
	 * @param loop
	 *            <b>true</b> para el sonido se repita true de lo contrario
	 * @return devuelve el id del sonido
	 */
	public String playBackgroundMusic(Context ctxt, int resId, boolean loop) {		
		// The current track is paused first so two background tracks never play at once.
		if(lastSndId !=null){
			pauseBackgroundMusic();
		}
		MediaPlayer mp = null;
		synchronized(soundsMap){
			mp = soundsMap.get(String.valueOf(resId));
			if (mp == null) {
				mp = MediaPlayer.create(ctxt, resId);
				soundsMap.put(String.valueOf(resId), mp);
			}else{
				mp.seekTo(0);
			}
		}
		
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		lastSndId = String.valueOf(resId);		
		mp.start();
		// Volume is applied right after start(); a muted engine plays at 0,0.
		if(mute) mp.setVolume(0f,0f);
		else mp.setVolume(backgroundVolumeLeft, backgroundVolumeRight);		
		mp.setLooping(loop);
		return lastSndId;
	}
	
	/**
	 * Reproduce un audio de pista de buscando en el cache previamente precargado, de no existir se preacarga
	 * 
	 * @param ctxt
	 *            Contexto de la aplicacion
	 * @param pathOrResourceID
	 *            si es assets o raw el hashmap es el resourceId, sino se representa uno por la uri del recurso
	 * @param loop
	 *           	<b>true</b> para el sonido se repita true de lo contrario
	 * @param isInAsset
	 * 				<b>true</b> es asset de lo contrario no , si el valor es <b>null</b> el parametro no va tomarse en cuenta y solo se
	 * 				basara en el cache ya cargado si no se encuentra se descarta la reproduccion
	 * @throws IOException
	 * 				Si el archivo no se abrio correctamente.
	 * @return devuelve el id del sonido
	 */
	public String playBackgroundMusic(Context ctxt, String pathOrResourceID, boolean loop, Boolean isInAsset) throws IOException {		
		if(lastSndId !=null){
			pauseBackgroundMusic();
		}
		MediaPlayer mp = null;
		synchronized(soundsMap){
			mp = soundsMap.get(pathOrResourceID);
			// With isInAsset null nothing is loaded. An unknown id then plays nothing, and the
			// returned id is the previous, now paused, track or null.
			if (mp == null && isInAsset!=null) {
				mp =preloadBackgroundMusic(ctxt, pathOrResourceID, isInAsset.booleanValue());			
			}
		}
		if(mp!=null){
			// Players from MediaPlayer.create are already prepared and throw IllegalStateException
			// here. Asset players need this call. Both cases are caught so playback goes on.
			try {
				mp.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} catch (Exception e) {
				
			}
			lastSndId = pathOrResourceID;		
			mp.start();
			if(mute) mp.setVolume(0f,0f);
			else mp.setVolume(backgroundVolumeLeft, backgroundVolumeRight);		
			mp.setLooping(loop);
		}
		return lastSndId;
	}


	/**
	 * Lanza el sonido pasado como parametro
	 * 
	 * @param ctxt
	 *            Contexto de la aplicacion
	 * @param resId
	 *            URI del audio en el proyecto
	 * @return devuelve el id del sonido
	 */
	public String playEffect(Context ctxt, int resId) {
		MediaPlayer mp = null;
		
		synchronized(effectsMap){
			mp = effectsMap.get(String.valueOf(resId));
			if (mp == null || mp.isPlaying()) {
				mp = MediaPlayer.create(ctxt, resId);
				/*
				 * Listener for release mediaplayer
				 */
				mp.setOnCompletionListener(new OnCompletionListenerSoundFX(String.valueOf(resId)));
				effectsMap.put(String.valueOf(resId), mp);
			}else{
				mp.seekTo(0);
			}
		}
		
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		mp.start();
		if(mute) mp.setVolume(0f,0f);
		else mp.setVolume(effectsVolumeLeft, effectsVolumeRight);
		return String.valueOf(resId);
	}

	
	/**
	 * Reproduce un audio buscando en el cache previamente precargado, de no existir se preacarga
	 * y se ejecuta
	 * 
	 * @param ctxt
	 * 			Contexto de la aplicacion
	 * @param pathOrResourceID
	 * 			si es assets o raw el hashmap es el resourceId, sino se representa uno por la uri del recurso
	 * @return devuelve el id del sonido
	 */
	public String playEffect(Context ctxt, String pathOrResourceID, Boolean isInAsset) throws IOException {
		return playEffect(ctxt, pathOrResourceID, isInAsset, false);
	}
	
	
	/**
	 * Reproduce un audio buscando en el cache previamente precargado, de no existir se preacarga
	 * y se ejecuta
	 * 
	 * @param ctxt
	 * 			Contexto de la aplicacion
	 * @param pathOrResourceID
	 * 			si es assets o raw el hashmap es el resourceId, sino se representa uno por la uri del recurso
	 * @return devuelve el id del sonido
	 */
	public String playEffect(Context ctxt, String pathOrResourceID, Boolean isInAsset,Boolean deleteSoundWhenFinish) throws IOException {
		// This first lookup is outside the lock. A player found here is rewound with seekTo(0)
		// rather than prepared again.
		MediaPlayer mp = effectsMap.get(pathOrResourceID);
 
		if (mp == null) {
			
			synchronized(effectsMap){
				// A null isInAsset or a failed load is caught here, logged and reported as an IOException.
				try {
					//Se precarga el sonido
					mp = preloadEffect(ctxt, pathOrResourceID, isInAsset.booleanValue(), deleteSoundWhenFinish);
				} catch (Exception e) {
					Log.e(SimpleAudioEngine.class.getSimpleName(), "Error al precargar un efecto de sonido: "+(pathOrResourceID!=null?pathOrResourceID:" Es Nulo "));
					throw new IOException("Error al precargar un efecto de sonido: "+pathOrResourceID, e);
				}
			}
			try {
				// Asset players need prepare(). Already prepared players from MediaPlayer.create
				// throw IllegalStateException, which is ignored.
				mp.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		}else{
			//Si ya existe el sound pasamos el puntero del sonido al inicio para poder
			//reproducirlo
			mp.seekTo(0);
		}
		
		mp.start();
		if(mute) mp.setVolume(0f,0f);
		else mp.setVolume(effectsVolumeLeft, effectsVolumeRight);
		return String.valueOf(pathOrResourceID);
	}

	/**
	 * Detiene el background music y libera sus recursos
	 */
	public void stopBackgroundMusic(){
		MediaPlayer mp=getMediaPlayerBacground();
		if(mp!=null) {
			mp.stop();
			// Liberamos recursos si es backgroud
			if(lastSndId !=null) {
				soundsMap.remove(lastSndId);
				mp.release();
			}
		}
		lastSndId = null;		
	}

	/**
	 * Metodo para parar todos los efectos
	 */
	public void stopAllEffects(){
		
		synchronized(effectsMap){
			// Keys are copied first because stopEffect removes entries during the loop; iterating
			// keySet directly would throw ConcurrentModificationException.
			List<String> list = new ArrayList<String>(effectsMap.keySet());
			for(String resId: list){
				stopEffect(resId);
			}
		}
		
	}

	/**
	 * Metodo para parar un efecto en especifico y recuperar recursos releseandolo
	 */
	public void stopEffect(String soundId) {
		synchronized(effectsMap){
			MediaPlayer mp=effectsMap.get(soundId);
			if(mp!=null) {
				mp.stop();
				effectsMap.remove(soundId);
				mp.release();
			}
		}
	}

	/**
	 * Pausa el background music.
	 * 
	 * 
	 */
	public void pauseBackgroundMusic() {
		MediaPlayer mp=getMediaPlayerBacground();
		if(mp!=null) mp.pause();
	}

	/**
	 * Pausa el efecto identificado como
	 * <b>soundId</b>
	 * 
	 * @param soundId
	 */
	public void pauseEffect(String soundId) {

		synchronized(effectsMap){
			MediaPlayer mp=effectsMap.get(soundId);
			if(mp!=null) mp.pause();
		}
	}

	/**
	 * Reanuda el efecto previamente pausado identificado como <b>soundId</b>
	 * 
	 * @param soundId
	 */
	public void resumeEffect(String soundId) {
		synchronized(effectsMap){
			MediaPlayer mp=effectsMap.get(soundId);
			if(mp!=null) mp.start();
		}
		
	}

	/**
	 * Reanuda el background music previamente pausado
	 * 
	 */
	public void resumeBackgroundMusic() {
		MediaPlayer mp=getMediaPlayerBacground();
		if(mp!=null) mp.start();
	}
	
	/**
	 * Detiene el background music actual y vuelve a reproducir el indicado desde el inicio.
	 * 
	 * @param ctxt
	 *            Contexto de la aplicacion
	 * @param resId
	 *            URI del audio en el proyecto
	 * @param loopSound
	 *            <b>true</b> para el sonido se repita true de lo contrario
	 */
	public void rewindBackgroundMusic(Context ctxt, int resId, Boolean loopSound) {
		stopBackgroundMusic();
		playBackgroundMusic(ctxt, resId, loopSound);
		
	}
	
	
	/**
	 * Detiene el background music actual y vuelve a reproducir el indicado desde el inicio.
	 * 
	 * @param ctxt
	 * 	 * Contexto de la aplicacion
	 * 
	 * @param resId
	 * 
     * 		si es assets o raw el hashmap es el resourceId, sino se representa uno por la uri del recurso
	 * @param loopSound
	 *            <b>true</b> para el sonido se repita true de lo contrario
	 * @param isInAsset
	 * 	  <b>true</b> es asset de lo contrario no , si el valaor es <b>null</b> el parametro no va tomarse en cuenta y solo se
	 * 		basara en el cache ya cargado si no se encuentra se descarta la reproduccion
	 * @throws IOException 
	 */
	public void rewindBackgroundMusic(Context ctxt, String resId, boolean loopSound, Boolean isInAsset) throws IOException {
		stopBackgroundMusic();
		playBackgroundMusic(ctxt, resId, loopSound, isInAsset);
		
	}

	/**
	 * Pregunta si el <b>backgroundMusic</b> esta tocando
	 * 
	 * @return <b>true</b> si el <b>backgroundMusic</b> esta en play, de lo
	 *         contrario <b>false</b>
	 */
	public boolean isBackgroundMusicPlaying() {
		boolean b=false;
		MediaPlayer mp=getMediaPlayerBacground();
		if(mp!=null) b=mp.isPlaying();
		return b;
	}

	/**
	 * Actualiza el volumen actual con el volumen tanto por left como por right
	 */
	public void refreshVolumeBackgroundMusic(){
		
		// Skipped while muted, so levels changed during mute are applied only through unmute().
		if(mute==false){
			synchronized(soundsMap){
				Set<Entry<String,MediaPlayer>> entrys=soundsMap.entrySet();
				
				for(Entry<String,MediaPlayer> mp:entrys){
					if(mp.getValue()!=null)mp.getValue().setVolume(backgroundVolumeLeft, backgroundVolumeRight);
				}
			}
		}
		
	}

	/**
	 * Actualiza el volumen actual con el volumen tanto por left como por right
	 */
	public void refreshVolumeEffects(){
		if(mute==false){
			synchronized(effectsMap){
				Set<Entry<String,MediaPlayer>> entrys=effectsMap.entrySet();
				
				for(Entry<String,MediaPlayer> mp:entrys){
					mp.getValue().setVolume(effectsVolumeLeft, effectsVolumeRight);
				}	
			}
		}
	}
	
	/**
	 * Mutea el volumen del motor de sonido y libera todos los efectos
	 */
	public void mute(){
		if(mute==false){
			//Guardar el estado anterior del volumen
			preBackgroundVolumeLeft=backgroundVolumeLeft;
			preBackgroundVolumeRight=backgroundVolumeRight;
			preEffectsVolumeLeft=effectsVolumeLeft;
			preEffectsVolumeRight=effectsVolumeRight;
			//Mutear todo
			backgroundVolumeLeft=0f;
			backgroundVolumeRight=0f;
			effectsVolumeLeft=0f;
			effectsVolumeRight=0f;
			refreshVolumeBackgroundMusic();
			// Muting releases every effect instead of silencing it; background players are kept
			// and set to 0.
			realesAllEffects();
			mute=true;
		}
	}
	
	/**
	 * Restaura el volumen que habia antes de mutear todos los sonidos
	 */
	public void unmute(){
		if(mute==true){
			backgroundVolumeLeft=preBackgroundVolumeLeft;
			backgroundVolumeRight=preBackgroundVolumeRight;
			effectsVolumeLeft=preEffectsVolumeLeft;
			effectsVolumeRight=preEffectsVolumeRight;
		}
		// If the engine is not muted, this still refreshes the background volume and releases all
		// effects.
		mute=false;
		refreshVolumeBackgroundMusic();
		realesAllEffects();
	}

	/**
	 * Preguntar si esta muteado el motor de sonidos
	 *
	 * @return <b>true</b> si esta musted de lo contrario no
	 */
	public boolean isMute() {
		return mute;
	}

	/**
	 * Libera todos los recursos del background music cargado en memoria
	 */
	public void realesAllBackgroundMusic() {
		// lastSndId is not cleared here, but once the map is empty the background helpers find no
		// player for it.
		Set<Entry<String,MediaPlayer>> keysent=soundsMap.entrySet();
		
		for(Entry<String,MediaPlayer> mp:keysent){
			if(mp.getValue()!=null) mp.getValue().release();
		}
		
		soundsMap.clear();
	}

	/**
	 * Libera todos los recusos de memeoria de todos los sonidos precargados
	 * para su uso posterior
	 */
	public void realesAllEffects() {
		// stopAllEffects has already released and removed every entry, so the loop below normally
		// finds an empty map.
		stopAllEffects();
		
		Set<Entry<String,MediaPlayer>> keysent=effectsMap.entrySet();
		
		for(Entry<String,MediaPlayer> mp:keysent){
			mp.getValue().release();
		}
		
		effectsMap.clear();
	}

	/**
	 * Termina por completo con los recursos del motor de sonido
	 */
	public void end() {
		realesAllBackgroundMusic();
		realesAllEffects();
	}
	
	private MediaPlayer getMediaPlayerBacground(){
		if(lastSndId!=null){
			synchronized(soundsMap){
				// Returns null when the current key is unset or its player has been removed from
				// soundsMap.
				MediaPlayer mp=soundsMap.get(lastSndId);
				if(mp!=null) return mp;
			}
		}
		return null;
	}

	/**
	 * Setea el volumen por izquierda y derecha
	 * @param volRight
	 * 		Valor para el volumen derecho
	 * @param volLeft
	 * 		Valor para el volumen izquierdo
	 */
	public void setbackgroundMusicVolume(Float volRight, Float volLeft){
		// The arguments come right first, then left. The saved copies are updated too, so unmute()
		// keeps the new level.
		backgroundVolumeLeft=volLeft;
		backgroundVolumeRight=volRight;
		preBackgroundVolumeLeft=backgroundVolumeLeft;
		preBackgroundVolumeRight=backgroundVolumeRight;
		refreshVolumeBackgroundMusic();
	}

	public Float getBackgroundVolumeRight() {
		return backgroundVolumeRight;
	}

	public void setBackgroundVolumeRight(Float backgroundVolumeRight) {
		this.backgroundVolumeRight = backgroundVolumeRight;
		preBackgroundVolumeRight=backgroundVolumeRight;
		refreshVolumeBackgroundMusic();
	}

	public Float getBackgroundVolumeLeft() {
		return backgroundVolumeLeft;
	}

	public void setBackgroundVolumeLeft(Float backgroundVolumeLeft) {
		this.backgroundVolumeLeft = backgroundVolumeLeft;
		preBackgroundVolumeLeft=backgroundVolumeLeft;
		refreshVolumeBackgroundMusic();
		
	}

	/**
	 * Setea el volumen por izquierda y derecha
	 * @param volRight
	 * 		Valor para el volumen derecho
	 * @param volLeft
	 * 		Valor para el volumen izquierdo
	 */
	public void setEffectsVolume(Float volRight, Float volLeft){
		effectsVolumeLeft=volLeft;
		effectsVolumeRight=volRight;
		preEffectsVolumeLeft=effectsVolumeLeft;
		preEffectsVolumeRight=effectsVolumeRight;
		refreshVolumeEffects();
	}
	public Float getEffectsVolumeRight() {
		return effectsVolumeRight;
	}

	public void setEffectsVolumeRight(Float effectsVolumeRight) {
		this.effectsVolumeRight = effectsVolumeRight;
		preEffectsVolumeRight=effectsVolumeRight;
		refreshVolumeEffects();

	}

	public Float getEffectsVolumeLeft() {
		return effectsVolumeLeft;
	}

	public void setEffectsVolumeLeft(Float effectsVolumeLeft) {
		this.effectsVolumeLeft = effectsVolumeLeft;
		preEffectsVolumeLeft=effectsVolumeLeft;
		refreshVolumeEffects();
	}
	
	/**
	 * Devuelve el tiempo de duracion del sonido
	 * @param context
	 * 			Contexto de la aplicacion
	 * @param resId
	 * 			si es assets o raw el hashmap es el resourceId, sino se representa uno por la uri del recurso
	 * @param isInAssets
	 * 			 <b>true</b> es asset de lo contrario no
	 * @return
	 * 			Tiempo de duracion del sonido en milisegundos. 0 si no existe
	 * @throws IOException 
	 * 			Si el archivo no se abrio correctamente
	 */
	public long getDuration(Context context, String resId, boolean isInAssets) throws IOException{
			// Falls back to preloading the effect, which also stores the player in effectsMap for
			// later playback.
			MediaPlayer mp = effectsMap.get(resId);
			if (mp == null) {
				mp=preloadEffect(context, resId, isInAssets);
				// Asset players arrive unprepared, so prepare() comes before the duration is read.
				// Players from MediaPlayer.create are already prepared and throw
				// IllegalStateException, which is ignored.
				try {
					mp.prepare();
				} catch (IllegalStateException e) {
				}
			}
			
			if(mp !=null){
				return mp.getDuration();
			}
		return 0;
	}
	
	
}
