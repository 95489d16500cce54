package com.gi.androidutilities.parser.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Opens the stream that a subclass parses, either by plain GET or by form POST to feedUrl.
 */
public abstract class BaseFeedParser implements FeedParser {

	public final int DEFAULT_CONNECTION_TIMEOUT = 4500; // Cuatro segundos y
														// medio de default
														// timeout del urlconnection
	protected String feedUrl;

	/**
	 * Per-instance timeout in milliseconds, starting at the 4500 default; it must be changed
	 * before getInputStream is called to have an effect.
	 */
	protected int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

	protected BaseFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	protected InputStream getInputStream(Context context) {
		InputStream in = null;
		try {
			// se crea una url con la direccion para bajar el contenido.
			URL url = new URL(feedUrl);

			// se crea el objeto conexion y se setean parametros de conexion en
			// este caso el timeout
			URLConnection conn = url.openConnection();
			// Only the connect phase is bounded here; no read timeout is set on the connection.
			conn.setConnectTimeout(connectionTimeout);

			// se crea el inputstream y este retorna
			in = conn.getInputStream();

		} catch (IOException e) {
			// Any IO failure, including a malformed URL, is only printed, and null is returned, so
			// callers must check for null before parsing.
			e.printStackTrace();
		}
		// se devuelve el inputStream para parsearlo luego
		return in;
	}

	/**
	 * Obtenemos el inputStream pasando parametros post empaquetados en una
	 * lista de tuplas string.
	 * 
	 * @param nameValuePairs
	 * @return inputStream
	 */
	public InputStream getInputStreamWithPostData(List<NameValuePair> nameValuePairs) {
		// se crea un objeto de conexion client con el request
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(feedUrl);
		// The caller owns the returned content stream and is responsible for closing it.
		InputStream inputStream = null; 
		try {
			// tiramos los parametros dentro de la entity request y esta sera la
			// consulta
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// se ejecuta el metodo y se almacena en una respuesta http
			HttpResponse response = httpclient.execute(httppost);
			// obtenemos el inputStream de esta respuesta
			inputStream = response.getEntity().getContent();
			// lo retornamos para parsear el contenido mas afuera
			return inputStream;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after an exception, so the result is always null here.
		return inputStream;
	}
}
