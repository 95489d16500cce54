/*
 * Holds the registration data for a push server (user, time zone, language, firmware, model,
 * registration id, version, sender values and a push-enabled flag), builds the register,
 * unregister and check request strings from it, and persists it in the preferences file named by
 * NAME_FILE_PREFERENCE. An instance is filled either from the field constructor or from
 * loadFromPreferences, which also builds a fresh NotificationData from the same file.
 * saveToPreferences writes the notification data first and then every field, and
 * existsInPreferences reports whether a complete record was found or saved. C2DMDataTokens extends
 * this class and stores its own keys in the same file.
 */
package com.gi.pushlibrary.data;

import android.content.Context;

import com.gi.genericlibrary.preferences.PreferencesGeneric;

import java.io.File;

public class C2DMData
{
	/**
	 * Both hosts are read once, when the class is initialized, from system properties with the
	 * literal as fallback, so setting the property later has no effect on these constants.
	 */
	public static final String 	HOST						= System.getProperty("push.crm.host", "http://crma.interactivecdn.com");
	public static final String	HOST_ACTION_CHECKING		= System.getProperty("push.crm.checking", "http://static.crma.interactivecdn.com/static/a.gif?");
	public static final String	CRMA_PROD					= "http://crma.interactivecdn.com";
	public static final String	CRMA_PREPROD				= "http://crmaprepro.interactivecdn.com";
	
	/**
	 * Path segments that follow HOST in the register and unregister URLs.
	 */
	public static final String	ACTION_REGISTER				= "register_download";
	public static final String	ACTION_UNREGISTER			= "unregister_download";
	
	/**
	 * Single preferences file shared by these keys, by the NOTIFICATION_* keys of NotificationData
	 * and by the token keys of C2DMDataTokens, so key names across those classes must stay
	 * distinct.
	 */
	public static final String   NAME_FILE_PREFERENCE    = "preference_c2dm";
	
	/**
	 * Key names in the preferences file; FIRMWARE, MODEL, REGISTRATION_ID and STORE also serve as
	 * parameter names in the register POST body.
	 */
	public static final String  UID                         = "UID";                          // Usuario
	public static final String	TIME_ZONE_ID				= "TIME_ZONE_ID";				 // ES,	EU
	public static final String	ISO_CODE					= "ISO_CODE";					 // es,	en
	public static final String	FIRMWARE					= "FIRMWARE";                    // AS
	public static final String	MODEL						= "MODEL";                       // Samsung GT-S5230
	public static final String	REGISTRATION_ID				= "REGISTRATION_ID";             // Device Token
	public static final String	VERSION_ID					= "VERSION_ID";                  // Aplicacion
	public static final String	STORE						= "STORE";	
	public static final String  SENDER_MAIL                 = "SENDER_MAIL";
    public static final String  SENDER_ID                   = "SENDER_ID";
    
    /**
     * GCM is only ever sent as the fixed pair GCM=True, while PUSH_ENABLED is stored but not sent
     * in any request built here.
     */
    public static final String  GCM                         = "GCM";
    public static final String  PUSH_ENABLED                = "PUSH_ENABLED";
	
    /**
     * True after saveToPreferences or after a load that found every required key; the field
     * constructor leaves it false.
     */
    protected boolean existsInPreferences;
	
    private NotificationData notificationData;      // Datos de la notificacion
    
	private String  uid;							// Usuario
	private String	timeZoneId;						// ES,	EU
	private String	langIsoCode;					// es,	en
	private String	firmware;						// AS
	private String	model;							// Samsung GT-S5230
	private String	registrationId;					//Device Token
	private String	versionId;						// Aplicacion
	private String  senderMail;
	private String  senderID;
	private boolean pushEnabled;

	/**
	 * In a subclass this call reaches the subclass override of loadFromPreferences, not the method
	 * in this class.
	 */
	public C2DMData(Context context)
	{
	    this.loadFromPreferences(context);
	}
	
	/**
	 * Reads and writes nothing; the values live only in memory until saveToPreferences is called,
	 * so existsInPreferences stays false until then.
	 */
	public C2DMData(NotificationData notificationData, String uid, String timeZoneId, String langIsoCode,
					String firmware, String model, String registrationId, String versionId, String senderMail, String senderID, boolean pushEnabled)
	{
	    this.notificationData   = notificationData;
		this.uid				= uid;
		this.timeZoneId			= timeZoneId;
		this.langIsoCode	 	= langIsoCode;
		this.firmware			= firmware;
		this.model				= model;
		this.registrationId		= registrationId;
		this.versionId      	= versionId;
		this.senderMail			= senderMail;
		this.senderID           = senderID;
		this.existsInPreferences = false;
		this.pushEnabled        = pushEnabled;
	}

	/**
	 * Appends the registration id and ";check," plus the version to HOST_ACTION_CHECKING, then
	 * turns only spaces into %20; for registrationId "abc" and versionId "1 0" the tail becomes
	 * abc;check,1%200.
	 */
	public String buildCheckingRequestURL()
	{
		StringBuilder sbRequest = new StringBuilder(C2DMData.HOST_ACTION_CHECKING);
		sbRequest.append(registrationId);
		sbRequest.append(";check," + versionId);

		return sbRequest.toString().replace(" ", "%20");
	}
	
	/**
	 * Example: firmware "AS", model "GT S5230", registrationId "r1" and a blackberry store give
	 * FIRMWARE=AS&MODEL=GT%20S5230&REGISTRATION_ID=r1&GCM=True&STORE=2; only spaces are encoded,
	 * so '&' or '=' inside a value reaches the body unchanged.
	 */
	public String buildRegisterRequestPOSTData(Context context)
	{
	    StringBuilder sbRequest = new StringBuilder();
	    sbRequest.append(FIRMWARE + "=" + firmware);
        sbRequest.append("&" + MODEL + "=" + model);
        sbRequest.append("&" + REGISTRATION_ID + "=" + registrationId);
        sbRequest.append("&" + GCM + "=True");
        
        // The STORE pair is left out when there is no notification data or it has no store.
        if (notificationData != null)
        {
            if (notificationData.getStore() != null)
            {
                sbRequest.append("&" + STORE + "=" + notificationData.getStore().id);
            }
        }
		
		return sbRequest.toString().replace(" ", "%20");
	}
	
	/**
	 * Joins HOST, the register action, uid, time zone, language and version with File.separator;
	 * with uid "u1", "ES", "es" and "2.0" the path after HOST is /register_download/u1/ES/es/2.0
	 * on Android, where the separator is '/'.
	 */
	public String buildRegisterRequestURL(Context context)
	{
		StringBuilder sbPost = new StringBuilder(HOST + File.separator + ACTION_REGISTER);
		sbPost.append(File.separator + uid);
		sbPost.append(File.separator + timeZoneId);
		sbPost.append(File.separator + langIsoCode);
		sbPost.append(File.separator + versionId);
        
        return sbPost.toString().replace(" ", "%20");
	}
	
	/**
	 * Same layout as the register URL but carries only uid and version after the unregister
	 * action.
	 */
	public String buildUnregisterRequestURL()
	{
		StringBuilder sbPost = new StringBuilder(HOST + File.separator + ACTION_UNREGISTER);
		sbPost.append(File.separator + uid);
		sbPost.append(File.separator + versionId);

		return sbPost.toString().replace(" ", "%20");
	}

	public boolean existsInPreferences()
	{
		return existsInPreferences;
	}

	public String getFirmware()
	{
		return firmware;
	}
	
	public String getLangIsoCode()
	{
		return langIsoCode;
	}
	
	public String getModel()
	{
		return model;
	}

	public NotificationData getNotificationData()
    {
        return this.notificationData;
    }

	public String getRegistrationId()
	{
		return registrationId;
	}
	
	public String getSenderID()
    {
        return senderID;
    }

	public String getSenderMail()
	{
		return senderMail;
	}
	
	public String getTimeZoneId()
	{
		return timeZoneId;
	}
	
	public String getUid()
	{
		return uid;
	}

	public String getVersionId()
	{
		return versionId;
	}
	
	public boolean isPushEnabled()
    {
        return this.pushEnabled;
    }
	
	/**
     * Carga la informacion de la peticion de registro del fichero de preferencias
     * @param context Contexto
     */
	public void loadFromPreferences(Context context)
    {
	    // Replaces any previous notification data with a new instance loaded from the same
	    // preferences file.
	    notificationData    = new NotificationData(context);
	    
	    uid                 = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, UID);
	    timeZoneId          = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, TIME_ZONE_ID);
        langIsoCode         = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, ISO_CODE);
        firmware            = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, FIRMWARE);
        model               = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, MODEL);
        registrationId      = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, REGISTRATION_ID);
        versionId           = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, VERSION_ID);
        senderMail          = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, SENDER_MAIL);
        senderID            = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, SENDER_ID);
        pushEnabled         = PreferencesGeneric.getPreferenceBoolean(context, NAME_FILE_PREFERENCE, PUSH_ENABLED);
        
        // The record counts as present only when all eight of these values differ from the library
        // default; senderMail and pushEnabled are not checked, so a missing sender mail alone
        // still yields true.
        if(    uid.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || timeZoneId.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || langIsoCode.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || firmware.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || model.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || registrationId.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || versionId.equals(PreferencesGeneric.DEFAULT_VALUE_STRING)
            || senderID.equals(PreferencesGeneric.DEFAULT_VALUE_STRING))
        {
            this.existsInPreferences = false;
        }
        else
        {
            this.existsInPreferences = true;
        }
    }
	
	/**
     * Guarda la informacion de la peticion de registro en el fichero de preferencias
     * @param context Contexto
     */
	public void saveToPreferences(Context context)
	{
	    // Writes the notification settings first, so notificationData must be set; after
	    // loadFromPreferences it always is, but the field constructor takes whatever the caller
	    // passed.
	    notificationData.saveToPreferences(context);
	    
	    PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, UID, uid);
	    PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, TIME_ZONE_ID, timeZoneId);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, ISO_CODE, langIsoCode);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, FIRMWARE, firmware);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, MODEL, model);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, REGISTRATION_ID, registrationId);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, VERSION_ID, versionId);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, SENDER_MAIL, senderMail);
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, SENDER_ID, senderID);
        PreferencesGeneric.setPreferenceBoolean(context, NAME_FILE_PREFERENCE, PUSH_ENABLED, pushEnabled);
        
        // Set without checking the values, so a save of default or empty fields still reports a
        // stored record.
        existsInPreferences = true;
	}

	/**
	 * The setters below change memory only; call saveToPreferences to persist the change.
	 */
	public void setNotificationData(NotificationData notificationData)
    {
        this.notificationData = notificationData;
    }

	public void setPushEnabled(boolean pushEnabled)
    {
        this.pushEnabled = pushEnabled;
    }

	public void setRegistrationId(String registrationId)
	{
		this.registrationId = registrationId;
	}
	
	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}
}

/*
Platform
(FIRMWARE) String.					Platform of the User (E.g.: AS, ...)
Model
(MODEL) String.					    Platform model (E.g.: Samsung GT-S5230).
Registration identifier
(REGISTRATION_ID) String.			RegistrationId received in the registration
Email
(SENDER_MAIL) String.				Email user account
Store
(STORE) Int.						Store to which the account belongs (0:Google, 2:Blackberry)
*/
