package com.drarolix.AwBG;

import unnamed.GameMidlet;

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
    public final boolean checkKey(String paramString)
    {
        ((GameMidlet) this).setPlatformUrl(paramString);
        destroyApp(true);
        return true;
    }

    public final String getProperty(String paramString)
    {
        String s = null;
        if(paramString != null)
            s = super.getAppProperty(paramString);
        return s;
    }
}
