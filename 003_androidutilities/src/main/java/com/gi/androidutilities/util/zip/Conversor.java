/*
 * Reads an entire stream into one string using the given character encoding.
 */
package com.gi.androidutilities.util.zip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Conversor {
    
	public static final String ENCODING_UTF8="UTF-8";
	
	public static String inputStreamToString(InputStream input,String encode){
		String cadena="";
		try {
			BufferedReader entrada=new BufferedReader(new InputStreamReader(input,encode));
			String linea;
			while((linea=entrada.readLine()) != null){
				// readLine drops line terminators, so "a\nb" yields "ab".
				cadena=cadena+linea;
			}
		} catch (IOException e) {
			// Any read failure, including an unsupported encoding, discards the text read so far.
			return "";
		}
		return cadena;
	}
	
}
