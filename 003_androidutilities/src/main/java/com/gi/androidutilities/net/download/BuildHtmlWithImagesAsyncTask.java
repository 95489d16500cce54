/*
 * Background task that turns an HTML string into styled text, downloading each embedded image
 * synchronously on the worker thread. The result is kept only once the task finishes, so
 * getSpanned returns null until onPostExecute has run.
 */
package com.gi.androidutilities.net.download;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import com.gi.androidutilities.util.log.LogUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BuildHtmlWithImagesAsyncTask extends AsyncTask<String, Void, Spanned>{
	
    private static final String LOG_PREFIX = "ImageDownloadAsyncTask";
    public static final int PROGRESS_DIALOG_WAITTING_FOR_DOWNLOAD = 619;
    
	private Spanned spanned;

    @Override
    protected Spanned doInBackground(String... params) {
            // Only params[0] is read as the HTML; the getter below is called once for each image
            // source.
            return Html.fromHtml(params[0], new Html.ImageGetter() {
                    
                		@Override
                		public Drawable getDrawable(String source) {
                    		try {
                                LogUtility.d(LOG_PREFIX, LOG_PREFIX, "Descargando la imagen: " +  source);
								final InputStream is = (InputStream) new URL(source).getContent();
								final Drawable drawFromPath =  Drawable.createFromStream(is, "id_" + System.currentTimeMillis());
								// The content could not be decoded as an image
								if (drawFromPath == null)
									return null;
								
								// A drawable's bounds start at zero size, so without this it would
								// not show; the image's intrinsic size is used.
								drawFromPath.setBounds(0, 0, drawFromPath.getIntrinsicWidth(), drawFromPath.getIntrinsicHeight());
								return drawFromPath;
								
							} catch (MalformedURLException e) {
								return null;
							} catch (IOException e) {
								return null;
							}
                        }
                    }
                    ,null);
    }

    @Override
    protected void onPostExecute(Spanned result) {
    	// Runs on the main thread, so the stored text is set there after the background work ends.
    	setSpanned(result);
    }

	public void setSpanned(Spanned spanned) {
		this.spanned = spanned;
	}

	public Spanned getSpanned() {
		return spanned;
	}

}
