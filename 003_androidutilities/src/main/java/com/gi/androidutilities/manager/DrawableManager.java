/*
 * Loads drawables and bitmaps and helps share them. Instances fetch remote images through
 * FilesDownloader and keep them in a synchronized map keyed by URL, with fetchDrawableOnThread
 * wrapping fetchDrawable on a worker thread. The static bitmap helpers share the inDensity field:
 * initLoad stores the screen density while preparing a bounds-only decode, inSampleSize picks a
 * downscale factor from the bounds, and bmpOptionsFactory copies that density into the real decode
 * options. So a loadAndShrink call must come before bmpOptionsFactory, as loadScaledBitmapFromPath
 * does. Other helpers fit sizes to an area, save a view or bitmap as JPEG and share it, and build
 * nine-patch drawables from files.
 */
package com.gi.androidutilities.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gi.androidutilities.gui.SocialShare;
import com.gi.androidutilities.util.storage.FilesDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {

    /**
     * Cache of successfully decoded drawables by URL; failed fetches are never stored, so they are
     * retried on the next request.
     */
    private Map<String, Drawable> drawableMap = Collections.synchronizedMap(new HashMap<String,Drawable>());
    
    private Context context;

	/**
	 * Written by initLoad and read by bmpOptionsFactory; static, so all callers share the last
	 * density stored.
	 */
	private static int inDensity;
    
    public DrawableManager(Context context) {
    	this.context = context;
	}


    public static Drawable getDrawableFromResourcesByName(final Context context, final String nameDrawable) {
    	Drawable result = null;
		if(nameDrawable != null && context != null) {
			Resources res = context.getResources();
	    	// getIdentifier returns 0 when no drawable has that name, which is why only positive
	    	// ids are loaded.
	    	int id = res.getIdentifier(nameDrawable, "drawable", context.getPackageName());
	    	if (id > 0) {
	    		result = res.getDrawable(id);
	    	}
		}
    	return result;
    	
    }

	public Drawable fetchDrawable(final String urlString){
		
        // Fast path; a cached URL costs no download.
        if (drawableMap.containsKey(urlString)) {
            return drawableMap.get(urlString);
        }
        
        try {
            String path = FilesDownloader.downloadFile(this.context, urlString).getAbsolutePath();
            Drawable drawable = Drawable.createFromPath(path);
		
			// If the file cannot be decoded it is deleted and null is returned, so the bad
			// download is not reused.
			if (drawable != null) {
                drawableMap.put(urlString, drawable);
            } else {
                File f = new File(path);
                if(f != null && f.exists()){
                    f.delete();
				}
                Log.w(this.getClass().getSimpleName(), "could not get thumbnail");
            }

            return drawable;
        } catch (MalformedURLException e) {
            Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
            return null;
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
            return null;
        }
    }
	
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		
	    if (drawableMap.containsKey(urlString)) {
	        imageView.setImageDrawable(drawableMap.get(urlString));
			
        } else {
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread with one, such as the UI thread, for the image to be set there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    imageView.setImageDrawable((Drawable) message.obj);
                }
            };
			
			
            Thread thread = new Thread() {
                @Override
                public void run() {
                	// Runs the download on the worker thread; a null result is still posted and
                	// clears the view's image.
                	Drawable drawable = fetchDrawable(urlString);
                	Message message = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }
    }


	private InputStream fetch(final String urlString) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(urlString);
	    HttpResponse response = httpClient.execute(request);
	    return response.getEntity().getContent();
	}

	// Scales the image size to the given area keeping its aspect ratio.
	public static int[] mantenerAspectRatio (float widthDevice, float heightDevice, float widthImage, float heightImage) {
		float rAnchoImagenAnchoCpa = widthImage / widthDevice;
		float rAltoImagenAltoCpa   = heightImage / heightDevice;
		float rAtoAltodeCpa  = widthImage / heightImage;
		float rAltoAAnchodeCpa  = heightImage / widthImage;
		
		
		float[] dA = new float[2];
		
		if (!(rAltoImagenAltoCpa > 1) && !(rAnchoImagenAnchoCpa > 1)) {
			
			if (rAltoImagenAltoCpa < rAnchoImagenAnchoCpa) {
				dA[0] = (int)(heightDevice*(rAtoAltodeCpa));
				dA[1] = (int)heightDevice;
	
			} else { 
				dA[0] = widthDevice;
				dA[1] = (int)(widthDevice*(rAltoAAnchodeCpa));
			}
		} else if (rAltoImagenAltoCpa > rAnchoImagenAnchoCpa) {
			dA[0] = widthDevice;
			dA[1] = (int)(widthDevice*(rAltoAAnchodeCpa));
		} else {
			dA[0] = (int)(heightDevice*(rAtoAltodeCpa));
			dA[1] = (int)heightDevice;
		}
		
		int []noSeUsa = {Math.round(dA[0]),Math.round(dA[1])}; 
		return noSeUsa;
	}

	/**
	 * Integer division truncates, and a side larger than the screen gives a negative offset, e.g.
	 * screen 100, image 150 gives -25.
	 */
	public static int[] centerXY (int deviceScreenWidth, int deviceScreenHeight, int imageWidth, int imageHeight) {
		int[] ScreenWidthScreenHeight = new int[2];
		ScreenWidthScreenHeight[0] = imageWidth;
		ScreenWidthScreenHeight[1] = imageHeight;
		
		int[] x_y = new int[2];
		x_y[0]  = (deviceScreenWidth  - ScreenWidthScreenHeight[0]) / 2;
		x_y[1]  = (deviceScreenHeight - ScreenWidthScreenHeight[1]) / 2;
		
		return x_y;
	}
	
	/**
	 * Two passes: a bounds-only decode picks the sample size and stores the density, then the real
	 * decode uses both before the exact scaling.
	 */
	public static Bitmap loadScaledBitmapFromPath(Resources res, String path, int scaleWidth, int scaleHeight, boolean filter, boolean keepAspectRatio) {
		
		int inSampleSize = loadAndShrinkBitmapFromPath(res, path, scaleWidth, scaleHeight);
		
		BitmapFactory.Options bmpFactoryOptions = bmpOptionsFactory(inSampleSize) ;
		
		return createScaleBitmap(path, bmpFactoryOptions, scaleWidth, scaleHeight, filter, keepAspectRatio);
		
	}

	public static int loadAndShrinkBitmapFromPath(Resources res, String path, int widthDevice, int heightDevice) {

		BitmapFactory.Options bmpFactoryOptions = initLoad(res);
		
		try {
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			BitmapFactory.decodeFile(path, bmpFactoryOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inSampleSize(bmpFactoryOptions, widthDevice, heightDevice);

	}
	
	public static int loadAndShrinkBitmapFromResource(Resources res, int resId, int widthDevice, int heightDevice) {

		BitmapFactory.Options bmpFactoryOptions = initLoad(res);
		
		BitmapFactory.decodeResource(res, resId, bmpFactoryOptions);

		return inSampleSize(bmpFactoryOptions, widthDevice, heightDevice);

	}
	
	private static BitmapFactory.Options initLoad(Resources res) {
		inDensity = res.getDisplayMetrics().densityDpi; 
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true; 
		return bmpFactoryOptions;
	}
	
	public static int inSampleSize(BitmapFactory.Options bmpFactoryOptions, int widthDevice, int heightDevice) {
		int immediateReducedInSize = 1;
		if (bmpFactoryOptions != null) {

			// Each side's factor is rounded up, and the larger one is used, e.g. 1000x600 into
			// 300x400 gives ceil(3.33)=4 and ceil(1.5)=2, so the sample size is 4.
			int widthSize = (int) Math.ceil((float) bmpFactoryOptions.outWidth / widthDevice);
			int heightSize = (int) Math.ceil((float) bmpFactoryOptions.outHeight / heightDevice);

			if (heightSize > 1 || widthSize > 1) {
				if (heightSize > widthSize) {
					bmpFactoryOptions.inSampleSize = heightSize;
				} else {
					bmpFactoryOptions.inSampleSize = widthSize;
				}

			} else {
				bmpFactoryOptions.inSampleSize = 1;
			}

			immediateReducedInSize = bmpFactoryOptions.inSampleSize;

		}
		return immediateReducedInSize;
	}

	public static BitmapFactory.Options bmpOptionsFactory(int inSampleSize) {
		
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inSampleSize = inSampleSize;
		// Equal source and target densities stop density scaling from changing the size, leaving
		// only inSampleSize.
		bmpOptions.inTargetDensity = inDensity;
		bmpOptions.inDensity = inDensity;
		bmpOptions.inScaled = true;
		return bmpOptions;
		
	}
	
	public static Bitmap createScaleBitmap(String path, final BitmapFactory.Options bmpOptions, int widthDevice, int heightDevice, boolean filter, boolean keepAspectRatio) {
		Bitmap bitmap = BitmapFactory.decodeFile(path, bmpOptions);
		if (bitmap != null) {
			if (keepAspectRatio) {
				int[] widthHeight = mantenerAspectRatio(
						widthDevice, heightDevice, bitmap.getWidth(), bitmap.getHeight());
				widthDevice = widthHeight[0];
				heightDevice = widthHeight[1];
			} 

			Bitmap bitmapTMP = Bitmap.createScaledBitmap(bitmap, widthDevice,heightDevice, filter);
			// createScaledBitmap can return the same object when the size is unchanged; recycling
			// it then would destroy the result.
			if (bitmapTMP != bitmap) {
				bitmap.recycle();
			}
			bitmap = bitmapTMP;
		}
		return bitmap;
	}

	public static void saveAndShareDrawable(String title,String subject, String text, String path, View viewToShare) throws IOException	{
		
		// With the drawing cache enabled, getDrawingCache returns the view's current rendering.
		// That bitmap belongs to the view, so it is not recycled after sharing.
		viewToShare.setDrawingCacheEnabled(true);
        Bitmap bitmapToShare = viewToShare.getDrawingCache();
    
        // The view's context is cast to Activity, so the view must belong to an Activity.
        saveAndShareBitmap(title, subject, text, path, bitmapToShare, (Activity)viewToShare.getContext(), false);

	}

	public static void saveAndShareBitmapRandomName(String title, String subject, String text, String path,
			Bitmap bitmapToShare, Activity activity, boolean recycle) throws IOException {
		// The file name is the current time in milliseconds plus .jpg, joined with exactly one
		// separator whether or not path ends with one.
		String nameFile = String.valueOf(System.currentTimeMillis()) + ".jpg";
		String pathWithName = path;
		if (pathWithName.endsWith(File.separator)) {
			pathWithName += nameFile;
		} else {
			pathWithName += File.separator + nameFile;
		}
		saveAndShareBitmap(title, subject, text, pathWithName, bitmapToShare, activity, recycle);
	}
	
	public static void saveAndShareBitmap(String title, String subject, String text, String path,
			Bitmap bitmapToShare, Activity activity, boolean recycle)	throws IOException	{
        
		String pathFilesProvider = "file://";
		if(path.startsWith(pathFilesProvider)){
        	path = path.replace(pathFilesProvider, "");
        }
		boolean fileExist = FilesDownloader.createFileLocal(new File(path));
		if (fileExist == true) {
			FileOutputStream out = new FileOutputStream(path);
	        bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 90, out);
	        out.close();

			// Sharing happens only if createFileLocal reported the file as present.
			SocialShare.share(activity, title, subject, text, "image/jpg", pathFilesProvider + path, true, false, -1);
		}
        // The bitmap is recycled when asked, even if nothing was written or shared.
        if(recycle == true) {
        	bitmapToShare.recycle();
        }
	}

	public static NinePatchDrawable createNineDrawable(String path){
		
		NinePatchDrawable nine = null;
		
		if(path != null){
			
			File file = new File(path);
			
			if (file.exists() == true) {
				
				// decodeFile returns null for an undecodable file; the NullPointerException from
				// the next call is then caught and null is returned.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
	
	
				byte[] chunk;
				boolean result;
	 		
				try {
				    chunk = bitmap.getNinePatchChunk();
				    // Only a bitmap carrying a compiled nine-patch chunk becomes a
				    // NinePatchDrawable; any other image gives null.
				    result = NinePatch.isNinePatchChunk(chunk);
				    
					if(result == false){
						
						Log.d("DrawableManager", "No es nine compilado");
					}else{
						
						nine = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}else{
			
			Log.e("DrawableManger", "NinePatchDrawable Path = " + path);
		}
		return nine;
	}

}
