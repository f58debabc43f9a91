/*
 * Runs the first-time tutorial as three swipeable pages in a ViewPager, with a page indicator and
 * previous, next and skip controls. The launch-mode extra decides whether skipping goes on to the
 * first sync screen or just closes, and it also picks the skip label. Resuming marks both this
 * tutorial and the cast-to-TV screen as shown, so isShowFTUEScreen and
 * Cast2TVFTUEHolderActivity.isShowCast2TVScreen return false after that.
 */
package net.taldalor.xfinityshare.ftue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CirclePageIndicator;

/**
 * This Activity is leveraged for the First Time Using Experience (FTUE) workflow.
 */

public class FTUE extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = FTUE.class.getSimpleName();
	/**
	 * Intent extra key that says whether the tutorial was opened from settings; onCreate reads it
	 * back with false as the default.
	 */
	private static final String EXTRA_LAUNCH_MODE = "net.taldalor.xfinityshare.ftue.launchmode";

	private boolean isLaunchedFromSettings = false;

	/**
	 * Returns true only while the stored shown flag is false. The flag is read with false as its
	 * default, so a fresh install shows the tutorial.
	 */
	public static boolean isShowFTUEScreen(Context context) {
		boolean isShow = false;
		if (!XSPrefManager.ftueShown(context, false)) {
			Log.d(TAG, "Show ftue screen, skip:" + XSPrefManager.ftueShown(context, false));
			isShow = true;
		}
		return isShow;
	}

	public static Intent getIntent(final Context context, final boolean isLaunchedFromSettings) {
		final Intent intent = new Intent(context, FTUE.class);
		intent.putExtra(EXTRA_LAUNCH_MODE, isLaunchedFromSettings);
		return intent;
	}

	public static void startActivity(final Activity activity, final boolean isLaunchedFromSettings) {
		activity.startActivity(getIntent(activity, isLaunchedFromSettings));
	}

	private ViewPager mPager;
	private TextView mSkip;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Sets the enter animation before the window is created; finish applies the reverse pair.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		isLaunchedFromSettings = getIntent().getBooleanExtra(EXTRA_LAUNCH_MODE, false);

		setContentView(R.layout.ftue_pager);

		final View previous = findViewById(R.id.previous);
		previous.setOnClickListener(this);

		final View next = findViewById(R.id.next);
		next.setOnClickListener(this);

		mSkip = (TextView) findViewById(R.id.skip_to_app);
		mSkip.setOnClickListener(this);

		final CustomFragmentAdapter adapter = new CustomFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);

		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setSnap(true);
		indicator.setOnPageChangeListener(this);
		// The indicator reports only later page changes, so the label for the first page is set
		// here.
		setSkipText(0);
		XShareAnalytics.logScreen(getApplicationContext(), AnalyticsData.Screen.APP_TUTORIAL);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Log.d(TAG, "Window received focus :: hide system UI");
		} else {
			// Drops any pending work on this handler when the window loses focus; onStop does the
			// same.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * When opened from settings, the label never changes. Otherwise position 2, the last of the
	 * adapter's three pages, shows the start-using-app text, and every other page shows the skip
	 * text.
	 */
	private void setSkipText(final int position) {
		if (isLaunchedFromSettings) {
			mSkip.setText(getResources().getString(R.string.skip_ftue_label_settings));
		} else {
			switch (position) {
			case 2:
				mSkip.setText(getResources().getString(R.string.ftue_start_using_app));
				break;
			default:
				mSkip.setText(getResources().getString(R.string.skip_ftue_label));
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		XSPrefManager.setFTUEShown(getApplicationContext());
		XSPrefManager.setcast2TVftueShown(getApplicationContext());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous:
			mPager.setCurrentItem(Math.max(mPager.getCurrentItem() - 1, 0));
			break;
		case R.id.next:
			// A value of 3 or 4 still lands on page 2, because ViewPager limits the index to its
			// adapter's count minus one.
			mPager.setCurrentItem(Math.min(mPager.getCurrentItem() + 1, 4));
			break;
		case R.id.skip_to_app:
			// Only the first-run path goes on to first sync; when opened from settings, the
			// tutorial just closes back to the caller.
			if (!isLaunchedFromSettings) {
				FirstSyncActivity.startActivity(FTUE.this);
			}
			finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(final int scrollState) {
		mScrollState = scrollState;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void onPageSelected(int position) {
		setSkipText(position);
	}

	int mScrollState = 0;

	/**
	 * Maps position 0 to FragmentTwo, 1 to FragmentThree and 2 to FragmentShareCast; any other
	 * index also yields FragmentTwo.
	 */
	private class CustomFragmentAdapter extends FragmentPagerAdapter {

		public CustomFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int pos) {
			Fragment fragment;
			switch (pos) {
			case 1:
				fragment = new FragmentThree();
				break;
			case 2:
				fragment = new FragmentShareCast();
				break;
			default:
				fragment = new FragmentTwo();
				break;
			}
			return fragment;
		}

		public int getCount() {
			return 3;
		}
	}

	@Override
	protected void onStop() {
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.open_parent, R.anim.close_child);
	}

}
