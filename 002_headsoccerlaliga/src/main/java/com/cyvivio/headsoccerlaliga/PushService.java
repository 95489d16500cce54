package com.cyvivio.headsoccerlaliga;

import android.content.Context;
import android.util.Log;

import com.gi.genericlibrary.system.exception.RegisterCRMException;
import com.gi.genericlibrary.system.exception.SecureIdNotFoundException;
import com.gi.pushlibrary.C2DMManager;
import com.gi.pushlibrary.data.NotificationData;

/*
 * Class that manage the push notifications.
 */
public class PushService { 
		
	/** Active or deactive push logging. */
	private boolean loggingEnabled= false;
	
	/** The log tag. */
    public static String TAG = "PUSH_NOTIFICATION_LIB";
	
	//GAME-SPECIFIC VALUES
	/** The email of sender. */
	private static final String EMAIL_OF_SENDER = "push-sender@mail.example";
	
	/** The sender id. */
	private static final String SENDER_ID = "YOUR_SENDER_ID";					
	
	/** The version id. */
	private static final String VERSION_ID = "131";
	
	/** The push activity class name. */
	public static final String PUSH_ACTIVITY_CLASS_NAME = "com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity";
	
	/** The push notification icon. */
	public static final String PUSH_NOTIFICATION_ICON = "app_icon";
	
	/** The push service class name. */
	public static final String PUSH_SERVICE_CLASS_NAME = "com.cyvivio.headsoccerlaliga.HeadSoccerC2DMReceiver";
	
	/** The push app_name. */
	private static final String APP_NAME = "Head Soccer La Liga";
	
	/** The push type notification. */
	public static final NotificationData.TypeNotification TYPE_NOTIFICATION = NotificationData.TypeNotification.Notification;
	
	/**  The push type intent notification. */
	public static final NotificationData.TypeIntentNotification TYPE_INTENT_NOTIFICATION = NotificationData.TypeIntentNotification.Start_class;
	

	/**
	 * Initialize the push notification framework.
	 */
	public void init(Context context){
		NotificationData notificationData= null;
		String value= null;
		
		try {
			
			value= "Initializing push with values - EMAIL_OF_SENDER: " + EMAIL_OF_SENDER + ", SENDER_ID: " + SENDER_ID + ", VERSION_ID:" + VERSION_ID;
			LogMessage(value, LogTypes.Info);
			
			notificationData= this.getNotificationData(context);
			   
			C2DMManager.shareC2DMManager().init(context, notificationData, EMAIL_OF_SENDER, SENDER_ID, VERSION_ID, true);
			
		} catch (SecureIdNotFoundException exception) {
			// On a missing secure id the manager is never initialised; the error is logged but
			// init returns normally.
			LogMessage(exception.getMessage(), LogTypes.Error);
		}
	}
	
	/**
	 * Disable the push service.
	 * 
	 * @param context
	 */
	public void unRegister(Context context){
		// The anonymous Runnable can only capture a final local, hence this copy.
		final Context finalContext= context;
		
		// Disabling runs on a new thread; the method returns before disablePush completes.
		Thread thread= new Thread(new Runnable() {
			
			public void run() {
				LogMessage("Disabling push notifications", LogTypes.Info);
				C2DMManager.shareC2DMManager().disablePush(finalContext);
			}
			
		});
		
		thread.start();
	}
	
	/**
	 * Register in Google C2DM, or in CyviVio CRM if already registered in C2DM. 
	 */
	public void registerInPushNotifications(Context context){
		final Context finalContext = context;
		
		// Runs on a new thread, so the method returns before any registration finishes and the
		// caller gets no result.
		Thread thread= new Thread(new Runnable() {
			
			public void run() {
				boolean response = false;
				// A single run performs only one step: C2DM registration if it is missing,
				// otherwise CRM registration, so the CRM step happens on a later call.
				if (!C2DMManager.shareC2DMManager().isRegisterInC2DM(finalContext)) {
					LogMessage("Registering in Google C2DM ...", LogTypes.Info);
					try {
						C2DMManager.shareC2DMManager().registerInGoogleC2DM(finalContext);
					} catch (Exception e) {
						LogMessage(e.getMessage(), LogTypes.Error);
					}
				} else {
					LogMessage("Client is already registered in Google C2DM", LogTypes.Info);
					try {
						// Only RegisterCRMException is caught here; any other exception ends this
						// thread before the final log line.
						response = C2DMManager.shareC2DMManager().registerInGeneraCRM(finalContext);
					} catch (RegisterCRMException e) {
						LogMessage(e.getMessage(), LogTypes.Error);
					}
				}
				// response stays false when this run took the C2DM branch or the CRM call threw,
				// so false here does not mean C2DM registration failed.
				LogMessage("Registered in Genera: " + response, LogTypes.Info);
			}
			
		});
		
		thread.start();
	}
	
	/**
	 * Creates the NotificationData object that has the push notification configuration for each game.
	 *
	 * @param context
	 * @return the notificationData
	 */
	private NotificationData getNotificationData(Context context){
		NotificationData notificationData= null;
		
		// A fresh object per call, configured from the class constants.
		notificationData= new NotificationData(context);
		notificationData.setTypeNotification(TYPE_NOTIFICATION);
		notificationData.setTypeIntentNotification(TYPE_INTENT_NOTIFICATION);
		notificationData.setIcon(PUSH_NOTIFICATION_ICON);
		notificationData.setMainClassQualifiedName(PUSH_ACTIVITY_CLASS_NAME);
		notificationData.setServiceClassQualifiedName(PUSH_SERVICE_CLASS_NAME);
    	notificationData.setTitle(APP_NAME);
    	
		return notificationData;
	}

	/**
	 * Enable logging.
	 * 
	 * @param value
	 */
	public void enableLogging(boolean value) {
		loggingEnabled= value;
	}

	/**
	 * Output message. Errors are always logged.
	 * 
	 * @param message
	 * @param logType
	 */
	protected void LogMessage(String message, LogTypes logType) {
		// Errors always reach logcat; Verbose, Info and Warning appear only after
		// enableLogging(true).
		if (loggingEnabled || logType == LogTypes.Error) {	
			switch (logType) {
				case Verbose:
					Log.v(TAG, message);
					break;
				case Info:
					Log.i(TAG, message);
					break;
				case Error:
					Log.e(TAG, message);
					break; 
				case Warning:
					Log.w(TAG, message);
					break;
			}
		}
	}
	
	/**
	 * Used to log messages in the logcat.
	 */
	protected enum LogTypes{
		/** Log Verbose message. */
		Verbose,
		
		/** Log Info message. */
		Info,
		
		/** Log Error message. */
		Error,
		
		/** Log Warning message. */
		Warning
	}
}
