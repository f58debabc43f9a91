package com.android.ex.chips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.AutoCompleteTextView;

import net.taldalor.xfinityshare.contacts.SharedContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The "To" field of the share screen: typed addresses become chips, and the list hears of each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecipientEditTextViewTest {

    private RecipientEditTextView mView;
    private final List<SharedContact> mChecked = new ArrayList<>();
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mView = new RecipientEditTextView(RuntimeEnvironment.getApplication());
        mView.setValidator(new AutoCompleteTextView.Validator() {
            @Override
            public boolean isValid(CharSequence text) {
                return text.toString().contains("@");
            }

            @Override
            public CharSequence fixText(CharSequence invalidText) {
                return "";
            }
        });
        mView.SetControlledList(true, new RecipientEditTextView.ChipsCallBackListener() {
            public void makeEligibilityCall(SharedContact contact) { mChecked.add(contact); }
            public void showPopUpDialog(int title, String message) { }
            public void toggleContactCheckBox(long id, String key, boolean checked) { mCalls.add(key + (checked ? " checked" : " unchecked")); }
            public void unCheckRecentItems(long id, String key) { mCalls.add(key + " out of recents"); }
            public void updateManualEntry() { }
            public void showSettings() { }
            public void checkRecentItem() { }
            public void startedTyping() { }
            public void enableNextButton() { mCalls.add("next on"); }
            public void disableNextButton() { mCalls.add("next off"); }
        });
    }

    @Test
    public void typedAddressIsCheckedThenChippedAndDeletingIntoTheChipRemovesIt() {
        mView.append("bob@example.com,");
        assertEquals(1, mChecked.size());
        assertEquals("bob@example.com", mChecked.get(0).getModeValue());
        assertTrue(mView.getAllContacts().isEmpty());

        mView.createChipFromEntry(mChecked.get(0));
        assertEquals(Collections.singletonList(mChecked.get(0)), mView.getAllContacts());
        assertEquals("bob@example.com, ", mView.getText().toString());
        assertTrue(mCalls.contains("bob@example.com checked"));

        mView.append("nobody;");
        assertEquals("bob@example.com, ", mView.getText().toString());
        assertEquals(1, mChecked.size());

        mCalls.clear();
        mView.getText().delete(mView.length() - 1, mView.length());
        assertEquals("", mView.getText().toString());
        assertTrue(mView.getAllContacts().isEmpty());
        assertTrue(mCalls.containsAll(List.of("bob@example.com unchecked", "bob@example.com out of recents")));
        assertEquals("next off", mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void repeatedChipsAreReportedAndRemovingOneTellsWhetherAnotherIsLeft() {
        mView.createChipFromEntry(contact("ann@example.com"));
        mView.createChipFromEntry(contact("bob@example.com"));
        mView.createChipFromEntry(contact("ANN@example.com"));

        assertEquals(List.of("ANN@example.com"), new ArrayList<>(mView.getDuplicateContacts()));
        mView.removeAllDuplicateContacts();
        assertEquals("ann@example.com, bob@example.com, ", mView.getText().toString());

        assertFalse(mView.removeSelectedContactChip(0L, "ann@example.com", null));
        assertTrue(mView.removeSelectedContactChip(0L, "bob@example.com", null));
        assertEquals("", mView.getText().toString());
    }

    private static SharedContact contact(String address) {
        SharedContact contact = new SharedContact();
        contact.setDisplayName(address);
        contact.setModeValue(address);
        return contact;
    }
}
