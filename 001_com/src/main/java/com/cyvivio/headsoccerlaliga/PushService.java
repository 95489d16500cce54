package com.cyvivio.headsoccerlaliga;

import android.content.Context;
import android.util.Log;

import com.gi.genericlibrary.system.exception.RegisterCRMException;
import com.gi.genericlibrary.system.exception.SecureIdNotFoundException;
import com.gi.pushlibrary.C2DMManager;
import com.gi.pushlibrary.data.NotificationData;

/**
 * Wraps the shared C2DMManager singleton. Each instance holds only its own logging flag.
 */
public class PushService {

	//Push Library
	private final static String EMAIL_OF_SENDER = "push-sender@mail.example"; // Use Google account used for OUR_APP account's sender_id. This email is the sender of messages.
	private final static String SENDER_ID = "YOUR_SENDER_ID"; //OUR_APP sender_id
	private final static String VERSION_ID = "132"; //version ID of the application
	private final static String APP_NAME = "Head Soccer La Liga";
	
	//Indicates the name of the app icon (R.drawable.___app_icon___) in string format.
	//Is used when a new Notification is sent and are going to show in the status bar.
	public final static String PUSH_NOTIFICATION_ICON = "app_icon";

	//This is the class, which will receive a notification banner when it is received such push message. 
	public final static String PUSH_ACTIVITY_CLASS_NAME = "com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity";
	
	//This is the class that will be informed when a new push message arrives.
	public final static String PUSH_SERVICE_CLASS_NAME = "com.cyvivio.headsoccerlaliga.HeadSoccerC2DMReceiver";
	
	/**
	 * Public and not final, so reassigning it changes the tag for every instance.
	 */
	public static String TAG = "PUSH_NOTIFICATION_LIB";
	
	public final static NotificationData.TypeNotification TYPE_NOTIFICATION = NotificationData.TypeNotification.Notification;
	public final static NotificationData.TypeIntentNotification TYPE_INTENT_NOTIFICATION =  NotificationData.TypeIntentNotification.Start_class;

	/**
	 * Off by default, so only Error messages appear until enableLogging(true) is called.
	 */
	private boolean loggingEnabled = false;
	
	
	private NotificationData getNotificationData(Context context){
		
		NotificationData data = new NotificationData(context);
		
		data.setTypeNotification(TYPE_NOTIFICATION);
		data.setTypeIntentNotification(TYPE_INTENT_NOTIFICATION );
		data.setIcon(PUSH_NOTIFICATION_ICON);
		data.setMainClassQualifiedName(PUSH_ACTIVITY_CLASS_NAME);
		data.setServiceClassQualifiedName(PUSH_SERVICE_CLASS_NAME);
		data.setTitle(APP_NAME);
		
		return data;
	}
	
	
	/**
	 * Logging message types
	 */
	protected static enum LogTypes {
		/** Verbose message */
		Verbose,
		/** Info message */
		Info,
		/** Error message */
		Error,
		/** Warning message */
		Warning,
		
	}
	
	protected void LogMessage(String msg, LogTypes type) {
		
		// Errors are always logged, other types only when logging is enabled
		if (loggingEnabled || type == LogTypes.Error)
		
		switch (type) {
			case Verbose:
				Log.v(TAG, msg);
				break;
			case Info:
				Log.i(TAG, msg);
				break;
			case Warning:
				Log.w(TAG, msg);
				break;
			case Error:
				Log.e(TAG, msg);
				break;

			default:
				break;
		}
	}



	public void enableLogging(boolean log){
		loggingEnabled = log;
	}


	public void init(Context context){

		try {

			LogMessage("Initializing push with values - EMAIL_OF_SENDER: " + EMAIL_OF_SENDER + ", SENDER_ID: " + SENDER_ID + ", VERSION_ID:" + VERSION_ID + ""
					,LogTypes.Info);

			NotificationData notData = getNotificationData(context);

			// Only SecureIdNotFoundException is handled; other exceptions reach the caller.
			C2DMManager.shareC2DMManager().init(context, notData, EMAIL_OF_SENDER, SENDER_ID, VERSION_ID, true);
		}
		catch (SecureIdNotFoundException e) {
			LogMessage(e.getMessage(),LogTypes.Error);
		}
	}
	



	public void registerInPushNotifications(final Context finalContext)
	{

		// Runs off the caller's thread so this method returns at once. Each call starts a new
		// thread, so repeated calls can overlap.
		Thread thread = new Thread(new Runnable() {
			public void run() 
			{
				boolean registeredInGenera = false;

				if (C2DMManager.shareC2DMManager().isRegisterInC2DM(finalContext))
				{	//the device is already registered

					LogMessage("Client is already registered in Google C2DM",LogTypes.Info);

					try {
						registeredInGenera = C2DMManager.shareC2DMManager().registerInGeneraCRM(finalContext);

					} catch (RegisterCRMException e) {
						LogMessage(e.getMessage(),LogTypes.Error);
					}
				}
				else
				{	//case when the device is not registered, the following lines send an intent to Google in order to register the device
					LogMessage("Registering in Google C2DM ...",LogTypes.Info);

					try{
						C2DMManager.shareC2DMManager().registerInGoogleC2DM(finalContext);
					}catch(Exception e){
						LogMessage(e.getMessage(),LogTypes.Error);
					}
				}

				LogMessage("Registered in Genera: " + registeredInGenera,LogTypes.Info);
				
			}
		});
		thread.start();
	}
	
	public void unRegister(final Context finalContext){
		Thread unRegisterThread = new Thread(new Runnable() {
			// Steps run in a fixed order: CRM, then Google C2DM, then disabling push. Nothing is
			// caught here, so an exception in one step skips the later ones and ends the thread.
			public void run() {
				LogMessage("Unregistering push notifications in Genera CRM",LogTypes.Info);		
				String resultUnregister = C2DMManager.shareC2DMManager().unregisterInGeneraCRM(finalContext);
				LogMessage("Ungegister in GeneraCRM with result: " + resultUnregister,LogTypes.Info);
				
				LogMessage("Unregistering push notifications in Google C2DM",LogTypes.Info);
				C2DMManager.shareC2DMManager().unregisterInGoogleC2DM(finalContext);
				
				LogMessage("Disabling push notifications",LogTypes.Info);
				C2DMManager.shareC2DMManager().disablePush(finalContext);
			}
		});
		
		unRegisterThread.start();

	}

}
