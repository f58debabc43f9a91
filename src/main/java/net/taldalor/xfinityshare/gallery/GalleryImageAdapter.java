package net.taldalor.xfinityshare.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Adapter class to create fragments on photos while swiping left or right.
 */
public class GalleryImageAdapter extends FragmentStatePagerAdapter
{

    /**
     * The list is held, not copied. Any change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<MediaItem> mImagesList;

    private boolean mIsShareCast;

    /**
     * This constructor always selects the non-cast host.
     */
    public GalleryImageAdapter(FragmentManager fm, ArrayList<MediaItem> imagesList) {
        super(fm);
        this.mImagesList = imagesList;
        mIsShareCast = false;
    }

    /**
     * GalleryImageAdapter adapter class for rendering fragment.
     * 
     * @param fm {@link FragmentManager}
     * @param isShareCast true if called from shareCast false otherwise.
     */
    public GalleryImageAdapter(FragmentManager fm, ArrayList<MediaItem> imagesList, boolean isShareCast) {
        super(fm);
        this.mImagesList = imagesList;
        this.mIsShareCast = isShareCast;
    }

    @Override
    public Fragment getItem(int position) {
        // The position lets the page number its content description.
        return GalleryItemHolderFragment.getInstance(mImagesList.get(position), position, mIsShareCast);
    }

    @Override
    public int getCount() {

        return mImagesList.size();
    }

}
