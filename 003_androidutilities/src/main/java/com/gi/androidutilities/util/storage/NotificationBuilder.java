package com.gi.androidutilities.util.storage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

/**
 * NotificationBuilder.
 */
public class NotificationBuilder 
{
    /**
     * Instantiates a new NotificationBuilder.
     */
    public NotificationBuilder() {}	
	
    /**
     * BuildNotification.
     *
     * @param context input context.
     * @param to class to go the notification.
     * @param noticacionIcon notification icon.
     * @param ticketText notification ticker text.
     * @param when notification date.
     * @param expandedTitle expandend notification tittle.
     * @param expandedText expanded notification text.
     */
    public static Notification BuildNotification(Context context, Class<?> to, int noticacionIcon, String ticketText, long when, String expandedTitle, String expandedText)
    {
    	
    	Intent notificationIntent = new Intent(context, to );
		// Request code 0 and no flags, so a matching pending intent for the same target class may
		// be reused.
		PendingIntent contentIntent  = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new Notification(noticacionIcon, ticketText, when);		
		notification.setLatestEventInfo(context, expandedTitle, expandedText, contentIntent);
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		//Vibrar
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		long[] vibrate = {0, 100, 200, 300};
		notification.vibrate = vibrate;
		//Luces
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.GREEN;
		// The LED is on for 300 ms and off for 1000 ms. FLAG_SHOW_LIGHTS is what enables the LED.
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		
		//Opciones adicionales	
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
    }
}
