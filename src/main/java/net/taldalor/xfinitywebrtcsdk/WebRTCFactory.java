/*
 * Keeps one process-wide peer connection factory in a static field, created when the class loads.
 * Destroying it disposes the factory and clears the field, and the next get builds a fresh one.
 */
package net.taldalor.xfinitywebrtcsdk;

import org.webrtc.PeerConnectionFactory;

/**
 * Shared factory for android peer connection.
 *
 */
public class WebRTCFactory
{
    private static PeerConnectionFactory factory = new PeerConnectionFactory();

    public static PeerConnectionFactory getPeerConnectionFactory() {
    	PeerConnectionFactory rc = factory;
    	if (rc == null) {
    		rc = new PeerConnectionFactory();
    		factory = rc;
    	}
        return rc;
    }

    public static void DestroyPeerConnectionFactory() {
        if(factory != null) {

            factory.dispose();
            // Clearing the field stops getPeerConnectionFactory from handing out the disposed
            // factory.
            factory = null;
        }
    }
}
