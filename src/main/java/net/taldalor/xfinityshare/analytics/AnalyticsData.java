/*
 * Defines the shared vocabulary for analytics calls. It holds event, user-error and screen enums
 * that carry the names that get reported, string constants for attribute keys and values, and two
 * small holders for user data and attribute maps. A caller typically builds a map with
 * AttributeBundler, using keys from Attributes and values from AttribValues. It attaches that map
 * to an Event constant with setAttributes, optionally sets a label and value, then passes the
 * constant to an AnalyticsManager implementation. Enum constants are process-wide singletons, so
 * anything set on an Event or UserError stays on that constant for every later caller until it is
 * overwritten.
 */
package net.taldalor.xfinityshare.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Provides a single point of definition for all event related parameters.
 *
 */
public class AnalyticsData {

	/**
	 * Encapsulates all the key constants for all events. This has to be
	 * supplied by all callers to analytics API
	 *
	 */
	public enum Event {

		/**
		 * Each constant passes its reported name as eventName and null as action, so getAction
		 * returns null for every constant listed here. The name is what both managers in this
		 * package send as the event name or category; for example, PHOTO_SHARED_SELF is sent as
		 * "PSS".
		 */
		EMPTY("", null),

        /*****
            ShareCast
        *****/
        PHOTO_SHARED_SELF("PSS", null),
        PHOTO_SHARED_OTHERS("PS", null),
        VIDEO_SHARED_SELF("VSS", null),
        VIDEO_SHARED_OTHERS("VS", null),
        STREAM_TO_HOME_COMPLETED("SelfStream", null),
        STREAM_TO_OTHER_COMPLETED("Stream", null),
        STREAM_SAVED("ShareStream", null),
        PROFILE_PICTURE_SET("Avatar", null),
        NOTIFICATION_TOGGLED("NotifySwitch", null),
        SIGNED_OUT("Logout", null),
        LOGGED_IN("Login", null),
        LAUNCHED_FROM_NOTIFICATION("Notification", null),
        CONTACT_BLOCKED("BlockContact", null),
        MENU_CHOSEN("Menu", null),
        NOTIFICATION_RECEIVED("Push", null),
        CONTACT_INELIGIBLE("IneligibleTarget", null),
        FAILURE_STREAM("FailureStream", null),
        FAILURE_SHARE("FailureShare", null),
        FAILURE_RECORD("FailureRecord", null),
        STREAM_DISCARDED("StreamDiscarded", null),
        COVER_CHANGED("CoverChanged", null),
        TITLE_CHANGED("TitleChanged", null),
        TRIM_FAILED("TrimFailed", null),
        VIDEO_TRIMMED("VideoTrimmed", null),
        SAVE_SHARE_SCREEN_SHOWN("SaveAndShareShown", null),

        /******
            STBStreaming
        */
        STREAM_START("StreamStart", null),
        STREAM_END("StreamEnd", null),
        STREAM_SESSION_ACK("StreamSessionAck", null),
        LIVE_STREAM_CONNECTED("StreamConnected", null),
        STREAM_SESSION_END("StreamSessionEnd", null),
        /**
         * Only the string in parentheses is reported, exactly as spelled, so renaming the Java
         * constant changes nothing on the wire but editing the string does.
         */
        STREAM_RECIPIENT_LOST("StreamReceipientLost", null),
        STREAM_CONNECTION_STATE_CHANGED("StreamSessionStateChange", null),

        /*****
            MediaCast
        */
        CAST_PHOTOS("CastPhoto", null),
        FAILED_CAST("FailureCast", null),
        CAST_ENDED("CastEnd", null),
        CAST_SESSION_ACK("CastSessionAck", null),
        CAST_SESSION_CONNECTED("CastSessionConnected", null),
        CAST_SESSION_ENDED("CastSessionEnd", null),
        CAST_RECEIPIENT_LOST("CastReceipientLost", null),
        ACTIVITY_FEED_REFRESH_START("AFRefreshStart", null),
        ACTIVITY_FEED_REFRESH_COMPLETED("AFRefreshEnd", null),
        PERMISSION_DENIED("PermissionDenied", null),

        /*****
            DataChannel events
        *****/
        DATA_CHANNEL_OPENED("DataChannelOpened", null),

        /*****
            MediaCastStreaming
        *****/
        CAST_CONNECTION_TIMEOUT("CastConnectionTimeOut", null),
        CAST_DEVICE_SELECTED("CastDeviceSelected", null),
        CAST_SESSION_START("CastSessionStart", null),
        CAST_CONNECTION_STATE_CHANGED("CastSessionStateChange", null),

        /*****
            App lifecycle events
        *****/
		APP_LAUNCH("AppLaunch", null),
		APP_BACKGROUNDED("AppBackgrounded", null),
		APP_BROUGHT_FOREGROUND("AppBroughtForeground", null),

        /*****
            Event card deletion events
        *****/
        EVENT_CARD_DELETED("DeleteEventCard", null),
		EVENT_DELETED("EventDeleted", null),

        /*****
            API request and response events
        *****/
        API_REQUEST("APIRequest", null),
		API_RESPONSE("APIResponse", null),

        /*****
            Events used for media upload tracking
        ****/
        UPLOAD_PAUSED("UploadPaused", null),
        UPLOAD_RESUMED("UploadResumed", null),
        UPLOAD_STARTED("UploadStarted", null),
        UPLOAD_ABORTED("UploadAborted", null),
        SAVE_AND_SHARE_ATTEMPTED("SaveAndShareAttempted", null),

        /*****
            Accepting stream
         */
        ACCEPT_STREAM("AcceptStream", null);

		/*****
            Generic bag for passing key/value pairs.
            Can be used for API call/responses etc
        *****/
		private Map<String, String> attributes;

        /*****
            GA specifics
        *****/
		private String action;
		/**
		 * eventName and action are fixed at construction, while label and value start as null and
		 * 0 and can be changed by any caller through the setters below.
		 */
		private String eventName;
		private String label;
		private long value;

		/**
		 * An enum constructor runs once per constant when the class loads, so each name is bound
		 * for the life of the process.
		 */
		Event(String eventName, String action) {
			this.eventName = eventName;
			this.action = action;
		}

		public final Map<String, String> getAttributes() {
			return attributes;
		}

		/**
		 * Stores the caller's map by reference on a shared constant, so changing that map later,
		 * or another caller setting a different map, changes what the next log of this event
		 * carries. Passing null clears the attributes.
		 */
		public final void setAttributes(Map<String, String> attributes) {
			this.attributes = attributes;
		}

		public final String getEventName() {
			return eventName;
		}

		public final String getAction() {
			return action;
		}

		public final String getLabel() {
			return label;
		}

		/**
		 * The label stays on the constant after logging, so a caller that wants no label must set
		 * null explicitly. GAManager sends the label and the value only when the label is
		 * non-null.
		 */
		public final void setLabel(String label) {
			this.label = label;
		}

		public final long getValue() {
			return value;
		}

		/**
		 * The value is 0 until set, and GAManager sends it only together with a non-null label.
		 */
		public final void setValue(long value) {
			this.value = value;
		}

        private static final String EVENT_NAME = "Event name";
        private static final String ACTION = "Action";
        private static final String LABEL = "label";
        private static final String VALUE = "value";
        private static final String ATTRIBUTES = "attributes";

        @Override
        public final String toString() {
            // Builds a debug string in a fixed field order. For PHOTO_SHARED_SELF before any
            // setter runs, it yields {Event name: PSS, Action : null, label: null, value: 0,
            // attributes: null}, with the extra space before the colon after Action coming from
            // the " : " literal.
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append(EVENT_NAME).append(": ").append(eventName);
            sb.append(", ").append(ACTION).append(" : ").append(action);
            sb.append(", ").append(LABEL).append(": ").append(label);
            sb.append(", ").append(VALUE).append(": ").append(value);
            sb.append(", ").append(ATTRIBUTES).append(": ").append(attributes);
            sb.append("}");
            return sb.toString();
        }
	}

	/**
	 * Encapsulates all the key constants for user errors. This has to be
	 * supplied by all callers to analytics API
	 *
	 */
	public enum UserError {

		/**
		 * Each error constant carries only a name and an optional attribute map, and both are
		 * mutable, shared state like Event's.
		 */
		ERROR("error"), ERROR_SDK_RTCG("error_sdk_rtcg"), ERROR_UPLOAD(
				"eror_upload");

		private String eventName;
		private Map<String, String> attributes;

		UserError(String eventName) {
			this.eventName = eventName;
		}

		public final Map<String, String> getAttributes() {
			return attributes;
		}

		public final void setAttributes(Map<String, String> attributes) {
			this.attributes = attributes;
		}

		public final String getEventName() {
			return eventName;
		}

		/**
		 * Changing a constant's name at runtime affects every later logUserError for that constant
		 * anywhere in the process, since the constant is shared.
		 */
		public final void setEventName(String eventName) {
			this.eventName = eventName;
		}
	}

	/**
	 * Encapsulates all the key names used for each screen
	 *
	 */
	public enum Screen {

		APP_LOGIN("LoginScreen"),

		APP_SPLASH_SCREEN("SplashScreen"),
        APP_CONFIG("ConfigScreen"),
        APP_TUTORIAL("FtueScreen"),
        NAVIGATE_ACTIVITY_FEED("ActivityFeedScreen"),
		NAVIGATE_COLLECTIONS("CollectionScreen"),
		NAVIGATE_SHARED_WITH_ME("SharedWithMeScreen"),
		NAVIGATE_CONTACT_SELECTION("ContactSelectionScreen"),
        NAVIGATE_DESCRIPTION_SCREEN("DescriptionScreen"),
        NAVIGATE_COVER_IMAGE("SelectCoverScreen"),
        NAVIGATE_TRIM_VIDEO("TrimVideoScreen"),
        NAVIGATE_MY_PROFILE("MyProfileScreen"),
        NAVIGATE_NOTIFICATION_SETTINGS("NotificationSettingsScreen"),
        NAVIGATE_WIFI_SETTINGS("WiFiSettingsScreen"),
        NAVIGATE_BLOCKED_CONTACTS("ViewBlockListScreen"),
        NAVIGATE_STORAGE_DETAILS("StorageDetailsScreen"),
        NAVIGATE_VIDEO_RECORD("VideoRecordingScreen"),
		NAVIGATE_INCOMING_STREAM("StreamViewScreen"),
        NAVIGATE_OUTGOING_STREAM("BroadcastScreen"),
		NAVIGATE_STREAM_INVITE("StreamInviteScreen"),
        NAVIGATE_SETTINGS("SettingsScreen"),
        NAVIGATE_EVENT_DETAILS("EventsDetailsScreen"),

		NAVIGATE_ALBUMS("AlbumSelectionScreen"),
		NAVIGATE_SHARED_WITH_ME_GRID_VIEW("SharedWithMeDetailsScreen"),
		NAVIGATE_COLLECTIONS_GRID_VIEW("CollectionDetailsScreen"),
		NAVIGATE_PHOTO_SLIDE("PhotoSlideScreen"),
		NAVIGATE_PHOTO_VIDEO_SELECTION("MediaSelectionScreen"),
		NAVIGATE_VIDEO_PLAYER("MediaPlayerScreen"),

		CAST_PHOTOS_SCREEN("CastToTVViewDetail"),
		STB_SELECTION_SCREEN("CastToTVDevicePicker"),
		CAST_MEDIA_SELECTION_SCREEN("CastToTVSelectPhoto"),

		SETTING_HELP_AND_SUPPORT("HelpAndSupportScreen"),
		SETTING_PRIVACY_POLICY("PrivacyPolicyScreen"),
		SETTING_MEDIA_SHARING_TERMS("MediaSharingTerms");

		private String name;

		Screen(String name) {
			this.name = name;
		}

		/**
		 * Returns the plain screen name, such as "LoginScreen" for APP_LOGIN, whereas toString
		 * wraps it for debugging.
		 */
		public final String getName() {
			return name;
		}

		private static final String NAME = "Screen : name";

		@Override
		public final String toString() {
			// Wraps the name in brackets with a prefix, so APP_LOGIN prints as [Screen :
			// name=LoginScreen].
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(NAME).append("=").append(getName());
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * UserData data structure
	 */
	public static class UserData {

		/**
		 * Plain mutable holder with no validation, so ID and type may be null when read.
		 */
		private String ID;
		private String type;
		private String routingId;

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getRoutingId() {
			// TextUtils.isEmpty treats null and "" alike, so this never returns null.
			// LocalyticsManager.setUserInfo therefore always passes a non-null routing id.
			return TextUtils.isEmpty(routingId) ? "" : routingId;
		}

		public void setRoutingId(String routingId) {
			this.routingId = routingId;
		}
	}

	/**
	 * Just a builder class. A hashmap with elements added in readable format
	 * suitable for getting the Event object
	 */
	public static class AttributeBundler {
		/**
		 * build returns this same map rather than a copy, so calling with again after build, or
		 * reusing the bundler, changes a map that has already been handed out. A repeated key
		 * overwrites its earlier value; for example, with("count","1").with("count","2") leaves
		 * count mapped to "2".
		 */
		private HashMap<String, String> map = new HashMap<>();

		public AttributeBundler() {
		}

		public AttributeBundler with(String key, String value) {
			map.put(key, value);
			return this;
		}

		public HashMap<String, String> build() {
			return map;
		}
	}

	/**
	 * Different values that can be associated with a specific attribute
	 */
	public final class AttribValues {
		public static final String PHOTO = "Photo";
		public static final String VIDEO = "Video";
        public static final String MEDIA_SHARE = "MediaShare";

		public static final String SHARE = "Share";
		public static final String RECORDED_STREAM = "RecordedStream";

        public static final String CAMERA_ROLL = "camera_roll";
        public static final String LIVESTREAM = "live_Stream";

		public static final String INVITE = "Invite";
		public static final String INBOUND = "I";
		public static final String OUTBOUND = "O";

		public static final String STREAM = "Stream";
        public static final String SAVE_SHARE = "SS";

        public static final String OTHERS = "others";
		public static final String SELF = "self";

        /**
         * These four strings equal the names of the Event constants PHOTO_SHARED_SELF,
         * PHOTO_SHARED_OTHERS, VIDEO_SHARED_SELF and VIDEO_SHARED_OTHERS.
         */
        public static final String PHOTO_SHARED_SELF = "PSS";
        public static final String PHOTO_SHARED_OTHERS = "PS";
        public static final String SELF_SAVE_SHARE = "SSS";
        public static final String VIDEO_SHARED_SELF = "VSS";
        public static final String VIDEO_SHARED_OTHERS = "VS";

        public static final String SHARE_CAST = "cast";

        // on
		public static final String ON = "ON";

		// off
		public static final String OFF = "OFF";

        // upload pause triggers
        public static final String UPLOAD_ERROR_PAUSE = "error";
        /**
         * UPLOAD_ERROR_PAUSE and UPLOAD_USER_PAUSE are values for the
         * Attributes.UPLOAD_PAUSE_TRIGGER key.
         */
        public static final String UPLOAD_USER_PAUSE = "user";

        // session types
        public static final String SESSION_TYPE_LIVESTREAM = "livestream";
        /**
         * Values for the Attributes.SESSION_TYPE key.
         */
        public static final String SESSION_TYPE_SHARECAST = "sharecast";

	}

	/**
	 * Attributes that need to be passed in key value pair for each type of
	 * event
	 */

	public final class Attributes {
		/**
		 * Keys are not unique across groups: RETRY_COUNT and PHOTO_COUNT are both "count", and
		 * API_ACTION_TIMESTAMP and SESSION_TIME are both "time". Putting both of a pair into one
		 * map keeps only the value put last.
		 */
		public static final String TRACKING_ID = "trackingId";

        public static final String ROUTING_ID = "routingId";

        public static final String TYPE = "type";

        // APIRequest/APIResponse
        public static final String RETRY_COUNT = "count";
        public static final String HTTP_METHOD = "method";
        public static final String API_TRACKING_ID = "requestId";
        public static final String API_ACTION_TIMESTAMP = "time";
        public static final String HTTP_CODE = "rc";
        public static final String RESP_BODY = "resp";
        public static final String SERVER_CODE = "err";
        public static final String API_NAME = "api";

		// Event CRUD
        public static final String EVENT_GUID = "id";
        public static final String EVENT_SRC = "src";

		// MediaCast, StbStreaming
        public static final String SIZE_IN_BYTES = "size";
		public static final String CONNECTION_STATUS = "state";

		public static final String START = "start";
		public static final String FINGER_PRINT = "fp";

		// StbStreaming
		public static final String STB_DEVICE_ID = "deviceID";

        // Uploads
        public static final String UPLOAD_PAUSE_TRIGGER = "trigger";

		// Notifications
		public static final String NOTIF_EVENT_TYPE = "event";

		// Launches
		public static final String SWITCH_VALUE = "val";
		public static final String DIRECTION = "dir";
		public static final String SHARE_TARGET = "tar";
		public static final String MENU = "menu";
		public static final String SET_IN_FTUE = "ftue";

        public static final String TRACE_ID = "traceId";
        public static final String LOCATION = "loc";
        // Cast to TV
        public static final String MIME_TYPE = "mt";
        public static final String PERMIT = "permit";
        public static final String PHOTO_COUNT = "count";
        public static final String PERCENTAGE = "perc";
        public static final String SERVICE = "serv";

        // Activity Feed
        public static final String URL = "url";

        // Stream Invite
        public static final String RTCG_SESSION_ID = "roomId";

        // RTCG
		public static final String SESSION_TIME = "time";
		public static final String SESSION_START_TIME = "startTime";
        public static final String SESSION_TYPE = "stype";

        public static final String VIDEO_DURATION = "dur";
    }

}
