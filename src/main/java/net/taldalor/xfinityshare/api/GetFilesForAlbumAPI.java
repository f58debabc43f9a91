/*
 * Fetches an album's file list as a conditional GET. setHeaders sends If-Modified-Since when a
 * stored timestamp exists, and the body is parsed into a list of EventFilePojo. On a 200 the
 * response's Last-Modified date is handed back in the ApiResponse. A 304 becomes NO_DATA_CHANGE
 * without any parsing, and 401 and 404 get their own statuses.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetFilesForAlbumParser;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import cz.msebera.android.httpclient.client.utils.DateUtils;

/**
 * Get XCloud files associated to an album.
 */
public class GetFilesForAlbumAPI extends XCloudRequest<ArrayList<EventFilePojo>> {

    private static final String TAG = GetFilesForAlbumAPI.class.getSimpleName();


    private String mAlbumGuid;


    /**
     * The caller's token goes to the base request, unlike GetFileAPI, which passes null.
     */
    public GetFilesForAlbumAPI(final Context context, final String albumGuid, final String token) {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_ALBUM_BY_ID, token);

        mAlbumGuid = albumGuid;
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context)
    {
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        // A stored value of 0, the default used here, means no timestamp is saved. In that case
        // the header is skipped and the server should send the full list.
        long lastUpdate = XSPrefManager.lastModifiedDateGFFA(context, 0L);
        if(lastUpdate != 0L)
        {
            // DateUtils.formatDate turns the millisecond value into the HTTP date format that the
            // header requires.
            addHeader("If-Modified-Since", DateUtils.formatDate(new Date(lastUpdate)));
        }

    }

    @Override
    protected void setURL(Context context)
    {
        // The album GUID fills UTAG_ALBUM_GUID in the APIStub URL template.
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_ALBUM_GUID, mAlbumGuid).createNew());
    }

    @Override
    protected void setRequestBody(Context context)
    {

    }

    @Override
    protected void setCookies(Context context)
    {

    }

    @Override
    protected void setFormParams(Context context)
    {

    }

    @Override
    protected ApiResponse<ArrayList<EventFilePojo>> handleSuccess(final Context context,
            final HTTPResponse response) throws IOException
    {
        ApiResponse<ArrayList<EventFilePojo>> result;
        int httpCode = response.getHttpCode();
        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            ArrayList<EventFilePojo> pojoList = new GetFilesForAlbumParser().parse(response
                    .getResponseStream());
            // The Last-Modified value goes back to the caller as the fourth ApiResponse argument,
            // next to the parsed list.
            long lastModified = response.getLastModifiedDate();
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", pojoList ,lastModified);
        }
        else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_MODIFIED)
        {
            // A 304 has no body to parse; the list counts as unchanged since the date sent in
            // If-Modified-Since.
            result = new ApiResponse<>(ApiResponse.APIStatus.NO_DATA_CHANGE, "" , true);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND)
        {
            // A 404 gets a mapped message but, unlike the final branch, is not logged.
            result = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND, getMappedAPIMessage(context, httpCode, null), null);
        }
        else
        {
            // Any remaining code is logged, but unlike GetSharesAPI this request is never marked
            // for retry.
            logAnalyticsError(context, response);
            result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                    getMappedAPIMessage(context, httpCode, null), null);
        }
        return result;
    }
}
