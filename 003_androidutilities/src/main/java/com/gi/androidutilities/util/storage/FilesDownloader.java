/*
 * Fetches files over HTTP, or from a given stream, into a local cache and reuses the cached copy
 * until it grows too old. Public downloadFile overloads build a relative local path, by default
 * the URL's last segment under localPath. They funnel into a private worker that roots the path on
 * /sdcard when external storage is mounted writable, or in the app cache directory otherwise. The
 * worker deletes a stale copy, returns a copy above 200 bytes, and otherwise creates the file and
 * streams into it. All settings are static and shared by every caller. Further helpers build
 * folders and files on internal or external storage.
 */
package com.gi.androidutilities.util.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FilesDownloader {

	public static String tag = "FilesDownloader";
	private static String localPath = ".tmp";
	private static int bufferSize = 1024;
	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000, used as the default age limit.
	 */
	private final static Long DAY = 1000L*60L*60L*24;
	private static String localSDPath = "/sdcard";
	private static Long tooOldTime = DAY;
	/**
	 * When true, thereIsSD reports SD_PROBLEM whatever the media state, so paths go to the cache
	 * directory.
	 */
	static boolean forceNoSD = false;
	/**
	 * When true, the no-connection check is skipped and a missing file still goes on to the
	 * download attempt.
	 */
	static boolean localMode = false;

	/**
	 * Records which branch the last getPathExternalInternal or getFileExternalInternal call took.
	 */
	private static boolean internal = false;

	public static int SD_NOT_WRITABLE = 0;
	public static int SD_PROBLEM = 1;
	public static int SD_OK = 2;

	// //////////////////////
	// ///GET FILES SIMPLE
	// //////////////////////

	public static File downloadFile(final Context context, String pathUrlString)
			throws IOException, MalformedURLException {

		// Null local path and null age make createPathLocal derive the name from the URL and make
		// isTooOld use the shared default age.
		return downloadFile(context, pathUrlString, null, null);
	}

	// //////////////////////
	// ///GET FILES WITH AGED TIME
	// //////////////////////

	public static File downloadFile(final Context context, String pathUrlString,
			Long tooOldTime) throws IOException, MalformedURLException {

		String nombreArchivo = urlToArchiveName(pathUrlString);

		return downloadFile(
				context,
				pathUrlString,
				new StringBuilder(String.valueOf(localPath)).append(File.separator)
						.append(nombreArchivo).toString(), tooOldTime);
	}

	// //////////////////////
	// ///GET FILES WITH AGED TIME AND SPECIFIC LOCAL NAME
	// //////////////////////

	public static File downloadFile(final Context context, String pathUrlString,
			String pathLocalString, Long tooOldTime) throws IOException {
		
		pathLocalString = createPathLocal(pathLocalString, pathUrlString);

		// The storage root is chosen on each call from the media state at that moment.
		File fileLocal = downloadFile(context, pathUrlString, pathLocalString,
				tooOldTime, thereIsSD() == SD_OK);

		return fileLocal;
	}


	// //////////////////////
	// ///GET FILES WITH AGED TIME AND SPECIFIC LOCAL NAME
	// //////////////////////
	public static File downloadFile(final Context context, String pathUrlString,
			String pathLocalString, String fileName, Long tooOldTime) throws IOException {
		
		if (pathLocalString==null)
			pathLocalString = localPath;
			
		String ter="";
		// A separator is added only when missing, so dir and dir/ with fileName x.txt both give
		// dir/x.txt.
		if (!pathLocalString.endsWith(File.separator))
			ter = File.separator;
			
		return downloadFile(
				context,
				pathUrlString,
				new StringBuilder(pathLocalString).append(ter)
						.append(fileName).toString(), tooOldTime);
	}

	public static int thereIsSD() {
		// SD_PROBLEM is returned for any state other than mounted or mounted read-only, and always
		// while forceNoSD is set.
		int thereIsSD = SD_PROBLEM;

		String state = Environment.getExternalStorageState();

		if (!forceNoSD) {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				thereIsSD = SD_OK;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				thereIsSD = SD_NOT_WRITABLE;
			}
		}

		return thereIsSD;
	}

	private static String createPathLocal(String pathLocalString, String pathUrlString){
		
		String pathString = pathLocalString;
		
		// A caller-supplied path is used unchanged; only null falls back to localPath plus the
		// URL's last segment.
		if (pathString == null) {
			String ter="";
			if (!localPath.endsWith(File.separator))
				ter = File.separator;
			
			pathString = new StringBuilder(localPath).append(ter)
					.append(urlToArchiveName(pathUrlString)).toString();
		}		
		return pathString;
	}
	
	private static File downloadFile(final Context context, String pathUrlString,
			String pathLocalStringWithoutSD, Long tooOldTime, boolean isInSD)
			throws IOException {

		
		File fileLocal = null;

		fileLocal = instanciatePathFile(context, isInSD, pathLocalStringWithoutSD);

		// Without a network the call fails here only if no copy exists at all. A stale copy passes
		// this check, is deleted in the next step, and the connection attempt then decides the
		// outcome.
		if (!localMode && !thereIsConnection(context) && !fileLocal.exists()) {
			throw new IOException("EXCEPTION_NO_THERE_ISCONECTION");
		}

		// A missing file reports lastModified 0 and so counts as too old, but removeFile deletes
		// only existing files, so nothing happens.
		if (isTooOld(fileLocal, tooOldTime)) {
			removeFile(fileLocal);
		}

		// A local copy is reused only if it is larger than 200 bytes
		if (fileLocal.exists() && fileLocal.length() > 200) {

			return fileLocal;

		} else if (!createFileLocal(fileLocal)) {

			// If the folder cannot be prepared, the File is returned anyway, possibly not
			// existing, instead of an exception being thrown.
			return fileLocal;
		}

		try {
			URL pageUrl = new URL(pathUrlString);
			HttpURLConnection con = (HttpURLConnection) pageUrl
					.openConnection();
			// getInputStream throws IOException on connection failures and HTTP error responses,
			// which leads to the cleanup below.
			InputStream iStream = con.getInputStream();
			return saveFile(fileLocal, iStream);
		} catch (IOException e) {
			// Deleting the placeholder created above means no empty or partial file is left behind
			// before the exception is rethrown.
			removeFile(fileLocal);
			throw e;
		}

	}

	public static File downloadFile(final Context context,
			InputStream inputStream, String localRootPath, Long tooOldTime)
			throws IOException {

		if (localRootPath == null)
			localRootPath = localPath;

		// Here localRootPath names the target file itself, resolved against /sdcard or the cache
		// directory just like a URL-derived path.
		File fileLocal = instanciatePathFile(context, thereIsSD() == SD_OK,
				localRootPath);

		return downloadFile(context, inputStream, fileLocal, tooOldTime);
	}

	private static File downloadFile(final Context context,
			InputStream inputStream, File fileLocal, Long tooOldTime)
			throws IOException {

		if (!localMode && !thereIsConnection(context) && !fileLocal.exists()) {
			throw new IOException("no connection");
		}

		if (isTooOld(fileLocal, tooOldTime)) {
			removeFile(fileLocal);
		}

		// A local copy is reused only if it is larger than 200 bytes
		if (fileLocal.exists() && fileLocal.length() > 200) {

			return fileLocal;

		} else if (!createFileLocal(fileLocal)) {

			return fileLocal;

		} else {
			// saveFile reads and closes the stream; on the two reuse branches above the stream is
			// returned unread, and closing it stays with the caller.
			return saveFile(fileLocal, inputStream);
		}
	}

	private static File instanciatePathFile(Context context, boolean isInSD,
			String pathLocalStringWithoutSD) {

		String pathSeparator = "";
		// A leading separator is added only when missing, so .tmp/a.png becomes /sdcard/.tmp/a.png
		// on external storage.
		if (!pathLocalStringWithoutSD.startsWith(File.separator))
			pathSeparator = File.separator;

		File fileLocal;
		if (isInSD) {
			String pathLocalString = new StringBuilder(localSDPath).append(
					pathSeparator).append(pathLocalStringWithoutSD).toString();
			fileLocal = new File(pathLocalString);
		} else {

			File fileCacheParent = context.getCacheDir();
			fileLocal = new File(new StringBuilder(
					fileCacheParent.getAbsolutePath()).append(File.separator)
					.append(pathLocalStringWithoutSD).toString());
		}
		return fileLocal;
	}

	/**
	 * Returns the raw response stream without checking connectivity; the caller must close it.
	 */
	public static InputStream getInputStream(String pathUrlString)
			throws IOException {

		URL pageUrl = new URL(pathUrlString);
		HttpURLConnection con = (HttpURLConnection) pageUrl.openConnection();
		InputStream iStream = con.getInputStream();
		return iStream;
	}

	/**
	 * Returns true once the parent folder exists or was created, even if the file itself could not
	 * be created. An exception, such as a path with no parent, gives false.
	 */
	public static boolean createFileLocal(File fileLocal) {
		boolean directoryCreated = false;
		try {
			String directory = fileLocal.getParent();
			File filePath = new File(directory);
			directoryCreated = createDirectoryLocal(filePath);
			if (directoryCreated) {
				if (!fileLocal.createNewFile()) {
					Log.w(tag, "ERROR AL CREAR EL FICHERO ");
				}
				directoryCreated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directoryCreated;
	}

	public static boolean createDirectoryLocal(File directory) {
		boolean directoryCreated = true;
		try {

			// The result is false only when an exception is thrown; a failed mkdirs just logs a
			// warning and still returns true.
			if (!directory.exists() && !directory.mkdirs()) {
				Log.w(tag,
						new StringBuilder(directory.getName())
								.append(", directorio no creado pues ya existia --> ")
								.append(directory.getAbsolutePath()).toString());

			}
		} catch (Exception e) {
			directoryCreated = false;
		}
		return directoryCreated;
	}

	private static File saveFile(File fileLocal, InputStream iStream)
			throws IOException {

		FileOutputStream fileOutputStreamFichero = new FileOutputStream(
				fileLocal);
		byte[] buffer = new byte[bufferSize];

		FileOutputStream fileOutputStream = fileOutputStreamFichero;

		// The first read is checked on its own so that an empty response deletes the file and
		// raises IOException, rather than leaving an empty cache entry.
		int bytesLeidos = iStream.read(buffer);

		if (bytesLeidos <= 0) {
			// No se copiaron bytes
			removeFile(fileLocal);
			fileOutputStream.close();
			iStream.close();
			throw new IOException("No bites url");
		}

		// Copies in bufferSize chunks of 1024 bytes until read returns -1 at end of stream.
		while (bytesLeidos > 0) {
			fileOutputStream.write(buffer, 0, bytesLeidos);
			bytesLeidos = iStream.read(buffer);
		}

		fileOutputStream.close();
		iStream.close();
		return fileLocal;
	}

	// /////////////////////////////////////////////////////
	// /////////////////GERENTEALES
	// /////////////////////////////////////////////////////

	public static boolean thereIsConnection(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		boolean hayConexion = false;
		info = connectivity.getActiveNetworkInfo();
		// Any connected active network counts, roaming or not; a missing or disconnected active
		// network gives false.
		if (info != null) {
			if (info.isConnected()) {
				if (info.isRoaming()) {

					hayConexion = true;

				} else {
					hayConexion = true;
				}
			} else {
				hayConexion = false;
			}

		} else {
			hayConexion = false;

		}
		return hayConexion;
	}

	public static boolean isTooOld(File fichero, Long tooOldTime) {
		// Null means the shared default, one day unless setTooOldTime changed it.
		if (tooOldTime == null)
			tooOldTime = FilesDownloader.tooOldTime;

		try {
			// With the one-day default, a file modified 25 hours ago gives 90,000,000 > 86,400,000
			// and is too old; a missing file, with lastModified 0, is always too old.
			if (System.currentTimeMillis() - fichero.lastModified() > tooOldTime) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean removePath(String pathToRemove) {
		return removeFile(new File(pathToRemove));
	}

	public static boolean removeFile(File fichero) {

		boolean isRemoved = false;

		if (fichero.exists()) {
			isRemoved = fichero.delete();

		}

		return isRemoved;
	}

	/**
	 * Recurses into subfolders but deletes only files, so folders remain. A null listing, as
	 * returned for a missing or unreadable folder, is skipped.
	 */
	private static void eraseAllOldArchives(File[] ficheros, long tooOldTime) {
		if (ficheros == null)
			return;

		for (File fichero : ficheros) {
			if (fichero.isDirectory()) {
				eraseAllOldArchives(fichero.listFiles(), tooOldTime);
			} else if (isTooOld(fichero, tooOldTime)) {
				removeFile(fichero);
			}
		}
	}

	public static void eraseAllOldArchives(Context context, String path,
			long tooOldTime) {

		if (path == null)
			path = localPath;

		// The root is resolved like a download target, so only the folder under the current
		// storage choice is cleaned.
		File raiz = instanciatePathFile(context, thereIsSD() == SD_OK, path);

		File[] ficheros = raiz.listFiles();

		eraseAllOldArchives(ficheros, tooOldTime);
	}

	public static String urlToArchiveName(String urlArchivo) {
		String[] urlArchivoSeparada = urlArchivo.split("/");
		String nombreArchivo = urlArchivoSeparada[urlArchivoSeparada.length - 1];

		return nombreArchivo;
	}

	public static String getLocalPath() {
		return localPath;
	}

	public static void setLocalPath(String localPath) {
		FilesDownloader.localPath = localPath;
	}

	public static long getTooOldTime() {
		return tooOldTime;
	}

	/**
	 * Changes the default age for every later call that passes null.
	 */
	public static void setTooOldTime(long isTooOld) {
		FilesDownloader.tooOldTime = isTooOld;
	}

	public static void setInLocalMode(boolean isInlocalMode) {
		localMode = isInlocalMode;
	}

	public static void setForceNoSD(boolean forceNoSD) {
		FilesDownloader.forceNoSD = forceNoSD;
	}

	
	
	/**
	 * Uses external storage when it is writable and internal files storage otherwise, records the
	 * choice in internal, and creates the folder in either case.
	 */
	public static String getPathExternalInternal(Context context, String pathAndFileName){
		String path = null;

		if (FilesDownloader.thereIsSD() == FilesDownloader.SD_OK){
			setInternal(false);

			path = getExternalStorageDirectory(pathAndFileName);
		}else{
			setInternal(true);
			path = getInternalStorageDirectory(context, pathAndFileName);
		}
		
		
				
		return path;
	}

	public static String getFileExternalInternal(Context context, String pathAndFileName){
		String path = null;

		if (FilesDownloader.thereIsSD() == FilesDownloader.SD_OK){
			setInternal(false);
			path = getExternalStorageFile(pathAndFileName);
		}else{
			setInternal(true);
			path = getInternalStorageFile(context, pathAndFileName);
		}
		
		return path;
	}	
	
	public static String getInternalStorageFile(Context context, String pathAndFileName){
		File dir = context.getFilesDir();
		File file = new File(dir, pathAndFileName);
		// Missing parent folders are created before the empty file. A failed createNewFile only
		// prints the stack trace, and the path is still returned.
		if (!file.exists() || !file.getParentFile().exists()){
			file.getParentFile().mkdirs();
			if (!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return file.getAbsolutePath();
	}
	
	public static String getInternalStorageDirectory(Context context, String pathName){
		// For pathName docs the result is the files directory path followed by /docs/, keeping the
		// trailing separator in the returned string.
		StringBuilder result = new StringBuilder(context.getFilesDir()
				.getAbsolutePath()).append(addSlashes(pathName));
		File file = new File(result.toString());
		if (!file.exists())
			file.mkdirs();
		return result.toString();
	}
	
	public static String getExternalStorageFile(String fileName){
		
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir, fileName);
		if (!file.exists()){
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	
	public static String getExternalStorageDirectory(String pathName){
		StringBuilder result = new StringBuilder(
				Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(addSlashes(pathName));

		File file = new File(result.toString());

		if (!file.exists())
			file.mkdirs();
		return result.toString();
	}

	/**
	 * img becomes /img/, while /img/ is returned unchanged.
	 */
	private static String addSlashes(String fileName) {
		String res = fileName;
		if (!res.startsWith(File.separator))
			res = new StringBuilder(File.separator).append(res).toString();
		if (!res.endsWith(File.separator))
			res = new StringBuilder(res).append(File.separator).toString();
		return res;
	}
	
	private static void setInternal(boolean internal) {
		FilesDownloader.internal = internal;
	}

	public static boolean isInternal() {
		return internal;
	}
}
