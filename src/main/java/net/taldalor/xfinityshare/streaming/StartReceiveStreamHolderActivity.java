/*
 * Hosts a StartReceiveStreamFragment in the receive_stream_container of its layout. A static
 * helper launches it from any activity with an explicit intent that carries no extras.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.ui.base.BaseActivity;

public class StartReceiveStreamHolderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivestream_holder);

		// The fragment is added only on a fresh start, so no second copy stacks up after
		// recreation, when the fragment manager restores the first.
		if (savedInstanceState == null) {
			StartReceiveStreamFragment fragment = new StartReceiveStreamFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.receive_stream_container, fragment).commit();
		}
	}

	public static void startActivity(Activity activity) {
		Intent i = new Intent(activity, StartReceiveStreamHolderActivity.class);
		activity.startActivity(i);
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return null;
	}
}
