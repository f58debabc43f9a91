package com.android.ex.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.upload.UploadActionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the contacts chips widget (com.android.ex.chips, in the customised form the app's
 * callers use; no registry serves it). A MultiAutoCompleteTextView whose recipients are chips: a
 * chip is the text "label, " under a span that holds its SharedContact and draws the label in a
 * box; the text after the last chip is what is being typed. A typed address is taken when a ','
 * or ';' follows it (the validator's fixText replaces one it rejects), a suggestion of the adapter
 * when it is picked. In a controlled list both go to the listener's makeEligibilityCall, and the
 * listener makes the chip (createChipFromEntry) once the address is found eligible; otherwise the
 * chip is made at once. Deleting into a chip removes the whole chip. The listener hears of chips
 * made and removed (to check and uncheck its list), of typing, and whether there is anything to send.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView {

    public interface ChipsCallBackListener {
        void makeEligibilityCall(SharedContact contact);

        void showPopUpDialog(int title, String message);

        void toggleContactCheckBox(long id, String key, boolean checked);

        void unCheckRecentItems(long id, String key);

        void updateManualEntry();

        void showSettings();

        void checkRecentItem();

        void startedTyping();

        void enableNextButton();

        void disableNextButton();
    }

    private ChipsCallBackListener mListener;
    private boolean mControlled;
    /** The chips made, to tell which ones an edit removed. */
    private final List<Chip> mChips = new ArrayList<>();
    /** Above 0 while this view changes its own text. */
    private int mEditing;

    public RecipientEditTextView(Context context) {
        this(context, null);
    }

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEditing == 0 && count > 0 && mListener != null) {
                    mListener.updateManualEntry();
                    mListener.startedTyping();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditing == 0) {
                    dropBrokenChips();
                    takeTypedAddress();
                    updateNextButton();
                }
            }
        });
        setOnItemClickListener((parent, view, position, id) -> take((SharedContact) getAdapter().getItem(position)));
    }

    public void SetControlledList(boolean controlled, ChipsCallBackListener listener) {
        mControlled = controlled;
        mListener = listener;
    }

    public ArrayList<SharedContact> getAllContacts() {
        ArrayList<SharedContact> contacts = new ArrayList<>();
        for (Chip chip : chipsInText()) {
            contacts.add(chip.contact);
        }
        return contacts;
    }

    /** Makes a chip for the contact in place of the typed text. */
    public void createChipFromEntry(SharedContact contact) {
        String label = !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName()
                : !TextUtils.isEmpty(contact.getRegisteredUsername()) ? contact.getRegisteredUsername() : contact.getModeValue();
        SpannableString chipText = new SpannableString(label + ", ");
        Chip chip = new Chip(contact, label, chipText.length());
        chipText.setSpan(chip, 0, chipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = getText();
        mEditing++;
        try {
            text.replace(typedStart(), text.length(), chipText);
            setSelection(text.length());
        } finally {
            mEditing--;
        }
        mChips.add(chip);
        if (mListener != null) {
            mListener.toggleContactCheckBox(idOf(contact), contact.getModeValue(), true);
            mListener.checkRecentItem();
        }
        updateNextButton();
    }

    /**
     * Removes the chips of the contact with this id (if positive) or this value, and tells whether
     * no other chip is left.
     */
    public boolean removeSelectedContactChip(Long id, String modeValue, UploadActionType uploadType) {
        for (Chip chip : chipsInText()) {
            boolean same = id != null && id > 0 ? id == idOf(chip.contact) : chip.contact.getModeValue().equalsIgnoreCase(modeValue);
            if (same) {
                removeChip(chip, true);
            }
        }
        return chipsInText().length == 0;
    }

    public void removeAllSelectedContacts() {
        for (Chip chip : chipsInText()) {
            removeChip(chip, true);
        }
    }

    /** Removes the chips equal to the contact, without telling the listener. */
    public void removeContact(SharedContact contact) {
        for (Chip chip : chipsInText()) {
            if (contact.equals(chip.contact)) {
                removeChip(chip, false);
            }
        }
    }

    /** The labels of the chips that repeat an earlier chip. */
    public Collection<String> getDuplicateContacts() {
        List<String> labels = new ArrayList<>();
        for (Chip chip : duplicates()) {
            labels.add(chip.label);
        }
        return labels;
    }

    public void removeAllDuplicateContacts() {
        for (Chip chip : duplicates()) {
            removeChip(chip, false);
        }
    }

    /** Suggestions are taken by the item click, which makes the chip; the typed text stays till then. */
    @Override
    protected void replaceText(CharSequence text) {
    }

    /** Only the typed text is checked: chips were checked when they were made. */
    @Override
    public void performValidation() {
        Validator validator = getValidator();
        Editable text = getText();
        int start = typedStart();
        String typed = text.subSequence(start, text.length()).toString().trim();
        if (validator != null && !typed.isEmpty() && !validator.isValid(typed)) {
            replaceOwn(start, text.length(), validator.fixText(typed));
        }
    }

    private List<Chip> duplicates() {
        List<SharedContact> seen = new ArrayList<>();
        List<Chip> repeats = new ArrayList<>();
        for (Chip chip : chipsInText()) {
            if (seen.contains(chip.contact)) {
                repeats.add(chip);
            } else {
                seen.add(chip.contact);
            }
        }
        return repeats;
    }

    /** Takes the address typed before a ',' or ';' that was just typed. */
    private void takeTypedAddress() {
        Editable text = getText();
        int start = typedStart();
        String typed = text.subSequence(start, text.length()).toString();
        if (!(typed.endsWith(",") || typed.endsWith(";"))) {
            return;
        }
        String before = typed.substring(0, typed.length() - 1);
        int from = Math.max(before.lastIndexOf(','), before.lastIndexOf(';')) + 1;
        String address = before.substring(from).trim();
        if (address.isEmpty()) {
            return;
        }
        Validator validator = getValidator();
        if (validator != null && !validator.isValid(address)) {
            replaceOwn(start + from, text.length(), validator.fixText(address));
            return;
        }
        SharedContact contact = new SharedContact();
        contact.setDisplayName(address);
        contact.setModeValue(address);
        take(contact);
    }

    private void take(SharedContact contact) {
        if (mControlled && mListener != null) {
            mListener.makeEligibilityCall(contact);
        } else {
            createChipFromEntry(contact);
        }
    }

    /** Removes what is left of chips that an edit cut into, and tells the listener of each chip gone. */
    private void dropBrokenChips() {
        Editable text = getText();
        for (Chip chip : new ArrayList<>(mChips)) {
            if (text.getSpanEnd(chip) - text.getSpanStart(chip) != chip.length) {
                removeChip(chip, true);
            }
        }
    }

    private void removeChip(Chip chip, boolean tellListener) {
        if (!mChips.remove(chip)) {
            return;
        }
        Editable text = getText();
        int start = text.getSpanStart(chip);
        int end = text.getSpanEnd(chip);
        text.removeSpan(chip);
        if (start >= 0) {
            replaceOwn(start, end, "");
        }
        if (tellListener && mListener != null) {
            long id = idOf(chip.contact);
            mListener.toggleContactCheckBox(id, chip.contact.getModeValue(), false);
            mListener.unCheckRecentItems(id, chip.contact.getModeValue());
        }
        updateNextButton();
    }

    private void replaceOwn(int start, int end, CharSequence with) {
        mEditing++;
        try {
            getText().replace(start, end, with);
        } finally {
            mEditing--;
        }
    }

    private void updateNextButton() {
        if (mListener == null) {
            return;
        }
        Editable text = getText();
        String typed = text.subSequence(typedStart(), text.length()).toString().replaceAll("[,;\\s]", "");
        if (chipsInText().length > 0 || !typed.isEmpty()) {
            mListener.enableNextButton();
        } else {
            mListener.disableNextButton();
        }
    }

    private Chip[] chipsInText() {
        final Editable text = getText();
        Chip[] chips = text.getSpans(0, text.length(), Chip.class);
        Arrays.sort(chips, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return chips;
    }

    /** Where the typed text starts: after the last chip. */
    private int typedStart() {
        Chip[] chips = chipsInText();
        return chips.length == 0 ? 0 : getText().getSpanEnd(chips[chips.length - 1]);
    }

    private static long idOf(SharedContact contact) {
        try {
            return Long.parseLong(contact.getContactId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A chip: draws its label in a rounded box in place of its text. */
    private static final class Chip extends ReplacementSpan {

        final SharedContact contact;
        final String label;
        final int length;

        Chip(SharedContact contact, String label, int length) {
            this.contact = contact;
            this.label = label;
            this.length = length;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(label) + paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float pad = paint.getTextSize() / 3;
            int color = paint.getColor();
            paint.setColor(0xFFD6E4F0);
            canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(label) + 2 * pad, bottom), pad, pad, paint);
            paint.setColor(color);
            canvas.drawText(label, x + pad, y, paint);
        }
    }
}
