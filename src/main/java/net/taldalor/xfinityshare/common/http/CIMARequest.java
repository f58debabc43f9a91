/*
 * Base for requests that share OAuth-style form parameter names and grant type values, and it adds
 * a helper that builds an HTTP Basic authorization value from a string. Both constructors pass
 * their tags on to BaseRequest and then call addDefaultHeadersCookies, the second passing true and
 * the given auth code.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;
import android.util.Base64;

import net.taldalor.xfinityshare.login.utilities.APIStub;

import org.apache.commons.io.Charsets;

public abstract class CIMARequest<T> extends BaseRequest<T> {

    /**
     * Values for the grant_type form parameter named in QueryParams.
     */
    public static class Grants{
        public static final String AUTHORIZATION_CODE_GRANT="authorization_code";
        public static final String REFRESH_TOKEN_GRANT="refresh_token";
        public static final String PASSWORD_GRANT="password";
    }

    public static class QueryParams{
        public static final String CLIENT_ID="client_id";
        public static final String REDIRECT_URI="redirect_uri";
        public static final String CLIENT_SECRET="client_secret";
        public static final String GRANT_TYPE="grant_type";
        public static final String AUTHORIZATION_CODE="code";
        public static final String REFRESH_TOKEN="refresh_token";
        public static final String PASSWORD="password";
        public static final String USERNAME="username";


    }

    public CIMARequest(Context context, String logTag, APIStub.APIName apiName, String taskTraceId) {
        super(logTag, apiName, taskTraceId);
        addDefaultHeadersCookies(context,false,null);
    }
    
    public CIMARequest(Context context, String authCode,String logTag, APIStub.APIName apiName, String taskTraceId) {
        super(logTag, apiName, taskTraceId);
        addDefaultHeadersCookies(context,true,authCode);
    }
    private void addDefaultHeadersCookies(Context context, boolean addDefaultHeadersCookies, String authCode){
    }
        
    /**
     * Prefixes "Basic " to the Base64 of the UTF-8 bytes, using NO_WRAP so the value stays on one
     * line; for example "a:b" gives "Basic YTpi". A null argument throws NullPointerException.
     */
    public final String generateLoginRequestSignature(String requestXML) {
        StringBuilder loginSign = new StringBuilder(256);
        loginSign.append("Basic ");
        byte[] data = Base64.encode(requestXML.getBytes(Charsets.UTF_8), Base64.NO_WRAP);
        loginSign.append(new String(data));
        return loginSign.toString();
    }
}
