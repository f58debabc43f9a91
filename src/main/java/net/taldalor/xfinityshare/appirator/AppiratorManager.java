package net.taldalor.xfinityshare.appirator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.policies.AppiratorPolicy;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * Helps to track various counter values used for displaying the Appirator Dialog for Rate Now.
 */
public class AppiratorManager {

	/**
	 * Request code passed to the rate dialog. Results carrying this code belong to the appirator.
	 */
	public static final int APPIRATOR_DIALOG = 310;
	private static final String LOG_TAG = AppiratorManager.class.getSimpleName();
	private static final String MARKET_URL = "market://details?id=";

    /**
	 * Various types of counters maintained to come up with the formula for Appirator Dialog.
	 *
	 */
	public enum Counter {
    	/**
    	 * SHARE_VISIT, STREAM_VISIT and CAST_TO_TV each have their own stored count and their own
    	 * limit. Reaching any one limit is enough.
    	 */
    	SHARE_VISIT,
    	STREAM_VISIT,
    	CAST_TO_TV;
    }

	/**
	 * Core logic to decide if we have reached the limit set via the policy for
	 * Share/Stream/Cast to TV usage. Will check if any one of them has reached
	 * the limit or not. 
	 * 
	 * @param context
	 * @param appiratorPolicy
	 * @return true if Share or Stream or Cast has reached the limit defined via policy, false otherwise.
	 */
	private static boolean limitReached(Context context, AppiratorPolicy appiratorPolicy) {
        // These counts only grow while the appirator is not suppressed, and resetCounters sets
        // them back to 0.
        final int shareVisitCount  = XSPrefManager.getShareVisitCount(context);
        final int streamVisitCount = XSPrefManager.getStreamVisitCount(context);
        final int castCount        = XSPrefManager.getCastCount(context);
        
        final double multiplier   = appiratorPolicy.getBackOffMultiplier();
        final int totalPrompt     = XSPrefManager.getAppiratorPromptCount(context);
        
        // The limit grows by multiplier^promptCount, truncated to an int. Example: multiplier 2
        // after 3 prompts gives 8, and a policy count of 5 becomes 40. Multiplier 1.5 after 3
        // prompts gives 3.375, which truncates to 3. With no prompts yet the factor is always 1.
        final int factoredBackOff = (int) Math.pow(multiplier, totalPrompt);   
        
		final int maxStreamVisits = appiratorPolicy.getSaveAndShareCount() * factoredBackOff;
		final int maxShareVisits  = appiratorPolicy.getShareFromCameraRollCount() * factoredBackOff;
		final int maxCastToTV     = appiratorPolicy.getCastToTVCount() * factoredBackOff;
		// Now that we know the MULTIPLIED up values, we will check if user has reached the limit
		 
		Log.d(LOG_TAG, String.format("Total Share/Stream/Casts : %d, %d, %d ", shareVisitCount,   streamVisitCount,   castCount));
		Log.d(LOG_TAG, String.format("Total Prompts : %d ", totalPrompt));
		Log.d(LOG_TAG, String.format("MAX Share/Stream/CAST : %d, %d, %d ",   maxShareVisits, maxStreamVisits, maxCastToTV));
		
		// Any one counter at or over its limit is enough. A policy count of 0 makes that limit 0,
		// so it is met at once.
		return (shareVisitCount >= maxShareVisits || streamVisitCount >= maxStreamVisits
		        || castCount >= maxCastToTV);
	}
	
	
	/**
	 * Main Handler method to check if Counters have hit their factored value for
	 * being eligible for prompting the App Store Rate Now Dialog.
	 * @param context
	 * @throws IOException 
	 */
	
	public static void showAppiratorDialog(Context context) throws IOException 
    {
		// Suppression and the policy flag are checked before any counter, so a suppressed app
		// never shows the dialog.
		final boolean appiratorSuppressed = XSPrefManager.isAppiratorSuppressed(context);
		final AppiratorPolicy policy = PolicyStub.getAppiratorPolicy(context);
		
		if(appiratorSuppressed || !policy.shouldPrompt()) {
		    Log.d(LOG_TAG, "+++ Appirator needs to be suppressed");
		    return;
		}

		Log.d(LOG_TAG, "+++ Checking if counter limits reached");
		if (limitReached(context, policy)) {
			Log.d(LOG_TAG, "+++ Counter Limits Reached");
			buildAppiraterDialog(context, policy);
		}
    }
	
	 
	
	
	/**
	 * Will reset all counter values 
	 * 
	 * @param context
	 */
	public static void resetCounters(Context context) {
		Log.d(LOG_TAG, "+++ Resetting all counters to 0");
		// Only the usage counters are cleared. The prompt count and the suppressed flag stay, so
		// the raised limits remain in force.
		XSPrefManager.setShareVisitCount(context, 0);
		XSPrefManager.setStreamVisitCount(context, 0);
		XSPrefManager.setCastCount(context, 0);
	}
	
	/**
	 * Will suppress the display of Appirator Rate Now dialog.
	 * 
	 * @param context
	 */
	public static void suppressAppirator(Context context) {
	    Log.d(LOG_TAG, "+++ Suppressing the appirator dialog");
		XSPrefManager.suppressAppirator(context, true);
	}

	
	/**
	 * Will back off by increasing the prompt count, which raises the counter
	 * limits exponentially; suppresses the dialog once the maximum prompts are reached.
	 * 
	 * @param context
	 * @throws IOException 
	 */
	public static void backOff(Context context) throws IOException {
	    Log.d(LOG_TAG, "+++ Backing off by multiplying counters");	    
	    
	    final AppiratorPolicy policy = PolicyStub.getAppiratorPolicy(context);
	    
	    // The prompt count never goes past maxPrompts. Example: with maxPrompts 3, calls raise it
	    // 0→1→2→3, and the fourth call suppresses the dialog instead.
	    int currentCount = XSPrefManager.getAppiratorPromptCount(context);
	    final int maxCount = policy.getMaxPrompts();
	    
	    if(currentCount >= maxCount) {
	        // Maximum prompts reached, suppress the dialog from now on
	        suppressAppirator(context);
	    } else {
    	    currentCount += 1;
    		XSPrefManager.setAppiratorPromptCount(context, currentCount);
	    }
	}
	
	/**
     * Will increment the counters
     * 
     * @param context
     * @param incrementType
     */
    public static void incrementCounters(Context context, Counter incrementType) 
    {	    
        int counter = 0;
        // Nothing is counted once the dialog is suppressed.
        if (XSPrefManager.isAppiratorSuppressed(context)) 
        {
            return;
        }

        switch(incrementType) {
        case SHARE_VISIT:
        	counter = XSPrefManager.getShareVisitCount(context);
        	XSPrefManager.setShareVisitCount(context, ++counter);
        	Log.d(LOG_TAG, String.format("+++ Incrementing share count to %d", counter));
        	break;
        case STREAM_VISIT:
        	counter = XSPrefManager.getStreamVisitCount(context);
        	XSPrefManager.setStreamVisitCount(context, ++counter);
        	Log.d(LOG_TAG, String.format("+++ Incrementing stream count to %d", counter));
        	break;
        case CAST_TO_TV:
        	counter = XSPrefManager.getCastCount(context);
        	XSPrefManager.setCastCount(context, ++counter);
        	Log.d(LOG_TAG, String.format("+++ Incrementing cast count to %d", counter));
        	break;
       	default:
       		break;
        }
    }
	
	
	/**
	 * Will launch the market url so that user can hit rate and get redirected
	 * to the App Store.  
	  
	 * @param context
	 */
	public static void launchMarket(Context context) {
		Log.d(LOG_TAG, "+++ Launching Play Store +++ ");
		// Opens the store listing for this app's own package name.
		StringBuilder sb = new StringBuilder(256).append(MARKET_URL).append(
						context.getPackageName());

		Uri marketURL = Uri.parse(sb.toString());
		Intent launchMarketIntent = new Intent(Intent.ACTION_VIEW, marketURL);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		launchMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchMarketIntent);
	}

	/**
	 * Build a dialog and display it to user. The prompt message is taken
	 * from the policy.
	 * 
	 * @param caller
	 * @param policy
	 */
	private static void buildAppiraterDialog(Context caller, AppiratorPolicy policy) {
		
        // The request code identifies the result of this dialog
        DialogBuilder.createBuilder(((FragmentActivity) caller).getSupportFragmentManager())
            .setButtonLabels(new int[] {R.string.appirator_btn_rate_now,
                    R.string.appirator_btn_no_thanks,
                    R.string.appirator_btn_remind_later})
            .setCancellable(false)
            .setTitle(R.string.appirator_alert_title)
            .setMessage(policy.getPromptMessage())
            .setIcon(R.drawable.rate_app)
            .setRequestCode(AppiratorManager.APPIRATOR_DIALOG)
            .show(caller, LOG_TAG);
	}
}
