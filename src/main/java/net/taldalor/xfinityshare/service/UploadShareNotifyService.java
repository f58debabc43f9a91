package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import net.taldalor.xfinityshare.b.ba;
import net.taldalor.xfinityshare.common.b.a_2;
import net.taldalor.xfinityshare.common.b.i;
import net.taldalor.xfinityshare.common.b.u;
import net.taldalor.xfinityshare.common.b.x;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.utilities.ai;

//@formatter:off
public class UploadShareNotifyService extends BaseXCommService {

    private static final String TAG = UploadShareNotifyService.class.getSimpleName();

    /**
     * Must match the key that makeCall reads back.
     */
    private static final String EXTRA_SHARE_NOTIFY_POJO = "extra_share_notify_pojo";

    public UploadShareNotifyService() {
        super(TAG);
    }

    public static void startShareNotifyService(Context context, ShareNotifyPojo pojo) {

        Intent intent = new Intent(context, UploadShareNotifyService.class);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra(EXTRA_SHARE_NOTIFY_POJO, (Parcelable) pojo);

        context.startService(intent);

    }

    @Override
    protected d makeCall(Intent intent) {

        // Only a session error changes this status. Server, general and technical failures are
        // logged and still return SESSION_FINE.
        d callStatus = d.SESSION_FINE;

        // A missing pojo fails at pojo.c() and ends in the Exception branch.
        try {

            // Extract parcelable
            ShareNotifyPojo pojo = intent.getParcelableExtra(EXTRA_SHARE_NOTIFY_POJO);
            // Read request meta
            pojo.c();
            ai.a();

            // Share
            shareAndNotifyFiles(pojo);

        } catch (x sessionError) {
            callStatus = d.SESSION_EXPIRED;

        } catch (u serverApiError) {
            ai.f();

        } catch (i generalServerError) {
            ai.f();

        } catch (Exception technicalError) {
            ai.c();
        }

        return callStatus;
    }

    public void shareAndNotifyFiles(ShareNotifyPojo shareData) throws i,
            u, x {

        a_2 shareResponse = new ba(getApplicationContext(), shareData).e();

        // SESSION_INVALID maps to x (session expired). The five API-side states map to u, and
        // GENERAL_ERROR and NO_CONNECTION map to i. Any other state counts as success.
        switch (shareResponse.a()) {
            case SESSION_INVALID:
                throw new x(shareResponse.b());
            case RESOURCE_NOT_FOUND:
            case API_ERROR:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            case NO_DATA_CHANGE:
                throw new u(shareResponse.b());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new i(shareResponse.b());
            default:
                return;
        }
    }

}
