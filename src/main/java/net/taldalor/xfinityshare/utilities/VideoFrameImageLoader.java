/*
 * Turns the three kinds of item the image loader is given into bitmaps sized to the width and
 * height set at construction: a captured video frame, an image file path, or a collection asset
 * read from its local path or else downloaded from its URL. Any exception is logged and leaves the
 * result null, as does an item of any other type.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

import net.taldalor.xfinityshare.api.DownloadStream;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;

public class VideoFrameImageLoader extends ImageLoader {
	private int height;
	private int width;

	private Context mContext;

	private static final String TAG = VideoFrameImageLoader.class.getSimpleName();

	public VideoFrameImageLoader(Context context, int resId, int width, int height) {
		super(context, resId, true);
		this.height = height;
		this.width = width;
		this.mContext = context;
	}

	@Override
	protected Bitmap processBitmap(Object data) {

		Bitmap bitmap = null;

		// The frame is scaled to fit the target box, then rotated by the orientation read from the
		// video's path; only the scaled and rotated copy is returned.
		if ((data != null) && (data instanceof VideoThumbnailInfo)) {
			try {
				VideoThumbnailInfo info = (VideoThumbnailInfo) data;
				Bitmap bm = info.getVideoFrameBitmap();

				int rotateAngle = ImageUtils.getCameraPhotoOrientation(info.getVideoPath());

				Log.d(TAG, "Rotation angle : " + rotateAngle);

				if (bm != null) {
					Bitmap scaled = ImageUtils.scaleFitToCenter(bm, width, height);
					bitmap = ImageUtils.rotate(scaled, rotateAngle);
				}
				// The source frame goes to safeRecycle once the copy exists, whether or not the
				// frame was null.
				ImageUtils.safeRecycle(bm);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else if (data != null && data instanceof String) {
			try {

				// The orientation comes from the same path the image is decoded from, and the
				// decoded bitmap is rotated to match it.
				int rotateAngle = ImageUtils.getCameraPhotoOrientation(String.valueOf(data));
				Log.d(TAG, "Rotation angle : " + rotateAngle);

				bitmap = ImageUtils.getScaledImageOptimized((String) data, width, height);
				bitmap = ImageUtils.rotate(bitmap, rotateAngle);

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else if ((data != null) && (data instanceof CollectionsAssetPojo)) {
			try {
				CollectionsAssetPojo pojo = (CollectionsAssetPojo) data;
				String localPath = pojo.getPath();
				String imgUrl = pojo.getUrl();

				// A local path wins over the URL, so an asset already on the device is never
				// downloaded; a download that does not return SUCCESS leaves the result null.
				if (!TextUtils.isEmpty(localPath)) {
					bitmap = ImageUtils.getBitmap(mContext, Uri.fromFile(new File(localPath)),
					        width, height, true);
				} else if (!TextUtils.isEmpty(imgUrl)) {
					Log.d(TAG, "Downloading image from server for URL:" + imgUrl);

					DownloadStream request = new DownloadStream(mContext, imgUrl);
					ApiResponse<InputStream> res = request.makeCall(mContext);

					if (res.getStatus() == ApiResponse.APIStatus.SUCCESS) {
						// Returns from inside the try, so an exception while scaling the stream is
						// still caught and logged.
						return ImageUtils.getscaledImage(res.getResponseData(), width, height);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return bitmap;
	}
}
