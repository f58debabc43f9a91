/*
 * Manages the app's files on Android storage. It uses per-user hidden folders under the app's
 * external files directory for cover images, temporary thumbnails and event JSON, a shared
 * XShare/Media folder for recordings, and the cache directory for compressed bitmaps and upload
 * parts. Each folder-based writer first calls getExternalPrivateMediaFolderPath, which checks that
 * storage is mounted, creates the folder on first use with a .nomedia marker, and reports failures
 * as DiskIOException or NoDiskSpaceException. Per-user folder names come from path templates whose
 * {userid} token is replaced at call time. Other helpers split files into parts, read media
 * duration, size, MIME type and free space, and remove leftover recording files.
 */
package net.taldalor.xfinityshare.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.login.utilities.EStub;

import org.apache.commons.io.IOUtils;

import cz.msebera.android.httpclient.util.TextUtils;

public class XSFileUtils {
	private static final String TAG = XSFileUtils.class.getSimpleName();
	private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
	private static final String THUMBNAIL_NAME_SUFFIX_PNG = ".png";
	private static final String THUMBNAIL_NAME_SUFFIX_JPG = ".jpeg";
	private static final String THUMBNAIL_NAME_SUFFIX_MP4 = ".mp4";
	/**
	 * Shared prefix of generated cover names. getTemporaryCoverFiles filters on this prefix
	 * together with the .png suffix, so JPEG covers never match that filter.
	 */
	private static final String THUMBNAIL_NAME_PREFIX = "pb_thumb_";
    /**
     * Quality passed to Bitmap.compress by the overloads that take no explicit ratio; 100 is the
     * top of the 0–100 range.
     */
    private static final int JPEG_COMPRESSION_RATIO = 100;
    /**
     * Passed for PNG output. PNG is lossless, so Bitmap.compress ignores this value.
     */
    private static final int PNG_COMPRESSION_RATIO = 100;
    /**
     * Token in the folder templates below. The get...FolderName helpers replace it with a per-user
     * value, so "/{userid}/.thumbnail" becomes "/abc/.thumbnail" when that value is "abc".
     */
    private static String USER_ID_PLACEHOLDER = "{userid}";
    private static String COVERIMAGE_FOLDER = File.separator + USER_ID_PLACEHOLDER + File.separator + ".coverimage";
    private static String TEMP_COVER_FOLDER = File.separator + USER_ID_PLACEHOLDER + File.separator + ".thumbnail";
	private static String TEMP_PROFILE_FOLDER = File.separator + USER_ID_PLACEHOLDER + File.separator + ".profile";
	public final static String CRYP_KEY = "<CRYP_KEY_PLACEHOLDER>";

    /**
     * Suffixes matched with endsWith in deleteInStreamCrashMediaFiles; any file in the recording
     * folder whose name ends with one of them is deleted there.
     */
    private static String  AUDIO_FILE_NAME = "_audio.mp4";
    private static String  VIDEO_FILE_NAME = "_video.mp4";

    /**
     * Private constructor, since every member is static and no instance is needed.
     */
    private XSFileUtils() {
    }

    /**
     * Resolves folderPath under the external files directory and creates the folder when missing.
     * The .nomedia marker is made only on that first creation, so an existing folder is returned
     * untouched. A folder that cannot be created gives DiskIOException; a marker that cannot be
     * written gives NoDiskSpaceException, and the new folder is left in place.
     */
    private static File getExternalPrivateMediaFolderPath(final Context context, String folderPath) throws DiskIOException,
			NoDiskSpaceException {
		// folderPath starts with a separator, so the joined string has a doubled one. File
		// collapses it, giving for example <files dir>/abc/.coverimage.
		String absoluteFolderPath = getExternalDirectory(context)
				+ File.separator + folderPath;

		File directory = new File(absoluteFolderPath);

		if (!directory.isDirectory()) {
			if (directory.mkdirs()) {
				Log.d(TAG, "External media folder created successfully, path:" + absoluteFolderPath);
				// Create ".nomedia" file to prevent from indexing files by media scanner
				File nomedia = new File(directory, ".nomedia");
				try {
					nomedia.createNewFile();
				} catch(IOException e) {
					throw new NoDiskSpaceException();
				}
			} else {
				Log.w(TAG, "External media folder creation failed, path: " + absoluteFolderPath);
				throw new DiskIOException();
			}
		}
		return directory;
	}

    /**
     * Returns XShare/Media at the external storage root, or null only when storage is not mounted.
     * A failed mkdirs is logged but the File is still returned, so callers that need the folder
     * must check exists() themselves, as getAvailableFreeSpace() does.
     */
    public static File getExternalRecordingFolderPath() {
        if (!isExternalStorageWritable()) return null;
    	File directory;
    	String absoluteFolderPath = Environment.getExternalStorageDirectory()
    			+ File.separator + "XShare" + File.separator + "Media";
    	
    		 directory = new File(absoluteFolderPath);
   	    	if (!directory.exists() || !directory.isDirectory()) {
   	    		if (directory.mkdirs()) {
   	    			Log.d(TAG, "External media folder created successfully, path:"
   	    					+ absoluteFolderPath);
   	    		} else {
   	    			Log.w(TAG, "External media folder creation failed, path: " + absoluteFolderPath);
   	    		}
   	    	}
    	return directory;
    }
    
	/**
	 * The mount check runs before getExternalFilesDir is called, so unmounted storage surfaces as
	 * DiskIOException.
	 */
	private static File getExternalDirectory(final Context context) throws DiskIOException {
		if (!isExternalStorageWritable()) {
			throw new DiskIOException();
		}

		File externalDirectory = context.getExternalFilesDir(null);

		return externalDirectory;
	}


	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount and every other state return false.
	 */
	private static boolean isExternalStorageWritable() {
		boolean mExternalStorageAvailable = false;
		
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = true;
	    } else {
	    	Log.w(TAG, "External storage is not available/writable, state:" + state);
	    }
	    return mExternalStorageAvailable;
	}

    /**
     * Builds the cover path without writing anything, although it does create the cover folder.
     * Any failure is swallowed and yields an empty string, so callers must treat "" as no path.
     */
    @Deprecated
    public static String getCoverImageFile(final Context context, final String coverImageName) {
        try {
            final File directory = getExternalPrivateMediaFolderPath(context, getCoverImageFolderName(context));
            final String fileName = coverImageName + "_cover.jpg";
            String coverImageFileName = directory + File.separator + fileName;
            return coverImageFileName;
        } catch(Exception e) {
        }
        return "";
    }

	/**
	 * The cover and temporary folders are keyed by EStub.getDBPrefKeyValue, while the profile
	 * folder below uses XSPrefManager.getUserID, so the two kinds of folder may sit under
	 * different per-user directories.
	 */
	private static String getCoverImageFolderName(final Context context) {
		String folderName = COVERIMAGE_FOLDER.replace(USER_ID_PLACEHOLDER, EStub.getDBPrefKeyValue(context));

		return folderName;
	}

    private static String getTempCoverFolderName(final Context context) {
        String folderName = TEMP_COVER_FOLDER.replace(USER_ID_PLACEHOLDER, EStub.getDBPrefKeyValue(context));
        return folderName;
    }

	private static String getProfilePicFolderName(final Context context) {
		String folderName = TEMP_PROFILE_FOLDER.replace(USER_ID_PLACEHOLDER, XSPrefManager.getUserID(context));
		return folderName;
	}

	/**
	 * Returns cover name based on image type and milliseconds.
	 * 
	 * @param isJpg
	 * 
	 * @return
	 */
	private static String getCoverImageFileName(boolean isJpg) {
        // Yields names such as pb_thumb_<millis>.jpeg. Two calls in the same millisecond produce
        // the same name, and the later write replaces the earlier file.
        String coverImageName;
		if (isJpg) {
            coverImageName = THUMBNAIL_NAME_PREFIX + System.currentTimeMillis() + THUMBNAIL_NAME_SUFFIX_JPG;
		} else {
            coverImageName = THUMBNAIL_NAME_PREFIX + System.currentTimeMillis() + THUMBNAIL_NAME_SUFFIX_PNG;
		}
        return coverImageName;
	}

    /**
     * Prefixes name with "comp_" inside dir: for the cache dir and "a.jpg" the result is
     * <cache>/comp_a.jpg. The same name always maps to the same path, so a later write overwrites
     * an earlier one.
     */
    public static String generateTempName(final File dir, final String name) {
        StringBuilder builder = new StringBuilder(dir.getAbsolutePath());
        builder.append(File.separator);
        builder.append("comp_");
        builder.append(name);
        return builder.toString();
    }

    /**
     * The output is always JPEG, whatever format the spec implies. The given bitmap is recycled in
     * finally, so the caller must not use it afterwards. An IOException is thrown when the write
     * failed.
     */
    public static String writeBitmapToFile(Context context, Bitmap bitmap, String fileName, final Constants.ImageSpec imageSpec) throws IOException {
        // Writes go to the internal cache directory, so this method does not depend on external
        // storage being mounted.
        File directory = context.getCacheDir();
        final String filePath = generateTempName(directory, fileName);
        Log.d(TAG, "Saving Bitmap to file, path:" + filePath);
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            fos = new FileOutputStream(file);
            Log.d(TAG, " Writing bitmap to file with QF: " + imageSpec.qualityFactor);
            // A false return from compress becomes an IOException, so the caller sees a single
            // failure type. The catch below logs and rethrows it unchanged.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, imageSpec.qualityFactor, fos)) {
                throw new IOException("Bitmap compression failed, path:" + filePath);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        } finally {
            ImageUtils.safeRecycle(bitmap);
            IOUtils.closeQuietly(fos);
        }
        return filePath;
    }
	/**
	 * Store cover image into internal storage from input stream.
	 * 
	 * @param context
	 * @param is
	 * @param coverImageName
	 * @param extension
	 * @return
	 * @throws IOException
     */
	public static String writeCoverImageToFile(final Context context, InputStream is, final String coverImageName, final String extension) throws IOException {
		// Copies the whole stream to <cover folder>/<name>_cover.<extension>, overwriting any file
		// with that name. The finally block closes is, so the caller gives up the stream on every
		// path.
		final File directory = getExternalPrivateMediaFolderPath(context, getCoverImageFolderName(context));
		final String fileName = coverImageName + "_cover." + extension;
		final String filePath = directory + File.separator + fileName;
		Log.d(TAG, "Saving cover image to file, path:" + filePath);
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			fos = new FileOutputStream(file);
            IOUtils.copy(is, fos);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
            // A copy failure is classified by probing the input. If the input still answers
            // available(), the original exception is rethrown; otherwise NoDiskSpaceException is
            // thrown instead.
            if(checkInputStreamOnException(is)) {
                throw e;
            } else {
                throw new NoDiskSpaceException();
            }
        } finally {
            IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
		}
		return filePath;
	}

    /**
     * Returns true only when is is non-null and available() completes without an IOException. A
     * stream that throws from available() once closed therefore reports false.
     */
    private static boolean checkInputStreamOnException(InputStream is) {
        boolean isOpen = false;
        if(is != null) {
            try {
                is.available();
                isOpen = true;
            } catch (IOException e) {
            }
        }
        return isOpen;
    }

    /**
	 * Same as createResizedCoverImageFile, just that it default sets the JPEG compression as 100.
	 * @param context
	 * @param photoFilePath
	 * @param width
	 * @param height
	 * @param isJpeg
	 * @return
	 * @throws DiskIOException
	 * @throws NoDiskSpaceException
     */
	public static String createResizedCoverImageFile(final Context context, final String photoFilePath, final int width, final int height, final boolean isJpeg) throws DiskIOException, NoDiskSpaceException {
		return createResizedCoverImageFile(context, photoFilePath, width, height, JPEG_COMPRESSION_RATIO, isJpeg);
	}

    /**
     * Creates a resized version of a cover image.
     *
     * @param context
     * @param photoFilePath
     * @param width
     * @param height
     * @param jpegCompressionRatio
     * @param isJpeg
     * @return
     * @throws DiskIOException
     * @throws NoDiskSpaceException
     */
    public static String createResizedCoverImageFile(final Context context, final String photoFilePath, final int width, final int height, final int jpegCompressionRatio, final boolean isJpeg) throws DiskIOException, NoDiskSpaceException {
        // The output file is opened before the source is decoded. A decode or compress failure
        // therefore still leaves an empty or partial file at filePath, and nothing removes it
        // before the DiskIOException below.
        File directory = getExternalPrivateMediaFolderPath(context, getCoverImageFolderName(context));
        final String fileName = getCoverImageFileName(isJpeg);

        boolean result = false;
        FileOutputStream fileOutputStream = null;
        String filePath = null;
        Bitmap resizedPhotoBitmap = null;
        try {
            final File imageFile = new File(directory, fileName);
            filePath = imageFile.getAbsolutePath();

            fileOutputStream = new FileOutputStream(imageFile);
            final File coverFile = new File(photoFilePath);
            final Uri coverUri = Uri.fromFile(coverFile);

            // A null bitmap skips compression and leaves result false, which ends in
            // DiskIOException rather than NoDiskSpaceException.
            resizedPhotoBitmap = ImageUtils.getBitmap(context, coverUri, width, height, true);

            if (resizedPhotoBitmap != null) {
                // Compress the bitmap.
                if (isJpeg) {
                    result = resizedPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, jpegCompressionRatio, fileOutputStream);
                } else {
                    result = resizedPhotoBitmap.compress(Bitmap.CompressFormat.PNG, PNG_COMPRESSION_RATIO, fileOutputStream);
                }
            }

            if (result) {
                // Size is logged in whole kilobytes: a 153,600-byte file logs 150.
                Log.d(TAG, "Cover image resized, vpath: " + filePath + ", size: "
                        + imageFile.length() / 1024);
            } else {
                Log.d(TAG, "Cover image resize failed, vpath: " + filePath
                        + ", result:" + result);
            }
        } catch (IOException e) {
            // Any IOException, including FileNotFoundException when the output file cannot be
            // opened, is reported as NoDiskSpaceException.
            Log.e(TAG, e.getMessage(), e);
            throw new NoDiskSpaceException();
        } finally {
            // Recycling and closing run before the result check, so the stream is closed on both
            // the success path and the failure path.
            ImageUtils.safeRecycle(resizedPhotoBitmap);
            IOUtils.closeQuietly(fileOutputStream);
        }

        // Thrown after the finally block, so a failed decode or compress reports DiskIOException,
        // which is kept apart from the I/O errors mapped to NoDiskSpaceException above.
        if (!result) {
            throw new DiskIOException();
        }

        return filePath;
    }

	/**
	 * Creates a resized version of video frame and stores it as cover.
	 * @param context
	 * @param videoFrameSourcePath
	 * @param frameTime
	 * @param width
	 * @param height
	 * @param isJpeg
	 * @return
	 * @throws DiskIOException
	 * @throws NoDiskSpaceException
	 */
	public static String createResizedCoverFromVideoFrame(final Context context, final String videoFrameSourcePath, final int frameTime, final int width, final int height, final boolean isJpeg) throws DiskIOException, NoDiskSpaceException {
		return createResizedCoverFromVideoFrame(context, videoFrameSourcePath, frameTime, width, height, JPEG_COMPRESSION_RATIO, isJpeg);
	}

	/**
	 * Creates a resized version of video frame and stores it as cover.
	 * @param context
	 * @param videoFrameSourcePath
	 * @param frameTime
	 * @param width
	 * @param height
	 * @param jpegCompressionRatio
	 * @param isJpeg
	 * @return
	 * @throws DiskIOException
	 * @throws NoDiskSpaceException
	 */
	public static String createResizedCoverFromVideoFrame(final Context context, final String videoFrameSourcePath, final int frameTime, final int width, final int height, final int jpegCompressionRatio, final boolean isJpeg) throws DiskIOException, NoDiskSpaceException {
        // Uses the same folder, naming scheme and error mapping as createResizedCoverImageFile;
        // only the bitmap source differs.
        File directory = getExternalPrivateMediaFolderPath(context, getCoverImageFolderName(context));
		final String fileName = getCoverImageFileName(isJpeg);

		boolean result = false;
		FileOutputStream fileOutputStream = null;
		String filePath = null;
		Bitmap resizedPhotoBitmap = null;
		Bitmap originalPhotoBitmap = null;
		
		// Pairs the video path with frameTime. The frame itself is extracted later, inside the
		// try, by getVideoFrameBitmap.
		VideoThumbnailInfo videoThumbnailInfo = new VideoThumbnailInfo(videoFrameSourcePath, frameTime);

		try {
			final File imageFile = new File(directory, fileName);
			filePath = imageFile.getAbsolutePath();
			
			fileOutputStream = new FileOutputStream(imageFile);
			
			originalPhotoBitmap = videoThumbnailInfo.getVideoFrameBitmap();
			if(originalPhotoBitmap != null) {
				// The frame is first scaled to fit width by height and then rotated by the angle
				// ImageUtils reads from the same source path. A null frame leaves
				// resizedPhotoBitmap null, which leads to DiskIOException.
				final int cameraPhotoRotationAngle = ImageUtils.getCameraPhotoOrientation(videoFrameSourcePath);
				resizedPhotoBitmap = ImageUtils.rotate(ImageUtils.scaleFitToCenter(originalPhotoBitmap, width, height), cameraPhotoRotationAngle);
			}

			if (resizedPhotoBitmap != null) {
				// Compress the bitmap.
				if (isJpeg) {
					result = resizedPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, jpegCompressionRatio, fileOutputStream);
				} else {
					result = resizedPhotoBitmap.compress(Bitmap.CompressFormat.PNG, PNG_COMPRESSION_RATIO, fileOutputStream);
				}
			}

			if (result) {
				Log.d(TAG, "Cover image resized, vpath: " + filePath + ", size: "
						+ imageFile.length() / 1024);
			} else {
				Log.d(TAG, "Cover image resize failed, vpath: " + filePath
						+ ", result:" + result);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new NoDiskSpaceException();
		} finally {
			// Both intermediate bitmaps are recycled; when no frame was produced, safeRecycle
			// receives null.
			ImageUtils.safeRecycle(originalPhotoBitmap);
			ImageUtils.safeRecycle(resizedPhotoBitmap);
			IOUtils.closeQuietly(fileOutputStream);
		}

		if (!result) {
			throw new DiskIOException();
		}

		return filePath;
	}

    /**
     * Stores a event text string to a file
     *
     * @param context
     * @param eventText
     * @return
     * @throws DiskIOException
     * @throws NoDiskSpaceException
     */
    public static String createEventJSONFile(final Context context, final String eventText) throws DiskIOException, NoDiskSpaceException {
        // Event JSON is written into the per-user .thumbnail folder, the same folder
        // clearTemporaryCoverFiles empties, so that call removes these files too.
        final File directory = getExternalPrivateMediaFolderPath(context, getTempCoverFolderName(context));
        final String fileName = "ev_json_" + System.currentTimeMillis() + ".json";

        FileOutputStream fos = null;
        String filePath = null;
        try {
            File eventFile = new File(directory, fileName);
            filePath = eventFile.getAbsolutePath();
            fos = new FileOutputStream(eventFile);
            // getBytes() encodes with the platform default charset.
            fos.write(eventText.getBytes());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new NoDiskSpaceException();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return filePath;
    }

	/**
	 * Returns the list of temporary cover PNG files located inside tmp folder.
	 * 
	 * @param context
	 * @return
	 * @throws DiskIOException
	 * @throws NoDiskSpaceException
	 */
	public static File[] getTemporaryCoverFiles(final Context context) throws DiskIOException, NoDiskSpaceException {
        String folderName = getTempCoverFolderName(context);
        Log.d(TAG, "temp folderName :: " + folderName);
		// listFiles returns null if the directory cannot be read, so callers must handle a null
		// array as well as an empty one.
		File tempDirectory = getExternalPrivateMediaFolderPath(context, folderName);
        Log.d(TAG,
                "getExternalPrivateMediaFolderPath : tempDirectory :: "
                        + tempDirectory.getAbsolutePath());

		File[] tempFiles = tempDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
                if (!TextUtils.isEmpty(filename) && filename.startsWith(THUMBNAIL_NAME_PREFIX) && filename.endsWith(THUMBNAIL_NAME_SUFFIX_PNG)) {
					return true;
				}
				return false;
			}
		});
		return tempFiles;
	}

    /**
     * Method to get the default dummy cover image and write to file.
     *
     * @param context
     * @param defaultCoverImageId
     * @return
     */
    public static File getTemporaryDefaultCover(final Context context, final int defaultCoverImageId) {
        // defaultCoverFile is assigned before the output stream opens. If the copy fails, a File
        // is still returned that may be missing, empty or partial; it stays null only when the
        // failure happens before that assignment.
        File defaultCoverFile = null;
        FileOutputStream os = null;
        InputStream is = null;

        final String folderName = getTempCoverFolderName(context);
        // Fixed name, so each call overwrites the same defaultCover.jpg.
        final String fileName = "defaultCover.jpg";

        try {
            final File directory = getExternalPrivateMediaFolderPath(context, folderName);
            is = context.getResources().openRawResource(defaultCoverImageId);
            defaultCoverFile = new File(directory, fileName);
            os = new FileOutputStream(defaultCoverFile);

            IOUtils.copy(is, os);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
        return defaultCoverFile;
    }

    /**
     * Method to clear up the temporary cover images stored at .thumbnail.
     *
     * @param context
     */
    public static boolean clearTemporaryCoverFiles(final Context context) {
        try {
            // The filter accepts every name, but only regular files are deleted: subfolders are
            // left, delete results are ignored, and the method returns true whether or not
            // anything was removed.
            final File tempDirectory = getExternalPrivateMediaFolderPath(context, getTempCoverFolderName(context));

            // List all the temp files
            final File[] tempFiles = tempDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return true;
                }
            });

           // Delete all the temp files.
            if (tempFiles != null && tempFiles.length > 0) {
                for (File temp : tempFiles) {
                    if (temp.isFile()) {
                        temp.delete();
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
        }
        return true;
    }
	
	/**
	 * Returns local file path for storing profile picture.
	 * 
	 * @param context
	 * @return
	 * @throws DiskIOException
	 * @throws NoDiskSpaceException
	 */
	public static File getProfilePicFilePath(final Context context) throws DiskIOException, NoDiskSpaceException {
		// Creates the profile folder if needed but not the file. The result is always
		// pbapp_profile.png inside that folder, and callers write to it themselves.
		File tempDirectory = getExternalPrivateMediaFolderPath(context, getProfilePicFolderName(context));
		final File profilePicPath = new File(tempDirectory, "pbapp_profile.png");
		return profilePicPath;
	}

	/**
	 * Returns file part from actual file object based on given offset and part size.
	 * If part size is greater than remaining bytes, it returns the remaining
	 * bytes.
	 * 
	 * @param context
	 * @param image
	 * @param offset
	 * @param partSize
	 * @return
	 * @throws DiskIOException
	 */
	public static File getFilePart(final Context context, final File image, final long offset, final int partSize) throws DiskIOException {
		RandomAccessFile raf = null;
		FileOutputStream fout = null;
		File filePart = null;
		// An offset equal to the length passes this check. The read then returns -1, and Math.max
		// below turns that into an empty part file.
		if (offset > image.length()) {
            Log.w(TAG, "Offset value is invalid, offset: " + offset);
			return null;
		}

		try {
			raf = new RandomAccessFile(image, "r");
			raf.seek(offset);
			Log.d(TAG, String.format("Reading file from OFFSET : %d upto total %d bytes", offset, partSize));
			// The buffer is allocated at the full partSize, even for the last, shorter part.
			final byte[] partBytes = new byte[partSize];

			// Read the portion of file and get the bytes
			int totalBytesRead = raf.read(partBytes);
			Log.d(TAG, String.format("Total bytes read : %d", totalBytesRead));

			// Each call creates a new, uniquely named temp file in the cache dir, and deleting it
			// is left to the caller.
			filePart = File.createTempFile("temp_", image.getName(), context.getCacheDir());
			fout = new FileOutputStream(filePart);
			fout.write(partBytes, 0, Math.max(totalBytesRead, 0));
			Log.d(TAG, String.format("Total file part size : %d", filePart.length()));
		} catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new DiskIOException();
        } finally {
            IOUtils.closeQuietly(raf);
			IOUtils.closeQuietly(fout);
		}
		return filePart;
	}

	/**
	 * Returns total number of file parts.
	 * 
	 * @param sourceFile
	 * @param partSize
	 * @return
	 */
	public static int getTotalFileParts(final File sourceFile, final long partSize) {
		// Ceiling of length divided by partSize. For 2,500,000 bytes and a partSize of 1,000,000,
		// ceil(2.5) = 3, matching getFilePart calls at offsets 0, 1,000,000 and 2,000,000. An
		// empty file gives 0.
		return (int) Math.abs(Math.ceil((double) sourceFile.length() / (double) partSize));
	}
	
	/**
	 * Returns duration of multimedia in milliseconds
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static int getVideoDuration(final Context context, String path) {
		// Returns 0 when no player can be created or any exception occurs. The finally block
		// releases the player on every path, including the early return.
		int videoDuration = 0;
		MediaPlayer player = null;
		try {
			player = MediaPlayer.create(context, Uri.parse(path));
			if (player != null) {
				videoDuration = player.getDuration();
			} else {
				Log.w(TAG, "File not found for computing duration, path: " + path);
				return videoDuration;
			}
		} catch (Exception e) {
			// Don't throw it from here
		} finally {
			if (player != null) {
				player.release();
			}
		}
		return videoDuration;
	}
	
	/**
	 * Returns the file size in bytes
	 * @param context
	 * @param path
	 * @return
	 */
	public static long getFileSize(final Context context, String path) {	
		// A missing file and an empty file both return 0, so callers cannot tell them apart from
		// the result.
		long fileSize = 0;
		final File audio = new File(path);
		if (audio.exists()) {
			fileSize = audio.length();
		} else {
			Log.w(TAG, "File not found for computing size, path: " + path);
		}
        Log.d(TAG, "File size computed, size: " + fileSize + ", path: " + path);
		return fileSize;
	}

	public static String getMimeType(final String url) {
		// Returns "" for an empty url, and null when MimeTypeMap has no mapping for the extension
		// taken from the url, so callers must handle both.
		String mimeType = "";
		if (!TextUtils.isEmpty(url)) {
			final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			if (extension != null) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						extension);
			}
		}
		return mimeType;
	}
	
	/**
	 * Returns the file name part of the given path.
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileName(final String path) {
		// Takes the last path segment with File.getName, so "/a/b/c.mp4" gives "c.mp4" and empty
		// input gives "".
		String fileName = "";
		if (!TextUtils.isEmpty(path)) {
			fileName = new File(path).getName();
		}
		return fileName;
	}

	/**
	 * Returns true, if file exists at given path. If path is empty, then returns false.
	 * 
	 * @param path
	 * @return
	 */
	public static boolean fileExistAt(final String path) {
		boolean exist = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			exist = file.exists();
		}
		return exist;
	}

	/**
	 * Returns the available free space from file directory.
	 * 
	 * @param path
	 * @return
	 */
	@SuppressLint("NewApi")
	public static long getAvailableFreeSpace(final File path) {
		// Creates the directory if missing so StatFs can query a real path. API levels above 17
		// use the long getters; older levels use the int getters, but their product is still
		// computed as a long. For example, 1,000,000 available blocks of 4,096 bytes give
		// 4,096,000,000 bytes.
		long availableSpace;

		if (!path.exists()) {
			path.mkdirs();
		}
		StatFs stat = new StatFs(path.getPath());
		if (DeviceStateUtils.getDeviceAPILevel() > 17) {
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			availableSpace = availableBlocks * blockSize;
		} else {
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSpace = availableBlocks * blockSize;
		}

		return availableSpace;
	}

	/**
	 * Returns the available free space from external storage
	 * @return
	 * @throws MediaReadException 
	 */
   	@SuppressLint("NewApi")
   	public static long getAvailableFreeSpace() throws MediaReadException {
   		// Measures free space in the recording folder. A null or missing folder throws
   		// MediaReadException, which the catch below also intercepts and wraps with its localized
   		// message, so every failure leaves as a new MediaReadException.
   		long availableSize = 0;
   		StatFs statFs;

   		File destinationDirectory; 
   		destinationDirectory = getExternalRecordingFolderPath();
   		try {
   			if(destinationDirectory != null && destinationDirectory.exists()) {
   				Log.i(TAG, "Folder selected for local recording: " + destinationDirectory.getPath());

   				statFs = new StatFs(destinationDirectory.getPath());

   				if (DeviceStateUtils.getDeviceAPILevel() > 17) {
   					long blockSize = statFs.getBlockSizeLong();
   					long availableBlocks = statFs.getAvailableBlocksLong();
   					availableSize = availableBlocks * blockSize;
   				} else {
   					long blockSize = statFs.getBlockSize();
   					long availableBlocks = statFs.getAvailableBlocks();
   					availableSize = availableBlocks * blockSize;
   				}

   			}else {
   				Log.i(TAG, "Cant find a folder for Local recording");
   				throw new MediaReadException();
   			}
   		} catch (Exception e) {
   			Log.w(TAG, e.getMessage(), e);
   			throw new MediaReadException(e.getLocalizedMessage());
   		}	   		
   		return availableSize;
   	}
	
	/**
	 * Returns proper file path for audio/video recording
	 *
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String createFileForRecording() {
		// The name follows VID_yyyyMMdd_HHmmss.mp4 and is unique only to the second. Without
		// mounted external storage, null is returned.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		final String timestamp = dateFormat.format(Calendar.getInstance()
				.getTime());
		// The folder is returned even when mkdirs failed, so the path may point into a folder that
		// does not exist.
		final File recordingFolder = XSFileUtils.getExternalRecordingFolderPath();
		if (recordingFolder == null) {
			return null;
		}
		final String tempFilePath = recordingFolder.getAbsolutePath()
				+ File.separator + "VID_" + timestamp + ".mp4";
		return tempFilePath;
	}

	/**
	 * Deletes the file from given filePath
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(final String filePath) {
		// File.delete returns false both when the file is absent and when the path is a non-empty
		// directory.
		File file = new File(filePath);
		return file.delete();
	}

	public static boolean deleteFile(final String folderPath, final String fileName) {
        File file = new File(folderPath, fileName);
        return file.delete();
    }
	
	/**
	 * Deletes file where crash can happen in the middle of the streaming 
	 */
	public static void deleteInStreamCrashMediaFiles(){
		Log.d(TAG, "Deletion of Video or audio files in case app crashed while streaming");
		// When storage is not mounted, the folder is null; the isDirectory call then throws, and
		// the catch below only logs it, so nothing is deleted.
		try {
			File folder = XSFileUtils.getExternalRecordingFolderPath();
			if(folder.isDirectory()) {
				File[] files = folder.listFiles();
				if(files != null && files.length >0) {
					for (File file : files) {
						// Matching is by suffix across the whole recording folder. Names ending in
						// _audio.mp4 or _video.mp4 are removed, while the VID_<timestamp>.mp4
						// files from createFileForRecording are kept.
						if(file.getName().endsWith(AUDIO_FILE_NAME)) {
							if(file.delete()) {
								Log.d(TAG, "Audio File Deleted successfully");
							}else {
								Log.w(TAG, "Audio File deletion unsuccessful");
							}
						} else if (file.getName().endsWith(VIDEO_FILE_NAME)) {
							if(file.delete()) {
								Log.d(TAG, "Video File Deleted successfully");
							}else {
								Log.w(TAG, "Video File deletion unsuccessful");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
