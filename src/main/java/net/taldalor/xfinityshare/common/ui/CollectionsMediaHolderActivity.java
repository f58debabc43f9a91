/*
 * Hosts a CollectionsMediaFragment in the uib_fl container and routes both toolbar Up and the back
 * key through that fragment. startActivity packs a tag guid, a tag name and a collection-tab flag
 * into the intent. getScreenName later reads the flag back under the same key to choose the
 * analytics screen, so the key must match in both places.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;

public class CollectionsMediaHolderActivity extends DetailsActivity {
	static private final String TAG = CollectionsMediaHolderActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.collections_media_screen);
		// With saved state present, the fragment manager restores the existing fragment, so adding
		// a new one here would stack a duplicate over it.
		if (savedInstance == null) {
			CollectionsMediaFragment collectionsMediaFragment = new CollectionsMediaFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.uib_fl, collectionsMediaFragment).commit();
		} else {
			Log.d(TAG,
					"onCreate invoked but savedInstance is not null, no need to recreate fragment");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
		// Up is sent through onBackPressed so the fragment gets the same chance to handle it as
		// the back key.
		case android.R.id.home:
			onBackPressed();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		Fragment fragmentById = getSupportFragmentManager().findFragmentById(
				R.id.uib_fl);
		if (fragmentById instanceof CollectionsMediaFragment) {
			CollectionsMediaFragment frag = (CollectionsMediaFragment) fragmentById;
			// The activity finishes only when the fragment's onBackPressed returns false; a true
			// result leaves it open.
			if (!frag.onBackPressed()) {
				finish();
			}
		}
	}

	public static void startActivity(Activity activity, String tagGuid, String tagName, boolean isCollectionTab) {
		Intent intent = new Intent(activity, CollectionsMediaHolderActivity.class);
		intent.putExtra("extra_tag_guid", tagGuid);
		intent.putExtra("extra_tag_name", tagName);
		intent.putExtra("extra_tab_view", isCollectionTab);
		activity.startActivity(intent);
	}
	@Override
	public AnalyticsData.Screen getScreenName() {
		boolean isCollectionTab = this.getIntent().getBooleanExtra("extra_tab_view", false);
		if(isCollectionTab)
			return AnalyticsData.Screen.NAVIGATE_COLLECTIONS_GRID_VIEW;
		else
			return AnalyticsData.Screen.NAVIGATE_SHARED_WITH_ME_GRID_VIEW;
	}
}
