/*
 * Shows a grid of the device's photos or videos to choose from for casting, in the mode passed
 * through the fragment's arguments. GalleryCursorLoader loads the media asynchronously; the first
 * load creates a GalleryCursorAdapter and later loads swap cursors into it. Tapping an item first
 * tells the host not to end the session on stop, then opens CastPhotosActivity or
 * CastVideosActivity. Up, the cancel menu item and the end button all act through mCastProvider,
 * the host CastGalleryActivity captured in onCreateView, which owns the cast session.
 */
package net.taldalor.xfinityshare.sharecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.gallery.GalleryCursorAdapter;
import net.taldalor.xfinityshare.gallery.GalleryCursorLoader;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.gallery.MediaItem;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Fragment for rendering the Photos Gallery under the CastGallery Activity
 */
public class CastGalleryFragment extends BaseFragment implements 
LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, GalleryCursorAdapter.OnGalleryItemClickedListener {
	
	private final static String TAG = CastGalleryFragment.class.getSimpleName();
	
	/**
	 * Intent extra key under which the clicked item's ID is passed to the details screen.
	 */
	private static final String POSITION = "position";
	
	/**
	 * Defaults to IMAGES and is replaced in onAttach whenever arguments exist.
	 * CastGalleryActivity's requestIntent always puts EXTRA_MODE into the extras that become those
	 * arguments.
	 */
	private GalleryFragment.MODE mMode = GalleryFragment.MODE.IMAGES;

	private GridView mGridview;
	private GalleryCursorAdapter mAdapter;
	/**
	 * Set only when the host is a CastGalleryActivity and cleared in onDetach. The click and menu
	 * handlers use it without a null check.
	 */
	private CastGalleryActivity mCastProvider;

	public static final String EXTRA_DEVICE_ID = "net.taldalor.xfinityshare.sharecast.deviceid";
	public static final String EXTRA_UPLOAD_TYPE = "extra_video_upload_type";
	private Context mAppContext;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity.getApplicationContext();
		Log.i(TAG, "++++++++  On Attach() +++++++++++++++");

		Bundle args = getArguments();
		if (args != null) {
			// The mode is read here, before onCreateView, so that setToolBar and onCreateLoader
			// both see the final value.
			mMode = (GalleryFragment.MODE) args.get(CastGalleryActivity.EXTRA_MODE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCastProvider = null;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cancel, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate view
		final View view = inflater.inflate(R.layout.multiselect, container,
				false);
        /*Set custom toolbar view*/
		setToolBar(view);
		mGridview = (GridView) view.findViewById(R.id.PhoneImageGrid);
		
		//Buttons in this layout are gone for CAST menu
		final CenterAlignedTextImageButton selectButton =  (CenterAlignedTextImageButton) view.findViewById(R.id.selectBtn);
		selectButton.setVisibility(View.GONE);
		selectButton.setEnabled(false);
		
		final CenterAlignedTextImageButton endButton =  (CenterAlignedTextImageButton) view.findViewById(R.id.endBtn);
		endButton.setVisibility(View.GONE);
		endButton.setEnabled(false);
		
		// Needed so that onCreateOptionsMenu is called and inflates the cancel item that ends the
		// cast.
		setHasOptionsMenu(true);
		FragmentActivity activity = getActivity();
		if(activity instanceof CastGalleryActivity){
			Log.i(TAG, "++++++++  instanceOF CastGalleryActivity +++++++++++++++");
			mCastProvider = (CastGalleryActivity) activity;
		}
		return  view;
		
	}

	private void setToolBar(View view){
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Enable the back button
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView_PBA toolbarTitle = (TextView_PBA) view.findViewById(R.id.toolbar_title);
		// Any mode other than IMAGES gets the video title.
		if (mMode == GalleryFragment.MODE.IMAGES) {
			toolbarTitle.setText(R.string.all_photos_label);
			getActivity().setTitle(
									R.string.all_photos_label);
		} else {
			toolbarTitle.setText(R.string.gallery_video_title);
			getActivity().setTitle(R.string.gallery_video_title);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// The loader is built with the application context and the current mode. Loader ID 0 is
		// used both here and in onDestroy.
		return new GalleryCursorLoader(mAppContext, mMode);
	}
	

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor c) {
		// The asynchronous load is complete and the data
		// is now available for use. Only now can we associate
		// the queried Cursor with the adapter.

		if (mAdapter != null) {
			// Later loads reuse the adapter and empty its selection set. The first load creates it
			// with the share-cast action type and this fragment as the item click listener.
			mAdapter.changeCursor(c);
			// Clear any previous selection
			mAdapter.getSelectedItems().clear();
		}
		else {
			UploadActionType actionType = UploadActionType.ACTION_SHARE_CAST;
			mAdapter = new GalleryCursorAdapter(mAppContext,
					c,
					R.layout.multigalleryitem,
					mMode, actionType, this);
			mGridview.setAdapter(mAdapter);
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		mGridview.setAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}
	   @Override
	    public void onLoaderReset(Loader<Cursor> arg0) {
	        // Clear the Adapter of previous cursor.
	        if (mAdapter != null) {
	            // Detaches the adapter from the cursor that the loader is releasing.
	            mAdapter.changeCursor(null);
	        }
	    }
	   
	   @Override
		public boolean onBackPressed() {
		   Log.i(TAG, "++++++ onBackPressed +++++++++");
		   getActivity().finish();
		   return true;
		}

	@Override
	public void onGalleryItemClicked(Object obj) {
		// Control comes here when gallery item is clicked
		final MediaItem clickedItem = (MediaItem) obj;
		Log.d(TAG, "Gallery item clicked : Row data : " + clickedItem.toString());
		// Clearing the flag keeps CastGalleryActivity's onStop from ending the session while the
		// details screen is in front.
		mCastProvider.setHomePressed(false);
		// Go to the details page
		Intent intent;
		if(mMode.equals(GalleryFragment.MODE.VIDEO)) {
			intent = new Intent(mAppContext, CastVideosActivity.class);
		}else {
			intent = new Intent(mAppContext, CastPhotosActivity.class);
		}

		Bundle bundle = new Bundle();
		// The item ID is narrowed to int before being stored under POSITION.
		bundle.putInt(POSITION, (int) clickedItem.getID());
		intent.putExtras(bundle);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mAppContext.startActivity(intent);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys loader 0 along with the fragment, releasing its cursor.
		getLoaderManager().destroyLoader(0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			// The flag is cleared before finishing, so leaving via Up keeps the cast session
			// alive.
			mCastProvider.setHomePressed(false);
			onBackPressed();
			return true;
		case R.id.cancel:
			Log.i(TAG, "Close menu button clicked. Ending Cast session");
			// Cancel logs the user's intent, ends the session (which also clears isHomePressed and
			// suppresses the end dialog) and opens HomeActivity. It then falls through to the
			// default handling.
			mCastProvider.logUserIntentToEndSession();
			mCastProvider.endSession();
			HomeActivity.startActivity(mActivity);
			// falls through to the default handling
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// The end button does the same as cancel, except that it finishes the activity instead of
		// opening HomeActivity.
		if(id == R.id.endBtn){
			Log.i(TAG, "+++ End button clicked +++");
			mCastProvider.logUserIntentToEndSession();
			mCastProvider.endSession();
			finishActivity();
		}
	}
}
