/*
 * Thin host that places a RenameAlbumFragment in the rename_holder container. startActivity puts
 * the tag name and guid into the intent, and the fragment reads them in its onCreate.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.ui.base.BaseActivity;

public class RenameHolderActivity extends BaseActivity {

	/**
	 * Shared with RenameAlbumFragment, which reads the album name under this key.
	 */
	public static final String EXTRA_TAG_NAME = "extra_tag_name";

	@Override
	public AnalyticsData.Screen getScreenName() {
		// Returns no analytics screen, unlike CollectionsMediaHolderActivity, which picks one from
		// its intent.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.rename_holder);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on a fresh start.
		if (savedInstance == null) {
			RenameAlbumFragment collectionsMediaFragment = new RenameAlbumFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rename_holder, collectionsMediaFragment)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	public static void startActivity(Activity activity, String tagName,
			String tagGuid) {
		Intent intent = new Intent(activity, RenameHolderActivity.class);
		intent.putExtra(RenameHolderActivity.EXTRA_TAG_NAME, tagName);
		intent.putExtra("extra_tag_guid", tagGuid);
		activity.startActivity(intent);
	}

}
