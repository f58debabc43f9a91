/*
 * Holds the title, message, version and force-acceptance flag for an agreement prompt. The title
 * and message start from string resources, the version starts at "0.0" and the flag at false.
 * getParsedPolicy builds those defaults first and then hands the object to TOCPolicyParser, which
 * overwrites only the keys present in the JSON, so absent keys keep their defaults.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;

import java.io.IOException;

import net.taldalor.xfinityshare.R;

public class TOCPolicy
{
    private String mTitle;
    private String mMessage;
    private String mVersion = "0.0";
    private boolean mbForceAcceptance = false;
    
    /**
     * The constructor is private, so instances come only from the two factories, and both start
     * from the resource strings.
     */
    private TOCPolicy(Context context)
    {
        mTitle = context.getString(R.string.eula_screen_tite);
        mMessage = context.getString(R.string.eula_agreement_text);
    }
    
    public static TOCPolicy getDefaultPolicy(Context context)
    {
        return new TOCPolicy(context);
    }
    
    public static TOCPolicy getParsedPolicy(Context context, String jsonString) throws IOException
    {
        TOCPolicy policy = new TOCPolicy(context);
        return new TOCPolicyParser().parse(jsonString, policy);
    }
    
    /**
     * A null stored through setVersion reads back as "", and getTitle and getMessage do the same,
     * so callers of the getters never receive null.
     */
    public String getVersion()
    {
        return (mVersion == null ? "" : mVersion);
    }

    public void setVersion(String version)
    {
        this.mVersion = version;
    }
    
    public boolean isForceAcceptance()
    {
        return mbForceAcceptance;
    }

    public void setForceAcceptance(boolean forceAcceptance)
    {
        this.mbForceAcceptance = forceAcceptance;
    }

    public String getTitle()
    {
        return (mTitle == null ? "" : mTitle);
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public String getMessage()
    {
        return (mMessage == null ? "" : mMessage);
    }

    public void setMessage(String message)
    {
        this.mMessage = message;
    }

    @Override
    public String toString()
    {
        String prependString = "{";
        
        // toString reads the raw fields rather than the getters, so a null title prints as the
        // word null, e.g. {version:0.0, force:false, title:null, message:...}.
        String retVal = prependString + "version:" + mVersion;
        
        prependString = ", ";
        retVal += prependString + "force:" + mbForceAcceptance;
        
        retVal += prependString + "title:" + mTitle;
        
        retVal += prependString + "message:" + mMessage;
        
        retVal += "}";
        
        return retVal;
    }
}
