/*
 * Loads the stored profile image from the contacts database and scales it to a square of the
 * requested size, and exposes a per-user cache key through toString.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;

public class ProfilePicture {
	/**
	 * Static, so every instance shares one key, and each construction overwrites it with the key
	 * for the current mapped uid.
	 */
	private static String PROFILE_PICTURE_CACHE_KEY;
	
	public ProfilePicture(Context context) {
		PROFILE_PICTURE_CACHE_KEY = "profile_picture_cache_key" + EStub.getMappedUid(context);
	}

	public Bitmap getProfileImage(Context context, int imageSize) {
		Bitmap bmp = null;
		byte[] profileImgByteArray = DBFactory.getContactsDB(context).fetchProfileImage(context);
		// With no stored image the method returns null without scaling.
		if(profileImgByteArray!=null){
		bmp = ImageUtils.getScaledImage(profileImgByteArray, imageSize, imageSize);
		}
		return bmp;
	}
	
	@Override
	public String toString() {
		return PROFILE_PICTURE_CACHE_KEY;
	}
}
