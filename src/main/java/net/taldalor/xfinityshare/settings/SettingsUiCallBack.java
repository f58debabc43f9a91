package net.taldalor.xfinityshare.settings;

import net.taldalor.xfinityshare.analytics.AnalyticsData;

/**
 * @description Interface for callback methods from Settings Fragment
 */
public interface SettingsUiCallBack {

    /**
     * Request to finish current UI component
     */
    public void finishUI();

    /**
     * Request to back navigate to the previous UI component
     */
    public void backPressed();

    /**
     * Request to show an error message to user.
     * 
     * @param tag - Error Tag to determine the current error request.
     * @param message - Error message to be displayed to user.
     * @param btnLabel - Button label to be displayed to dismiss the Error
     */
    public void onError(String tag, String message, int btnLabel);

    /**
     * Request to show a message dialog with the given button labels. reqCode comes back with the
     * button answer, so the caller can tell which dialog was answered.
     */
    public void onMessage(String msg, int[] resBtnLabel, int reqCode);

    /**
     * Callback method to update the active Screen to application scope
     * 
     * @param screenName
     */
    public void updateScreen(AnalyticsData.Screen screenName);
}
