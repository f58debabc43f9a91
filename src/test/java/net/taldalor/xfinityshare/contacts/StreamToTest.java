/*
 * Drives the stream/share chooser under Robolectric against StandInBackend. A contact saved as a
 * successful photo stream shows up as the one recent entry, and picking it starts
 * UserEligibilityLookupService, whose result decides what comes next. The @Before method signs Bob
 * in and then Alice, whom chooseRecent treats as the sharer. chooseRecent is the setup both tests
 * share. The eligible path then walks through the media menu, gallery, contacts, description and
 * home screens, and finally reads back the stored upload event.
 */
package net.taldalor.xfinityshare.contacts;

import static net.taldalor.xfinityshare.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.taldalor.xfinityshare.AppDialogs;
import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.cameraroll.ShareDeviceMediaActivity;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.gallery.GalleryActivity;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stream/share chooser: a recent contact, looked up, then the device media shared with that contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class StreamToTest {

    private static final String BOB = "bob@example.com";

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void signInAlice() {
        app = RuntimeEnvironment.getApplication();
        // Storage, contacts and location permissions are granted before any screen is built, so
        // none of the screens reached here has to request them at runtime.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS",
                "android.permission.ACCESS_FINE_LOCATION");
        // Bob is signed in before Alice; the only difference the two tests set up between bob and
        // carol is that bob was signed in here.
        backend.signIn(BOB);
        backend.signIn("alice@example.com");
    }

    /** The chooser for a photo share, with the one recent contact Alice shared with before, picked. */
    private Activity chooseRecent(String address) {
        SharedContact contact = new SharedContact();
        contact.setModeType(ContactModeType.SHARE_EMAIL);
        contact.setModeValue(address);
        ArrayList<SharedContact> recent = new ArrayList<SharedContact>();
        recent.add(contact);
        // Saving the list as a successful photo stream is what puts the contact into the recents
        // the chooser lists; the action type matches the one passed in the intent below.
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, recent, UploadActionType.ACTION_SHARE_PHOTOS);
        // The extra carries the type's numeric id rather than the enum itself, which opens the
        // chooser in photo-share mode.
        Intent intent = new Intent(app, StreamToHolderActivity.class)
                .putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_PHOTOS.getTypeId());
        Activity chooser = Robolectric.buildActivity(StreamToHolderActivity.class, intent).setup().get();
        ListView recents = (ListView) chooser.findViewById(R.id.contacts_list);
        // The adapter is filled after setup, so the test waits until it exists and holds exactly
        // the one saved contact before tapping.
        Host.waitFor("recents", () -> recents.getAdapter() != null && recents.getAdapter().getCount() == 1);
        // A row view from getView is passed to performItemClick with position 0 and id 0, the way
        // a tap on the first row arrives.
        recents.performItemClick(recents.getAdapter().getView(0, null, recents), 0, 0);
        // Picking a recent starts the eligibility lookup as a service; Robolectric only records
        // service starts, so the host runs it here and its result reaches the chooser before the
        // caller asserts.
        Host.runStarted(UserEligibilityLookupService.class);
        return chooser;
    }

    @Test
    public void eligibleRecentContactIsTheRecipientOfThePhotoSharedNext() throws Exception {
        // One red photo is added to device media, so the menu below must count exactly 1.
        DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        chooseRecent(BOB);

        Activity menu = next(ShareDeviceMediaActivity.class);
        Host.waitFor("photo count", () -> "1".equals(((TextView) menu.findViewById(R.id.photo_count)).getText().toString()));
        menu.findViewById(R.id.open_photo_gallery).performClick();
        Activity gallery = next(GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
        Host.waitFor("gallery", () -> grid.getAdapter() != null);
        // Tapping the first thumbnail selects the one photo; the select button then hands it on to
        // the contacts screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImage).performClick();
        gallery.findViewById(R.id.selectBtn).performClick();

        Activity contacts = next(ShareToContactsHolderActivity.class);
        // The contacts screen arrives with Bob already in the To field, written as the address
        // followed by a comma and a space.
        assertEquals(BOB + ", ", ((TextView) contacts.findViewById(R.id.to_field)).getText().toString());
        contacts.findViewById(R.id.next_button).performClick();
        next(DescriptionHolderActivity.class).findViewById(R.id.btnFinish).performClick();
        next(HomeActivity.class);

        // The first stored upload event's first share target must map to Bob, which ties the
        // picked recent to the actual upload.
        UploadEventPojo event = DBFactory.getActivityDB(app).fetchAllUploadEvents(app).get(0);
        assertEquals(BOB, event.getShareTargets().get(0).getMappedId());
    }

    @Test
    public void recentContactWhoCannotReceiveSharesIsRefused() {
        Activity chooser = chooseRecent("carol@example.com");

        // Carol was never signed in, so the lookup refuses her: the dialog's message argument is
        // the not-eligible string, and no further screen is started.
        assertEquals(app.getString(R.string.error_contact_not_eligible_for_share),
                AppDialogs.shown((FragmentActivity) chooser, 210).getArguments().getCharSequence("message").toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
