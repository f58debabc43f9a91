package net.taldalor.xfinityshare;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.api.CreateTagAPI;
import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetFilesForAlbumAPI;
import net.taldalor.xfinityshare.api.GetTagsAPI;
import net.taldalor.xfinityshare.api.ShareAndNotifyAPI;
import net.taldalor.xfinityshare.api.TagFilesAPI;
import net.taldalor.xfinityshare.api.UploadFileAPI;
import net.taldalor.xfinityshare.api.UploadFirstAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.service.DeleteEventService;
import net.taldalor.xfinityshare.service.DownloadCoverService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a user's cloud library on the backend stand-in, put there through the app's own
 * upload, tag and share calls: a photo and a video in the user's album, both tagged "Beach", the photo
 * shared with a friend as a photo-share event (its event JSON, with a cover), and a photo the friend
 * shared with the user. The user is signed in when it returns.
 */
public final class CloudLibrary {

    public static final String ME = "alice@example.com";
    public static final String FRIEND = "bob@example.com";
    /** The start of an MP4 file, enough for the server to take it for a video. */
    public static final byte[] VIDEO = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 'v'};

    public final String album;
    public final String photo;
    public final String video;
    public final String tag;
    public final String event;
    public final String shared;

    public CloudLibrary(StandInBackend backend) throws Exception {
        Context context = backend.context();
        backend.signIn(ME);
        backend.signIn(FRIEND);
        shared = backend.upload(new FetchAlbumGUID().getAlbumGUID(context, "trace"),
                backend.file("FRIEND_1.jpg", StandInBackend.PHOTO));
        share(backend, shared, ME);

        backend.signIn(ME);
        album = new FetchAlbumGUID().getAlbumGUID(context, "trace");
        File cover = backend.file("IMG_1.jpg", StandInBackend.PHOTO);
        photo = backend.upload(album, cover);
        video = backend.upload(album, backend.file("VID_1.mp4", VIDEO));
        tag = new CreateTagAPI(context, "Beach", null, "trace").makeCall(context).getResponseData();
        new TagFilesAPI(context, tag, list(photo, video), "trace").makeCall(context);

        event = event(backend, "Beach", tag, cover, photo);
    }

    /**
     * Uploads a photo-share event of the user's album to the friend, as the app does after a share: its title, tag and
     * photos, the cover beside it.
     */
    public String event(StandInBackend backend, String title, String tagGuid, File cover, String... photos) throws Exception {
        Context context = backend.context();
        UploadEventPojo upload = new UploadEventPojo();
        upload.setTitle(title);
        upload.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        upload.setUploadDate(System.currentTimeMillis());
        upload.setAlbumGuid(album);
        upload.setTagGuid(tagGuid);
        upload.setSource(ME, ContactModeType.SHARE_EMAIL);
        upload.setDisplayName("Alice");
        for (int i = 0; i < photos.length; i++) {
            UploadFilePojo file = new UploadFilePojo();
            file.setFileGuid(photos[i]);
            file.setFileName("IMG_" + (i + 1));
            file.setMimeType("image/jpeg");
            upload.addFile(file);
        }
        SharedContact friend = new SharedContact();
        friend.setModeType(ContactModeType.SHARE_EMAIL);
        friend.setModeValue(FRIEND);
        friend.setMappedId(FRIEND);
        friend.setDisplayName("Bob");
        upload.addToShareTargets(friend);
        File json = backend.file("event.json", upload.getEventJSON(context).getBytes("UTF-8"));
        UploadFileMetaPojo slot = new UploadFirstAPI(context, "EVENT-JSON", album, cover.getPath(), "trace")
                .makeCall(context).getResponseData();
        assertEquals(APIStatus.SUCCESS, new UploadFileAPI(context, slot.getUploadURL(), json.getPath(),
                StandInBackend.NO_PROGRESS, "EVENT-JSON", "trace").makeCall(context).getStatus());
        return slot.getFileGuid();
    }

    /** The signed-in user shares the file with the user of that uid, as the app's share-and-notify does. */
    public static void share(StandInBackend backend, String file, String uid) {
        ShareNotifyPojo share = new ShareNotifyPojo((UploadEventPojo) null);
        share.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        share.setEventTitle("Shared");
        share.setEmailShareTargets(list(uid));
        share.setTNShareTargets(new ArrayList<String>());
        share.setFileGuids(list(file));
        Context context = backend.context();
        assertEquals(APIStatus.SUCCESS, new ShareAndNotifyAPI(context, share, "trace").makeCall(context).getStatus());
    }

    /** The files of the user's album as the server has them now, not only what changed since the last sync. */
    public ArrayList<EventFilePojo> filesOnTheServer(Context context) {
        XSPrefManager.clearLastModifiedDateGFFA(context);
        return new GetFilesForAlbumAPI(context, album, "trace").makeCall(context).getResponseData();
    }

    /** The user's tags as the server has them now. */
    public ArrayList<TagPojo> tagsOnTheServer(Context context) {
        XSPrefManager.clearLastModifiedDateGetTagsApi(context);
        return new GetTagsAPI(context, "trace").makeCall(context).getResponseData();
    }

    /** Syncs the app with the server as home does: the feed sync, then the cover downloads and deletions it starts. */
    public static void sync() {
        ActivityFeedService.startService(RuntimeEnvironment.getApplication(), "trace");
        Host.runStarted(ActivityFeedService.class);
        Host.runStarted(DownloadCoverService.class);
        Host.runStarted(DeleteEventService.class);
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
