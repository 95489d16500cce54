/*
 * Builds an ACTION_SEND intent with a subject, text, a MIME type and optionally a stream URI
 * parsed from pathObjectToShare as given, then shows it in a chooser titled tituloDialog. Null
 * subject or text is sent as an empty string.
 */
package com.gi.androidutilities.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SocialShare {
	
	public static void share(Activity context, String tituloDialog, String subject, String extraTxt, String MIMEType, String pathObjectToShare, boolean shareFile, boolean startActivityForResult, int resultCode){
		
		Intent intent = new Intent(Intent.ACTION_SEND);

		// Source of the data
		if(shareFile && pathObjectToShare != null){
			intent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.parse(pathObjectToShare));
		}
		subject = (subject == null)?"":subject;
		extraTxt = (extraTxt == null)?"":extraTxt;
		// Subject for email
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, extraTxt);
		intent.setType(MIMEType);
		// resultCode is used as the request code that the caller's onActivityResult receives.
		if(startActivityForResult){
			context.startActivityForResult(Intent.createChooser(intent, new String(
					tituloDialog)), resultCode);
		}else {
			context.startActivity(Intent.createChooser(intent, new String(
					tituloDialog)));
		}
	}
}
