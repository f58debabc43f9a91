/*
 * Collects the device log and hands it to an email app. An AsyncTask started in onCreate runs
 * `logcat -d -v time` in the background and buffers the output. It writes that output to a file in
 * external storage named from the manufacturer, OS release, model and a version constant.
 * onPostExecute then builds an ACTION_SEND intent, attaches the file when one was created, shows a
 * chooser and finishes. The file field carries the result from the background step to the UI step.
 */
package net.taldalor.xfinityshare.logging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.utilities.Log;

public class LogSendActivity extends FragmentActivity {

	private static final String TAG = LogSendActivity.class.getSimpleName();
	private static final String XFINITY_VERSION = "1.0";
	private static final String UNDERSCORE = "_";
	private TextView mStatus;
	private File file;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sendlogs);
		
		mStatus =	(TextView) findViewById(R.id.log_status);
		
		new AsyncTask<Void, String, Void>() {
			
			@Override
	        protected void onPreExecute() {
				mStatus.setText("Reading Logs...");
	        }
			
			@Override
        	protected void onProgressUpdate(String... values) {
				mStatus.setText(values[0]);        		
        	}

			@Override
			protected Void doInBackground(Void... params) {

				StringBuilder log = new StringBuilder();
				try {
					// With -d, logcat dumps the current buffer and exits, so readLine eventually
					// returns null and the loop ends. With -v time, each line is prefixed with its
					// timestamp.
					Process process = Runtime.getRuntime().exec("logcat -d -v time");
					BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
					try {
						String line = "";
						while ((line = bufferedReader.readLine()) != null) {
							log.append(line);
							log.append("\n");
						}
					} finally {
						process.destroy();
						bufferedReader.close();
					}
					
					// publishProgress delivers this text to onProgressUpdate on the UI thread.
					publishProgress("Writing Logs to External Storage...");
					
					String collectorName = Build.MANUFACTURER;	// This collectorName value comes from Build.MANUFACTURER
								
					String deviceOsVersion = Build.VERSION.RELEASE; // This deviceOsVersion value comes from Build.VERSION.RELEASE
					String deviceName = Build.MODEL; // This deviceName value comes from Build.MODEL
					FileOutputStream fOut = null;
					try {
						// For example, manufacturer MAKER, release 6.0 and model DEV give the path
						// `<external storage>/MAKER_6.0_DEV_1.0`.
						file = new File(Environment.getExternalStorageDirectory()
								+ File.separator
								+ collectorName
								+ UNDERSCORE
								+ deviceOsVersion
								+ UNDERSCORE
								+ deviceName
								+ UNDERSCORE
								+ XFINITY_VERSION);
						// If the file already exists, createNewFile returns false, and the
						// FileOutputStream below truncates and overwrites it.
						file.createNewFile();
						fOut = new FileOutputStream(file);
						fOut.write(log.toString().getBytes());
					} catch (Exception e) {
						// The file field is assigned before writing, so it is still set and
						// attached even if the write fails here.
						Log.e(TAG, e.getMessage(), e);
					} finally {
						if (fOut != null) {
							fOut.close();
						}
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return null;
			}
			
			protected void onPostExecute(java.lang.Void result) {
				
				mStatus.setText("Building Email...");

				// Setting up Email Components
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND );
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "PBA: Device Logs");
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please find logs attached -- ");
				// The file is null when the outer try fails before it is assigned, for example if
				// the logcat exec throws. In that case the email is sent without an attachment.
				if (file != null) {
					Uri myUri = Uri.fromFile(file);
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);
				}
				startActivity(Intent.createChooser(emailIntent, "Choose Provider"));
				// Finishing right after the chooser opens removes this status screen from the back
				// stack.
				finish();

			};
			
		}.execute();
	}

	public static void startActivity(Activity activity){
		activity.startActivity(new Intent(activity, LogSendActivity.class));
	}
}
