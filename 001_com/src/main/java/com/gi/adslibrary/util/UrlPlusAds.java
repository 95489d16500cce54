package com.gi.adslibrary.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Clase de utilidades para Url+Ads
 */
public class UrlPlusAds {

    /** Encoding usado para las peticiones. */
    public final static String ENCODING_UTF8 = "UTF-8";
    /**
     * Used in milliseconds for connect and read timeouts, so 10000 means ten seconds.
     */
    private static int TIME_OUT_CONNECTION = 10000;


    public static Object readUrlInJson(String urlPath, String encoding) throws Exception {
        return readUrlInJson(urlPath, encoding, true);
    }
    /**
     * Método para obtener mediante una petición, el json
     * @param urls {@link String}
     * @param encoding {@link String}
     * @return {@link Object}
     * @throws Exception Si se produce un error
     */
    public static Object readUrlInJson(String urls, String encoding, boolean isCompressGzip) throws Exception {
        String jsonText = readContentUrl(urls, encoding, isCompressGzip);
        // The cast throws ClassCastException when the body's top-level value is not a JSON object,
        // such as an array or a string.
        return (JSONObject) new JSONTokener(jsonText).nextValue();
    }

    /**
     * Método para obtener mediante una petición, el json
     * @param urls {@link String}
     * @param encoding {@link String}
     * @return {@link Object}
     * @throws Exception Si se produce un error
     */
    public static Object readUrlInJsonRequest(String urls, String encoding, boolean isCompressGzip) throws Exception {
        String jsonText = readContentUrlRequest(urls, encoding, isCompressGzip);
        return (JSONObject) new JSONTokener(jsonText).nextValue();
    }

    /**
     * Método para comprobar si el servidor en el que se realizará la petición responde
     * @param url {@link URL}
     * @return {@link boolean}
     */
    public static boolean existsUrl(URL url)
    {
        // Becomes true only when the input stream opens within the connect timeout; any exception
        // leaves it false.
        boolean promo = false;
        try
        {
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(TIME_OUT_CONNECTION);
            InputStreamReader isr = new InputStreamReader( urlConnection.getInputStream() );
            promo = true;
        } catch( Exception e )
        {

        }
        return promo;
    }

    /**
     * Método para obtener mediante una petición, el contenido
     * @param urls {@link String}
     * @return {@link String}
     * @throws Exception Si se produce un error
     */
    public static String readContentUrl(String urls) throws Exception
    {
        return readContentUrl(urls, ENCODING_UTF8, false);
    }

    /**
     * Método para obtener mediante una petición, el contenido
     * @param urls {@link String}
     * @param encoding {@link String}
     * @return {@link String}
     * @throws Exception Si se produce un error
     */
    private static String readContentUrl(String urls, String encoding, boolean compressGzip) throws Exception
    {
        try
        {
            String contenido = "";
            URL url = new URL(urls);
            URLConnection urlConnection = url.openConnection();

            urlConnection.setReadTimeout(TIME_OUT_CONNECTION);
            // tiempo de espera de la conexion con el sitio
            urlConnection.setConnectTimeout(TIME_OUT_CONNECTION);

            // Buffered, since a connection's own stream cannot mark, and the start is marked so
            // that the gzip fallback below can call reset.
            InputStream urlStream = new BufferedInputStream(urlConnection.getInputStream());
            urlStream.mark(Integer.MAX_VALUE);
            BufferedReader stream;

            if (!compressGzip)
            {
                stream = new BufferedReader(new InputStreamReader(urlStream, encoding));
            }
            else
            {
                if (!(urlStream instanceof GZIPInputStream))
                {
                    try
                    {
                        // GZIPInputStream reads the gzip header in its constructor, so a body that
                        // is not gzip throws here and takes the plain-text branch.
                        urlStream = new GZIPInputStream(urlStream);
                        // Decompressed text is decoded with the platform default charset, not the
                        // encoding argument.
                        stream = new BufferedReader(new InputStreamReader(urlStream));
                    }
                    catch (Exception e)
                    {
                        // The fallback reads the body again from its start and decodes it with
                        // the given encoding.
                        urlStream.reset();
                        stream = new BufferedReader(new InputStreamReader(urlStream, encoding));
                    }
                }
                else
                {
                    stream = new BufferedReader(new InputStreamReader(urlStream));
                }
            }

            String linea;
            while ((linea = stream.readLine()) != null)
            {
                // Line breaks are dropped and every literal backslash-r pair is removed, so lines
                // are joined directly: "a" and "b" become "ab".
                contenido += linea.replace("\\r", "");
            }

            return contenido;
        } catch (MalformedURLException e) {
            // Each checked failure is printed and rethrown unchanged to the caller.
            e.printStackTrace();
            throw e;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Método para obtener mediante una petición, el contenido
     * @param urls {@link String}
     * @param encoding {@link String}
     * @return {@link String}
     * @throws Exception Si se produce un error
     */
    private static String readContentUrlRequest(String urls, String encoding, boolean compressGzip) throws Exception
    {
        StringBuilder stringBuilder = null;
        URL url = new URL(urls);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // pasamos a String el output y lo parseamos
            stringBuilder = new StringBuilder();

            try {
                // Decodes as UTF-8 and reads one char at a time until end of stream.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                int charValue;

                while ((charValue = streamReader.read()) != -1) {
                    char c = (char)charValue;
                    stringBuilder.append(c);
                }

            } finally {
                // Disconnects after reading, also when reading throws.
                urlConnection.disconnect();
            }

        }catch(Exception e){
            // Failures here are printed and not rethrown.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}
