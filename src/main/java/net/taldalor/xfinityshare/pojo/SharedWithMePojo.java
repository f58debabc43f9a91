/*
 * Specialises CollectionAbstractPojo for a shared item: it keeps its own numeric id, a share id
 * returned as the item id, and a display name. print writes these three fields to the app log
 * under the class's simple name, and toString returns the inherited getCoverUrl() value.
 */
package net.taldalor.xfinityshare.pojo;

import net.taldalor.xfinityshare.utilities.Log;

public class SharedWithMePojo extends CollectionAbstractPojo {
    private long mId;

    private String mShareId = null;

    private String mDisplayName = null;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        this.mId = id;
    }

    public String getDisplayName() {
        return mDisplayName == null ? "" : mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * The item id here is the share id, or "" when it is unset.
     */
    @Override
    public String getItemId() {
        return mShareId == null ? "" : mShareId;
    }

    @Override
    public void setItemId(String shareId) {
        this.mShareId = shareId;
    }

    /**
     * Fields are printed raw, so unset ones show as "null".
     */
    public void print() {
        StringBuilder builder = new StringBuilder();
        builder.append( "{" );
        builder.append( "id:" ).append( mId );
        builder.append( ",shareid:" ).append( mShareId );
        builder.append( ",displayname:" ).append( mDisplayName );
        builder.append( "}" );

        Log.d( getClass().getSimpleName(), builder.toString() );
    }

    /**
     * Returns the cover URL rather than a field summary, so any string use of this object yields
     * that URL.
     */
    @Override
    public String toString() {
        return getCoverUrl();
    }
}
