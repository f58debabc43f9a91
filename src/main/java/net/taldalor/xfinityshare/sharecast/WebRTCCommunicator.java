package net.taldalor.xfinityshare.sharecast;

/**
 * Common contract for WebRTC communication.
 */

public interface WebRTCCommunicator {

    /**
     * Start The RTC session
     * 
     * @param roomId
     *            room which need to be connected
     */

    void connect2Socket(String roomId);

    /***
     * Start a photo session.
     * 
     * @param photoURI
     *            URI (Absolute path) to the file.
     * 
     */

    void startPhotoSession(String photoURI);

    /**
     * Casts one file given by absolute path. The activity passes the media ID joined with the
     * display name as the name.
     */
    void castPhoto(String photoURI, String photoName);
    
    void endPhotoSession(boolean notify);
    
    String getSessionId();
    
}
