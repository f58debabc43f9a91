/*
 * Pager adapter that builds one PhotoSlideHolderFragment per event file, passing the file and its
 * position; the page count is the size of the list it was given.
 */
package net.taldalor.xfinityshare.streaming;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.EventFilePojo;

public class ImagesPagerAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<EventFilePojo> mImagesList;
    public ImagesPagerAdapter(FragmentManager fm, ArrayList<EventFilePojo> imagesList)
    {
        super(fm);
        mImagesList = imagesList;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoSlideHolderFragment.getInstance(mImagesList.get(position), position);
    }

    @Override
    public int getCount() {
        return mImagesList.size();
    }
}
