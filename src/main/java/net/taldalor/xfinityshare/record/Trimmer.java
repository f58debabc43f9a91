/*
 * Hosts the video trimming screen as a single TrimmerFragment in the R.id.root container, and
 * gives callers static helpers that build and fire its launch Intent. The upload file path, the
 * upload action type id and the shared contacts travel as extras. The description-fragment variant
 * also adds a thumbnail bundle, a flag and a title. The Up button and the back key both go through
 * onBackPressed, which asks the fragment first.
 */
package net.taldalor.xfinityshare.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.trimmer.TrimmerFragment;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;

public class Trimmer extends DetailsActivity {
	//Log Tag
	private static final String TAG = Trimmer.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_fragment_ll);
		setTitle(R.string.trim_video);
		
	      // Only add the fragment on a fresh start, because after recreation the fragment manager
	      // restores the existing one and adding again would stack a second TrimmerFragment.
	      if (savedInstanceState == null) {
	            TrimmerFragment fr= new TrimmerFragment();
	            
	            getSupportFragmentManager()
	                    .beginTransaction()
	                    .add(R.id.root, fr)
	                    .commit();
	        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bHandle;
        
    	switch (item.getItemId()) {
    	// Up takes the same path as the back key, so the fragment gets its chance to consume it.
    	case android.R.id.home:
    		onBackPressed();
    		bHandle = true;
    		break;
    		
    	default :
    		bHandle = super.onOptionsItemSelected(item);
    		break;
    	}
        return bHandle;
	}
	
	public static Intent getIntent(Context context, String sUploadFilePath, UploadActionType actionType, ArrayList<SharedContact> aSharedContact) {
		Intent intent = new Intent(context, Trimmer.class);
		// SINGLE_TOP with REORDER_TO_FRONT brings an existing Trimmer in the task forward instead
		// of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("TrimmerFragment.extra_upload_file_path", sUploadFilePath);
		intent.putExtra("extra_video_upload_type", actionType.getTypeId());
		intent.putParcelableArrayListExtra(SharedContact.class.getName(), aSharedContact);
		return intent;
	}
	
	/**
	 * Unlike getIntent, this sets no launch flags; thumbnailInfo and actionType must be non-null
	 * since both are dereferenced here.
	 */
	public static Intent getIntentFromDescFrag(Context context, String sUploadFilePath, VideoThumbnailInfo thumbnailInfo, UploadActionType actionType, ArrayList<SharedContact> aSharedContact, String shareMsg) {
		Intent intent = new Intent(context, Trimmer.class);
		intent.putExtra("TrimmerFragment.extra_upload_file_path", sUploadFilePath);		
		intent.putExtra("extra_thumbnail_object", thumbnailInfo.toBundle());
		intent.putExtra("extra_video_upload_type", actionType.getTypeId());
		intent.putParcelableArrayListExtra(SharedContact.class.getName(), aSharedContact);
		intent.putExtra("extra_is_from_desc_frag", true);
		intent.putExtra("extra_title", shareMsg);
		return intent;
	}
	
	public static void startActivity(Activity activity, String sUploadFilePath, UploadActionType actionType, ArrayList<SharedContact> aSharedContact) {
		activity.startActivity(getIntent(activity, sUploadFilePath, actionType, aSharedContact));
	}
	
	public static void startActivityFromDescFrag(Activity activity, String sUploadFilePath, VideoThumbnailInfo thumbnailInfo, UploadActionType actionType, ArrayList<SharedContact> aSharedContact, String shareMsg) {
		activity.startActivity(getIntentFromDescFrag(activity, sUploadFilePath, thumbnailInfo, actionType, aSharedContact, shareMsg));
	}
	
	@Override
	public void onBackPressed() {
		
	    // If the fragment in R.id.root is not a TrimmerFragment, the press is dropped and the
	    // activity stays open.
	    Fragment f = getSupportFragmentManager().findFragmentById(R.id.root);
	    if (f instanceof TrimmerFragment) {
	    	boolean bPopRemoved = ((TrimmerFragment)f).onBackPressed();
	    	
	    	// A false return means the fragment did not consume the press, so the screen closes.
	    	if (!bPopRemoved) {
	    		// call finish on activity
	    		finish();
	    	}
	    }
	}
	
	@Override
	public AnalyticsData.Screen getScreenName() {
		return AnalyticsData.Screen.NAVIGATE_TRIM_VIDEO;
	}
}
