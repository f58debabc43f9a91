/*
 * Streams a token endpoint response into an AccessTokenPojo, collecting the access, refresh and id
 * tokens along with the type, expiry, scope and error description. When an id_token is read,
 * recordCustGuid decodes its middle dot-separated segment as JSON and stores the login id and
 * customer guid in XSPrefManager, using the context given at construction. A missing refresh token
 * is replaced by the one the caller passes in. IO and format errors in the stream propagate, while
 * decode failures are only logged.
 */
package net.taldalor.xfinityshare.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.json.JSONObject;

/**
 * Parser class for the Get Access Token API response
 *
 */
public class GetAccessTokenParser extends JSONParserBase
{
    private static final String TAG = GetAccessTokenParser.class.getSimpleName();
    
    /**
     * Compared ignoring case, so the key's letter case in the response does not matter.
     */
    private static final String ATTR_ACCESS_TOKEN = "ACCESS_token";
    private static final String ATTR_REFRESH_TOKEN = "refresh_token";
    private static final String ATTR_ID_TOKEN = "id_token";
    
    private static final String ATTR_TOKEN_TYPE = "token_type";
    private static final String ATTR_EXPIRY = "expires_in";
    private static final String ATTR_URI_SCOPE = "scope";

    private static final String ATTR_ERROR = "error";
    private static final String ATTR_ERROR_DESCRIPTION = "error_description";

    /**
     * Used only by recordCustGuid to write to XSPrefManager.
     */
    private Context mContext;

    /**
     * Constructor
     */
    public GetAccessTokenParser(final Context context)
    {
        super(TAG);
        mContext = context;
    }

    /**
     * Parse the server response and return accesToken object
     *
     * Response JSON being
     * {
         "expires_in": "1800",
         "token_type": "bearer",
         "refresh_token": "<refresh-token>",
         "access_token": "<access-token>"
         }
     * OR the incase of Error
     * {
         "error": "invalid_grant",
         "error_description": "Invalid grant type"
         }
     *
     * @param jsonStream
     * @param refreshToken used when the response carries no refresh token
     * @return AccessToken object
     */
    public AccessTokenPojo parse(InputStream jsonStream, final String refreshToken) throws IOException {

        // Stays 0 when the response has no expires_in.
        long expiresIn = 0;
        
        String uriScope = null;
        String tokenType = null;
        String idToken = null;
        String custGuid = null;
        
        String rawAccessToken = null;
        String rawRefreshToken = null;
        String errorDescription = null;
      

        final JsonReader jsonReader = new JsonReader(new InputStreamReader(jsonStream, "UTF-8"));
        try {
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();

                while (jsonReader.hasNext()) {

                    final String name = jsonReader.nextName();
    
                    if(ATTR_ACCESS_TOKEN.equalsIgnoreCase(name)) {
                    	rawAccessToken = jsonReader.nextString();
                    }else if(ATTR_REFRESH_TOKEN.equalsIgnoreCase(name)) {
                    	rawRefreshToken = jsonReader.nextString();
                    }
                    else if(ATTR_TOKEN_TYPE.equalsIgnoreCase(name)) {
                    	tokenType = jsonReader.nextString();
                    }
                    else if(ATTR_EXPIRY.equalsIgnoreCase(name)) {
                    	// JsonReader.nextLong accepts either a JSON number or a numeric string, so
                    	// "1800" as in the sample yields 1800.
                    	expiresIn = jsonReader.nextLong();
                    }
                    else if(ATTR_URI_SCOPE.equalsIgnoreCase(name)) {
                    	uriScope = jsonReader.nextString();
                    }
                    else if(ATTR_ID_TOKEN.equalsIgnoreCase(name)) {
                    	idToken = jsonReader.nextString();
                    	// The preference writes happen during parsing, as soon as the id token is
                    	// read, even if the rest of the stream later fails.
                    	custGuid = recordCustGuid(idToken);
                    }
                    
                    else if (ATTR_ERROR.equalsIgnoreCase(name)) {
                        // The error code is consumed to keep the reader aligned, but only the
                        // description reaches the pojo.
                        jsonReader.nextString();
                    } else if (ATTR_ERROR_DESCRIPTION.equalsIgnoreCase(name)) {
                        errorDescription = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }

                jsonReader.endObject();
            } else {
                jsonReader.skipValue();
            }
        } finally {
            jsonReader.close();
        }

        // If the response has a null or empty refresh token, the caller's value is kept. For
        // example, a refresh response without refresh_token returns the passed-in token unchanged.
        rawRefreshToken = TextUtils.isEmpty(rawRefreshToken) ? refreshToken : rawRefreshToken;
        final AccessTokenPojo tmp = new AccessTokenPojo(rawAccessToken,rawRefreshToken,
        			custGuid, expiresIn,tokenType, uriScope, errorDescription);

        return tmp;
    }

    /**
     * Get custguid from the id token and then store it in the XSPrefManager.
     *
     * @param idToken
     * @return
     */
    private String recordCustGuid(final String idToken) {

        // Splits on literal dots. A token with no dot makes values[1] throw, and the catch below
        // logs that and the method returns null.
        final String[] values = idToken.split("\\.");
        String custGuid = null;

        try {

            // the second part of the id token is base64 (or base64url) encoded JSON
            JSONObject jsonTokenCustGuid = new JSONObject(new String(
                Base64.decode(values[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT), "UTF-8"));

            // If "login_id" is missing, getString throws after custGuid has been assigned. The
            // guid is then returned but neither preference is written.
            custGuid = jsonTokenCustGuid.getString("sub").toLowerCase();
            XSPrefManager.setUserID(mContext,
                jsonTokenCustGuid.getString("login_id").toLowerCase());
            XSPrefManager.setCustGuid(mContext, custGuid);
        }
        catch (Exception e) {
            // Any failure is logged, and custGuid holds null unless "sub" had already been read.
            Log.e(TAG, e.getMessage(), e);
        }

        return custGuid;
    }
}
