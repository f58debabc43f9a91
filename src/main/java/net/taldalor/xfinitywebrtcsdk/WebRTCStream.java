package net.taldalor.xfinitywebrtcsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import net.taldalor.xfinitywebrtcsdk.WebRTCError.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AVRecorder;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The Class responsible for creating/managing camera capturer objects and
 * respective sources, tracks and streams, and the recording objects.
 *
 */
public class WebRTCStream implements AVRecorder.AVRecorderObserver{

	/**
	 * Log tag and fixed track and stream ids; every stream built here reuses the same ids.
	 */
	private static final String TAG = "WebRTCStream";
	private static final String VIDEO_TRACK_ID = "ARDAMSv0";
	private static final String AUDIO_TRACK_ID = "ARDAMSa0";
	private static final String LOCAL_STREAM_ID = "ARDAMS";
	private PeerConnectionFactory factory;
	VideoTrack localVideoTrack;
	private MediaStream localMediaStream;
	private WebRTCStreamObserver observer;
	private boolean isStarted = false;
	private int maxVideoWidth;
	private int maxVideoHeight;
	private int minVideoWidth;
	private int minVideoHeight;
	/**
	 * Set by localTrack() when a capture step fails; start() reports it as its result.
	 */
	WebRTCError.ErrorCode error_= WebRTCError.ErrorCode.OK_NO_ERROR;
	VideoCapturer capturer = null;
	VideoCapturer dummyCapturer = null;
	String camInUse = "";
	private VideoSource videoSource, dummyVideoSource;
	private AudioSource dummyAudioSource;
	WebRTCSessionOptions options;
	boolean flipCam = false;
	boolean audioSet = false;
	StreamOptions.CameraType camType;
	private Context context;
	private boolean isRecordingEnabled = false;
	private boolean isRecordingStarted = false;
	
	public enum RecordingEventTypes {
		/**
		 * This state means the AV recording has started.
		 */
		WebRTCAVRecordingStarted,
		/**
		 * This state means the AV recording has stopped.
		 */
		WebRTCAVRecordingEnded,
		/**
		 * This state means the AV recording has warning event
		 */
		WebRTCAVRecordingWarning
	}

	/**
	 * property type to pass to onRecordingEvent callback
	 */
	public enum RecordingState {
		WebRTCRecordEvent,
		/**
		 * Recording event types will be sent as recording details
		 */
		WebRTCRecordEventDetail
	}

	/**
	 * Observer interface that emits events based on the current state of the stream creation
	 */
	public interface WebRTCStreamObserver {
		void onLocalStreamAdded(MediaStream mediaStream,
				VideoTrack localVideoTrack, String sourceAdded);

		/**
		 * Called when a recording event occurs
		 * 
		 * @param recordingObjectEvent
		 *            The JSON Object which contains details of the event
		 *            ({@Link #RecordingEventTypes})
		 */
		void onRecordingEvent(JSONObject recordingObjectEvent);

		/**
		 * Called when a recording error occurs
		 * 
		 * @param errorCode
		 *            the error code
		 *            {@Link WebRTCError.ErrorCode#ERR_RECORDING}
		 * @param recordError
		 *            The JSON Object which contains details of the error
		 */
		void onRecordingError(WebRTCError.ErrorCode errorCode,
				JSONObject recordError);
	}

	/**
	 * Reads the camera type from the options once; flipCamera() later updates camType itself.
	 */
	public WebRTCStream(Context context,WebRTCSessionOptions options) {
		camType = options.getCameraType();
		isStarted = false;
		this.options = options;
		this.factory = WebRTCFactory.getPeerConnectionFactory();
		this.context = context;
		// The receiver field is already assigned here, because field initializers run before the
		// constructor body. Its broadcast is what clears isRecordingStarted.
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
				new IntentFilter("recording-ready"));


	}

	/**
	 * Sets the observer to listen to all the events.
	 * 
	 * @param observer
	 *            the observer to listen to the events emitted from the stream
	 */
	public void on(WebRTCStreamObserver observer) {
		log.Debug(TAG, "Setting observer...");
		this.observer = observer;
	}

	// Create local media tracks and its stream
	private void localTrack() {

		// The stream is created only when none exists, so a later localTrack() call adds to the
		// same stream until stop() clears it.
		if (localMediaStream == null) {
			log.Debug(TAG, "lMS is null");
			localMediaStream = factory.createLocalMediaStream(LOCAL_STREAM_ID);
		}

		if (options.hasVideo()) {
			// After flipCamera() has been called, capture uses the current camera type only,
			// instead of the preference order.
			if (!flipCam) {
				capturer = getVideoCapturer(); // Get the Camera capturer
			} else {
				capturer = flipCapturer();
			}
			MediaConstraints mediaConstraints = WebRTCSessionOptions
					.getMediaConstraints(options); // Get the media constraints
													// defined in the options

			if (capturer == null) {
				// Early returns leave error_ set, and start() turns that into its status.
				error_ = WebRTCError.ErrorCode.ERR_VIDEO_CAPTURE;
				return;
			}

			videoSource = factory.createVideoSource(capturer, mediaConstraints); // Create
																					// the
																					// video
																					// source

			if (videoSource == null) {
				error_ = WebRTCError.ErrorCode.ERR_INVALID_CONSTRAINTS;
				return;
			}

			log.Debug(TAG, "Created video source ");

			localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID,
					videoSource); // create the Video Track with the specified
									// videoSource

			if (localVideoTrack == null) {
				error_ = WebRTCError.ErrorCode.ERR_LOCAL_TRACK;
				return;
			}
			log.Debug(TAG, "Created video Track ");

			localMediaStream.addTrack(localVideoTrack); // Add the created video
														// track to media stream
		}

		// audioSet keeps repeated calls from adding a second audio track; stop() resets it.
		if (options.hasAudio() && !audioSet) {
			MediaConstraints audiomediaConstraints = new MediaConstraints();
			AudioSource audioSource = factory
					.createAudioSource(audiomediaConstraints);
			localMediaStream.addTrack(factory.createAudioTrack(AUDIO_TRACK_ID,
					audioSource)); // Add the newly created audio track to the
									// media stream
			audioSet = true;
			log.Debug(TAG, "Added audio Track to local media stream  ");
		}
		log.Debug(TAG, "Created local Stream and set it to the stack");

		// Recording becomes possible only here, so startRecording() needs video in the options and
		// an observer set before start().
		if (observer != null && options.hasVideo()) {
			observer.onLocalStreamAdded(localMediaStream, localVideoTrack,
					null);
			this.isRecordingEnabled = true;

		}
	}

	/**
	 * API to get Fake localstream created...
	 */
	public void fakelocalStream(){
		// Replaces any existing stream with generated frames and a separate audio source. It does
		// not set localVideoTrack, audioSet or isRecordingEnabled.
		log.Debug(TAG, "fakelocalStream******");

		dummyCapturer = VideoCapturer.create("YuvFramesGenerator");
		dummyVideoSource = factory.createVideoSource(dummyCapturer, new MediaConstraints());
		
		dummyAudioSource = factory.createAudioSource(new MediaConstraints());
		localMediaStream = factory.createLocalMediaStream(LOCAL_STREAM_ID);
				
		localMediaStream.addTrack(factory.createAudioTrack(AUDIO_TRACK_ID,dummyAudioSource)); 
		localMediaStream.addTrack(factory.createVideoTrack(VIDEO_TRACK_ID, dummyVideoSource));
		
	}

	/**
	 * Starts the configuration and creates the media stream based on the output
	 * configuration specified @Link StreamOptions. NOTE: This call also starts
	 * the capturing in the device.
	 * 
	 * @return {@Link ErrorCode}
	 */
	public ErrorCode start() {
		ErrorCode status= WebRTCError.ErrorCode.OK_NO_ERROR;
		// A second start() without stop() returns ERR_INCORRECT_STATE and builds nothing.
		if (isStarted) {

			log.Debug(TAG, "Stream already started");
			status = WebRTCError.ErrorCode.ERR_INCORRECT_STATE;

		} else {
			if (factory==null){
				log.Debug(TAG, "Factory is null in webrtcstream");
				status=WebRTCError.ErrorCode.ERR_PC_FACTORY;
			} else {
			error_ = WebRTCError.ErrorCode.OK_NO_ERROR;
			// A dummy stream skips the camera search entirely.
			if (options.getStreamOptions().getIsDummyStream()) {
				fakelocalStream();
			} else {
				localTrack();
			}
			if (!error_.equals(WebRTCError.ErrorCode.OK_NO_ERROR)) {
				log.Debug(TAG, "Got videosource error");
				status = error_;
			} else {
				isStarted = true;
				status = WebRTCError.ErrorCode.OK_NO_ERROR;
			}
			}
		}

		return status;
	}

	/**
	 * Stops the media stream. NOTE: This also stops capturing in the device and
	 * releases the acquired resources.
	 * 
	 * @return {@Link ErrorCode}
	 */
	public ErrorCode stop() {

		ErrorCode status;
		// A dummy stream can be stopped even when it was never marked started.
		if (!isStarted && !options.getStreamOptions().getIsDummyStream()) {
			log.Debug(TAG, "Stream already stopped");
			status = WebRTCError.ErrorCode.ERR_INCORRECT_STATE;
		} else {

			log.Debug(TAG, "Ending streams........ ");
			// Any later startRecording() is refused until start() runs localTrack() again.
			this.isRecordingEnabled = false;
			if (capturer != null) {
				log.Debug(TAG, "Diposing video capturer");
				capturer.dispose();
				capturer = null;
				log.Debug(TAG, "Diposing video capturer done");
			}
			if (videoSource != null) {
				log.Debug(TAG, "Stoping videoSource ");
				videoSource.stop();
				log.Debug(TAG, "Stoping videoSource Done");
				log.Debug(TAG, "Ended videoSource ");
				videoSource = null;
			}

			if (options.getStreamOptions().getIsDummyStream()) {
				if (dummyCapturer != null) {
					log.Debug(TAG, "Diposing Dummy video capturer");
					dummyCapturer.dispose();
					dummyCapturer = null;
					log.Debug(TAG, "Diposing Dummy video capturer done");
				}
				if (dummyVideoSource != null) {
					log.Debug(TAG, "Stopping videoSource ");
					dummyVideoSource.stop();
					log.Debug(TAG, "Stopping videoSource Done");
					dummyVideoSource = null;
				}

			}
			audioSet = false;
			localVideoTrack = null;
			localMediaStream=null;
			log.Debug(TAG, "Ending streams done........ ");
			isStarted = false;
			status = WebRTCError.ErrorCode.OK_NO_ERROR;
			}

		return status;
	}

	/**
	 * Builds a new stream around the current video track with a fresh audio source; audioSet is
	 * left unchanged.
	 */
	public MediaStream resetLocalVideoStream() {
		localMediaStream = factory.createLocalMediaStream(LOCAL_STREAM_ID);
		localMediaStream.addTrack(localVideoTrack);
		localMediaStream.addTrack(factory.createAudioTrack(AUDIO_TRACK_ID, factory.createAudioSource(new MediaConstraints())));

		return localMediaStream;

	}

	/**
	 * Checks if the stream is started
	 * 
	 * @return true if the stream is started else false.
	 */
	public Boolean isStarted() {
		return isStarted;
	}

	/**
	 * Gets the media stream reference. Note: This reference would be null if
	 * the stream creation is not started.
	 * 
	 * @return The device media stream {@Link MediaStream}
	 */
	public MediaStream getMediaStream() {
		if (localMediaStream != null) {
			return localMediaStream;
		}
		return null;
	}

	/**
	 * 
	 * @return Get the local Video track used to create the local stream
	 */
	public VideoTrack getLocalVideoTrack() {
		if (localVideoTrack != null){
			return localVideoTrack;
		}
		return null;
	}

	/**
	 * Checks if the Local media stream is set
	 * 
	 * @return true if local media stream is set, else false
	 */
	public Boolean isLocalMediaStreamSet() {
		if (localMediaStream != null){
			return true;
		}
		return false;
	}

	// Initialize the capturer based on the option specified by the user
	// (frontCamera or BackCamera)
	private VideoCapturer getVideoCapturer() {
		// Facing preference for the camera type: auto and back try back first, front tries front
		// first.
		String f[] = { "front", "back" };

		if (camType == StreamOptions.CameraType.auto) {
			log.Debug(TAG, "******AUTO******");
			f[0] = "back";
			f[1] = "front";
		} else if (camType == StreamOptions.CameraType.front) {
			log.Debug(TAG, "*****TWO-WAY*****");
			f[0] = "front";
			f[1] = "back";
		} else {
			log.Debug(TAG, "******BROADCAST*******");
			f[0] = "back";
			f[1] = "front";
		}

		int[] fr = { 0, 1 };
		int orientations[] = { 0, 90, 180, 270 };
		// Tries camera ids 0 and 1 at four orientations for each facing, i.e. up to 2 × 2 × 4 = 16
		// names. The first name that create() accepts wins.
		for (int m = 0; m < f.length; m++) {
			String facing = f[m];
			for (int i = 0; i < fr.length; i++) {
				int frontFacing = fr[i];
				for (int j = 0; j < orientations.length; j++) {
					int orientation = orientations[j];
					String cameraId = String.valueOf(frontFacing);
					String camStr = "Camera " + cameraId + ", Facing "
							+ facing + ", Orientation " + orientation;
					VideoCapturer capturer = VideoCapturer.create(camStr);
					if (capturer != null) {
						log.Debug(TAG, "Capturer created");
						// camInUse records the facing string, not the camera id.
						camInUse = facing;
						return capturer;
					}
				}
			}
		}
		return null;
	}

	private VideoCapturer flipCapturer() {

		log.Debug(TAG, "In restart camera create capturer for " + camType.toString());

		String facing = camType.toString();
		// Camera id 1 is used for front, 0 for any other type, with up to four orientation
		// attempts.
		int frontfacing = camType.equals(StreamOptions.CameraType.front) ? 1
				: 0;
		int orientations[] = { 0, 90, 180, 270 };

		// Create Capturers based on the options specified.
		VideoCapturer capturer = null;
		for (int j = 0; j < orientations.length; j++) {
			int mOrientation = orientations[j];
			String cameraId = String.valueOf(frontfacing);
			String camStr = "Camera " + cameraId + ", Facing " + facing
					+ ", Orientation " + mOrientation;
			capturer = VideoCapturer.create(camStr);
			if (capturer != null) {
				log.Debug(TAG, "Capturer created after flip");
				camInUse = facing;
				return capturer;
			}
		}

		return null;
	}

	/**
	 * Mutes the audio in the local media stream
	 * 
	 * @return true if successful
	 */
	public Boolean muteLocalAudio() {
		return setAudioEnabledTo(false);
	}

	/**
	 * Unmutes the audio in the local media stream
	 * 
	 * @return true if successful
	 */
	public Boolean unmuteLocalAudio() {
		return setAudioEnabledTo(true);
	}

	/**
	 * Mutes the video in the local media stream
	 * 
	 * @return true if successful
	 */
	public Boolean muteLocalVideo() {
		return setVideoEnabledTo(false);
	}

	/**
	 * Unmutes the video in the local media stream
	 * 
	 * @return true if successful
	 */
	public Boolean unmuteLocalVideo() {
		return setVideoEnabledTo(true);
	}

	/**
	 * Returns true whenever a stream exists, even if it has no audio tracks.
	 */
	private Boolean setAudioEnabledTo(Boolean isEnabled) {
		Boolean isTrackFound = false;
		if (localMediaStream == null) {
			log.Debug(TAG, "LMS is null");
			return false;
		}

		
		for (AudioTrack audioTrack : localMediaStream.audioTracks) {
			log.Debug(TAG, audioTrack.toString() + " to " + isEnabled);
			audioTrack.setEnabled(isEnabled);
			isTrackFound = true;
		}		
		
		//Set the recording audio mode.
		VideoRendererGui.getInstance().setRecordedAudioMode(isEnabled);
		return true;
	}

	/**
	 * Like setAudioEnabledTo, returns true whenever a stream exists, regardless of track count.
	 */
	private Boolean setVideoEnabledTo(Boolean isEnabled) {
		Boolean isTrackSet = false;

		if (localMediaStream == null) {
			log.Debug(TAG, "LMS is null");
			return false;
		}
		for (VideoTrack videoTrack : localMediaStream.videoTracks) {
			log.Debug(TAG, "Setting track ");
			log.Debug(TAG, videoTrack.toString() + " to " + isEnabled);
			videoTrack.setEnabled(isEnabled);
			isTrackSet = true;
		}
		return true;
	}

	/**
	 * Does nothing unless started. Rebuilds video for the current camType and falls back to the
	 * preference order if that camera is unavailable.
	 */
	public ErrorCode resetCaps() {
		log.Debug(TAG, "resetForConfig - Initiated");		
		if (isStarted() && videoSource != null) {
			log.Debug(TAG, "resetForConfig - videoSource.stop()");
			videoSource.stop();
			videoSource.dispose();
			if (capturer != null) {
				capturer.dispose();
			}
			capturer = flipCapturer();
			if (capturer == null) {
				log.Debug(TAG, " capturer null");
				capturer = getVideoCapturer();
			}
			
			// Only the track with VIDEO_TRACK_ID is replaced; audio tracks stay in the stream.
			for (VideoTrack vTrack : localMediaStream.videoTracks) {
				if (vTrack.id().equals(VIDEO_TRACK_ID)) {
					localMediaStream.removeTrack(vTrack);
					log.Debug(TAG, "Removed VideoTrack from Stream");
				}
			}
			

			log.Debug(TAG, "resetForConfig - createVideoSource");
			videoSource = factory.createVideoSource(capturer,
					WebRTCSessionOptions.getMediaConstraints(options));

			log.Debug(TAG, "resetForConfig - createVideoTrack");

			localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID,
					videoSource);
			log.Debug(TAG, "resetForConfig - localVideoTrack");
			if (localVideoTrack == null) {
				log.Debug(TAG, "Error adding local video track to stream");
				return WebRTCError.ErrorCode.ERR_INVALID_CONSTRAINTS;
			}
			log.Debug(TAG, "resetForConfig - localVideoTrack not null");
			localMediaStream.addTrack(localVideoTrack);
			log.Debug(TAG, "resetForConfig - localVideoTrack done");
			// The observer gets the same stream object again, now holding the new video track.
			if (observer != null) {
				log.Debug(TAG, "sending to localstream");
				observer.onLocalStreamAdded(localMediaStream, localVideoTrack,null);
				log.Debug(TAG, "resetForConfig - onLocalStreamAdded");

			}

		}
		log.Debug(TAG, "resetForConfig - Done");
		return WebRTCError.ErrorCode.OK_NO_ERROR;
	}

	public ErrorCode flipCamera() {
		log.Debug(TAG, "Flipping Camera - Initiated");		
		// Set even when not started, so the next start() captures from the current camera type.
		flipCam = true;
		if (isStarted()) {

			// front switches to back; back and auto both switch to front.
			if (options.getCameraType().equals(StreamOptions.CameraType.front)) {
				log.Debug(TAG, "changing to BACK camera");
				options.getStreamOptions().setCameraType(StreamOptions.CameraType.back);
				
			} else {
				log.Debug(TAG, "changing to front camera");
				options.getStreamOptions().setCameraType(StreamOptions.CameraType.front);
				
			}
					
			camType = options.getCameraType();

			VideoCapturer oldCapturer = capturer;
			capturer = flipCapturer();
			if (capturer == null) {
				log.Debug(TAG, camType.toString() + " is not found in the device. Please don't use flip option");
				capturer = getVideoCapturer();
				// The options and camType already hold the new type when this error returns.
				return WebRTCError.ErrorCode.ERR_VIDEO_CAPTURE;
			}
			

			for (VideoTrack vTrack : localMediaStream.videoTracks) {
				if (vTrack.id().equals(VIDEO_TRACK_ID)) {
					localMediaStream.removeTrack(vTrack);
					log.Debug(TAG, "Removed VideoTrack from Stream");
				}
			}
			videoSource.stop();
			videoSource.dispose();
			if (oldCapturer != null) {
				oldCapturer.dispose();
			}
			videoSource = factory.createVideoSource(capturer,
					WebRTCSessionOptions.getMediaConstraints(options));

			localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID,
					videoSource);
			if (localVideoTrack == null) {
				log.Debug(TAG, "Error adding local video track to stream");
				return WebRTCError.ErrorCode.ERR_INVALID_CONSTRAINTS;
			}
			localMediaStream.addTrack(localVideoTrack);
			if (observer != null) {
				log.Debug(TAG, "sending to localstream");
				observer.onLocalStreamAdded(localMediaStream, localVideoTrack,null);
			}

		}
		log.Debug(TAG, "Flipping Camera - Done");
		return WebRTCError.ErrorCode.OK_NO_ERROR;
	}

	public ErrorCode startRecording() {

		ErrorCode status;
		// Recording needs a started video stream and no recording in progress.
		if (!this.isRecordingEnabled) {
			status = WebRTCError.ErrorCode.ERR_INCORRECT_STATE;
		} else if (this.isRecordingStarted) {
			status = WebRTCError.ErrorCode.ERR_INCORRECT_STATE;
		} else {
				String recordedFilePath = options.getStreamOptions()
						.getRecordedFilePath();
				int recordingQuality = options.getStreamOptions()
						.getRecordingQuality().getValue();  
				try {				
					VideoRendererGui.getInstance().startCapturing(context,recordedFilePath,recordingQuality,this);
				} catch (IOException e) {
					e.printStackTrace();
					return WebRTCError.ErrorCode.ERR_RECORDING;
				}
				// This flag is cleared only by the "recording-ready" broadcast, not by
				// stopRecording() or the "Stopped" event.
				this.isRecordingStarted = true;
				status = WebRTCError.ErrorCode.OK_NO_ERROR;			
		}

		return status;
	}

	public void stopRecording() {
		// A no-op unless a recording was started; the started flag stays set until the broadcast
		// arrives.
		if (this.isRecordingStarted) {
			VideoRendererGui.getInstance().stopCapturing();
		}
	}

	public JSONObject getRecordingStatus() {
		JSONObject recordStatus = null;
		recordStatus = VideoRendererGui.getInstance().getRecordingStatus();
		// A null status is also reported to the observer as ERR_RECORDING.
		if (recordStatus == null && observer != null) {
			observer.onRecordingError(WebRTCError.ErrorCode.ERR_RECORDING, null);
		}
		return recordStatus;

	}

	@Override
	public void onLmsRecordingEvent(String eventStr) {
		log.Debug(TAG, "Inside onAVRecordingReady");
		JSONObject recordingResult = new JSONObject();
		try {
			// Unrecognised event strings are ignored.
			if (eventStr.equals("Started")) {
				recordingResult.put(
						String.valueOf(RecordingState.WebRTCRecordEvent),
						RecordingEventTypes.WebRTCAVRecordingStarted);
				recordingResult
						.put(String.valueOf(RecordingState.WebRTCRecordEventDetail),
								"Recording Started");
				if (observer != null) {
					observer.onRecordingEvent(recordingResult);
				}
			} else if (eventStr.equals("Stopped")) {
				recordingResult.put(
						String.valueOf(RecordingState.WebRTCRecordEvent),
						RecordingEventTypes.WebRTCAVRecordingEnded);
				recordingResult.put(
						String.valueOf(RecordingState.WebRTCRecordEventDetail),
						"Recording Stopped");
				if (observer != null) {
					observer.onRecordingEvent(recordingResult);
				}
			}

			else if (eventStr.equals("Ready")) {
				// "Ready" hands the recorded file path to AVMuxerIntentService; it produces no
				// observer event here.
				String recordedFilePath = options.getStreamOptions()
						.getRecordedFilePath();
				Intent intent = new Intent();
				intent.setClass(this.context, AVMuxerIntentService.class);
				intent.putExtra("CMD", 1);
				intent.putExtra("FILE_NAME_VIDEO", recordedFilePath);
				log.Debug(TAG, "Starting  AVMuxerIntentService");

				// start service
				context.startService(intent);
			}

		} catch (JSONException e) {
			log.Debug(TAG, e.getMessage());
		}

	}

	@Override
	public void onLmsRecordingError() {
		if (observer != null) {
			observer.onRecordingError(WebRTCError.ErrorCode.ERR_RECORDING, null);
		}
	}

	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        log.Debug(TAG,"Inside onReceive recording-ready");
	        if (action.equals("recording-ready")){
	        JSONObject recordingResult = new JSONObject();
			try {
				// Reports the end of a recording with the same shape as the "Stopped" event.
				recordingResult.put(
						String.valueOf(RecordingState.WebRTCRecordEvent),
						RecordingEventTypes.WebRTCAVRecordingEnded);
				recordingResult
						.put(String.valueOf(RecordingState.WebRTCRecordEventDetail),
								"Recording Stopped");
			} catch (JSONException e) {
				log.Debug(TAG, e.getMessage());
				// If the JSON cannot be built, the recording flag is left set.
				return;
			}

			if (observer != null) {
				observer.onRecordingEvent(recordingResult);
			}
	        // Only after this can startRecording() begin a new recording.
	        isRecordingStarted = false;
	        }
	    }
	  };  

}
