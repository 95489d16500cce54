/*
 * Gets a picture from the camera or a gallery app, decodes it downsampled, turns it upright from
 * its orientation data, scales it to fit the requested width and height, and hands it to the
 * bitmapCreated hook before returning it. capturePhoto stores the target file in fotoCamera and
 * onActivityResult reads it later, so both must run on the same instance, such as the one
 * getInstance keeps. Files go under external storage when it is mounted writable, and under the
 * app's files directory otherwise. The class also saves bitmaps to temporary files and shares
 * bitmaps or files through an ACTION_SEND chooser.
 */
package com.gi.androidutilities.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.gi.androidutilities.manager.BitmapManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class PickImage {
	public static final String MIME_TYPE_JPG = "image/jpg";
	
	private final String EXTENSION = ".jpg";
	private final String PATH = ".tmpcutImages";
	
	/**
	 * Records whether the last path resolution chose internal storage; set by
	 * getPathExternalInternal.
	 */
	private boolean internal = true;
	/**
	 * Storage states returned by thereIsSD; only SD_OK selects external storage.
	 */
	private final int SD_NOT_WRITABLE = 0;
	private final int SD_PROBLEM = 1;
	private final int SD_OK = 2;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_CAPTURE_PHOTO = 12341;
	public static final int REQUEST_CODE_PICK_GALLERY = 12342;
	
	/**
	 * File the camera is told to write into; it stays null until capturePhoto runs.
	 */
	private File fotoCamera;
	
	private static PickImage pickImage = null;
	
	/**
	 * Lazily builds one shared instance whose bitmapCreated does nothing; a caller that needs the
	 * hook must subclass PickImage instead.
	 */
	public static PickImage getInstance(){
		if(pickImage == null){
			pickImage = new PickImage(){
				@Override
				protected void bitmapCreated(Bitmap bitmapPicked, Activity acti) {
					
				}
				
			};
		}
		return pickImage;
	}

	/**
	 * Lanza la cámara para tomar una fotografía; el resultado se recoge en onActivityResult
	 * @param context activity
	 */
	public void capturePhoto(Context context) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// createFile already creates an empty file, giving the camera a concrete location. Passing
		// its URI as EXTRA_OUTPUT makes the camera write the full image there instead of returning
		// only a thumbnail.
		fotoCamera = createFile(context, PATH);
		fotoCamera.getParentFile().mkdirs(); // Will create parent directories if not exists

		Uri uri = Uri.fromFile(fotoCamera);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		((Activity)context).startActivityForResult(Intent.createChooser(intent,
				"Selecciona para tomar una foto"), REQUEST_CODE_CAPTURE_PHOTO);
	}

	public File createFile(Context context, String path){
		if(path == null){
			path = PATH;
		}
		// The name uses the millisecond clock without its first third of digits, so a 13-digit
		// value keeps its last 9. Two calls in the same millisecond get the same name, and the
		// existing file is then returned unchanged.
		String id = String.valueOf(System.currentTimeMillis());
		id = id.substring(id.length() / 3);
		File fileFather = new File(getPathExternalInternal(context, path));
		if(!fileFather.exists()){
			fileFather.mkdirs();
		}
		File file = new File(fileFather.getAbsolutePath() + File.separator + "tmp" + id + EXTENSION);
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return file;
	}


	/**
	 * Métodos para tomar la imagen desde una galería
	 * @param context activity
	 */
	public void pickGallery(Context context) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		((Activity)context).startActivityForResult(Intent.createChooser(intent,
				"Selecciona Aplicación de galería"),REQUEST_CODE_PICK_GALLERY);
	}
	
	/**
	 * Este metodo captura resultado de la camara 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param width
	 * @param height
	 * @param acti
	 * @return bitmap obtenido
	 */
	public Bitmap onActivityResult(int requestCode, int resultCode, Intent data, int width, int height, Activity acti){
		Bitmap actualBitmap = null;

		int rotate = 0;
		// Anything but RESULT_OK, or a request code other than the two below, leaves actualBitmap
		// null, so null is returned and bitmapCreated is not called.
		if (resultCode == Activity.RESULT_OK) {

			Uri currImageURI;
			InputStream is;
			int inSampleSize;
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_PHOTO: //Foto capturada con la camara
				if(fotoCamera == null){
					return null;
				}
				actualBitmap = smallPhoto(fotoCamera.getAbsolutePath(), width, height);
				// The decoded photo passes through BitmapManager before rotation, while the
				// rotation itself is read from the file's EXIF data.
				actualBitmap = BitmapManager.flipBitmapRecibeFromCameraFront(acti, actualBitmap, 2);
				rotate = calculateRotation(fotoCamera.getAbsolutePath());
				break;
			case REQUEST_CODE_PICK_GALLERY: //Foto seleccionada desde la galería
				currImageURI = data.getData();
				try {
					is = acti.getContentResolver().openInputStream(currImageURI);
				} catch (FileNotFoundException e) {
					is = null;
				}
				
				// Reading the bounds consumes the first stream, so it is closed and a second
				// stream is opened for the real decode.
				inSampleSize = calculateInSampleSize(is, height, width);

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				

				try {
					is = acti.getContentResolver().openInputStream(currImageURI);
				} catch (FileNotFoundException e) {
					is = null;
				}
				actualBitmap = smallPhotoStream(is, inSampleSize);

				// Gallery images take their rotation from the media store's orientation column
				// rather than from EXIF.
				rotate = calculateRotation(currImageURI, acti);
				break;
			default:
				break;
			}
		}
		
		if(actualBitmap != null && !actualBitmap.isRecycled()){
			if(rotate != 0){
				int widthTmp = actualBitmap.getWidth();
				int heightTmp = actualBitmap.getHeight();
				Matrix matrix = new Matrix();
				// Rotating about the centre yields a bitmap with width and height swapped for 90
				// or 270 degrees; the source is recycled once the copy exists.
				matrix.postRotate(rotate, widthTmp/2, heightTmp/2);
				Bitmap result = Bitmap.createBitmap(actualBitmap, 0, 0,
						widthTmp, heightTmp, matrix, true);
				actualBitmap.recycle();
				actualBitmap = result;
			}
	
			// Scaling runs after rotation, so the fit uses the upright width and height.
			actualBitmap = scaleBitmap(actualBitmap, width, height);
			
			bitmapCreated(actualBitmap, acti);
		}
		return actualBitmap;
	}
	
	private int calculateRotation(Uri uri, Context c){
		int orientation = 0;
		String[] projection = new String[] { "orientation" };
		// Queries a single orientation column; a null cursor or an empty result gives 0.
		Cursor c1 = c.getContentResolver().query(uri, projection, null, null, null);
		if(c1 == null){
			return orientation;
		}
		if(c1.moveToFirst()){
			orientation = c1.getInt(0);
		}
		c1.close();
		// The media store's orientation column already holds degrees.
		return orientation;
	}
	
	private int calculateRotation(int orientation){
		int rotate = 0;
		// Only the three plain rotations map to degrees; normal, undefined and mirrored
		// orientations all give 0.
		switch(orientation){
		case ExifInterface.ORIENTATION_ROTATE_90: rotate=90; break;
		case ExifInterface.ORIENTATION_ROTATE_180: rotate=180; break;
		case ExifInterface.ORIENTATION_ROTATE_270: rotate=270; break;
		}

		return rotate;
	}
	
	private int calculateRotation(String imagePath){
		int rotate=0;
		try {
			// A missing tag reads as ORIENTATION_NORMAL, and an unreadable file throws; both end
			// as 0.
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			rotate = calculateRotation(orientation);
			Log.v("tag", "Exif orientation: " + orientation + " rotation " + rotate);

		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return rotate;
	}
	
	private Bitmap scaleBitmap(Bitmap actualBitmap, float width, float height){
		float scaleWidth = width/actualBitmap.getWidth();
		float scaleHeight = height/actualBitmap.getHeight();
		// The smaller ratio wins, so the whole image fits inside width by height with its aspect
		// kept. For a 1000x500 bitmap into 400x400, the ratios are 0.4 and 0.8, the scale is 0.4
		// and the result is 400x200. Smaller images are enlarged the same way.
		float scale = scaleWidth>scaleHeight?scaleHeight:scaleWidth;
		float widthBitmapFinal = actualBitmap.getWidth()*scale;
		float heightBitmapFinal = actualBitmap.getHeight()*scale;
		Bitmap bitmapFinal = Bitmap.createScaledBitmap (actualBitmap, (int)widthBitmapFinal, (int)heightBitmapFinal, true);
		// createScaledBitmap can return the same object when the size is unchanged, and that
		// object must not be recycled.
		if(bitmapFinal != actualBitmap){
			actualBitmap.recycle();
		}
		
		return bitmapFinal;
	}
	
	protected abstract void bitmapCreated(Bitmap bitmapPicked, Activity acti);
	
	/************************************** Calcular el tamanio posible **********************/
	private int calculateInSampleSize(InputStream is, int height, int width) {
		int reduceBitmap;

		// inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, but it
		// still reads the stream, which cannot be reused afterwards.
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(is, null, options);
		
		reduceBitmap = reduceBitmap(options, width, height);

		return reduceBitmap;
	}

	private int calculateInSampleSize(Resources res, int resourceID, int width) {
		int reduceBitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resourceID, options);
		
		// Only the width counts, by integer division: a 1200-pixel-wide resource with width 500
		// gives 2, and a width larger than the resource gives 0, which BitmapFactory treats like
		// 1.
		int reduceBitmapWidth = options.outWidth / width;
		reduceBitmap = reduceBitmapWidth;
		return reduceBitmap;
	}


	/************************************** Métodos para generar un bitmap reducido **********************/

	private Bitmap smallPhotoStream(InputStream is, int inSampleSize){
		Bitmap bitmapReduced;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize= inSampleSize;
		bitmapReduced = BitmapFactory.decodeStream(is, null, options);
		
		return bitmapReduced;

	}

	public Bitmap smallPhotoResource(Resources res, int resourceID, int width){
		Bitmap bitmapReduced;
		Bitmap bitmapReducedExact;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize= calculateInSampleSize(res, resourceID, width);

		bitmapReduced = BitmapFactory.decodeResource(res, resourceID, options);
		

		//Forzamos a tener la imagen exactamente del tamanio correcto
		float scale = (float)width/(float)bitmapReduced.getWidth();
		// Continuing the 1200-wide example, the decode is 600 wide. For an 800-pixel height the
		// scale is 500/600 and the target height about 666.7, so both ratios in scaleBitmap match
		// and the result is 500x666.
		bitmapReducedExact = scaleBitmap(bitmapReduced, width, bitmapReduced.getHeight()*scale);
		if(bitmapReducedExact != bitmapReduced){
			bitmapReduced.recycle();
		}
		return bitmapReducedExact;
	}


	private Bitmap smallPhoto(String pathName, int width, int height) {	

		int reduceBitmap;
		Bitmap bitmapReduced;
		BitmapFactory.Options options = new BitmapFactory.Options();
				
		options.inJustDecodeBounds = true;
		// The first pass only reads the size; the second pass, with inJustDecodeBounds off,
		// decodes the pixels at the computed sample size.
		BitmapFactory.decodeFile(pathName, options);
		
		reduceBitmap = reduceBitmap(options, width, height);
		
		options.inJustDecodeBounds = false;
		options.inSampleSize= reduceBitmap;

		bitmapReduced = BitmapFactory.decodeFile(pathName, options);
		
		return bitmapReduced;
	}
	
	private int reduceBitmap(BitmapFactory.Options options, int windowsWidth, int windowsHeight){
		int reduceBitmapWidth;
		int reduceBitmapHeight;
		int reduceBitmap;
		// Takes the larger of the two integer ratios: a 4000x3000 image for 1000x1000 gives 4 and
		// 3, so 4. Both window sizes must be nonzero, since they are divisors.
		reduceBitmapWidth = options.outWidth / windowsWidth;
		reduceBitmapHeight = options.outHeight / windowsHeight;
		reduceBitmap = reduceBitmapHeight;
		reduceBitmap = reduceBitmapWidth>reduceBitmapHeight?reduceBitmapWidth:reduceBitmapHeight;
		return reduceBitmap;
	}
	

	/************************************** Métodos relacionados con la ubicación para guardar la imagen **********************/

	private String getExternalStorageDirectory(String pathName) {
		// The folder under the external storage root is created here if absent, so callers always
		// receive a directory that exists.
		String result = Environment.getExternalStorageDirectory().getAbsolutePath();
		result = result+addSlashes(pathName);
		File file = new File(result);
		if (!file.exists()){
			file.mkdirs();
		}
		
		return result;
	}
	
	public String getPathExternalInternal(Context context, String path){
		// Only a writable mount uses external storage; a read-only or missing card falls back to
		// the app's internal files directory.
		if (thereIsSD() == SD_OK){
			setInternal(false);
			path = getExternalStorageDirectory(path);
		}else{
			setInternal(true);
			path = getInternalStorageDirectory(context, path);
		}
		return path;
	}

	private String getInternalStorageDirectory(Context context, String pathName) {
		String result = context.getFilesDir().getAbsolutePath();
		result = result+addSlashes(pathName);
		File file = new File(result);
		if (!file.exists()){
			file.mkdirs();
		}

		return result;
	}

	/**
	 * Define si el archivo sera guardado en la memoria interna o en la externa
	 * @param internal true la memoria es interna, false cualquier otro caso
	 */
	private void setInternal(boolean internal) {
		this.internal = internal;
	}
	
	private String addSlashes(String fileName){
		// Wraps the name in separators, so .tmpcutImages becomes /.tmpcutImages/ with a /
		// separator, and a name that is already wrapped is unchanged.
		String res = fileName;
		if(!res.startsWith(File.separator)){
			res = File.separator+res;
		}
		if(!res.endsWith(File.separator)){
			res = res+File.separator;
		}
		return res;
	}

	/************************************** Métodos para guardar el archivo **********************/
	
	public File saveBitmap(Context acti, Bitmap bitmap, String path, Bitmap.CompressFormat compressFormat) throws IOException{
		// The bitmap is not recycled here, so the caller keeps ownership of it.
		File file = createFile(acti, path);
		saveBitmap(bitmap, file, false, compressFormat);
		return file;
	}

	private void saveBitmap(Bitmap bitmapToSave, File file, boolean recycle, Bitmap.CompressFormat compressFormat) throws IOException{
		if(bitmapToSave != null){
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 applies to lossy formats; a null bitmap leaves the file as empty as
			// createFile made it.
			bitmapToSave.compress(compressFormat, 90, out);
			out.close();
			if(recycle){
				bitmapToSave.recycle();
			}
		}
	}

	/************************************** Metodo para enviar mediante MIME TYPE **********************/

	/**
	 * Envia un bitmap codificado como JPG
	 * @param bitmapToSend
	 * @param context
	 * @param tituloDialogID
	 * @param subjectID
	 * @param extraTxt
	 * @param MIMEType
	 * @param shareFile
	 */
	public void send(Bitmap bitmapToSend, Context context, Integer tituloDialogID, Integer subjectID, String extraTxt, String MIMEType, boolean shareFile){
		String subject=""; String tituloDialog="";
		// A null id leaves the string empty instead of looking up a resource.
		if(subjectID != null){
			subject = context.getResources().getString(subjectID);
		}
		if(tituloDialogID != null){
			tituloDialog = context.getResources().getString(tituloDialogID);
		}
		send(bitmapToSend, context, tituloDialog, subject, extraTxt, MIMEType, shareFile);
	}
	
	/**
	 * Envia un bitmap codificado como JPG
	 * @param bitmapToSend
	 * @param context
	 * @param tituloDialog
	 * @param subject
	 * @param extraText
	 * @param MIMEType
	 * @param shareFile
	 */
	public void send(Bitmap bitmapToSend, Context context, String tituloDialog, String subject, String extraText, String MIMEType, boolean shareFile){
		// The file comes from the shared instance's createFile in the default folder. saveBitmap
		// writes the bitmap as JPEG whatever MIMEType says, then recycles bitmapToSend. On an
		// IOException nothing is sent.
		File fileToShare = PickImage.getInstance().createFile(context, null);
		try {
			saveBitmap(bitmapToSend, fileToShare, true, Bitmap.CompressFormat.JPEG);
			send(fileToShare, context, tituloDialog, subject, extraText, MIMEType, shareFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends with MIME type
	 * @param file
	 * @param context
	 * @param tituloDialogID
	 * @param subjectID
	 * @param extraTxt
	 * @param MIMEType
	 * @param shareFile
	 */
	public void send(File file, Context context, Integer tituloDialogID, Integer subjectID, String extraTxt, String MIMEType, boolean shareFile){
		String subject=""; String tituloDialog="";
		if(subjectID != null){
			subject = context.getResources().getString(subjectID);
		}
		if(tituloDialogID != null){
			tituloDialog = context.getResources().getString(tituloDialogID);
		}
		send(file, context, tituloDialog, subject, extraTxt, MIMEType, shareFile);
	}
	
	/**
	 * Sends with MIME Type
	 * @param file
	 * @param context
	 * @param tituloDialog
	 * @param subject
	 * @param extraText
	 * @param MIMEType
	 * @param shareFile
	 */
	public void send(File file, Context context, String tituloDialog, String subject, String extraText, String MIMEType, boolean shareFile){
		String prefixFile = "file://";
		Intent intent = new Intent(Intent.ACTION_SEND);

		// Source of the data
		if(shareFile && file != null){
			intent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.parse(prefixFile + file.getAbsolutePath()));
		}
		subject = (subject == null)?"":subject;
		extraText = (extraText == null)?"":extraText;
		// Subject for email
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
		intent.setType(MIMEType);
		// tituloDialog must not be null, because new String copies it.
		context.startActivity(Intent.createChooser(intent, new String(
				tituloDialog)));
	}
	
	/**
	 * Verifica si hay alguna memoria SD
	 * @return
	 */
	private int thereIsSD(){
		int thereIsSD= SD_PROBLEM;
		String state = Environment.getExternalStorageState();

		// Maps the external storage state to SD_OK when mounted, SD_NOT_WRITABLE when mounted
		// read-only, and SD_PROBLEM otherwise.
		if(Environment.MEDIA_MOUNTED.equals(state)){
			thereIsSD = SD_OK;
		}else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			thereIsSD = SD_NOT_WRITABLE;
		}else{
			thereIsSD = SD_PROBLEM;
		}
		
		return thereIsSD;
	}
}
