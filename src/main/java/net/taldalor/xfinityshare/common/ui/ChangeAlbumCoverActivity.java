/*
 * Hosts ChangeCoverFragment in a single-fragment layout so the user can choose an album cover.
 * startActivity puts the image list into the intent extras under EXTRA_IMAGE_LIST, and onCreate
 * passes those extras to the fragment as its arguments. The fragment is added only when there is
 * no saved state, so a recreated activity keeps its restored fragment instead of gaining a second
 * one.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;

public class ChangeAlbumCoverActivity extends DetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_ll);
		if (savedInstanceState == null) {
			ChangeCoverFragment fragment = new ChangeCoverFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.root, fragment)
					.commit();
		}
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return null;
	}
	
	/**
	 * Gets the intent.
	 *
	 * @param context the context
	 * @return the intent
	 */
	public static Intent getIntent(final Context context) {
		return new Intent(context, ChangeAlbumCoverActivity.class);
	}

	public static void startActivity(Activity activity,ArrayList<CollectionsAssetPojo> albumImageLists) {
		Intent intent = getIntent(activity);
		Bundle extras = new Bundle();
		// The list is stored as a Serializable; the fragment reads it back from the activity's
		// intent rather than from its own arguments.
		extras.putSerializable(ChangeCoverFragment.EXTRA_IMAGE_LIST, albumImageLists);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

}
