/*
 * Exercises the library API classes against the StandInBackend rule for Alice: the share album,
 * uploaded files and their downloads, the last-modified shortcut, tags, file deletion and storage
 * use. Setup signs in and resolves the share album's GUID through FetchAlbumGUID, and the tests
 * upload into that album with backend.upload. Each test reads results back through the API classes
 * and compares them with StandInBackend.PHOTO and the file names given.
 */
package net.taldalor.xfinityshare.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.AlbumPojo;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.pojo.UserAllocationPojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Albums, files, tags and storage of one signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAPITest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Context context;
    private String album;

    @Before
    public void signInAndFindTheAlbum() throws Exception {
        context = backend.context();
        backend.signIn("alice@example.com");
        // This first lookup in a fresh backend makes the share album, so the later lookup in the
        // first test can check that it is found, not made again.
        album = new FetchAlbumGUID().getAlbumGUID(context, "trace");
    }

    @Test
    public void theShareAlbumIsCreatedOnceAndFoundAfterwards() throws Exception {
        assertEquals(album, new FetchAlbumGUID().getAlbumGUID(context, "trace"));

        ArrayList<AlbumPojo> albums = new GetAlbumsAPI(context, "trace").makeCall(context).getResponseData();
        // Exactly one album exists after two lookups, named as ConfigStub gives for this context.
        assertEquals(1, albums.size());
        assertEquals(ConfigStub.getAlbumName(context), albums.get(0).getAlbumName());
    }

    @Test
    public void uploadedPhotoIsListedAndItsMediaAndThumbnailDownload() throws Exception {
        String guid = backend.upload(album, backend.file("IMG_1.jpg", StandInBackend.PHOTO));

        ApiResponse<ArrayList<EventFilePojo>> files = new GetFilesForAlbumAPI(context, album, "trace").makeCall(context);
        assertEquals(APIStatus.SUCCESS, files.getStatus());
        EventFilePojo file = files.getResponseData().get(0);
        assertEquals(guid, file.getFileGuid());
        assertEquals("IMG_1.jpg", file.getFileName());
        assertEquals("image/jpeg", file.getMimeType());
        assertEquals(StandInBackend.PHOTO.length, file.getFileSize());
        assertEquals("MEDIA-READY", file.getMediaStatus());

        // The media URL streams back the very bytes uploaded; the cover download instead writes a
        // file and returns its path, which is read back and must hold the same bytes.
        InputStream media = new DownloadStream(context, file.getMediaUrl()).makeCall(context).getResponseData();
        assertArrayEquals(StandInBackend.PHOTO, IOUtils.toByteArray(media));
        ApiResponse<String> cover = new DownloadCoverImageAPI(context, file.getCoverUrl(), guid, "trace").makeCall(context);
        assertEquals(APIStatus.SUCCESS, cover.getStatus());
        assertArrayEquals(StandInBackend.PHOTO, Files.readAllBytes(new File(cover.getResponseData()).toPath()));
    }

    @Test
    public void unchangedAlbumSinceItsLastModifiedDateGivesNoDataChange() throws Exception {
        backend.upload(album, backend.file("IMG_1.jpg", StandInBackend.PHOTO));
        ApiResponse<ArrayList<EventFilePojo>> first = new GetFilesForAlbumAPI(context, album, "trace").makeCall(context);
        // Keeping the first reply's last-modified date in preferences makes the same request, with
        // nothing uploaded since, come back as NO_DATA_CHANGE instead of a file list.
        XSPrefManager.setLastModifiedDateGFFA(context, first.getLastModifiedDate());

        ApiResponse<ArrayList<EventFilePojo>> again = new GetFilesForAlbumAPI(context, album, "trace").makeCall(context);

        assertEquals(APIStatus.NO_DATA_CHANGE, again.getStatus());
    }

    @Test
    public void fileIsTaggedAndUntagged() throws Exception {
        ArrayList<String> guids = list(backend.upload(album, backend.file("IMG_1.jpg", StandInBackend.PHOTO)));
        // CreateTagAPI answers the new tag's id, which every later tag call here uses.
        String tag = new CreateTagAPI(context, "Beach", null, "trace").makeCall(context).getResponseData();

        // TagFilesAPI answers the GUID of the one file tagged, and the tag list then shows that
        // file under Beach.
        assertEquals(guids.get(0), new TagFilesAPI(context, tag, guids, "trace").makeCall(context).getResponseData());
        TagPojo tagged = new GetTagsAPI(context, "trace").makeCall(context).getResponseData().get(0);
        assertEquals("Beach", tagged.getTagName());
        assertEquals(guids.get(0), tagged.getFiles().get(0).getFileGuid());

        assertEquals(APIStatus.SUCCESS, new RemoveTagAPI(context, tag, guids).makeCall(context).getStatus());
        // After RemoveTagAPI the tag still exists when fetched alone by id, but counts no active
        // files.
        TagPojo untagged = new GetSingleTagAPI(context, tag, "trace").makeCall(context).getResponseData().get(0);
        assertEquals(0, untagged.getActiveFileCount());
    }

    @Test
    public void tagIsRenamedAndDeleted() {
        String tag = new CreateTagAPI(context, "Beach", null, "trace").makeCall(context).getResponseData();

        // UpdateTagAPI renames by id, so the list shows Shore for the same tag; after DeleteTagAPI
        // the list is empty.
        assertEquals(APIStatus.SUCCESS, new UpdateTagAPI(context, "Shore", null, tag).makeCall(context).getStatus());
        assertEquals("Shore", new GetTagsAPI(context, "trace").makeCall(context).getResponseData().get(0).getTagName());

        assertEquals(APIStatus.SUCCESS, new DeleteTagAPI(context, tag).makeCall(context).getStatus());
        assertTrue(new GetTagsAPI(context, "trace").makeCall(context).getResponseData().isEmpty());
    }

    @Test
    public void deletedFileLeavesTheAlbum() throws Exception {
        String guid = backend.upload(album, backend.file("IMG_1.jpg", StandInBackend.PHOTO));

        assertEquals(APIStatus.SUCCESS, new DeleteFileAPI(context, guid).makeCall(context).getStatus());

        assertTrue(new GetFilesForAlbumAPI(context, album, "trace").makeCall(context).getResponseData().isEmpty());
        // The file is gone from the album listing, and a second delete of the same GUID reports
        // RESOURCE_NOT_FOUND.
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new DeleteFileAPI(context, guid).makeCall(context).getStatus());
    }

    @Test
    public void storageAllocationCountsTheUploads() throws Exception {
        backend.upload(album, backend.file("IMG_1.jpg", StandInBackend.PHOTO));
        backend.upload(album, backend.file("IMG_2.jpg", StandInBackend.PHOTO));

        UserAllocationPojo allocation = new GetAllocationAPI(context).makeCall(context).getResponseData();

        // Used space is the sum of uploaded bytes, here 2 × PHOTO.length for two identical photos,
        // and stays below the allocation.
        assertEquals(2 * StandInBackend.PHOTO.length, allocation.getUsedSpaceInBytes());
        assertTrue(allocation.getAllocatedSpaceInBytes() > allocation.getUsedSpaceInBytes());
    }

    /**
     * Wraps one item in a mutable ArrayList, the type the tag API constructors take.
     */
    private static ArrayList<String> list(String item) {
        return new ArrayList<>(Collections.singletonList(item));
    }
}
