package net.taldalor.xfinityshare.common.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import backend.BackendServer;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.GetEntitlementAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.api.UploadFileAPI;
import net.taldalor.xfinityshare.api.UploadFirstAPI;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.db.EntitlementDataInterface;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;
import net.taldalor.xfinityshare.request.GetAccessTokenAPI;
import net.taldalor.xfinityshare.request.GetConfigAPI;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test rule: runs the stand-in backend (stubs/server) on a free local port and points the app at
 * it. The SAS domain resource answers that port in a test context; every other URL comes from the
 * config the app stores, first its bundled default and then the server's own, as GetApiInfoService
 * stores them. Under BehindExpiryApp the application's own SAS domain answers it as well.
 */
public class StandInBackend extends ExternalResource {

    /** The start of a JPEG image, enough for the server to take it for one. */
    public static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'p', 'h', 'o', 't', 'o'};

    public static final UploadProgressHandler NO_PROGRESS = new UploadProgressHandler() {
        @Override
        public void onProgressChange(float bytesWritten, float totalSize, long rate, String name) {
        }

        @Override
        public boolean shouldAbort() {
            return false;
        }
    };

    private BackendServer mServer;
    private Context mContext;

    @Override
    protected void before() throws IOException {
        // A device with its storage mounted, where the app keeps its cover images.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = BackendServer.start(0);
        final String domain = "127.0.0.1:" + mServer.port();
        BehindExpiryApp.sasDomain = domain;
        final Context app = RuntimeEnvironment.getApplication();
        final Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.sas_env_domain_prod ? domain : super.getString(id);
            }
        };
        mContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        EntitlementDataInterface db = DBFactory.getEntitlementDB(mContext);
        db.deleteApiInfo(mContext);
        db.saveAPIInfo(new GetConfigParser().parse(base.openRawResource(R.raw.android_def_config)));
        ApiResponse<APIListPojo> config = new GetConfigAPI(mContext).makeCall(mContext);
        assertEquals(ApiResponse.APIStatus.SUCCESS, config.getStatus());
        db.saveAPIInfo(config.getResponseData());
    }

    @Override
    protected void after() {
        mServer.stop();
        BehindExpiryApp.sasDomain = null;
        DBFactory.flagDBToCleanUp();
        DBFactory.closeDB();
    }

    /** Takes the server down: the app's calls then find no one listening. */
    public void stop() {
        mServer.stop();
    }

    public Context context() {
        return mContext;
    }

    public int port() {
        return mServer.port();
    }

    /** Signs in with a user name and password as SessionService does: token, then entitlement. */
    public AccessTokenPojo signIn(String userName) {
        ApiResponse<AccessTokenPojo> token = new GetAccessTokenAPI(mContext, userName, "secret").makeCall(mContext);
        assertEquals(ApiResponse.APIStatus.SUCCESS, token.getStatus());
        EntitlementDataInterface db = DBFactory.getEntitlementDB(mContext);
        db.saveAccessToken(mContext, XSPrefManager.getUserID(mContext), token.getResponseData());
        ApiResponse<Entitlement> entitlement =
                new GetEntitlementAPI(mContext, token.getResponseData(), userName).makeCall(mContext);
        assertEquals(ApiResponse.APIStatus.SUCCESS, entitlement.getStatus());
        db.saveEntitlement(mContext, entitlement.getResponseData());
        XSPrefManager.setUserID(mContext, entitlement.getResponseData().getUserId());
        return token.getResponseData();
    }

    /** A file in the app's cache folder holding the given bytes. */
    public File file(String name, byte[] content) throws IOException {
        File file = new File(mContext.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Uploads one file as UploadEventService does: UploadFirstAPI for the slot, then UploadFileAPI. */
    public String upload(String albumGuid, File file) {
        ApiResponse<UploadFileMetaPojo> slot =
                new UploadFirstAPI(mContext, file.getName(), albumGuid, null, "trace").makeCall(mContext);
        assertEquals(ApiResponse.APIStatus.SUCCESS, slot.getStatus());
        ApiResponse<String> etag = new UploadFileAPI(mContext, slot.getResponseData().getUploadURL(),
                file.getPath(), NO_PROGRESS, file.getName(), "trace").makeCall(mContext);
        assertEquals(ApiResponse.APIStatus.SUCCESS, etag.getStatus());
        return slot.getResponseData().getFileGuid();
    }
}
