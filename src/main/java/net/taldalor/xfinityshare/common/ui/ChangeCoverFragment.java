/*
 * Lets the user pick an album cover from a horizontal strip of thumbnails, with a large preview
 * above it. When the activity is created, the image list is read from the host intent, the first
 * entry is shown in the preview, and populateCoverFlow builds one clickable ImageView per entry
 * through a cached image loader. Taps on thumbnails go to onClick, which highlights the tapped
 * view, clears the previous highlight tracked in mPreviousImage and reloads the preview. The save
 * button instead writes a resized cover file sized by the configured tag-thumbnail spec, and disk
 * errors are shown as a file-system error toast.
 */
package net.taldalor.xfinityshare.common.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.VideoFrameImageLoader;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;

public class ChangeCoverFragment extends BaseFragment implements View.OnClickListener {

	protected static final String TAG = ChangeCoverFragment.class
			.getSimpleName();
	/**
	 * Key under which ChangeAlbumCoverActivity stores the Serializable image list.
	 */
	public static final String EXTRA_IMAGE_LIST = "net.taldalor.xfinityshare.ChangeCoverFragment.image_list";
	public static final String EXTRA_DERIVED_TYPE = "net.taldalor.xfinityshare.ChangeCoverFragment.derived_type";
	private ArrayList<CollectionsAssetPojo> mAlbumImageList;
	private LinearLayout mThumbnails;
	/**
	 * The currently highlighted thumbnail; it is compared by reference, so tapping the same view
	 * again does not reload the preview.
	 */
	private View mPreviousImage;
	private ImageView mSelectedImage;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Always set to the first list entry, so populateCoverFlow preselects that entry and scrolls
	 * to it.
	 */
	private CollectionsAssetPojo mSelectedThumbnailFromDesc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cover_flow, null);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		mAlbumImageList = (ArrayList<CollectionsAssetPojo>) getActivity()
				.getIntent().getExtras()
				.getSerializable(ChangeCoverFragment.EXTRA_IMAGE_LIST);
		mSelectedThumbnailFromDesc = mAlbumImageList.get(0);
		Log.d(TAG, "url" + mAlbumImageList.get(0).getUrl());
		loadImage(mSelectedThumbnailFromDesc);
		try {
			populateCoverFlow();
		} catch (IOException e) {
			String message = APIStub.getErrorMessage(mAppContext,
					APIStub.GeneralError.ERROR_FILE_SYSTEM);
			android.widget.Toast.makeText(mAppContext, message,
					Toast.LENGTH_LONG).show();
		}

	}

	private void loadImage(CollectionsAssetPojo cover) {
		// A local path is preferred; otherwise the remote URL is passed through
		// ImageUtils.getCoverUrl. The placeholder shows until Glide finishes loading.
		if (!TextUtils.isEmpty(cover.getPath())) {
			Glide.with(mAppContext).load(cover.getPath())
					.placeholder(R.drawable.icn_thumb_load).into(mSelectedImage);
		} else {
			Glide.with(mAppContext).load(ImageUtils.getCoverUrl(mAppContext, cover.getUrl()))
					.placeholder(R.drawable.icn_thumb_load).into(mSelectedImage);
		}
	}

	/**
	 * Initialize views.
	 *
	 * @param view
	 *            the view
	 */
	private void initViews(View view) {
		mThumbnails = (LinearLayout) view.findViewById(R.id.holder_layout);
		mHorizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.thumNailGallery);
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		mSelectedImage = (ImageView) view.findViewById(R.id.largeFrame);
		CenterAlignedTextImageButton saveCoverButton = (CenterAlignedTextImageButton) view
				.findViewById(R.id.next_button);
		saveCoverButton.setText(getString(R.string.save));
		saveCoverButton.setOnClickListener(this);
		TextView choose_frame_label = (TextView) view
				.findViewById(R.id.choose_frame_label);
		choose_frame_label.setText(getString(R.string.choose_cover_photo));
		setToolBar(view);
	}

	private void setToolBar(View view) {
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.cover_photo_select_title);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// ImageView clicks are treated as thumbnail taps; any other view falls through to the id
		// switch below.
		if (view instanceof ImageView) {
			CollectionsAssetPojo tag = null;
			if (view != mPreviousImage) {
				view.setBackgroundResource(R.drawable.borderblue);
				try {
					// The tag is the CollectionsAssetPojo that getThumnailView attached to the
					// view.
					tag = (CollectionsAssetPojo) view.getTag();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				loadImage(tag);
				mSelectedImage.setContentDescription(getString(R.string.cover_photo_select_title)+"1");
			}
			// The old highlight is removed only when a different thumbnail was tapped; resource 0
			// clears the background.
			if (null != mPreviousImage && view != mPreviousImage)
				mPreviousImage.setBackgroundResource(0);
			mPreviousImage = view;
			return;
		}

		switch (view.getId()) {
		case R.id.next_button:
			// The spec's width, height and quality factor drive the resize call below.
			Constants.ImageSpec tagSpec = ConfigStub.getTagThumbSpec(mAppContext);
			Log.d(TAG, String.format(
					"Photo share : Tag thumbnail spec = %s", tagSpec.toString()));

			String path = "";

				try {

					XSFileUtils.createResizedCoverImageFile(mAppContext, path,
							tagSpec.width, tagSpec.height, tagSpec.qualityFactor, true);

				} catch (NoDiskSpaceException ne) {
					ne.printStackTrace();
					Toast.makeText(mAppContext, APIStub.getErrorMessage(mAppContext,
							APIStub.GeneralError.ERROR_FILE_SYSTEM), Toast.LENGTH_LONG).show();
				} catch (DiskIOException de) {
					de.printStackTrace();
					Toast.makeText(mAppContext, APIStub.getErrorMessage(mAppContext,
							APIStub.GeneralError.ERROR_FILE_SYSTEM), Toast.LENGTH_LONG).show();
				}
			break;
		default:
			break;
		}

	}

	private void populateCoverFlow() throws IOException {
		// Dimension resources are converted to pixels and truncated to int; the same width is
		// reused as the scroll step in scollTo.
		int width = (int) mAppContext.getResources().getDimension(
				R.dimen.thumbnail_width);
		int height = (int) mAppContext.getResources().getDimension(
				R.dimen.thumbnail_height);
		// Add cache for performance
		VideoFrameImageLoader iLoader = new VideoFrameImageLoader(mAppContext, 0,
				width, height);
		iLoader.addImageCache(getFragmentManager(), 0.6f); // Let 60% of app
															// memory be used

		// Set default image view
		iLoader.setLoadingImage(R.drawable.posterart_activstrm_2x1);

		// FadeIn ON
		iLoader.setImageFadeIn(true);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				width, height);
		ArrayList<CollectionsAssetPojo> paths = getThumbnailFilePath();
		// With no entries, the host activity is finished before any thumbnail is added.
		if (paths.size() == 0) {
			Log.d(TAG, "No thumbnails are available");
			getActivity().finish();
			return;
		}
		for (int i = 0; i < paths.size(); i++) {
			CollectionsAssetPojo path = paths.get(i);
			ImageView thumnail = getThumnailView(layoutParams, path, this);
			iLoader.loadImage(path, thumnail);
			// performClick runs onClick, which highlights this view, loads its preview and records
			// it as mPreviousImage, all before it is added to the strip.
			if (i == 0) {
				thumnail.performClick();
				thumnail.setBackgroundResource(R.drawable.borderblue);
			}
			// Example with width 100: a match at i = 0 clicks the same view again, which changes
			// nothing, and scrolls to 0; a match at i = 2 would scroll to 200.
			if (null != mSelectedThumbnailFromDesc) {
				if (path.equals(mSelectedThumbnailFromDesc)) {
					thumnail.performClick();
					scollTo(i, width);
				}
			}
			// Descriptions are numbered from 1, so the third thumbnail gets the title followed by
			// "3".
			thumnail.setContentDescription(getString(R.string.cover_photo_select_title) + (i+1) );
			mThumbnails.addView(thumnail);
		}
	}

	/**
	 * The 100 ms delay lets the loop add the thumbnails and the strip lay them out before
	 * scrolling; scrolling at call time would happen before the matched view is in the strip.
	 */
	private void scollTo(final int i, final int width) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mHorizontalScrollView.smoothScrollTo(i * width, 0);
			}
		}, 100L);
	}

	@SuppressLint("NewApi")
	private ArrayList<CollectionsAssetPojo> getThumbnailFilePath() {
		// Builds a new list holding the same element references in the same order.
		ArrayList<CollectionsAssetPojo> paths = new ArrayList<CollectionsAssetPojo>();
		for (int i = 0; i < mAlbumImageList.size(); i++) {
			paths.add(mAlbumImageList.get(i));
		}
		return paths;
	}

	private ImageView getThumnailView(FrameLayout.LayoutParams localLayoutParams,
			Object path, View.OnClickListener clickListener) {
		ImageView thumnail = new ImageView(mAppContext);
		thumnail.setLayoutParams(localLayoutParams);
		thumnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumnail.setOnClickListener(clickListener);
		thumnail.setTag(path);
		// The 5 px padding, combined with setCropToPadding, keeps the image inside its padding, so
		// the blue border background shows around the selected thumbnail.
		thumnail.setPadding(5, 5, 5, 5);
		thumnail.setCropToPadding(true);
		return thumnail;
	}

}
