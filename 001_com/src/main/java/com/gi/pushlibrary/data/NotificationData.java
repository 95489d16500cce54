/*
 * Holds a notification's settings (title, section, message, icon, URL, two class names, two flags,
 * a check id, a store and two enum types) and persists all of them except the message in the same
 * preferences file as C2DMData, under NOTIFICATION_* keys. The constructor fills the object from
 * that file, setters change it in memory, and saveToPreferences writes it back. update copies four
 * fields from another instance and saves at once. Enum fields are stored as constant names and
 * read back with an exact match that ignores unknown text, and the numeric id of the store is what
 * C2DMData sends in the register request.
 */
package com.gi.pushlibrary.data;

import android.content.Context;

import com.gi.genericlibrary.preferences.PreferencesGeneric;

public class NotificationData
{
	/*
     * Constantes. 
     */
    public enum TypeNotification       { Notification, Check };
    public enum TypeIntentNotification { Start_class, View_link };
    
    /**
     * The id (0 or 2) goes into the STORE parameter of the register request, while the constant
     * name is what is stored in preferences.
     */
    public enum TypeNotificationStore { google(0), blackberry(2);
			        	
    	                                 int id; 
    	                                 private TypeNotificationStore(int id){this.id = id;}
                                       };
    
    /**
     * Keys live in C2DMData's preferences file, so they must not collide with its keys or with
     * token ids stored there.
     */
    private static final String         NOTIFICATION_ICON                   = "NOTIFICATION_ICON";
    private static final String         NOTIFICATION_TITLE                  = "NOTIFICATION_TITLE";
    private static final String         NOTIFICATION_TYPE                   = "NOTIFICATION_TYPE";
    private static final String         NOTIFICATION_TYPE_INTENT            = "NOTIFICATION_TYPE_INTENT";
    private static final String         NOTIFICATION_URL                    = "NOTIFICATION_URL";
    private static final String         NOTIFICATION_MAIN_CLASS             = "NOTIFICATION_MAIN_CLASS";
    private static final String         NOTIFICATION_SERVICE_CLASS          = "NOTIFICATION_SERVICE_CLASS";
    private static final String         NOTIFICATION_DEFAULT                = "NOTIFICATION_DEFAULT";
    private static final String         NOTIFICATION_CHECK_ALIVE            = "NOTIFICATION_CHECK_ALIVE";
    private static final String         NOTIFICATION_ID_CHECK               = "NOTIFICATION_ID_CHECK";
    private static final String         NOTIFICATION_STORE                  = "NOTIFICATION_STORE";
    private static final String         NOTIFICATION_SECTION                = "NOTIFICATION_SECTION";
    
    private String                      title;                      // Titulo de la notificacion
    private String                      section;                    // Seccion de la notificacion
    /**
     * Not saved or loaded by this class, so the message exists only in memory.
     */
    private String                      message;                    // Mensaje de la notificacion
    private String                      icon;                       // Icono de la notificacion
    private String                      urlNotification;            // URL de la notificacion
    private String                      mainClassQualifiedName;     // Actividad principal de la aplicacion
    private String                      serviceClassQualifiedName;  // Servicio de la aplicacion
    private Boolean                     defaultNotification;        // true cuando la notificacion es una notificacion por defecto
    private Boolean                     checkAlive;                 // true si el check con el servidor continua vivo
    private String                      idCheck;                    // Identificador del check
    private TypeNotificationStore       store;                      // Tienda a la que pertenece la cuenta
    
    private TypeNotification            typeNotification;
    private TypeIntentNotification      typeIntentNotification;
    
    /**
     * Constructor
     * 
     * @param context Contexto
     */
    public NotificationData(Context context)
    {
        super                   ();
        
        // Every field is set from the preferences file, except the enum fields when the stored
        // text is not a known constant name.
        this.loadFromPreferences(context);
    }
    
    /**
     * Exact, case-sensitive match against the constant names, so valueOf in the setter cannot
     * throw; "Check" gives true, "check" or "" gives false.
     */
    private Boolean existNotification(String typeNotificationStr)
    {
        Boolean result = false;
        
        if (typeNotificationStr == null || typeNotificationStr.equals(""))
        {
            return result;
        }
        
        for (TypeNotification wn : TypeNotification.values())
        {
            if (wn.toString().equals(typeNotificationStr))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Same exact-match rule as existNotification, applied to TypeIntentNotification; "View_link"
     * matches, "view_link" does not.
     */
    private Boolean existTypeIntent(String typeIntentNotificationStr)
    {
        Boolean result = false;
        
        if (typeIntentNotificationStr == null || typeIntentNotificationStr.equals(""))
        {
            return result;
        }
        
        for (TypeIntentNotification ti : TypeIntentNotification.values())
        {
            if (ti.toString().equals(typeIntentNotificationStr))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Takes a NotificationData parameter, so it overloads Object.equals and is not used by code
     * that calls equals(Object). Only icon, title and the two class names are compared, a null
     * field on this side matches any value, and a null argument gives true; with this.icon null
     * and nd.icon "a" the icon part still passes.
     */
    public boolean equals(NotificationData nd)
    {
    	boolean result = true;
    	if (nd != null)
    	{
    		result = (this.icon == null || this.icon.equals(nd.icon)) &&
    				 (this.title == null || this.title.equals(nd.title)) &&
    				 (this.mainClassQualifiedName == null || this.mainClassQualifiedName.equals(nd.mainClassQualifiedName)) &&
    				 (this.serviceClassQualifiedName == null || this.serviceClassQualifiedName.equals(nd.serviceClassQualifiedName));
    	}
    	
    	return result;
    }
    
    public Boolean getCheckAlive()
    {
        return this.checkAlive;
    }
    
    public Boolean getDefaultNotification()
    {
        return this.defaultNotification;
    }
    
    public String getIcon()
    {
        return this.icon;
    }
    
    public String getIdCheck()
    {
        return this.idCheck;
    }
    
    public String getMainClassQualifiedName()
    {
        return this.mainClassQualifiedName;
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    public String getSection()
    {
        return this.section;
    }
    
    public String getServiceClassQualifiedName()
    {
        return this.serviceClassQualifiedName;
    }
    
    public TypeNotificationStore getStore()
    {
        return this.store;
    }
    
    public String getTitle()
    {
        return this.title;
    }
    
    public TypeIntentNotification getTypeIntentNotification()
    {
        return this.typeIntentNotification;
    }
    
    public TypeNotification getTypeNotification()
    {
        return this.typeNotification;
    }
    
    public String getUrlNotification()
    {
        return this.urlNotification;
    }
    
    /**
     * Carga la informacion de la notificacion del fichero de preferencias
     * 
     * @param context Contexto
     */
    public void loadFromPreferences(Context context)
    {
        String strTypeNotif = null;
        String strTypeIntentNotif = null;
        
        strTypeNotif        = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TYPE);
        strTypeIntentNotif  = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TYPE_INTENT);

        // The String setters leave a field unchanged on unknown text, and since the constructor is
        // the caller, unknown text leaves these enum fields null.
        this.setTypeNotification(strTypeNotif);
        this.setTypeIntentNotification(strTypeIntentNotif);
        
        this.title                      = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TITLE);
        this.icon                       = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_ICON);
        this.urlNotification            = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_URL);
        this.mainClassQualifiedName     = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_MAIN_CLASS);
        this.serviceClassQualifiedName  = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_SERVICE_CLASS);
        this.defaultNotification        = PreferencesGeneric.getPreferenceBoolean(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_DEFAULT);
        this.checkAlive                 = PreferencesGeneric.getPreferenceBoolean(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_CHECK_ALIVE);
        this.idCheck                    = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_ID_CHECK);
        String strStore                 = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_STORE);
        this.section                    = PreferencesGeneric.getPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_SECTION);
        
        // A null string gives a null store, and a name that is not a constant makes valueOf throw,
        // which is caught and also gives null; "google" yields google, while "0" yields null.
        if (strStore == null)
        {
            this.store = null;
        }
        else
        {
            try
            {
                this.store = TypeNotificationStore.valueOf(strStore);
            }
            catch (Exception ex)
            {
                this.store = null;
            }
        }
    }
    
    /**
     * Guarda la informacion de la notificacion en el fichero de preferencias
     * 
     * @param context Contexto
     */
    public void saveToPreferences(Context context)
    {
        // These enums do not override toString, so the stored text is the constant name that the
        // exact match on load expects.
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TYPE          , typeNotification == null ? null : typeNotification.toString());
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TYPE_INTENT   , typeIntentNotification == null ? null : typeIntentNotification.toString());
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TITLE          , title);
        
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_TITLE          , title);
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_ICON           , icon);
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_URL            , urlNotification);
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_MAIN_CLASS     , mainClassQualifiedName);
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_SERVICE_CLASS  , serviceClassQualifiedName);
        PreferencesGeneric.setPreferenceBoolean(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_DEFAULT        , defaultNotification);
        PreferencesGeneric.setPreferenceBoolean(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_CHECK_ALIVE    , checkAlive);
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_ID_CHECK       , idCheck);
        PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_SECTION        , section);
        
        // With a null store nothing is written, so any previously saved store stays in the file
        // and returns on the next load.
        if (store != null)
        {
            PreferencesGeneric.setPreferenceString(context, C2DMData.NAME_FILE_PREFERENCE, NOTIFICATION_STORE, store.name());
        }
    }
    
    public void setCheckAlive(Boolean checkAlive)
    {
        this.checkAlive = checkAlive;
    }
    
    /**
     * Only the exact lowercase text "true" or "false" is applied; null, "True" or any other text
     * leaves the current value unchanged.
     */
    public void setCheckAlive(String checkAlive)
    {
        if (checkAlive != null && (checkAlive.equals("true") || checkAlive.equals("false")))   
        {
            this.checkAlive = Boolean.parseBoolean(checkAlive);
        }
    }
    
	public void setDefaultNotification (Boolean defaultNotification)
	{
		this.defaultNotification = defaultNotification;
	}
	
	public void setDefaultNotification (String defaultNotification)
	{
	    // Same rule as setCheckAlive(String): only exact lowercase "true" or "false" changes the
	    // value.
	    if (defaultNotification != null && (defaultNotification.equals("true") || defaultNotification.equals("false")))   
        {
            this.defaultNotification = Boolean.parseBoolean(defaultNotification);
        }
	}
    
    public void setIcon(String icon)
    {
        this.icon = icon;
    }
    
    public void setIdCheck(String idCheck)
    {
        this.idCheck = idCheck;
    }
    
    public void setMainClassQualifiedName(String mainClassQualifiedName)
    {
        this.mainClassQualifiedName = mainClassQualifiedName;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public void setSection(String section)
    {
        this.section = section;
    }
    
    public void setServiceClassQualifiedName(String serviceClassQualifiedName)
    {
        this.serviceClassQualifiedName = serviceClassQualifiedName;
    }
    
    public void setStore(TypeNotificationStore store)
    {
        this.store = store;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setTypeIntentNotification(TypeIntentNotification typeIntentNotification)
    {
        this.typeIntentNotification = typeIntentNotification;
    }   
    
    public void setTypeIntentNotification(String typeIntentNotificationStr)
    {
        // Unknown, empty or null text leaves the current value unchanged instead of clearing it.
        if (this.existTypeIntent(typeIntentNotificationStr))
        {
            this.typeIntentNotification = TypeIntentNotification.valueOf(typeIntentNotificationStr);
        }
    }
    
    public void setTypeNotification(TypeNotification typeNotification)
    {
        this.typeNotification = typeNotification;
    }
    
    public void setTypeNotification(String typeNotificationStr)
    {
        // Unknown, empty or null text leaves the current value unchanged instead of clearing it.
        if (this.existNotification(typeNotificationStr))
        {
            this.typeNotification = TypeNotification.valueOf(typeNotificationStr);
        }
    }
    
    public void setUrlNotification(String urlNotification)
    {
        this.urlNotification = urlNotification;
    }
    
    /**
     * Copies only the four fields that equals compares, then saves every field, including the ones
     * not copied; a null argument changes and saves nothing.
     */
    public void update(Context context, NotificationData nd)
    {
        if (nd != null)
        {
            this.icon                       = nd.icon;
            this.title                      = nd.title;
            this.mainClassQualifiedName     = nd.mainClassQualifiedName;
            this.serviceClassQualifiedName  = nd.serviceClassQualifiedName;
            
            this.saveToPreferences(context);
        }
    }
}
