/*
 * Pairs an id with the name of a preferences file; C2DMDataTokens saves and loads both, and reads
 * that file's true boolean entries for the register request.
 */
package com.gi.pushlibrary.data;

public class Token
{
    private String		id;							
	private String		nameFilePreference;

	public Token(String id, String nameFilePreference)
	{
		super();
		this.id					        = id;
		this.nameFilePreference	    	= nameFilePreference;
	}

	public String getId()
	{
		return this.id;
	}

	public String getNameFilePreference()
    {
        return this.nameFilePreference;
    }
	
	public void setId(String id)
	{
		this.id = id;
	}

	public void setNameFilePreference(String nameFilePreference)
    {
        this.nameFilePreference = nameFilePreference;
    }
}
