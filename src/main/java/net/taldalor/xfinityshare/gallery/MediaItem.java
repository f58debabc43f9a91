/*
 * Carries one media store entry (ID, file and thumbnail Uris, name, size, MIME type, duration,
 * date and path) between components as a Parcelable, either directly or wrapped in a Bundle under
 * KEY. Identity rests on the ID alone: equals, hashCode and toString read only that field.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package net.taldalor.xfinityshare.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem  implements Parcelable {

	/**
	 * The framework calls this to rebuild instances when a Bundle or Intent holding a MediaItem is
	 * unparcelled.
	 */
	public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
	        public final MediaItem createFromParcel(Parcel in) {
	            return new MediaItem(in);
	        }

	        public final MediaItem[] newArray(int size) {
	            return new MediaItem[size];
	        }
	    };
	
	    /**
	     * Bundle key under which toBundle stores the item and fromBundle looks it up.
	     */
	    public static final String KEY = "data";
	    private  long ID;
	    private  Uri mURI;		    
	    private  Uri mThumbnailURI;		    
	    private  String mName;
	    
	    
	    private long mSize;
	    private String mMimeType;
	    private long mDuration;
	    private long mDate;
	    private String mPath;
		 public String getmPath() {
			return mPath;
		}
		public void setmPath(String mPath) {
			this.mPath = mPath;
		}
		public long getID() {
			return ID;
		}
		public void setID(long iD) {
			ID = iD;
		}
		public Uri getURI() {
			return mURI;
		}
		public void setURI(Uri mURI) {
			this.mURI = mURI;
		}
		public Uri getmThumbnailURI() {
			return mThumbnailURI;
		}
		public void setmThumbnailURI(Uri mThumbnailURI) {
			this.mThumbnailURI = mThumbnailURI;
		}
		public String getmName() {
			return mName;
		}
		public void setmName(String mName) {
			this.mName = mName;
		}
		public long getmSize() {
			return mSize;
		}
		public void setmSize(long mSize) {
			this.mSize = mSize;
		}
		public String getmMimeType() {
			return mMimeType;
		}
		public void setmMimeType(String mMimeType) {
			this.mMimeType = mMimeType;
		}
		public long getmDuration() {
			return mDuration;
		}
		public void setmDuration(long mDuration) {
			this.mDuration = mDuration;
		}
		public long getmDate() {
			return mDate;
		}
		public void setmDate(long mDate) {
			this.mDate = mDate;
		}
		
		/**
		 * Two items are equal when their IDs match, whatever their Uris or names; any other type,
		 * including null, gives false.
		 */
		public boolean equals(Object o) {
	        boolean result = false;
	        if ( o instanceof MediaItem ) {
	        	MediaItem item = (MediaItem) o;
	            result = (this.getID() == item.getID());
	        }
	        return result;
	    }
		
	     /**
	      * The cast keeps only the low 32 bits, so ID 4294967297 hashes to 1; items that are equal
	      * by ID still always share a hash.
	      */
	     public int hashCode() {
	        return (int)ID;
	    }
		
	     public String toString() {
			return String.valueOf(ID);
		}
		
	    public int describeContents() { 
	    	return 0; 
	    }

	    /**
	     * Writes nine values in a fixed order that the Parcel constructor reads back one for one,
	     * so adding a field means changing both in step.
	     */
	    public void writeToParcel(Parcel out, int flags) {
	        out.writeLong(ID);
	        out.writeParcelable(mURI, flags);
	        out.writeParcelable(mThumbnailURI, flags);
	        out.writeString(mName);
	        out.writeLong(mSize);
	        out.writeString(mMimeType);
	        out.writeLong(mDuration);
	        out.writeLong(mDate);
	        out.writeString(mPath);
	        
	    }

	    /**
	     * The Uris are read with the Uri class loader so the nested Parcelables can be rebuilt.
	     */
	    public MediaItem(Parcel in) {
	    	ID = in.readLong();
	    	mURI = in.readParcelable(Uri.class.getClassLoader());
	    	mThumbnailURI = in.readParcelable(Uri.class.getClassLoader());
	    	mName =in.readString();
	    	mSize = in.readLong();
	    	mMimeType = in.readString();
	    	mDuration = in.readLong();
	    	mDate = in.readLong();
	    	mPath = in.readString();
	    }
	    
	    public MediaItem() {}
	    
	    public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putParcelable(KEY, this);
			return bundle;
		}
	    /**
	     * Returns null when the bundle has no entry under KEY.
	     */
	    public static MediaItem fromBundle(Bundle bundle) {
			return (MediaItem)bundle.getParcelable(KEY);
		}
}
