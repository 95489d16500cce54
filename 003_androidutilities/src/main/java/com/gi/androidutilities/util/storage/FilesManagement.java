package com.gi.androidutilities.util.storage;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.gi.androidutilities.util.log.LogUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FilesManagement 
{
	private static final String LOG_PREFIX = FilesManagement.class.getSimpleName();
	/**
	 * Chunk size in bytes used when copying a download to disk.
	 */
	private static final int BUFFER_SIZE = (1024);
	/**
	 * Connect timeout in milliseconds.
	 */
	public static final int TIME_OUT = 4500;	

	// Bandas de redimensionamiento de bitmaps
	private static final int VERTICAL_BANDS = 1;
	/**
	 * Horizontal bands leave empty space above and below, so the y offset is used. Vertical bands
	 * leave it left and right, so the x offset is used.
	 */
	private static final int HORIZONTAL_BANDS = 2;
	private static final int NO_BANDS = 0;

	/**
	 * Returns true only when isInAsset is set and the asset folder lists at least one entry.
	 * Lookup errors are logged and give false.
	 */
	public static boolean existsFolder(AssetManager am, String currentLan, boolean isInAsset)
	{		
		boolean result = false;

		if(isInAsset)
		{
			try {

				String[] folderList = am.list(currentLan);
				if(folderList != null && folderList.length > 0)
				{
					result = true;
				}
			} catch (Exception e) {
				LogUtility.d(LOG_PREFIX ,"No se pudo recuperar el lenguaje: " + currentLan);
			}
		}

		return result;
	}

	/**
	 * The path is appended directly to the storage root, so it should start with a separator, for
	 * example "/imgs". Any failure, including a non-200 response, returns null.
	 */
	public static File downloadFileInExternalStorage(String strURL, String path, String fileName)
	{

		try{

			InputStream inputStream = OpenHttpConnection(strURL);
			// Directorio externo
			if(inputStream == null) return null;


			File dir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile() + path);        
			if(!dir.exists())
				dir.mkdirs();
			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() +path+File.separator+ fileName);
			saveFile(file, inputStream);        

			return file;		
		}catch (Exception e) {
			return null;
		}	
	}

	/**
	 * Same as the external-storage download, but rooted at the app cache directory.
	 */
	public static File downloadFileInCacheDir(Context context, String strURL, String path, String fileName)
	{

		try{

			InputStream inputStream = OpenHttpConnection(strURL);
			// Directorio cache
			if(inputStream == null) return null;

			File dir = new File (context.getCacheDir().getAbsolutePath() + path);        
			if(!dir.exists())
				dir.mkdirs();
			File file = new File(context.getCacheDir().getAbsolutePath() + path + File.separator + fileName);
			saveFile(file, inputStream);        

			return file;		
		}catch (Exception e) {
			return null;
		}	
	}

	/**
	 * Returns null when the file does not exist.
	 */
	public static File readFileFromExternalStorage(String path, String fileName)
	{
		File f = new File (Environment.getExternalStorageDirectory().getAbsoluteFile() + path+File.separator+fileName);
		if(f.exists())
			return f;

		return null;		
	}

	public static File readFileFromCacheDir(Activity activity, String path, String fileName)
	{
		File f = new File (activity.getCacheDir().getAbsoluteFile() + path +File.separator+fileName);
		if(f.exists())
			return f;

		return null;		
	}

	public static File readFileFromCacheDir(Context context, String path, String fileName)
	{
		File f = new File (context.getCacheDir().getAbsoluteFile() + path +File.separator+fileName);
		if(f.exists())
			return f;

		return null;		
	}

	public static Bitmap LoadImage (File file, BitmapFactory.Options bmOptions)
	{   
		try {
			return BitmapFactory.decodeStream(new FileInputStream(file), null, bmOptions);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public static Bitmap LoadImageFromResources(Resources res, int resId, BitmapFactory.Options bmOptions){

		if(bmOptions == null){
			return BitmapFactory.decodeResource(res, resId);
		}else{
			return BitmapFactory.decodeResource(res, resId, bmOptions);
		}


	}
	public static Bitmap LoadImageFromResources(Resources res, int resId, int width, int height){

		/* 
		 * First parse the image width and height so we don't need to read the entire file
		 */
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Indicamos que queremos obtener el Bitmap a null para unicamente catpurar el biwBounds
		bmpFactoryOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
		Bitmap bitmap =  BitmapFactory.decodeResource(res, resId, bmpFactoryOptions); // Ya habrá hecho el decode para obtener el borderbounds

		// Ratios round up and the larger one wins, so the decode fits inside width x height. For
		// example, 1000x600 into 300x300 gives ratios 4 and 2, so inSampleSize is 4. A zero width
		// or height makes the ratio infinite.
		int heightRatio = (int)Math.ceil( (float)bmpFactoryOptions.outHeight / (float)height);
		int widthRatio = (int)Math.ceil( (float)bmpFactoryOptions.outWidth /(float) width);

		if (heightRatio > 1 || widthRatio > 1){
			if (heightRatio > widthRatio){

				bmpFactoryOptions.inSampleSize = heightRatio;
			}else{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		/*
		 *  Obtenemos y configuramos el factor de escala para el bitmap
		 */
		int currentRatio = res.getDisplayMetrics().densityDpi;
		// With inDensity equal to inTargetDensity, no density rescaling happens, so only
		// inSampleSize changes the pixel size.
		bmpFactoryOptions.inTargetDensity = currentRatio;
		bmpFactoryOptions.inDensity = currentRatio;
		bmpFactoryOptions.inScaled = true;

		// This must be reset, or the second decode would also return no pixels.
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, bmpFactoryOptions);

		return bitmap;

	}

	public static Bitmap LoadImage (String URL, BitmapFactory.Options bmOptions)
	{        
		Bitmap bitmap = null;
		InputStream in = null;        
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
			in.close();
		} catch (Exception e1) {
			return null;
		}      

		return bitmap;
	}

	/**
	 * If neither factor shrinks, the smaller one is used so neither side exceeds the target.
	 * Otherwise the larger one is used. For example, 200x100 into 400x400 gives factors 2 and 4,
	 * so it scales by 2 to 400x200.
	 */
	public static Bitmap loadAspectRatioBitmap(Context context, String file, int width, int height)
	{
		// Obtenemos la imagen reducida para las dimensiones dadas y el factor de escala
		Bitmap bitmap = LoadAndShrinkBitmap(context, file, width, height);
		if(bitmap != null)
		{
			float widthBitmap = bitmap.getWidth();
			float heightBitmap = bitmap.getHeight();
			float scaleWidth = ((float) width) / widthBitmap;
			float scaleHeight = ((float) height) / heightBitmap;

			// seleccionamos la escala mayor
			float finalScale = scaleWidth;

			// Si las dos de aumentan la escala pero tomamos la menor
			if(scaleWidth >= 1 && scaleHeight >= 1)
				finalScale = (scaleWidth<scaleHeight) ? scaleWidth : scaleHeight;
			// o las dos se disminuyen, pero mantenemos la menor
			else
				finalScale = (scaleWidth>scaleHeight) ? scaleWidth : scaleHeight;

			// escalamos el bitmap
			Bitmap tmp = bitmap;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(widthBitmap * finalScale), Math.round(heightBitmap * finalScale), true);
			tmp.recycle();
		}
		return bitmap;
	}

	public static Bitmap LoadAndShrinkBitmap(Context context, String file, int width, int height)
	{

		/* 
		 * First parse the image width and height so we don't need to read the entire file
		 */
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Indicamos que queremos obtener el Bitmap a null para unicamente catpurar el biwBounds
		bmpFactoryOptions.inJustDecodeBounds = true;

		Bitmap bitmap =  BitmapFactory.decodeFile(file, bmpFactoryOptions); // Ya habrá hecho el decode para obtener el border
		int heightRatio = (int)Math.ceil( (float)bmpFactoryOptions.outHeight / (float)height);
		int widthRatio = (int)Math.ceil( (float)bmpFactoryOptions.outWidth /(float) width);

		if (heightRatio > 1 || widthRatio > 1){
			if (heightRatio > widthRatio){

				bmpFactoryOptions.inSampleSize = heightRatio;
			}else{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		/*
		 *  Obtenemos y configuramos el factor de escala para el bitmap
		 */
		int currentRatio = context.getResources().getDisplayMetrics().densityDpi;
		bmpFactoryOptions.inTargetDensity = currentRatio;
		bmpFactoryOptions.inDensity = currentRatio;
		bmpFactoryOptions.inScaled = true;

		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		return bitmap;
	}

	/**
	 * The sample size uses rounded-down ratios and the smaller of the two, so the decoded image
	 * stays at least as large as the view. It is then scaled by the larger factor so it covers the
	 * view, and nothing is cut off. For example, 1200x800 into 300x300 gives ratios 4 and 2,
	 * sample 2, a 600x400 decode and a scale of 0.75, so 450x300.
	 */
	public static Bitmap centerCrop(Context context, String file, int widthView, int heightView)
	{
		int inSampleSize = calculateInSampleSize(widthView, heightView, file, true, true);
		Bitmap bitmap = decodeFile(context, file, inSampleSize);


		if(bitmap != null)
		{
			float widthBitmap = bitmap.getWidth();
			float heightBitmap = bitmap.getHeight();
			float scaleWidth = ((float) widthView) / widthBitmap;
			float scaleHeight = ((float) heightView) / heightBitmap;

			// seleccionamos la escala mayor de las dos con el fin de evitar los bordes vacios
			float finalScale = scaleWidth;
			finalScale = (scaleWidth>scaleHeight) ? scaleWidth : scaleHeight;

			// escalamos el bitmap para hacerlo coincidir con las dimensiones de la vista
			Bitmap tmp = bitmap;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(widthBitmap * finalScale), Math.round(heightBitmap * finalScale), true);
			tmp.recycle();
		}
		return bitmap;
	}

	public static Bitmap decodeFile(Context context, String file, int inSampleSize)
	{
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inSampleSize = inSampleSize;
		int currentRatio = context.getResources().getDisplayMetrics().densityDpi;
		bmpFactoryOptions.inTargetDensity = currentRatio;
		bmpFactoryOptions.inDensity = currentRatio;
		bmpFactoryOptions.inScaled = true;

		return BitmapFactory.decodeFile(file, bmpFactoryOptions);
	}

	/**
	 * upper=true truncates the ratios and false rounds them up. crop=true picks the smaller ratio
	 * and false the larger. The result stays 1 unless one ratio exceeds 1.
	 */
	private static int calculateInSampleSize(int widthView, int heightView, String file, boolean crop,  boolean upper)
	{
		int inSampleSize = 1;
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int widthRatio = 1;
		int heightRatio = 1;
		if(upper)
		{
			// counts the number of times
			widthRatio = (int) (  (float)bmpFactoryOptions.outWidth / (float)widthView );
			heightRatio = (int) ( (float)bmpFactoryOptions.outHeight / (float)heightView );
		}
		else
		{
			widthRatio = (int)Math.ceil( (float)bmpFactoryOptions.outWidth / (float)widthView);
			heightRatio = (int)Math.ceil( (float)bmpFactoryOptions.outHeight /(float)heightView);
		}

		if (heightRatio > 1 || widthRatio > 1){
			// centercrop
			if(crop)
			{
				inSampleSize = (heightRatio<widthRatio) ? heightRatio : widthRatio;
			}
			else
			{
				if (heightRatio > widthRatio){
					inSampleSize = heightRatio;
				}else{
					inSampleSize = widthRatio;
				}	
			}
		}




		return inSampleSize;
	}

	/**
	 * Shrinks the image to fit the full default display size.
	 */
	public static Bitmap LoadAndShrinkBitmapFromResource (Resources res, int resId, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return LoadAndShrinkBitmapFromResource (res, resId, display.getWidth(),display.getHeight());
	}

	public static Bitmap LoadAndShrinkBitmapFromResource (Resources res, int resId, int width, int height)
	{

		/* 
		 * First parse the image width and height so we don't need to read the entire file
		 */
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Indicamos que queremos obtener el Bitmap a null para unicamente catpurar el biwBounds
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap =  BitmapFactory.decodeResource(res, resId, bmpFactoryOptions); // Ya habrá hecho el decode para obtener el borderbounds

		int heightRatio = (int)Math.ceil( (float)bmpFactoryOptions.outHeight / (float)height);
		int widthRatio = (int)Math.ceil( (float)bmpFactoryOptions.outWidth /(float) width);

		if (heightRatio > 1 || widthRatio > 1){
			if (heightRatio > widthRatio){

				bmpFactoryOptions.inSampleSize = heightRatio;
			}else{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		/*
		 *  Obtenemos y configuramos el factor de escala para el bitmap
		 */
		int currentRatio = res.getDisplayMetrics().densityDpi;
		bmpFactoryOptions.inTargetDensity = currentRatio;
		bmpFactoryOptions.inDensity = currentRatio;
		bmpFactoryOptions.inScaled = true;

		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, bmpFactoryOptions);

		return bitmap;
	}

	/**
	 * The stream is decoded twice, first for bounds and then for pixels, so it is buffered, marked
	 * and reset in between.
	 */
	public static Bitmap LoadAndShrinkBitmapFromInputStream (Resources res, InputStream inputStream, int width, int height)
	{
		/* 
		 * First parse the image width and height so we don't need to read the entire file
		 */
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Indicamos que queremos obtener el Bitmap a null para unicamente catpurar el biwBounds
		bmpFactoryOptions.inJustDecodeBounds = true;
		inputStream = new BufferedInputStream(inputStream);
		inputStream.mark(Integer.MAX_VALUE);
		Bitmap bitmap =  BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions); // Ya habrá hecho el decode para obtener el borderbounds
		try {
			inputStream.reset();
		} catch (IOException e) {
			return null;
		}

		int heightRatio = (int)Math.ceil( (float)bmpFactoryOptions.outHeight / (float)height);
		int widthRatio = (int)Math.ceil( (float)bmpFactoryOptions.outWidth /(float) width);

		if (heightRatio > 1 || widthRatio > 1){
			if (heightRatio > widthRatio){

				bmpFactoryOptions.inSampleSize = heightRatio;
			}else{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		/*
		 *  Obtenemos y configuramos el factor de escala para el bitmap
		 */
		int currentRatio = res.getDisplayMetrics().densityDpi;
		bmpFactoryOptions.inTargetDensity = currentRatio;
		bmpFactoryOptions.inDensity = currentRatio;
		bmpFactoryOptions.inScaled = true;

		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);

		return bitmap;
	}


	/**
	 * Unlike the other loaders, this one sets no density options before the second decode.
	 */
	public static AspectRatioBitmap LoadShrinkAndAspectRatioBitmapFromResource (Resources res, int resId, int width, int height)
	{

		/* 
		 * First parse the image width and height so we don't need to read the entire file
		 */
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Indicamos que queremos obtener el Bitmap a null para unicamente catpurar el biwBounds
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap =  BitmapFactory.decodeResource(res, resId, bmpFactoryOptions); // Ya habrá hecho el decode para obtener el borderbounds

		int heightRatio = (int)Math.ceil( (float)bmpFactoryOptions.outHeight / (float)height);
		int widthRatio = (int)Math.ceil( (float)bmpFactoryOptions.outWidth /(float) width);

		if (heightRatio > 1 || widthRatio > 1){
			if (heightRatio > widthRatio){

				bmpFactoryOptions.inSampleSize = heightRatio;
			}else{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, bmpFactoryOptions);

		return aspectRatio (bitmap, bmpFactoryOptions, width, height);
	}

	/**
	 * Fits the bitmap inside realWidth x realHeight while keeping its aspect ratio, and returns
	 * the offset that centres it. For example, 800x400 (ratio 2.0) into 600x600 (ratio 1.0) is
	 * scaled to 600x300 with y = (600-300)/2 = 150. When the ratios are equal, the bitmap is
	 * returned unscaled at offset 0,0.
	 */
	private static AspectRatioBitmap aspectRatio(Bitmap bitmap, BitmapFactory.Options options, int realWidth, int realHeight)
	{
		AspectRatioBitmap aspectRatioBitmap = new AspectRatioBitmap();
		aspectRatioBitmap.x = 0;
		aspectRatioBitmap.y = 0;
		int bandsOrientation = NO_BANDS; 

		// The caller has already done the full decode, so these are the sampled dimensions, not
		// the original file's.
		final int outWidth = options.outWidth;
		final int outHeight = options.outHeight;

		int resultWidth = outWidth;
		int resultHeight = outHeight;


		float mRatio = (float)options.outWidth / options.outHeight;
		float realRatio = (float)realWidth / realHeight;

		// realRatio es mayor que la mas pequeña -> por lo que el espacio de la pantalla se reduce para ajustar el height
		// realRatio es menor que la mas grande -> por lo que el espacio de la pantalla se reduce para ajustar el width
		if(realRatio < mRatio)
		{
			resultWidth = realWidth;
			resultHeight = Math.round(resultWidth / mRatio);
			bandsOrientation = HORIZONTAL_BANDS;

		}
		else if(realRatio > mRatio)
		{
			resultHeight = realHeight;
			resultWidth = Math.round(resultHeight * mRatio);
			bandsOrientation = VERTICAL_BANDS;

		}
		else
		{
			resultWidth = realWidth;
			resultHeight = realHeight;
			bandsOrientation = NO_BANDS;
		}

		if(bandsOrientation != NO_BANDS)
		{
			Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, true);
			bitmap.recycle();
			bitmap = tmpBitmap;

			if(bandsOrientation == VERTICAL_BANDS)
			{
				aspectRatioBitmap.x = (realWidth - resultWidth)/2;
			}
			else
			{
				aspectRatioBitmap.y = (realHeight - resultHeight)/2;
			}
		}

		aspectRatioBitmap.bitmap = bitmap;
		return aspectRatioBitmap;
	}

	/**
	 * Returns null for any status other than 200. The cast throws for URLs that are not HTTP or
	 * HTTPS. Only the connect timeout is set.
	 */
	private static InputStream OpenHttpConnection(String strURL) throws IOException 
	{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(TIME_OUT);

		HttpURLConnection httpConn = (HttpURLConnection)conn;
		httpConn.setRequestMethod("GET");
		httpConn.connect();

		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			inputStream = httpConn.getInputStream();
		}
		return inputStream;
	}

	private static File saveFile(File file, InputStream inputStream) throws IOException
	{
		FileOutputStream fileOutputStreamFichero = new FileOutputStream( file);
		byte[] buffer = new byte[BUFFER_SIZE];


		FileOutputStream fileOutputStream = fileOutputStreamFichero;
		int bytesLeidos = inputStream.read(buffer);

		// The loop stops at any result of 0 or less, and -1 marks the end of the stream. An empty
		// stream deletes the file and throws.
		if(bytesLeidos <= 0){
			removeFile(file);
			throw new IOException("No bites url");
		}

		while(bytesLeidos > 0)
		{        	
			fileOutputStream.write(buffer, 0, bytesLeidos);

			bytesLeidos = inputStream.read(buffer);
		}

		fileOutputStream.close();
		inputStream.close();

		return file;
	}

	/**
	 * Children are removed first because a directory is deleted only once it is empty.
	 */
	public static void removeFileDirectoryRecursively(File fileToRemove){
		if (fileToRemove != null){

			if (fileToRemove.isDirectory()) {
				for (File f : fileToRemove.listFiles())
					removeFileDirectoryRecursively(f);
			}
			
			removeFile(fileToRemove);

		}
	}
	
	/**
	 * False both when the file is missing and when the delete fails.
	 */
	public static boolean removeFile(File fileToRemove)
	{
		boolean isRemoved = false;
		if(fileToRemove.exists())
			isRemoved = fileToRemove.delete();
		return isRemoved;
	}
}
