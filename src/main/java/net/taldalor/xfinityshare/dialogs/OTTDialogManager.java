package net.taldalor.xfinityshare.dialogs;

import android.app.FragmentManager;

/**
 * Wrapper class to display Dialogs
 */
public class OTTDialogManager {

    /**
     * Sentinels for optional arguments. The int ones are 0 because Android never assigns 0 as a
     * resource id, so 0 can stand for "none".
     */
    public static final String NO_MESSAGE = "";
    public static final int NO_TITLE = 0;
    public static final int NO_ICON = 0;
    public static final int NO_CONTENT_VIEW = 0;

    /**
     * Show {@link android.app.Dialog} with Title, Message and one to three buttons.
     *
     * @param fragmentManager              The fragmentManager used to manage displaying the Dialog.
     * @param dialogTag                    The tag that will be created for the Dialog.
     * @param title                        Resource id of the title to associate with the new dialog
     * @param contentViewId                Resource Layout id to be set in dialog for as its content view.
     * @param buttonLabels                 An Array of button labels associated with the dialog
     * @param message                      The message to be displayed in the dialog.
     * @param isCancellable                Indicate if the dialog can be canceled.
     * @param cancellableOnTouchOutside    Indicate if the dialog should be canceled if touched outside of the dialog.
     * @throws java.lang.IllegalArgumentException if less than one or more than 3 button labels
     *                                           are provided.
     */
    @Deprecated
    public static void showButtonDialog(final android.app.FragmentManager fragmentManager, final String dialogTag,
                                        final int title, final int contentViewId, final int[] buttonLabels,
                                        final String message, int dialogIcon, boolean isCancellable,
                                        boolean cancellableOnTouchOutside) {
        // A null array throws NullPointerException here, before the range check. Valid sizes are 1
        // to 3 inclusive: a single label passes, while an empty array or four labels throw and no
        // dialog is shown.
        int numLabels = buttonLabels.length;
        if (numLabels <= 0 || numLabels > 3) {
            throw new IllegalArgumentException("Number of Button Labels must be between [1-3]");
        }
        // Reached only with a label array of valid size; every other argument is passed through
        // unchanged.
        OTTDM.showButtonedDialog(fragmentManager, dialogTag, title, contentViewId, buttonLabels, message,
                dialogIcon, isCancellable, cancellableOnTouchOutside);

    }

    /**
     * Support-library twin of the method above, with the same 1 to 3 label rule. It is private, so
     * it is reached only through the public support-library overloads below.
     */
    @Deprecated
    private static void showButtonDialog(final android.support.v4.app.FragmentManager fragmentManager, final String dialogTag,
                                        final int title, final int contentViewId, final int[] buttonLabels,
                                        final String message, int dialogIcon, boolean isCancellable,
                                        boolean cancellableOnTouchOutside) {
        int numLabels = buttonLabels.length;
        if (numLabels <= 0 || numLabels > 3) {
            throw new IllegalArgumentException("Number of Button Labels must be between [1-3]");
        }
        OTTDM.showButtonedDialog(fragmentManager, dialogTag, title, contentViewId, buttonLabels, message,
                dialogIcon, isCancellable, cancellableOnTouchOutside);
    }

    /**
     * Show {@link android.app.Dialog} with Title, Message and one to three buttons.
     *
     * @param fragmentManager The fragmentManager used to manage displaying the Dialog.
     * @param dialogTag       The tag that will be created for the Dialog.
     * @param title           Resource id of the title to associate with the new dialog
     * @param message         The message to be displayed in the dialog.
     * @param buttonLabels    An Array of button labels associated with the dialog
     * @throws java.lang.IllegalArgumentException if less than one or more than 3 button labels
     *                                            are provided.
     */
    @Deprecated
    public static void showButtonDialog(final android.app.FragmentManager fragmentManager, final String dialogTag,
                                        final int title, final String message,
                                        final int[] buttonLabels) {
        // Defaults: no content view, no icon, and not cancellable by back or by touching outside.
        showButtonDialog(fragmentManager, dialogTag, title, NO_CONTENT_VIEW, buttonLabels, message, NO_ICON, false, false);
    }

    @Deprecated
    public static void showButtonDialog(final android.support.v4.app.FragmentManager fragmentManager, final String dialogTag,
                                        final int title, final String message,
                                        final int[] buttonLabels) {
        // Same defaults as the framework overload above, routed to the private support-library
        // version.
        showButtonDialog(fragmentManager, dialogTag, title, NO_CONTENT_VIEW, buttonLabels, message, NO_ICON, false, false);
    }

    /**
     * Show {@link android.app.Dialog} with Message and one to three buttons.
     *
     * @param fragmentManager The fragmentManager used to manage displaying the Dialog.
     * @param dialogTag       The tag that will be created for the Dialog.
     * @param message         The message to be displayed in the dialog.
     * @param buttonLabels    An Array of button labels associated with the dialog
     * @throws java.lang.IllegalArgumentException if less than one or more than 3 button labels
     *                                            are provided.
     */
    public static void showButtonDialog(final android.app.FragmentManager fragmentManager, final String dialogTag,
                                        final String message,
                                        final int[] buttonLabels) {
        // Message-only variant: NO_TITLE, NO_CONTENT_VIEW and NO_ICON, not cancellable either way.
        showButtonDialog(fragmentManager, dialogTag, NO_TITLE, NO_CONTENT_VIEW, buttonLabels, message, NO_ICON, false, false);
    }

    @Deprecated
    public static void showButtonDialog(final android.support.v4.app.FragmentManager fragmentManager, final String dialogTag,
                                        final String message,
                                        final int[] buttonLabels) {
        // Same message-only defaults for a support-library FragmentManager.
        showButtonDialog(fragmentManager, dialogTag, NO_TITLE, NO_CONTENT_VIEW, buttonLabels, message, NO_ICON, false, false);
    }

    /**
     * Shows a progress dialog with a message.
     *
     * @param fragmentManager The fragmentManager used to manage displaying the Dialog.
     * @param dialogTag       The tag that will be created for the Dialog.
     * @param message         The message to be displayed in the dialog.
     * @param isCancellable   A boolean value to determine if the dialog can be canceled after showing.
     */
    public static void showProgressDialog(final FragmentManager fragmentManager, String dialogTag, String message,
                                          boolean isCancellable) {
        // No touch-outside flag is passed here; use showCustomProgressDialog to set it apart from
        // isCancellable.
        OTTDM.showProgressDialog(fragmentManager, dialogTag, message, isCancellable);
    }

    /**
     * Support-library counterpart of the overload above, with the same arguments.
     */
    public static void showProgressDialog(final android.support.v4.app.FragmentManager fragmentManager, String dialogTag, String message,
                                          boolean isCancellable) {
        OTTDM.showProgressDialog(fragmentManager, dialogTag, message, isCancellable);
    }

    /**
     * Lets back-key cancelling and touch-outside cancelling be set independently.
     */
    public static void showCustomProgressDialog(final android.support.v4.app.FragmentManager fragmentManager, String dialogTag,
                                                String message, boolean isCancellable, boolean cancellableOnTouchOutside) {
        OTTDM.showCustomProgressDialog(fragmentManager, dialogTag, message, isCancellable, cancellableOnTouchOutside);

    }

    public static void showCustomProgressDialog(final FragmentManager fragmentManager, String dialogTag,
                                                String message, boolean isCancellable, boolean cancellableOnTouchOutside) {
        OTTDM.showCustomProgressDialog(fragmentManager, dialogTag, message, isCancellable, cancellableOnTouchOutside);

    }

    /**
     * Dismiss the progress dialog.
     *
     * @param fragmentManager The fragmentManager used to manage displaying the Dialog.
     * @param dialogTag       The tag that will be used to dismiss the Dialog.
     */
    public static void dismissProgressDialog(final android.support.v4.app.FragmentManager fragmentManager, final String dialogTag) {
        // dialogTag must match the tag given when the progress dialog was shown.
        OTTDM.dismissProgressDialog(fragmentManager, dialogTag);
    }

    public static void dismissProgressDialog(final FragmentManager fragmentManager, final String dialogTag) {
        // Framework FragmentManager counterpart; the same tag rule applies.
        OTTDM.dismissProgressDialog(fragmentManager, dialogTag);
    }
}
