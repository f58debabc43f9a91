/*
 * Run as a wakeful intent service to check whether a newer app version is offered and, if so, to
 * raise an update notification. Prompts are rationed by a server list of hour gaps, indexed by how
 * many prompts have already been shown.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.notification.VersionUpdateNotification;
import net.taldalor.xfinityshare.policies.StoreInfoPolicy;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;

public class DailyTaskAlarmService extends WakefulIntentService {

	private static final String TAG = DailyTaskAlarmService.class
			.getSimpleName();

	private static final long ONE_HOUR = 1000 * 60 * 60;

	public DailyTaskAlarmService() {
		super(TAG);
	}

	@Override
	public void doWakefulWork(Intent intent, boolean releaseLock) {
		// Any failure, including the IOException from the policy lookup, is logged and swallowed,
		// so one bad check never crashes the wakeful work.
		try {
			checkSoftwareUpdate();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Raises a software update notification when a newer version is available
	 * and enough time has passed since the last prompt.
	 */
	private void checkSoftwareUpdate() throws IOException {
		Context context = getApplicationContext();

		StoreInfoPolicy policy = PolicyStub.getStoreInfoPolicy(context);

		// check if software update is needed
		String installedVersion = DeviceStateUtils.getAppVersionName(context);
		String availableVersion = policy.getVersion();

		// Component-wise numeric comparison: "2.0" against "2.1" is negative, so the prompt logic runs.
		if (XSStringUtils.compareVersions(installedVersion, availableVersion) >= 0) {
			Log.d(TAG, "Application is up-to-date :: exiting");
			return;
		} else {
			if (policy.shouldPromptFlag()) {
				long lastPrompt = XSPrefManager
						.getLastSWUpdatePromptTimeStamp(context, 0);
				Log.d(TAG, String.format("Last update was checked %s",
						DateUtils.getRelativeTimeSpanString(lastPrompt)));

				ArrayList<Integer> prompt = policy.getMinLaunchesToPrompt();

				if (prompt == null || prompt.size() == 0) {
					return;
				}

				int totalPrompts = XSPrefManager
						.getTotalSWUpdatePrompt(context);

				Log.d(TAG, "Total prompts : " + totalPrompts);

				// The list length caps the number of prompts: with a list of [24, 72], a third
				// prompt is never shown.
				if (totalPrompts >= prompt.size()) {
					Log.w(TAG,
							"Ignoring software update check :: we have already prompted enough");
					return;
				}

				long currentTime = System.currentTimeMillis();

				int currentPrompt = prompt.get(totalPrompts);

				// The entry for the current prompt count sets the wait: with [24, 72] and one
				// prompt already shown, it needs 72 × 3,600,000 ms since the last prompt; the int
				// times long product is computed as a long.
				if ((currentTime - lastPrompt) >= (currentPrompt * ONE_HOUR)) {
					Log.d(TAG, "Enough time has elapsed");

					Log.d(TAG, "Drawing update available notification");
					VersionUpdateNotification.raiseSWUpdateNotification(context);

					Log.d(TAG, "Incrementing the update prompt counter");
					// The counter and timestamp are updated only after the notification is raised,
					// so the next run uses the next gap in the list.
					XSPrefManager.incrementSWUpdatePromptCounter(context);

					Log.d(TAG, "logging time stamp");
					XSPrefManager.setLastSWUpdatePromptTimeStamp(context,
							System.currentTimeMillis());
				} else {
					Log.i(TAG,
							String.format(
									"Last SW update check ran : %s. Not enough time has elapsed since then.",
									DateUtils.getRelativeTimeSpanString(lastPrompt)));
				}
			} else {
				// Turning prompts off on the server resets both counters, so if they are turned on
				// again the sequence starts again from the first gap.
				XSPrefManager.clearLastSWUpdatePromptTimeStamp(context);
				XSPrefManager.clearTotalSWUpdatePrompt(context);
				Log.d(TAG, "Prompt is off on the server. Ignoring");
			}
		}

	}
}
