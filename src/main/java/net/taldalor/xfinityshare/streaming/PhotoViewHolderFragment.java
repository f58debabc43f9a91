/*
 * Shows one collection asset's photo as a slide. The asset record and its position arrive through
 * arguments built by getInstance. onCreateView inflates the layout and labels the image from the
 * position. onActivityCreated then loads the asset's local path directly into the ImageView, or
 * else loads the cover URL from ImageUtils as a bitmap into a SimpleTarget kept in mCoverTarget.
 * onDestroyView clears both kinds of request.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;
import net.taldalor.xfinityshare.utilities.ImageUtils;

public class PhotoViewHolderFragment extends Fragment {
    private static final String EXTRA_COLLECTION_PHOTO_DATA = "net.taldalor.xfinityshare.extra.collectionphotodata";
    private static final String EXTRA_COLLECTION_PHOTO_COUNT = "net.taldalor.xfinityshare.extra.collectionphotocount";
    private ImageView mPhoto;
    private Context mAppContext;
    /**
     * Set only on the URL branch; it stays null when the photo comes from a local path.
     */
    private SimpleTarget<Bitmap> mCoverTarget;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CollectionsAssetPojo collectionsAssetPojo = CollectionsAssetPojo
                .fromBundle(getArguments().getBundle(EXTRA_COLLECTION_PHOTO_DATA));
        // With no path and no URL, nothing is requested.
        if (collectionsAssetPojo == null
                || (TextUtils.isEmpty(collectionsAssetPojo.getPath()) && TextUtils.isEmpty(collectionsAssetPojo.getUrl()))) {
            return;
        }

        if (!TextUtils.isEmpty(collectionsAssetPojo.getPath())) {
            // The request is bound to mPhoto and to this fragment, and Glide.clear(mPhoto) in
            // onDestroyView cancels it.
            Glide.with(this).load(collectionsAssetPojo.getPath()).into(mPhoto);
        } else {
            // This target is tied to the activity rather than to the view, so it is stored and
            // cleared explicitly in onDestroyView.
            mCoverTarget = Glide.with(getActivity()).load(ImageUtils.getCoverUrl(mAppContext, collectionsAssetPojo.getUrl())).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mPhoto.setImageBitmap(resource);
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_slide_view, parent, false);
        mPhoto = (ImageView) view.findViewById(R.id.uploaded_photo);
        mPhoto.setContentDescription(getResources().getString(R.string.photo_title)
                + (getArguments().getInt(EXTRA_COLLECTION_PHOTO_COUNT) + 1));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.clear(mPhoto);
        if (mCoverTarget != null) {
            Glide.clear(mCoverTarget);
            // Reset so a later onDestroyView does not clear a stale target.
            mCoverTarget = null;
        }
    }

    /**
     * collectionsAssetPojo must be non-null because toBundle is called on it. photoCount only
     * feeds the content description.
     */
    public static PhotoViewHolderFragment getInstance(CollectionsAssetPojo collectionsAssetPojo, int photoCount) {
        PhotoViewHolderFragment photoSlideHolderFragment = new PhotoViewHolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_COLLECTION_PHOTO_DATA, collectionsAssetPojo.toBundle());
        bundle.putInt(EXTRA_COLLECTION_PHOTO_COUNT, photoCount);
        photoSlideHolderFragment.setArguments(bundle);
        return photoSlideHolderFragment;
    }

}
