/*
 * Records microphone audio into a 3GPP file with AMR narrowband encoding, stored under the app
 * cache directory or the external storage root. startRecording builds the path, creates any
 * missing parent directories, then configures, prepares and starts a MediaRecorder. The caller
 * keeps that recorder and hands it to stopRecording to end the session.
 */
package com.gi.androidutilities.sound;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Record {

	/**
	 * Returns the recorder already started, or null if it could not be started; pass it to
	 * stopRecording to stop and release it.
	 */
	public static MediaRecorder startRecording(Context ctxt, String fileName, boolean saveInInternalCache)
	{
		MediaRecorder mRecorder = new MediaRecorder();
		// MediaRecorder requires the audio source before the output format, and the output file
		// and encoder after it; reordering throws IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// The base path and fileName are joined with no separator, so "/rec/a.3gp" with the cache
		// base gives "<cacheDir>/rec/a.3gp".
		String pathFileName=cacheOrExternalPath(saveInInternalCache, ctxt) + fileName;
		// Parent directories are created before prepare() so the output file can be opened there.
		createPathFile(pathFileName);
		mRecorder.setOutputFile(pathFileName); 
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	
		try {
		mRecorder.prepare();
		} catch (IOException e) {
			Log.e(Record.class.getSimpleName(), "prepare() failed");
			mRecorder.release();
			return null;
		}
	
		try{
			// Failures in prepare() or start() are logged, the recorder is released and null is
			// returned.
			mRecorder.start();
		}catch(Exception e){
			e.printStackTrace();
			mRecorder.release();
			return null;
		}
		
		return mRecorder;
	}
	
	public static MediaRecorder startRecording(Context ctxt, String fileName)
	{
		return startRecording(ctxt, fileName, false);
	}
	
	public static String cacheOrExternalPath(boolean internal, Context ctxt)
	{
		String result=null;
		
		if(internal)
		{
			result=ctxt.getCacheDir().getAbsolutePath();
		}else{
			result=Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		return result;
	}
	
	public static void stopRecording( MediaRecorder mRecorder )
	{
		try{
			// Any exception from stop() or release() is printed and not rethrown.
			mRecorder.stop();
			mRecorder.release();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void createPathFile(String pathFileName)
	{
		File dirPathFile=new File(pathFileName);
		File dirPath=dirPathFile.getParentFile();
		
		if(!dirPath.exists())
		{
			dirPath.mkdirs();
		}
	}
	
}
