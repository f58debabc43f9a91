/*
 * Restyles an ordinary settings row's title when it is bound. After the stock binding, the title
 * gets the regular app typeface. The settings text color is applied only to enabled rows.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

// Preference whose title is shown with the app font and, when enabled, the settings text color
public class PreferenceCustom extends Preference
{

	private Context mContext;

	public PreferenceCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public PreferenceCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

	}

	public PreferenceCustom(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setTypeface(XfinityFontProvider.getFont(mContext, XfinityFontProvider.REGULAR));
			// Disabled rows skip the color so they keep whatever color the framework binding gave
			// their title.
			if (isEnabled())
				titleView.setTextColor(mContext.getResources().getColor(R.color.settings_pref_text_color));
		}
	}
}
