/*
 * Reports whether the device has a usable network, using the active network that
 * ConnectivityManager reports, and whether a URL can be opened and read. The two thereIsConnection
 * overloads behave the same, except that the Context overload returns false when getting the
 * service throws. checkConnection also counts a network that is roaming but not connected.
 * existsUrl works on its own, contacting the network itself and blocking the calling thread while
 * it does.
 */
package com.gi.androidutilities.connectivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class InternetConnection {
	
	/**
	 * Connect timeout used by existsUrl, in milliseconds.
	 */
	private static int TIME_OUT_CONNECTION = 4500; //ms

	public static boolean thereIsConnection(Activity context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null result means no active network and falls through to false; a connected network
		// gives true whether it is roaming or not.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.isConnected()) {
				if(activeNetwork.isRoaming()){
					return true;
				}
				return true;
			}
		}
		return false;
	}

	public static boolean thereIsConnection(Context context) {
		NetworkInfo activeNetwork;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetwork = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
		if (activeNetwork != null) {
			if (activeNetwork.isConnected()) {
				if(activeNetwork.isRoaming()){
					return true;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if there is any connectivity
	 * 
	 * @param context
	 * @return is Connected boolean
	 */
	public static boolean checkConnection(Context context) {
		boolean bTieneConexion = false;

		ConnectivityManager connec = null;

		// Obtenemos el servicio de red
		
		connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Obtenemos informacion de la red activa (si hay una disponible)
		NetworkInfo redActive = connec.getActiveNetworkInfo();

		// Verificamos si hay conexion
		if (redActive != null && (redActive.isConnected() || redActive.isRoaming()))
			bTieneConexion = true;
		return bTieneConexion;
	}
	
	public static boolean existsUrl(URL url){
		boolean exist=false;
		try {
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIME_OUT_CONNECTION);
            // Getting the input stream forces the connection and request; any failure, including a
            // connect timeout or an HTTP error status, lands in the catch and leaves exist false.
            new InputStreamReader(conn.getInputStream());
            exist = true;
            
          } catch (Exception e) {
        	  
          }
		return exist;
	}
}
