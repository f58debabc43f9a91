/*
 * Wraps a video path and a 1-based frame position, travels between components as a Parcelable
 * inside a Bundle under KEY, and extracts that frame with MediaMetadataRetriever.
 * getVideoFrameBitmap returns the frame as a Bitmap each time it is called, while
 * getVideoFramePath writes it to a file once and caches that path in mVideoFramePath, which is
 * also parceled.
 */
package net.taldalor.xfinityshare.common.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

import cz.msebera.android.httpclient.util.TextUtils;

public class VideoThumbnailInfo implements Parcelable {
	private String mVideoPath;
	/**
	 * Index among THUMBNAIL_COUNT evenly spaced frames, where 1 is the start of the video.
	 */
	private int mFramePosition;
	
	/**
	 * Cached output file path; an empty string means no frame has been written yet.
	 */
	private String mVideoFramePath;
	
	/**
	 * Four frames split the duration into three intervals, so positions 1 to 4 fall at the start,
	 * one third, two thirds and the end.
	 */
	private static final int THUMBNAIL_COUNT = 4;
	
	private static final String TAG = VideoThumbnailInfo.class.getSimpleName();
	
	public static final String KEY = "data";
	
	public VideoThumbnailInfo(String videoPath, int position) {
		this.mVideoPath = videoPath;
		this.mFramePosition = position;
		// Starting empty lets getVideoFramePath call isEmpty without a null check and extract on
		// its first call.
		this.mVideoFramePath = "";
	}
	
	public static final Parcelable.Creator<VideoThumbnailInfo> CREATOR = new Parcelable.Creator<VideoThumbnailInfo>() {		
		@Override
		public VideoThumbnailInfo[] newArray(int size) {
			return new VideoThumbnailInfo[size];
		}
		
		@Override
		public VideoThumbnailInfo createFromParcel(Parcel parcel) {
			return new VideoThumbnailInfo(parcel);
		}
		
	};
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them: path, position, frame
	 * path.
	 */
	public VideoThumbnailInfo(Parcel parcel) {
		this.mVideoPath = parcel.readString();
		this.mFramePosition = parcel.readInt();
		this.mVideoFramePath = parcel.readString();
	}
	
	public int describeContents() {
        return 0;
    }
	
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(mVideoPath);
		parcel.writeInt(mFramePosition);
		parcel.writeString(mVideoFramePath);
	}	
	
	@Override
	public String toString() {
		// Joins the three fields with the platform path separator.
		String string = mVideoPath + File.pathSeparator + mFramePosition + File.pathSeparator +  mVideoFramePath;
		return string;
	}
	
	public String getVideoPath() {
		return (mVideoPath == null) ? "" : mVideoPath;
	}
	
	public int getCurrentPosition() {
		return mFramePosition;
	}
	
	public Bundle toBundle() {
		Bundle myBundle = new Bundle();
		myBundle.putParcelable(KEY, this);
		return myBundle;
	}
	
	public static VideoThumbnailInfo fromBundle(Bundle bundle) {
		// Returns the instance that toBundle stored under KEY.
		return (VideoThumbnailInfo) bundle.getParcelable(KEY);
	}
	
	/**
	 * Gets a frame from the video to display as thumbnail
	 * NOTE: Do not run this on the main UI thread
	 * @return Bitmap Thumbnail representation of video
	 */
	public Bitmap getVideoFrameBitmap() throws IOException {
		Bitmap videoFrameBitmap = null;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		
		try {
			if (!TextUtils.isEmpty(mVideoPath)) {
				metaRetriever.setDataSource(mVideoPath);
				// The duration metadata is a string of milliseconds; if it is missing,
				// Long.valueOf throws, the catch logs it, and the method returns null.
				long videoDuration = Long.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				if (videoDuration > 0) {
				
					// For a 9000 ms video at position 2, this is 3000 × 1 × 1000 = 3,000,000 µs,
					// and the nearest sync frame is taken.
					videoFrameBitmap = metaRetriever.getFrameAtTime(
												(videoDuration/(THUMBNAIL_COUNT - 1)) * (mFramePosition-1) * 1000, 
												MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				}
			} else {
				Log.w(TAG, "Video path is not set, should not happen");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			try {
				// Runs in finally so the retriever is released even when extraction fails.
				metaRetriever.release();
			} catch (RuntimeException | IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return videoFrameBitmap;
	}
	
	/**
	 * Returns the path where we capture a frame from the video to display as thumbnail
	 * NOTE: Do not run this on the main UI thread
	 * @return Path where the Frame for the selected video is stored
	 */
	public String getVideoFramePath(Context context, int width, int height) {
		Log.d(TAG, "Entered getVideoFramePath()");
		// Extraction only happens while nothing is cached, so width and height passed on later
		// calls are ignored.
		if(mVideoFramePath.isEmpty()) {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			
			try {
				if (!TextUtils.isEmpty(mVideoPath)) {
					metaRetriever.setDataSource(mVideoPath);
					Log.d(TAG, "Before Extracting the Duration");
					long videoDuration = Long.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					Log.d(TAG, "After Extracting the Duration");
					if (videoDuration > 0) {
						long timeInterval =  videoDuration / (THUMBNAIL_COUNT - 1);
						// Converts milliseconds to the microseconds getFrameAtTime expects;
						// position 4 of a 9000 ms video gives 9,000,000 µs.
						long posMicroSeconds = timeInterval * (mFramePosition-1) * 1000;
						Log.d(TAG, "Cover image at : " + posMicroSeconds);
						Log.d(TAG, "Before creatingBitmap");
						Bitmap frameBmp = metaRetriever.getFrameAtTime(posMicroSeconds, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
						Log.d(TAG, "After creatingBitmap");
						Log.d(TAG, "Before writeBitmapToFile()");
						// If getFrameAtTime returned null, hashCode throws, the catch logs it, and
						// the path stays empty, so the next call tries again.
						mVideoFramePath = XSFileUtils
								.writeBitmapToFile(context, frameBmp, Integer.toString(frameBmp.hashCode()), 
												   new Constants.ImageSpec(width, height, 80));
						Log.d(TAG, "After writeBitmapToFile()");
					}
				} else {
					Log.w(TAG, "Video path is not set, should not happen");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				try {
					metaRetriever.release();
				} catch (RuntimeException | IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		Log.d(TAG, "Leaving getVideoFramePath()");
		return mVideoFramePath;
	}

}
