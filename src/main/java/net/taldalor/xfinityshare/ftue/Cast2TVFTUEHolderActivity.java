/*
 * Shows a single cast-to-TV intro screen by hosting one fragment in a container. Each time the
 * screen resumes it records in a stored preference that it was shown. isShowCast2TVScreen reads
 * that preference so callers can decide whether to open the screen.
 */
package net.taldalor.xfinityshare.ftue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class Cast2TVFTUEHolderActivity extends BaseActivity {

	private static final String TAG = FTUE.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cast_2_tv_screen_holder);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and replacing it again would build a second instance.
		if (savedInstanceState == null) {
			SingleFragmentShareCast single = new SingleFragmentShareCast();
			getSupportFragmentManager().beginTransaction().replace(R.id.cast_screen_container, single).commit();
		}
	}

	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, Cast2TVFTUEHolderActivity.class));
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set on resume rather than on create, so the screen counts as seen once it
		// reaches the foreground.
		XSPrefManager.setcast2TVftueShown(getApplicationContext());
	}

	public static boolean isShowCast2TVScreen(Context context) {
		boolean isShow = false;
		if (!XSPrefManager.cast2TVftueShown(context, false)) {
			Log.d(TAG, "++++++++++ Show Share cast ftue screen, skip:" + XSPrefManager.cast2TVftueShown(context, false));
			isShow = true;
		}
		return isShow;
	}

}
