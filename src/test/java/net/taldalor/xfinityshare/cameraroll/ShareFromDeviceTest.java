/*
 * Runs the share-from-device flow screen by screen on BehindExpiryApp with the StandInBackend
 * rule. The media menu counts device photos and videos made by DeviceMedia, the gallery picks
 * photos, and the recipient screen resolves addresses through UserEligibilityLookupService. The
 * description screen then sets title and cover and hands the upload to UploadEventService. Bob
 * signs in before Alice, so he is a known recipient while Alice is the sharing user. Shorter tests
 * open one screen directly with the extras its predecessor sends, built by description() and
 * recipients().
 */
package net.taldalor.xfinityshare.cameraroll;

import static net.taldalor.xfinityshare.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import com.android.ex.chips.RecipientEditTextView;

import net.taldalor.xfinityshare.AppDialogs;
import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.gallery.GalleryActivity;
import net.taldalor.xfinityshare.service.UploadEventService;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Share from the device: media counts, gallery, recipients, description, then the upload is handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class ShareFromDeviceTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    private static final String BOB = "bob@example.com";

    @Before
    public void signInAliceWhoSharesWithBob() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens that read device media, contacts and location are
        // allowed to.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS",
                "android.permission.ACCESS_FINE_LOCATION");
        backend.signIn(BOB);
        backend.signIn("alice@example.com");
    }

    /** The description screen as the recipient screen opens it for one photo shared with Bob. */
    private Intent description() throws Exception {
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        SharedContact bob = new SharedContact();
        bob.setModeType(ContactModeType.SHARE_EMAIL);
        bob.setModeValue(BOB);
        // The extras mirror what the recipient screen passes on: the share type id, a thumbnail
        // path, the photo list, and the chosen contacts keyed by SharedContact's class name.
        return new Intent(app, DescriptionHolderActivity.class)
                .putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_PHOTOS.getTypeId())
                .putExtra("extra_thumbnail_path", photo)
                .putExtra("extra_upload_photo_list", new ArrayList<String>(Arrays.asList(photo)))
                .putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", new ArrayList<SharedContact>(Arrays.asList(bob)));
    }

    /** The recipient screen as the gallery opens it for one photo, with the recipients chosen so far. */
    private Activity recipients(String photo, ArrayList<SharedContact> chosen) {
        Intent intent = new Intent(app, ShareToContactsHolderActivity.class)
                .putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_PHOTOS.getTypeId())
                .putExtra("extra_thumbnail_path", photo)
                .putExtra("extra_upload_photo_list", new ArrayList<String>(Arrays.asList(photo)))
                .putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", chosen);
        return Robolectric.buildActivity(ShareToContactsHolderActivity.class, intent).setup().get();
    }

    @Test
    public void photosPickedOnTheDeviceAreHandedToTheUploadWithRecipientTitleAndCover() throws Exception {
        String red = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1000);
        String blue = DeviceMedia.photo(app, "IMG_2.jpg", Color.BLUE, 2000);
        DeviceMedia.video(app, "VID_1.mp4", new byte[] {1, 2, 3}, 1500);

        Activity menu = Robolectric.buildActivity(ShareDeviceMediaActivity.class,
                ShareDeviceMediaActivity.getIntent(app, UploadActionType.ACTION_SHARE_PHOTOS, new ArrayList<SharedContact>()))
                .setup().get();
        // The counts appear after setup, so the test waits until two photos show before checking
        // the one video.
        Host.waitFor("media counts", () -> "2".equals(text(menu, R.id.photo_count)));
        assertEquals("1", text(menu, R.id.video_count));

        menu.findViewById(R.id.open_photo_gallery).performClick();
        Activity gallery = next(GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
        Host.waitFor("gallery", () -> grid.getAdapter() != null);
        // Tapping the thumbnails of the first two grid items selects both photos; selectBtn then
        // passes them on to the recipient screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImage).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImage).performClick();
        gallery.findViewById(R.id.selectBtn).performClick();

        Activity contacts = next(ShareToContactsHolderActivity.class);
        ((TextView) contacts.findViewById(R.id.to_field)).append(BOB + ",");
        Host.runStarted(UserEligibilityLookupService.class);
        contacts.findViewById(R.id.next_button).performClick();

        Activity description = next(DescriptionHolderActivity.class);
        // The cover picker offers one thumbnail per chosen photo; the second one, picked here, is
        // the red photo, as the pixel check below shows.
        shadowOf(description).clickMenuItem(R.id.choose_cover_new);
        Activity covers = next(CoverFlowActivity.class);
        ViewGroup thumbnails = (ViewGroup) covers.findViewById(R.id.holder_layout);
        assertEquals(2, thumbnails.getChildCount());
        thumbnails.getChildAt(1).performClick();
        covers.findViewById(R.id.next_button).performClick();

        description = next(DescriptionHolderActivity.class);
        ((TextView) description.findViewById(R.id.autocomplete_title)).setText("Beach");
        description.findViewById(R.id.btnFinish).performClick();
        Activity home = next(HomeActivity.class);

        // The saved upload event lists the blue photo before the red one, targets Bob, and has a
        // cover whose pixel at (4, 4) is strongly red and weakly blue.
        UploadEventPojo event = DBFactory.getActivityDB(app).fetchAllUploadEvents(app).get(0);
        assertEquals("Beach", event.getTitle());
        assertEquals(Arrays.asList(blue, red), Arrays.asList(event.getFiles().get(0).getAssetPath(), event.getFiles().get(1).getAssetPath()));
        assertEquals(BOB, event.getShareTargets().get(0).getMappedId());
        int cover = BitmapFactory.decodeFile(event.getCoverPath()).getPixel(4, 4);
        assertTrue("the red photo chosen as cover", Color.red(cover) > 200 && Color.blue(cover) < 50);
        // The started UploadEventService gets the event's database row id, and Home shows one
        // progress row with the start message.
        assertEquals(event.getId(), Host.startedService(UploadEventService.class).getLongExtra("extra_upload_event_row_id", 0));
        ViewGroup uploads = (ViewGroup) home.findViewById(R.id.upload_progress_fragment);
        Host.waitFor("upload row", () -> uploads.getChildCount() == 1);
        assertEquals(app.getString(R.string.upload_msg_start), text(uploads.getChildAt(0), R.id.uploadStatus));
    }

    @Test
    public void recipientWhoCannotReceiveSharesIsRefusedAndLeftOut() throws Exception {
        Activity contacts = recipients(DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1), new ArrayList<SharedContact>());
        TextView to = (TextView) contacts.findViewById(R.id.to_field);
        to.append("carol@example.com,");
        // Carol never signed in, so the lookup refuses her: the dialog with request code 210 shows
        // the not-eligible message, and her chip is removed.
        Host.runStarted(UserEligibilityLookupService.class);

        assertEquals(app.getString(R.string.error_contact_not_eligible_for_share), message(contacts, 210));
        assertTrue(((RecipientEditTextView) to).getAllContacts().isEmpty());
    }

    @Test
    public void homeAndARecentContactArePickedFromTheList() throws Exception {
        SharedContact bob = new SharedContact();
        bob.setModeType(ContactModeType.SHARE_EMAIL);
        bob.setModeValue(BOB);
        // Saving a successful share with Bob makes him a recent contact in the list; positions 0
        // and 2 are clicked, and the chips show they are Home and Bob.
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, new ArrayList<SharedContact>(Arrays.asList(bob)), UploadActionType.ACTION_SHARE_PHOTOS);
        Activity contacts = recipients(DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1), new ArrayList<SharedContact>());
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        Host.waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
        Host.runStarted(UserEligibilityLookupService.class);

        ArrayList<SharedContact> chips = ((RecipientEditTextView) contacts.findViewById(R.id.to_field)).getAllContacts();
        assertEquals(2, chips.size());
        assertTrue(chips.get(0).isHome(app));
        assertEquals(BOB, chips.get(1).getMappedId());
    }

    @Test
    public void titleOfAnExistingTagIsSuggestedAndReused() throws Exception {
        // The cached tag Beach, id tag-1, is the one suggestion for "bea"; choosing it fills the
        // title, and the saved event then carries tag-1, so the existing tag is reused.
        DBFactory.getActivityDB(app).updateTagsCache(app, "Beach", "tag-1");
        Activity description = Robolectric.buildActivity(DescriptionHolderActivity.class, description()).setup().get();
        AutoCompleteTextView title = (AutoCompleteTextView) description.findViewById(R.id.autocomplete_title);
        title.requestFocus();
        title.setText("bea");
        Host.waitFor("suggestion", () -> title.getAdapter().getCount() == 1);
        title.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Beach", title.getText().toString());
        description.findViewById(R.id.btnFinish).performClick();
        next(HomeActivity.class);

        UploadEventPojo event = DBFactory.getActivityDB(app).fetchAllUploadEvents(app).get(0);
        assertEquals("Beach", event.getTitle());
        assertEquals("tag-1", event.getTagGuid());
    }

    @Test
    public void sixthRecipientIsRefusedWithTheLimit() throws Exception {
        ArrayList<SharedContact> five = new ArrayList<SharedContact>();
        for (int i = 1; i <= 5; i++) {
            SharedContact contact = new SharedContact();
            contact.setModeType(ContactModeType.SHARE_EMAIL);
            contact.setModeValue("friend" + i + "@example.com");
            five.add(contact);
        }
        // Five contacts are already chosen; typing one more character into the To field brings the
        // recipient-limit dialog with request code 410.
        Activity contacts = recipients(DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1), five);
        ((TextView) contacts.findViewById(R.id.to_field)).append("s");

        assertEquals(app.getString(R.string.recipient_limit_reached_message), message(contacts, 410));
    }

    @Test
    public void noPhotosOnTheDeviceIsToldInsteadOfOpeningTheGallery() {
        Activity menu = Robolectric.buildActivity(ShareDeviceMediaActivity.class,
                ShareDeviceMediaActivity.getIntent(app, UploadActionType.ACTION_SHARE_PHOTOS, new ArrayList<SharedContact>()))
                .setup().get();
        // With no device media the count is 0, and the gallery button shows the empty-photos toast
        // instead of starting any screen.
        Host.waitFor("media counts", () -> "0".equals(text(menu, R.id.photo_count)));
        menu.findViewById(R.id.open_photo_gallery).performClick();

        assertEquals(app.getString(R.string.empty_photos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareBeyondTheUploadLimitIsToldAndReturnsHome() throws Exception {
        Intent intent = description();
        // Finishing the same description three times queues only two upload events; the third is
        // refused with the multiple-upload toast, and each finish still goes on to Home.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(DescriptionHolderActivity.class, intent).setup().get().findViewById(R.id.btnFinish).performClick();
            next(HomeActivity.class);
        }

        assertEquals(2, UploadManager.getInstance(app).getUploadEventCount());
        assertEquals(app.getString(R.string.multiple_upload_error), ShadowToast.getTextOfLatestToast());
    }

    /** The message of the dialog the screen shows with this request code. */
    static String message(Activity screen, int requestCode) {
        return AppDialogs.shown((FragmentActivity) screen, requestCode).getArguments().getCharSequence("message").toString();
    }

    /**
     * Finds the TextView by id inside either a screen or a view, such as a progress row, and
     * returns its text.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
