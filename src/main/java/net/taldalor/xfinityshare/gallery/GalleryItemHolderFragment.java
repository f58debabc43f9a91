/*
 * Shows one page of a photo slideshow. getInstance stores the media item, page position and cast
 * flag as arguments. The hosting activity loads the image into the view and unloads it when the
 * view is destroyed. The cast flag decides whether the host is cast to ViewGalleryItemActivity or
 * to CastPhotosActivity, so it must match the real host. onCreateView sets mPhoto before
 * onActivityCreated hands it to loadImage.
 */
package net.taldalor.xfinityshare.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.sharecast.CastPhotosActivity;
import net.taldalor.xfinityshare.ui.base.BaseFragment;

/**
 * Fragment class to load photos while swiping on photos on slide show.
 */
public class GalleryItemHolderFragment extends BaseFragment
{

    protected static final String TAG = GalleryItemHolderFragment.class.getSimpleName();

    /**
     * Key for the zero-based page position, used only for the content description.
     */
    private static final String EXTRA_PHOTOCOUNT = "net.taldalor.xfinityshare.extra.photocount";

    private static final String EXTRA_PHOTODATA = "net.taldalor.xfinityshare.extra.photodata";

    private static final String EXTRA_IS_SHARE_CAST = "net.taldalor.xfinityshare.extra.issharecast";

    private ImageView mPhoto;

    private MediaItem mItem;

    private boolean mIsShareCast;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mItem = (MediaItem) getArguments().getParcelable(EXTRA_PHOTODATA);

        mIsShareCast = getArguments().getBoolean(EXTRA_IS_SHARE_CAST);

        // Loading is skipped when the item is missing or its URI string is empty.
        if (null == mItem || TextUtils.isEmpty(mItem.getURI().toString())) {
            return;
        }

        if (!mIsShareCast) {
            ((ViewGalleryItemActivity) getActivity()).loadImage(mItem, mPhoto);
        } else {
            ((CastPhotosActivity) getActivity()).loadImage(mItem, mPhoto);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.image_slide_view, container, false);

        mPhoto = (ImageView) rootView.findViewById(R.id.uploaded_photo);

        // The description is the photo label followed by position plus one, so page 0 reads as
        // photo 1.
        mPhoto.setContentDescription(getResources().getString(R.string.photo_title)
                + (getArguments().getInt(EXTRA_PHOTOCOUNT) + 1));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unloading goes to the same host type that loaded the image, chosen by the stored flag.
        if (mIsShareCast) {
            ((CastPhotosActivity) getActivity()).unLoadImage(mItem);
        } else {
            ((ViewGalleryItemActivity) getActivity()).unLoadImage(mItem);
        }
    }

    /**
     * Factory used by GalleryImageAdapter.getItem; the arguments survive fragment recreation.
     */
    public static GalleryItemHolderFragment getInstance(MediaItem mediaItem, int position, boolean isShareCast) {

        GalleryItemHolderFragment galleryItemHolderFragment = new GalleryItemHolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PHOTODATA, mediaItem);
        bundle.putInt(EXTRA_PHOTOCOUNT, position);
        bundle.putBoolean(EXTRA_IS_SHARE_CAST, isShareCast);
        galleryItemHolderFragment.setArguments(bundle);

        return galleryItemHolderFragment;
    }

    @Override
    public boolean onBackPressed() {

        // Returns false, leaving back handling to the host.
        return false;
    }
}
