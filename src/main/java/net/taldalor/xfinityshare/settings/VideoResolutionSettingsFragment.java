/*
 * Shows a settings screen with one switch that stores whether a default video resolution should be
 * used. onAttach caches the application context, which onCreate and the listeners depend on.
 * onCreate sets the titles and points the preference manager at the shared-preferences file named
 * by EStub. It then inflates the XML preferences and calls initPrefListeners, which syncs the
 * switch from XSPrefManager and attaches prefChangeListener. Each user toggle then flows through
 * prefChangeListener into performChanges, which writes the new boolean back through XSPrefManager.
 */
package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class VideoResolutionSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	private final static String TAG = VideoResolutionSettingsFragment.class
	                                                                .getSimpleName();
	
	/**
	 * Set in onAttach and read by onCreate, initPrefListeners and performChanges; the fragment
	 * lifecycle runs onAttach before onCreate, so it is set by the time those run.
	 */
	private Context mAppContext;
	
	/**
	 * called when Fragment is attached to Activity
	 */
	@Override
	public void onAttach(final Activity activity) {
	        super.onAttach(activity);
	        mAppContext = activity.getApplicationContext();
	}

	/**
	 * called when Fragment is created
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The host activity's layout must provide a toolbar_title view of type TextView_PBA,
	        // because the title is written into the activity's toolbar rather than into this
	        // fragment's views.
	        TextView_PBA tv = (TextView_PBA) getActivity().findViewById(R.id.toolbar_title);
			tv.setText(getActivity().getString(R.string.setting_video_resolution_title));
	        if (isAdded()){
				getActivity().setTitle(getActivity().getString(R.string.setting_video_resolution_title));
			}
	        setHasOptionsMenu(true);
	        // This must come before addPreferencesFromResource, so that preferences inflated from
	        // XML read and persist their values in this named file rather than in the default one.
	        getPreferenceManager().setSharedPreferencesName(
	                        EStub.getDBPrefKeyValue(mAppContext));
	        addPreferencesFromResource(R.xml.video_resolution_settings_preferences);
	        initPrefListeners();

	}
	/**
	 * This method initialize the preference with its default values or with user changed preference values
	 */
	private void initPrefListeners() {
	        ((SwitchPreferenceCustom) findPreference(getString(R.string.setting_for_video_resolution))).setChecked(XSPrefManager.shouldSetDefaultResolution(mAppContext));
						
			// The listener is looked up by the same key string as the switch above, so the two
			// steps affect the same preference.
			findPreference(getString(R.string.setting_for_video_resolution))
							 .setOnPreferenceChangeListener(prefChangeListener);
	}
	
	/**
	 * This is the callback invoked when user changes the values of any preferences.
	 */
	private final Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {

    	@Override
    	public boolean onPreferenceChange(final Preference preference,
    	                final Object value) {

    	        // Only the video-resolution switch is acted on, and a null preference or value is
    	        // ignored. Returning true lets the framework also persist the new value in the
    	        // named shared-preferences file.
    	        if ((preference != null)
    	                        && preference.equals(findPreference(getString(R.string.setting_for_video_resolution)))
    	                        && (value != null)) {
    	                performChanges(preference, value.toString());
    	        }
    	        return true;
    	}
	};

	/**
	 * Saves user changed preferences
	 */
	private void performChanges(final Preference preference,
				final String prefValue) {
	        if (preference instanceof SwitchPreferenceCustom) {
	        	
	                Log.d(TAG, "Toggling notification setting " + prefValue);
	                 // The value is the switch's Boolean rendered as text. "false", in any case,
	                 // stores false; any other text, such as "true", stores true.
	                 if(Boolean.FALSE.toString().equalsIgnoreCase(prefValue)){
	                 	XSPrefManager.setDefaultResolution(mAppContext, false);
							
	                }else
	                	XSPrefManager.setDefaultResolution(mAppContext, true);
	        }
	}
		
	/**
	 * Returns false, so the click is reported as not handled and the framework's default
	 * processing continues.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}


}
