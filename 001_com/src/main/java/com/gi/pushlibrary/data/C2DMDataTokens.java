/*
 * Extends the registration data with a list of Token entries, each pairing an id with the name of
 * another preferences file that holds boolean flags. On save the ids are joined with "_" under
 * ID_TOKENS, each file name is stored under a key equal to its id, and HAS_TOKENS records whether
 * the list has entries, all in the shared registration file; loading reverses these steps. When
 * the register POST body is built, the flags set to true in each token's file are gathered into a
 * teams parameter appended to the parent's body.
 */
package com.gi.pushlibrary.data;

import android.content.Context;

import com.gi.genericlibrary.preferences.PreferencesGeneric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class C2DMDataTokens extends C2DMData
{
    /**
     * Joins ids on save, splits them on load, and stands alone as the teams value when no flag is
     * true; an id containing it would be read back as several ids.
     */
    public static final String          SEPARATOR_TOKENS    = "_";
    public static final String          ID_TOKENS           = "tokens";
    public static final String          TEAMS               = "teams";
    public static final String          HAS_TOKENS          = "hasTokens";
    
    /**
     * Stays null until a constructor sets it or a load finds HAS_TOKENS true.
     */
    private List<Token>                 listTokens;
    private boolean                     hasTooken;

    public C2DMDataTokens(Context context)
    {
        super(context);
        
        // super(context) already ran this class's loadFromPreferences(Context) override, which
        // loaded both the common and the token data; this call reads only the token part again and
        // builds a new list.
        this.loadFromPreferences(context, false);
    }
    
    public C2DMDataTokens(NotificationData notificationData, String uid, String timeZoneId, String langIsoCode,
                          String firmware, String model, String registrationId, String versionId, String senderMail, String senderID, 
                          Token token, boolean pushEnabled, boolean hasTooken)
    {
        super(notificationData, uid, timeZoneId, langIsoCode, firmware, model, registrationId, versionId, senderMail, senderID, pushEnabled);
        
        // Wraps the single token in a new list of one element.
        this.listTokens  = new ArrayList<Token>();
        this.listTokens.add(token);
        
        this.hasTooken   = hasTooken;
    }
    
    public C2DMDataTokens(NotificationData notificationData, String uid, String timeZoneId, String langIsoCode,
                          String firmware, String model, String registrationId, String versionId, String senderMail, String senderID, 
                          List<Token> listTokens, boolean pushEnabled, boolean hasTooken)
    {
        super(notificationData, uid, timeZoneId, langIsoCode, firmware, model, registrationId, versionId, senderMail, senderID, pushEnabled);
        
        // Keeps the caller's list itself, not a copy, so later changes made through either
        // reference are seen by both.
        this.listTokens = listTokens;
        this.hasTooken  = hasTooken;
    }
    
    /**
     * Joins token ids with "_"; ids "12" and "7" give "12_7", and a null or empty list gives "".
     */
    private String buildPreferenceIdTeams()
    {
        StringBuilder sbRequest = new StringBuilder();
        if (listTokens != null && listTokens.size() > 0)
        {
            sbRequest.append(listTokens.get(0).getId());
            for (int i = 1; i < listTokens.size(); i++)
            {
                sbRequest.append(SEPARATOR_TOKENS + listTokens.get(i).getId());
            }
        }
            
        return sbRequest.toString();
    }
    
    /**
     * Builds "id-key" pairs for every true Boolean entry in each token's preferences file,
     * separated by commas; token "t1" with {x=true, y=false} and token "t2" with {z=true} give
     * t1-x,t2-z.
     */
    private String buildStringPostDataTeams(Context context)
    {
        String infoTeamPostData = null;
        
        if (listTokens != null)
        {
            try
            {
                for (Token token : listTokens)
                {
                    // Tokens without a file name are skipped, and so contribute nothing.
                    if (token.getNameFilePreference() != null && !token.getNameFilePreference().equals(""))
                    {
                        // getAll returns every entry of that file, and only the Boolean values are
                        // examined below, so entries of other types are ignored.
                        HashMap<String, ?> map = (HashMap<String, ?>) context.getSharedPreferences(
                                token.getNameFilePreference(), Context.MODE_PRIVATE).getAll();
                        
                        Iterator<?> it = map.entrySet().iterator();
                        while (it.hasNext())
                        {
                            Map.Entry<String, ?> pair = (Map.Entry<String, ?>) it.next();
                            if (pair.getValue() instanceof Boolean)
                            {
                                if ((Boolean) pair.getValue())
                                {
                                    if (infoTeamPostData != null)
                                    {
                                        infoTeamPostData += "," + token.getId() + "-" + pair.getKey();
                                    }
                                    else
                                    {
                                        infoTeamPostData = "" + token.getId() + "-" + pair.getKey();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception ends the scan, and the pairs collected up to that point are still
                // returned.
                e.printStackTrace();
            }
        }

        // Null when there is no list, no token has a file name, or no flag is true.
        return infoTeamPostData;
    }
    
    /**
     * Guarda el nombre de los ficheros de preferencia asociados a los identificadores
     * 
     * @param context Contexto
     */
    private void savePreferenceNameFileAsociateToToken(Context context)
    {
        // Each token id is used directly as a key in the shared registration file, so an id equal
        // to one of the registration key names would share that entry.
        if (listTokens != null)
        {
            for (Token token : listTokens)
            {
                PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, token.getId(), token.getNameFilePreference());
            }
        }
    }
    
    @Override
    public String buildRegisterRequestPOSTData(Context context)
    {
        // Passes the same context on, because the team flags are read from each token's
        // preferences file.
        String infoTeams    = this.buildStringPostDataTeams(context);
        StringBuilder sbRequest = new StringBuilder(super.buildRegisterRequestPOSTData(context));
        // With no selected flags the value sent is the separator alone, giving teams=_.
        if (infoTeams == null) 
        {
            sbRequest.append("&" + TEAMS + "=" + SEPARATOR_TOKENS);
        }
        else
        {
            sbRequest.append("&" + TEAMS + "=" + infoTeams);
        }
        
        // The teams part is appended after the parent already replaced spaces, so spaces inside it
        // are not turned into %20.
        return sbRequest.toString();
    }
    
    @Override
    public String buildRegisterRequestURL(Context context)
    {
        return super.buildRegisterRequestURL(context);
    }

    @Override
    public String buildUnregisterRequestURL()
    {
        return super.buildUnregisterRequestURL();
    }
    
    public List<Token> getListTokens()
    {
        return this.listTokens;
    }
    
    /**
     * Carga la informacion de la peticion de registro del fichero de preferencias
     * 
     * @param context Contexto
     */
    @Override
    public void loadFromPreferences(Context context)
    {
        // Calls through to the two-argument overload so that both the common fields and the tokens
        // are loaded.
        this.loadFromPreferences(context, true);
    }
    
    /**
     * Carga la informacion de la peticion de registro del fichero de preferencias
     * 
     * @param context Contexto
     * @param load - Si se cargan tambien los datos comunes del registro
     */
    public void loadFromPreferences(Context context, boolean load)
    {
        // False skips the common fields, which is how the constructor avoids reloading them after
        // super(context).
        if (load)
        {
            super.loadFromPreferences(context);
        }
        
        // When HAS_TOKENS is false the list is left as it was, which after construction means
        // null.
        if (PreferencesGeneric.getPreferenceBoolean(context, NAME_FILE_PREFERENCE, HAS_TOKENS))
        {
            String strTeams = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, ID_TOKENS);
            if (strTeams != null && !strTeams.equals(PreferencesGeneric.DEFAULT_VALUE_STRING))
            {
                // Removes File.separator characters before splitting, so "12_7" yields the ids
                // "12" and "7".
                List<String> listKeys = Arrays.asList(strTeams.replace(File.separator, "").split(SEPARATOR_TOKENS));
                listTokens = new ArrayList<Token>();
                Token token = null;
                for (String strToken : listKeys)
                {
                    String strTokenURL  = strToken;
                    // The file name is read under a key equal to the id, the same key
                    // savePreferenceNameFileAsociateToToken writes.
                    String nameFilePref = PreferencesGeneric.getPreferenceString(context, NAME_FILE_PREFERENCE, strTokenURL);
                    
                    token = new Token(strTokenURL, nameFilePref);
                    
                    listTokens.add(token);
                }
            }
            else
            {
                // HAS_TOKENS says tokens exist but the id list is absent or default, so the whole
                // record is marked incomplete.
                existsInPreferences = false;
            }
        }
    }

    /**
     * Guarda la informacion de la peticion de registro en el fichero de preferencias
     * 
     * @param context Contexto
     */
    @Override
    public void saveToPreferences(Context context)
    {
        // The parent writes the common fields and notification data first and sets
        // existsInPreferences; the token keys follow.
        super.saveToPreferences(context);
        
        PreferencesGeneric.setPreferenceString(context, NAME_FILE_PREFERENCE, ID_TOKENS, this.buildPreferenceIdTeams());
        
        this    .savePreferenceNameFileAsociateToToken(context);
        
        // An empty list stores false here, and the next load then leaves the list unread.
        PreferencesGeneric                           .setPreferenceBoolean(context, NAME_FILE_PREFERENCE, HAS_TOKENS, listTokens != null && !listTokens.isEmpty());
    }

    public void setListTokens(List<Token> listTokens)
    {
        this.listTokens = listTokens;
    }
}
