/*
 * Two states an app can be in: foreground or background.
 */
package net.taldalor.xfinityshare.statetracker;

public enum ApplicationState {

    APP_IN_FOREGROUND,
    APP_IN_BACKGROUND

}
