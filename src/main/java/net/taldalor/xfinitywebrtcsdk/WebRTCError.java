/*
 * Lists the SDK's error codes as one enum, each constant carrying a fixed integer returned by
 * getValue. Zero means no error, and the section comments group the rest mostly by hundreds band,
 * from credential errors in the minus one hundreds to the session manager at minus nine hundred.
 */
package net.taldalor.xfinitywebrtcsdk;

/**
 * Generic error values for the WebRTC error object
 *
 */
public final class WebRTCError {

	 public enum ErrorCode
	    {

	        // Credential and parameter errors
	        OK_NO_ERROR(0),
	        ERR_INVALID_CREDENTIALS(-101),
	        ERR_ENDPOINT_URL(-102),
	        ERR_INCORRECT_PARAMS(-103),
	        ERR_INCORRECT_STATE(-104),

	        // Transport errors
	        ERR_NO_WEBSOCKET_SUPPORT(-201),
	        ERR_WEBSOCKET_DISCONNECT(-202),
	        ERR_TRANSPORT_ERROR(-203),
	        ERR_GETRESOURCES_ERROR(-204),

	        // WebRTC related errors
	        ERR_INVALID_CONSTRAINTS(-301),
	        ERR_CAMERA_NOT_FOUND(-302),
	        ERR_VIDEO_CAPTURE(-303),
	        ERR_LOCAL_TRACK(-304),
	        ERR_PC_FACTORY(-305),
	        ERR_RECORDING(-306),

	        // Call related errors
	        ERR_INVALID_SDP(-401),
	        ERR_TARGET_NO_REPLY(-402),
	        ERR_ICE_CONNECTION_ERROR(-403),
	        ERR_ICE_CONNECTION_TIMEOUT(-404),
	        ERR_UNSPECIFIED_PEERCONNECTION(-405),
	        ERR_REG_FAILURE(-406),
	        ERR_NETWORK_ERROR(-407),
	        ERR_NETWORK_CONNECTION(-408),
	        ERR_AUDIO_FAILURE(-409),
	        ERR_VIDEO_FAILURE(-410),
	        ERR_VIDEO_PACKET_DROP(-411),
	        ERR_REMOTE_UNREACHABLE(-412),
	        ERR_DATA_SEND(-413),
	        ERR_DATA_RECEIVED(-414),
	        ERR_INCORRECT_DATAFILE(-415),
	        

	        // Errors thrown from RTC Gateway
	        ERR_RTCGERROR(-499),
	        /**
	         * The gateway section mixes bands (-499, -501, -599, -408, -503), so a code's hundreds
	         * band does not always name its section.
	         */
	        ERR_UNKNOWN_CLIENT(-501),
	        ERR_CONNECTION_TIMEDOUT(-599),
	        /**
	         * This shares -408 with ERR_NETWORK_CONNECTION, so looking up a constant by its
	         * integer cannot tell the two apart.
	         */
	        ERR_REQUEST_TIMEDOUT(-408),
	        ERR_SERVICE_UNAVAILABLE(-503),
	        // HTTP related errors
	        ERR_HTTP_CONNECTION_FAILED(-601),

	        // XMPP related errors
	        ERR_XMPP_CONNECTION_FAILED(-801),
	        ERR_XMPP_ERROR(-802),
	        ERR_XMPP_AUTHENTICATION_FAILED(-803),

	        //Session manager error
	        ERR_SESSION_MANAGER(-901),
	        
	        /**
	         * The lone semicolon ends the constant list and lets the comma after the last constant
	         * stay.
	         */
	        ;
	        
	        /**
	         * Set once by the constructor and never changed afterward.
	         */
	        private final int err_;
	        
	        ErrorCode(int err) {
		        this.err_ = err;
	        }
	        
	        public final int getValue() {
	        	return err_;
	        }
	    };

}
