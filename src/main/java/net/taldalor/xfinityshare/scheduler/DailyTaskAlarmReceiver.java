package net.taldalor.xfinityshare.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import net.taldalor.xfinityshare.service.DailyTaskAlarmService;
import net.taldalor.xfinityshare.service.WakefulIntentService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * Daily Task Alarm Receiver
 *
 */
public class DailyTaskAlarmReceiver extends BroadcastReceiver {	

	/** C.O.N.S.T.A.N.T.S************************************************************************************************************* */
	
	// Logger
	private static final String LOG_TAG = DailyTaskAlarmReceiver.class.getSimpleName();

	//Daily task : 24 hour in milliseconds
	private static final long DAILY_TASK_DURATION_24HRS = 1 * 24 * 60 * 60 * 1000; //once in a 24 hour

	
	/** O.V.E.R.R.I.D.E.N METHODS******************************************************************************************************************* */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "Received daily Task intent :: starting DailyTaskAlarmService...");
		// The time is stored when the alarm fires, before the service runs, so rescheduling counts
		// from this fire.
		XSPrefManager.setLastDailyTaskDateTime(context, System.currentTimeMillis());
		// Start the service, keeping the device awake while it is launching.
		WakefulIntentService.sendWakefulWork(context, DailyTaskAlarmService.class);

	}

	/**
	 * Create a pending intent for this broadcast receiver, to be used with alarm manager.
	 * 
	 * @param context
	 * @return
	 */

	private static PendingIntent getDailyAlarmTimerIntent(Context context) {
		Intent fireIntent = new Intent(context, DailyTaskAlarmReceiver.class);
		// The same explicit intent and request code 0 always give back the same PendingIntent.
		// That is why cancel in rescheduleDailyTaskAlarm and stopDailyTaskAlarm matches the one
		// that was set.
		return PendingIntent.getBroadcast(context, 0, fireIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
		
   /**
    * Reschedules the daily task alarm, timing the first fire from the last run time
    * and repeating every 24 hours afterwards.
    *
    * @param context Application Context
    */
   public static void rescheduleDailyTaskAlarm(final Context context) {
	     // A default of 0 means it has never run, so the first fire is immediate.
	     long lastDailyTaskTime = XSPrefManager.getLastDailyTaskDateTime(context, 0L);
		 long nRecurrence = calculateNextFireTime(lastDailyTaskTime, DAILY_TASK_DURATION_24HRS);
	     Log.d(LOG_TAG, String.format("Rescheduling daily task alarm, last run time: %s", DateUtils.getRelativeTimeSpanString(lastDailyTaskTime)));
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         PendingIntent appPendingIntent = getDailyAlarmTimerIntent(context);
         alarmManager.cancel(appPendingIntent);
         
         Log.d(LOG_TAG, String.format("Starting daily task alarm, first fire: %d", nRecurrence));
         // The delay comes from wall-clock times but is added to elapsedRealtime, because
         // ELAPSED_REALTIME alarms use time since boot. Since API 19, setRepeating is inexact.
         alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, nRecurrence + SystemClock.elapsedRealtime(),
        		 DAILY_TASK_DURATION_24HRS, appPendingIntent);
   }

   /**
    * Calculates the delay until the next fire
    *
    * @param lastRunTime
    * @param duration timeDifference between alarm
    * @return delay in ms until we should next fire
    */
   private static long calculateNextFireTime(final long lastRunTime, final long duration){
	   // Returns a delay, not a timestamp. A run 6 h ago gives 18 h (64,800,000 ms), 30 h ago
	   // gives 0, and a last run in the future (clock moved back) gives a full 24 h.
	   long nRecurrence = 0;

	   final long now = System.currentTimeMillis();

	   if (lastRunTime <= 0) {
		   nRecurrence = 0;
	   }
	   else {
		   // Combine difference
		   final long diff = now - lastRunTime;

		   // Already due, fire now
		   if (diff >= duration) {
			   nRecurrence = 0;
		   }
		   // Last run lies in the future, wait a full duration
		   else if (diff < 0) {
			   nRecurrence = duration;
		   }
		   // Adjust to the new time by deducting the difference
		   else {
			   nRecurrence = duration - diff;
		   }
	   }
	   return nRecurrence;
   }  

   public static void stopDailyTaskAlarm(Context context) {
      Log.d(LOG_TAG, "Stopping daily task alarm");

	   AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	   
       PendingIntent appPendingIntent = getDailyAlarmTimerIntent(context);
       alarmManager.cancel(appPendingIntent);
       
       // With the time cleared, the next reschedule fires immediately.
       XSPrefManager.clearLastDailyTaskDateTime(context);
   }
   
}
