/*
 * Writes a bitmap to a file on a background thread while a non-cancelable progress dialog is
 * shown. onPreExecute shows the dialog. doInBackground creates missing folders, compresses the
 * bitmap at quality 100 and recycles it. onPostExecute calls a success or failure hook for
 * subclasses to override and then dismisses the dialog. fullFilePath holds the written path after
 * success and null after failure.
 */
package com.gi.androidutilities.util.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gi.androidutilities.R;

import java.io.File;
import java.io.FileOutputStream;

public class ExportBitmapToFile extends AsyncTask<Intent, Void, Boolean> {

	private Bitmap bitmap;
	private String filePath;
	private String fileName;
	private String fileExtension;
	private Bitmap.CompressFormat bitmapCompress;
	protected String fullFilePath;
	private ProgressDialog m_progressDialog = null;
	private Context context;

	public ExportBitmapToFile(Context context, Bitmap bitmap, String filePath,
			String fileName, String fileExtension,
			Bitmap.CompressFormat bitmapCompress) {
		this.context = context;
		this.bitmap = bitmap;
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileExtension = fileExtension;
		this.bitmapCompress = bitmapCompress;
		this.fullFilePath = null;
	}

	@Override
	protected void onPreExecute() {

		m_progressDialog = new ProgressDialog(context);
		m_progressDialog.setTitle(context
				.getString(R.string.dialog_export_image_to_file_title));
		m_progressDialog.setMessage(context
				.getString(R.string.dialog_export_image_to_file_mesagge));
		m_progressDialog.setCancelable(false);
		m_progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Intent... params) {

		try {
			File f = new File(filePath);
			if (!f.exists())
				f.mkdirs();
			// For filePath /a/b, fileName pic and extension PNG the target is /a/b/pic.png; only
			// the extension text is lowercased, and the encoding comes from bitmapCompress alone.
			fullFilePath = new StringBuilder(filePath).append("/")
					.append(fileName).append(".")
					.append(fileExtension.toLowerCase()).toString();
			FileOutputStream out = new FileOutputStream(
					new File(fullFilePath));
			bitmap.compress(bitmapCompress, 100, out);
			out.flush();
			out.close();
			// The bitmap is recycled only on success, so the caller must not draw it afterwards;
			// if an exception is thrown earlier it stays usable.
			bitmap.recycle();
			return true;
		} catch (Exception e) {
			fullFilePath = null;
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean bool) {
		super.onPostExecute(bool);
		// The hooks run before the dialog is dismissed, so they still see it on screen.
		if (bool) {
			onExportSucced();
		} else {
			onExportFailed();
		}
		if (m_progressDialog.isShowing())
			m_progressDialog.dismiss();
	}

	protected void onExportSucced() {
		
	}
	
	protected void onExportFailed(){
		
	}

}
