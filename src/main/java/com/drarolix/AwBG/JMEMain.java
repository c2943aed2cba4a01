/*
 * Java ME entry class that makes itself BoardGameApp.instance when constructed; checkKey records a
 * platform URL and then shuts the application down through destroyApp(true), and getProperty reads
 * MIDlet application properties, returning null for a null key.
 */
package com.drarolix.AwBG;

////////////////////////////////////////////////////////////////////////////////
// JMEMain
// This is the MIDlet for Java ME
////////////////////////////////////////////////////////////////////////////////
public class JMEMain extends BoardGameApp
{
    public JMEMain()
    {
        BoardGameApp.instance = this;
    }
    ////////////////////////////////////////////////////////////////////////////
    // Platform Methods - Java ME
    ////////////////////////////////////////////////////////////////////////////
    public final boolean checkKey(String url)
    {
        setPlatformUrl(url);
        destroyApp(true);
        return true;
    }

    public final String getProperty(String key)
    {
        String value = null;
        if(key != null)
            value = super.getAppProperty(key);
        return value;
    }
}
