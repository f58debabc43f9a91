/*
 * Robolectric tests of recent stream contacts, as stored by the contacts database and listed by
 * the Stream-to screen. recent builds SharedContact lists from alternating address and name
 * arguments, and each saveSuccessfulStream call stores one recent. The first test saves four
 * recents, opens the screen in stream mode and pumps the main looper until three rows appear. It
 * then maps row names to positions, taps the phone row and scans the started services for the
 * eligibility lookup. The second test reads a group recent back and checks the order of its
 * contacts.
 */
package net.taldalor.xfinityshare.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Stream-to screen lists the single-contact recents and looks up the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsLoaderTest {

    /**
     * Reads the arguments in pairs, address then registered name, so an odd count would index past
     * the end. For example, four arguments produce two contacts.
     */
    private static ArrayList<SharedContact> recent(String... addressAndName) {
        ArrayList<SharedContact> contacts = new ArrayList<SharedContact>();
        for (int i = 0; i < addressAndName.length; i += 2) {
            SharedContact contact = new SharedContact();
            contact.setModeValue(addressAndName[i]);
            contact.setRegisteredUsername(addressAndName[i + 1]);
            contacts.add(contact);
        }
        return contacts;
    }

    @Test
    public void singleRecentsAreListedAndATapLooksUpThatAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XSPrefManager.setUserID(app, "me@example.com");
        // Home is the signed-in user's own id.
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, recent(EStub.getMappedUid(app), ""), UploadActionType.ACTION_STREAM);
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, recent("4155550123", ""), UploadActionType.ACTION_STREAM);
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, recent("bob@example.com", "Bob"), UploadActionType.ACTION_STREAM);
        // This recent holds two contacts, and the screen lists only single-contact recents. The
        // expected rows are therefore home, the bare phone number and Bob.
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, recent("amy@example.com", "Amy", "5105550199", ""), UploadActionType.ACTION_STREAM);

        StreamToHolderActivity activity = Robolectric.buildActivity(StreamToHolderActivity.class,
                new Intent(app, StreamToHolderActivity.class).putExtra("extra_video_upload_type", UploadActionType.ACTION_STREAM.getTypeId()))
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contacts_list);
        // Polls up to 200 times, sleeping 10 ms and draining the main looper each time, about two
        // seconds at most. The loop never fails by itself; the assertions below do.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Keys rows by displayed name, so two equal names would collapse into one key; a size of 3
        // also shows the names are distinct.
        Map<String, Integer> rows = new HashMap<String, Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.put(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name)).getText().toString(), i);
        }
        assertEquals(3, rows.size());
        assertNotNull(rows.get(app.getString(R.string.home)));
        assertNotNull(rows.get("Bob"));

        // The number is displayed formatted, so the key is the formatted form, while the lookup
        // intent carries the raw digits.
        int phone = rows.get("(415) 555-0123");
        list.performItemClick(list.getAdapter().getView(phone, null, list), phone, list.getAdapter().getItemId(phone));
        Intent lookup = null;
        // Drains every started service and keeps the last eligibility lookup, so services started
        // before it do not matter.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (UserEligibilityLookupService.class.getName().equals(started.getComponent().getClassName())) {
                lookup = started;
            }
        }
        assertNotNull(lookup);
        // The phone number alone goes into tn_list, and email_list stays empty.
        assertEquals(Arrays.asList("4155550123"), lookup.getStringArrayListExtra("tn_list"));
        assertEquals(0, lookup.getStringArrayListExtra("email_list").size());
    }

    @Test
    public void aGroupRecentKeepsEachNameWithItsContact() {
        Application app = RuntimeEnvironment.getApplication();
        XSPrefManager.setUserID(app, "me@example.com");
        // Stored in sorted order: the unnamed number comes first, so its empty name leads the list.
        DBFactory.getContactsDB(app).saveSuccessfulStream(app, recent("amy@example.com", "Amy", "5105550199", ""), UploadActionType.ACTION_SHARE_PHOTOS);

        // Reads the first of up to 5 recents; this recent's contacts come back in the stored,
        // sorted order.
        ArrayList<SharedContact> group = DBFactory.getContactsDB(app).getRecentContacts(app, 5, false).get(0).getContacts();
        assertEquals("5105550199", group.get(0).getModeValue());
        assertEquals("", group.get(0).getRegisteredUsername());
        assertEquals("amy@example.com", group.get(1).getModeValue());
        assertEquals("Amy", group.get(1).getRegisteredUsername());
    }
}
