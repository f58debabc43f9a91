/*
 * Exercises a multipart upload end to end on the StandInBackend rule's server. The test signs in,
 * fetches the album GUID and asks for an upload slot. It then sends the nine-byte PHOTO as two
 * parts, lists the parts the server holds, completes the upload and reads the file's metadata
 * back. The etag map, keyed by 1-based part number, links each part upload to the listing and
 * completion checks.
 */
package net.taldalor.xfinityshare.common.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetFileAPI;
import net.taldalor.xfinityshare.api.UploadFirstAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;
import net.taldalor.xfinityshare.pojo.UploadedFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadFilePartAPITest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void partsAreListedThenJoinedIntoTheFile() throws Exception {
        Context context = backend.context();
        backend.signIn("alice@example.com");
        String album = new FetchAlbumGUID().getAlbumGUID(context, "trace");
        UploadFileMetaPojo slot = new UploadFirstAPI(context, "IMG_1.jpg", album, null, "trace")
                .makeCall(context).getResponseData();
        byte[] photo = StandInBackend.PHOTO;
        // PHOTO is 9 bytes, so the parts are bytes 0–3 (the 4-byte JPEG marker) and bytes 4–8 (5
        // bytes).
        byte[][] parts = {Arrays.copyOfRange(photo, 0, 4), Arrays.copyOfRange(photo, 4, photo.length)};

        Map<Integer, String> etags = new HashMap<>();
        // Part numbers start at 1, so parts[n - 1] maps back to the 0-based array.
        for (int n = 1; n <= parts.length; n++) {
            ApiResponse<String> part = new UploadFilePartAPI(context, slot.getUploadURL(), n,
                    backend.file("part" + n, parts[n - 1]), StandInBackend.NO_PROGRESS, "id", "trace").makeCall(context);
            assertEquals(APIStatus.SUCCESS, part.getStatus());
            etags.put(n, part.getResponseData());
        }
        ArrayList<UploadedFileInfo> uploaded =
                new GetUploadedParts(context, slot.getUploadURL(), "trace").makeCall(context).getResponseData();
        assertEquals(slot.getFileGuid(), uploaded.get(0).getFileGUID());
        // Index 1 of the listing is compared with part number 2, so the server must list parts in
        // part order.
        assertEquals(etags.get(2), uploaded.get(0).getUploadedParts().get(1).getPartETag());

        ApiResponse<String> complete = new MediaUploadComplete(context, slot.getUploadURL(), etags, "trace").makeCall(context);

        assertEquals(APIStatus.SUCCESS, complete.getStatus());
        EventFilePojo file = new GetFileAPI(context, slot.getFileGuid()).makeCall(context).getResponseData();
        // The size equals the sum of both parts, 4 + 5 = 9, showing completion joined them into
        // one file.
        assertEquals(photo.length, file.getFileSize());
        assertEquals("image/jpeg", file.getMimeType());
    }
}
