/*
 * Pager adapter that builds one PhotoViewHolderFragment per collection asset, passing the asset
 * and its position; the page count is the list size.
 */
package net.taldalor.xfinityshare.streaming;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;

public class CollectionImagesPagerAdapter extends FragmentStatePagerAdapter
{

    private ArrayList<CollectionsAssetPojo> mCollectionImagesList;


    public CollectionImagesPagerAdapter(FragmentManager fm, ArrayList<CollectionsAssetPojo> collectionImagesList)
    {
        super(fm);
        mCollectionImagesList = collectionImagesList;
    }


    @Override
    public Fragment getItem(int position)
    {
        // The position is 0-based and below getCount(), so get() on the same list the count reads
        // stays in range.
        return PhotoViewHolderFragment.getInstance(mCollectionImagesList.get(position), position);
    }


    @Override
    public int getCount()
    {
        return mCollectionImagesList.size();
    }
}
