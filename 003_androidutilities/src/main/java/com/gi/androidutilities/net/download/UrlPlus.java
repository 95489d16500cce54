/*
 * Reads the body of a URL as text, optionally gunzipping it, and can parse that text as a JSON
 * object or just test whether a URL opens. Both readUrlInJson overloads and the public
 * readContentUrl pass through the private readContentUrl, which applies the shared 4500 ms connect
 * and read timeout. When gzip is requested but the body has no gzip header, it is reread as plain
 * text.
 */
package com.gi.androidutilities.net.download;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UrlPlus {
	
    /**
     * Milliseconds, used for both timeouts in readContentUrl and only for the connect timeout in
     * existsUrl.
     */
    private static int TIME_OUT_CONNECTION = 4500;
	
    public static final String ENCODING_UTF8 = "UTF-8";
	
    public static Object readUrlInJson(String adressUrl, String encoding) throws Exception {
    	// Assumes a gzip body, which still falls back to plain text if the body is not compressed.
    	return readUrlInJson(adressUrl, encoding, true);
    }

    
    public static Object readUrlInJson(String adressUrl, String encoding, boolean isCompressGzip) throws Exception {
        Object json = null;
        
        final String contentUrl = readContentUrl(adressUrl, encoding, isCompressGzip);
        // The top-level JSON value must be an object; an array or string makes this cast throw
        // ClassCastException.
        json = (JSONObject) new JSONTokener(contentUrl).nextValue();                                                            
        return json;
    }
    
    
    public static boolean existsUrl(URL url){
    	boolean exist = false;
    	try {
			// True only when the input stream opens; any exception, such as an HTTP error status
			// or a timeout, gives false.
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_CONNECTION);
			
			@SuppressWarnings("unused")
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			
			exist = true;
		} catch (Exception e) {}
    	
    	return exist;
    }
    
    
    public static String readContentUrl(String adresssUrl) throws Exception {
        return readContentUrl(adresssUrl, ENCODING_UTF8, false);
    }	
    
    private static String readContentUrl(String adresssUrl, String encoding, boolean isCompressGzip) throws Exception {
        URL url = null;
        String contentUrl = "";	 
        
        try {
            url = new URL(adresssUrl);
            URLConnection con = url.openConnection();
            con.setReadTimeout(TIME_OUT_CONNECTION);
            con.setConnectTimeout(TIME_OUT_CONNECTION);

            // Buffered so that mark and reset can rewind the bytes consumed by a failed GZIP
            // header check; a connection's own stream may not support them.
            InputStream is = new BufferedInputStream(con.getInputStream());
            // The limit lets reset rewind however many bytes the gzip header check consumed.
            is.mark(Integer.MAX_VALUE);
            
            BufferedReader di;
                        
            if(isCompressGzip){            	
                if(is instanceof GZIPInputStream){
                    di = new BufferedReader(new InputStreamReader(is));
                } 
                else{
	                try{
	                    GZIPInputStream gs = new GZIPInputStream(is);
	                    // Decompressed bytes are decoded with the platform default charset; the
	                    // encoding argument applies only to the plain-text paths.
	                    di = new BufferedReader(new InputStreamReader(gs));
	                }
	                catch(Exception e){ 
	                	// The header check failed, so this rewinds to the mark and reads the body
	                	// from its first byte as plain text.
	                	is.reset();
	                	di = new BufferedReader(new InputStreamReader(is, encoding));
	                }
                }            	
            }
            else{
            	di = new BufferedReader(new InputStreamReader(is, encoding));
            }

            // Reads to the end of the stream. Lines are joined with line breaks dropped, and
            // replace removes the two-character text \r, not carriage returns.
            String line;
            while((line = di.readLine()) != null){
            	contentUrl += line.replace("\\r", "");
            }
        }
        catch (MalformedURLException e) { 
        	// Each caught exception is logged and rethrown unchanged; exceptions of other types
        	// propagate without being logged.
        	e.printStackTrace();
        	throw e; 
        }
        catch (UnsupportedEncodingException ee) { 
        	ee.printStackTrace();
        	throw ee; 
        }
        catch (IOException ioe) {
        	ioe.printStackTrace();
        	throw ioe; 
        }
        
        // An empty body returns the empty string.
        return contentUrl;
    }
}
