package com.gi.pushlibrary.data;

/**
 * One entry of a General CRM answer: an error (code and description) or a success.
 */
public class JSONData
{
    private String code;
    private String description;

    public JSONData(String code, String description)
    {
        this.code           = code;
        this.description    = description;
    }

    public String getCode()
    {
        return this.code;
    }

    public String getDescription()
    {
        return this.description;
    }
}
