/*
 * Supplies a pager with one GalleryVideoItemHolderFragment per MediaItem, taken by position from
 * the list given to the constructor.
 */
package net.taldalor.xfinityshare.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Adapter class to create fragments on videos while swiping left or right.
 */

public class GalleryVideoAdapter extends FragmentStatePagerAdapter
{
    protected static final String TAG = GalleryVideoAdapter.class.getSimpleName();

    private ArrayList<MediaItem> mMediaList;

    public GalleryVideoAdapter(FragmentManager fm, ArrayList<MediaItem> mediaList) {
        super(fm);
        this.mMediaList = mediaList;
    }

    @Override
    public Fragment getItem(int position) {
        // The position passed here numbers the page's content description.
        return GalleryVideoItemHolderFragment.getInstance(mMediaList.get(position), position);
    }

    @Override
    public int getCount() {

        // The page count follows the list size at call time.
        return mMediaList.size();
    }
}
