/*
 * Feeds each parser a reply body shaped like the server's and checks the objects it builds, with
 * no network involved. Bodies are written as JSON strings and wrapped as UTF-8 streams by body.
 * The uploaded-parts parser is the exception and takes the string directly. The token parser also
 * writes the signed-in user into preferences, so those tests read the preference store after
 * parsing.
 */
package net.taldalor.xfinityshare.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.AlbumPojo;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.pojo.UploadedFileInfo;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.pojo.UserEligibilityResult;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server replies, in the shapes the backend sends, turned into the app's objects by the parsers
 * the API calls hand them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyParsersTest {

    private static InputStream body(String json) {
        // Encoding as UTF-8 keeps non-ASCII text in a body intact for the parser.
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void tokenReplySignsTheUserIn() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The id token's middle segment is built here from plain JSON with standard Base64 and no
        // line breaks.
        String payload = Base64.encodeToString("{\"sub\":\"CUST-7\",\"login_id\":\"Ann@Example.com\"}"
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // The id token has three dot-separated segments. Only the middle one is read for the user;
        // the outer ones carry nothing the test checks. The second argument is the refresh token
        // that was sent.
        AccessTokenPojo token = new GetAccessTokenParser(context).parse(body("{\"access_token\":\"at\","
                + "\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"all\",\"id_token\":\"h." + payload + ".s\"}"),
                "sent-refresh");

        assertTrue(token.isSuccess());
        assertEquals("at", token.getAccessToken());
        // No refresh token in the reply: the one that was sent stays in use.
        assertEquals("sent-refresh", token.getRefreshToken());
        assertEquals(3600, token.getExpiryPeriod());
        // The mixed-case login id is stored lower-cased.
        assertEquals("ann@example.com", XSPrefManager.getUserID(context));

        // An error reply gives a token object marked unsuccessful rather than throwing.
        AccessTokenPojo refused = new GetAccessTokenParser(context).parse(
                body("{\"error\":\"invalid_grant\",\"error_description\":\"Bad password\"}"), "");
        assertFalse(refused.isSuccess());
    }

    @Test
    public void tokenReplyWithABase64UrlIdTokenSignsTheUserIn() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // A JWT segment is base64url without padding; this one holds a '_'.
        String payload = Base64.encodeToString("{\"sub\":\"CUST-7\",\"login_id\":\"cy@example.com\",\"name\":\"Chlo\u00e9\"}"
                .getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // Without a '_' in the encoding, this test would not exercise base64url decoding at all.
        assertTrue(payload.contains("_"));

        new GetAccessTokenParser(context).parse(body("{\"access_token\":\"at\",\"token_type\":\"Bearer\","
                + "\"expires_in\":3600,\"scope\":\"all\",\"id_token\":\"h." + payload + ".s\"}"), "");

        assertEquals("cy@example.com", XSPrefManager.getUserID(context));
        // The customer guid taken from sub is stored lower-cased as well: CUST-7 becomes cust-7.
        assertEquals("cust-7", XSPrefManager.getCustGuid(context));
    }

    @Test
    public void eligibilityReplyListsEachContact() throws IOException {
        // Entries from uidList become email contacts and entries from tnList become phone
        // contacts, with the email entry first in the result.
        ArrayList<UserEligibilityPojo> list = new UserEligibilityParser().parse(body("{\"userEligibilityLookup\":{"
                + "\"uidList\":[{\"uid\":\"bob@example.com\",\"mappedUid\":\"bob\",\"displayName\":\"Bob\","
                + "\"servicesEligibility\":{\"share\":{\"status\":true,\"code\":\"UEL-0\"},\"stream\":{\"status\":false,\"code\":\"UEL-2001\"}}}],"
                + "\"tnList\":[{\"tn\":\"2155550100\",\"displayName\":\"Cy\","
                + "\"servicesEligibility\":{\"share\":{\"status\":false,\"code\":\"UEL-1002\"},\"stream\":{\"status\":true}}}]}}"));

        assertEquals(2, list.size());
        UserEligibilityPojo bob = list.get(0);
        assertEquals("bob@example.com", bob.getUserId());
        assertEquals("bob", bob.getmMappedID());
        assertEquals(ContactModeType.SHARE_EMAIL, bob.getModeType());
        UserEligibilityPojo cy = list.get(1);
        assertEquals(ContactModeType.SHARE_PHONE, cy.getModeType());
        // A number has no mapped id: the number itself is used.
        assertEquals("2155550100", cy.getmMappedID());

        // The same objects are read through the UserEligibilityResult type, which they can be
        // assigned to without a cast.
        UserEligibilityResult bobResult = bob;
        assertTrue(bobResult.isEligible());
        assertFalse(bobResult.isStreamEligible());
        assertEquals("UEL-2001", bobResult.getStreamErrorCode());
        UserEligibilityResult cyResult = cy;
        // The phone entry is not share-eligible and keeps its share error code.
        assertFalse(cyResult.isEligible());
        assertEquals("UEL-1002", cyResult.getShareErrorCode());
    }

    @Test
    public void albumsReplyGivesActiveAndDeletedAlbumsWithTheirFiles() throws IOException {
        // Active albums come before soft-deleted ones in the result, with each album's files
        // nested inside it.
        ArrayList<AlbumPojo> albums = new GetAlbumsParser().parse(body("{\"activeAlbums\":[{\"albumguid\":\"a1\","
                + "\"name\":\"Incoming_Media\",\"fileCount\":1,\"deleted\":false,\"activeFiles\":[{\"albumguid\":\"a1\","
                + "\"fileguid\":\"f1\",\"name\":\"beach.jpg\",\"size\":2048,\"mimeType\":\"image/jpeg\","
                + "\"createdDate\":\"2024-03-01T10:00:00.250\",\"lastModifiedDate\":\"2024-03-01T10:05:00\","
                + "\"mediaStatus\":\"MEDIA-READY\",\"mediaUrl\":\"http://h/m/f1\",\"thumbnailUrl\":\"http://h/t/f1\"}]}],"
                + "\"softDeletedAlbums\":[{\"albumguid\":\"a0\",\"name\":\"Old\",\"fileCount\":0,\"deleted\":true}]}"));

        assertEquals(2, albums.size());
        AlbumPojo active = albums.get(0);
        assertEquals("Incoming_Media", active.getAlbumName());
        assertFalse(active.isDeleted());
        assertTrue(albums.get(1).isDeleted());

        EventFilePojo file = active.getActiveFiles().get(0);
        assertEquals("f1", file.getFileGuid());
        assertEquals(2048, file.getFileSize());
        assertEquals("MEDIA-READY", file.getMediaStatus());
        // The cover URL is taken from thumbnailUrl, not from mediaUrl.
        assertEquals("http://h/t/f1", file.getCoverUrl());
        // Server dates are UTC, with or without milliseconds.
        assertEquals(1709287200250L, file.getCreatedDate());
        // The created value keeps its 250 ms and ends in 250, while the value with no milliseconds
        // ends in 000. The two differ by 299750 ms, five minutes less 250 ms.
        assertEquals(1709287500000L, file.getLastModifiedDate());
    }

    @Test
    public void xcommErrorReplyGivesItsFirstCode() throws IOException {
        XCommError error = new XCommErrorResponseParser().parse(body("{\"status\":\"error\",\"messageId\":\"9\","
                + "\"messages\":[{\"code\":\"SER_1100\",\"message\":\"Sunset\",\"type\":\"Fatal\"},{\"code\":\"X\"}]}"));
        // Only the first message is used; the second one, with code X, is ignored.
        assertEquals("SER_1100", error.getServerErrorCode());
        assertEquals("Sunset", error.getServerErrorMessage());

        // A body that is a JSON array instead of an object gives null rather than an exception.
        assertNull(new XCommErrorResponseParser().parse(body("[\"not an error object\"]")));
    }

    @Test
    public void uploadedPartsReplyListsThePartsAlreadyOnTheServer() {
        ArrayList<UploadedFileInfo> uploads = new GetUploadedPartsParser().parse("{\"uploads\":[{\"fileguid\":\"f1\","
                + "\"mediaguid\":\"m1\",\"ownerguid\":\"o1\",\"status\":\"UPLOAD-INPROGRESS\","
                + "\"fileParts\":[{\"partNumber\":1,\"partEtag\":\"e1\"},{\"partNumber\":2,\"partEtag\":\"e2\"}]}]}");

        assertEquals(1, uploads.size());
        assertEquals("f1", uploads.get(0).getFileGUID());
        assertEquals(2, uploads.get(0).getUploadedParts().size());
        // Part numbers come from partNumber: the second entry has number 2 and etag e2.
        assertEquals(2, uploads.get(0).getUploadedParts().get(1).getPartNum());
        assertEquals("e2", uploads.get(0).getUploadedParts().get(1).getPartETag());
    }

    @Test
    public void blockStatusWithBothFlagsSetKeepsBothForTheContact() throws IOException {
        // The block-status reply names no contact, so the contact id is passed in and becomes the
        // uid of the single entry.
        GetBlockListPojo status = new GetBlockListParser().parse(body("{\"blockStatus\":{\"share\":true,\"stream\":true}}"), "bob");

        assertEquals(1, status.getBlockedList().size());
        assertEquals("bob", status.getBlockedList().get(0).getUid());
        assertTrue(status.getBlockedList().get(0).isShareBlocked());
        assertTrue(status.getBlockedList().get(0).isStreamBlocked());
    }
}
