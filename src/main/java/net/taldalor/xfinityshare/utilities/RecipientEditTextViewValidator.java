package net.taldalor.xfinityshare.utilities;

import android.widget.AutoCompleteTextView;

public class RecipientEditTextViewValidator implements AutoCompleteTextView.Validator {

    @Override
    public boolean isValid(CharSequence userName) {

        /* Checks if entered string is valid recipient input. If it is not,
         * the invalid text will be deleted by fixText.
         */

        String number = userName.toString();

        // Any text rejected here is passed to fixText.
        return ContactsUtil.validateRecipientEditTextViewInput(number);
    }

    @Override
    public CharSequence fixText(CharSequence userName) {
        // Invalid input is replaced with an empty string, which clears it.
        final CharSequence defaultText = "";
        return defaultText;
    }

}
