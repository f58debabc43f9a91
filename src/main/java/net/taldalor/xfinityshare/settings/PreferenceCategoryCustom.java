/*
 * Restyles a settings category's title each time the preference framework binds its row view. The
 * stock binding runs first, then the title TextView gets the bold app typeface and a category
 * color from resources. Whichever constructor is used keeps its context for those lookups.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

// Preference category whose title is shown with the app font and the settings category color

public class PreferenceCategoryCustom extends PreferenceCategory
{
	private Context mContext;

	public PreferenceCategoryCustom(Context context, AttributeSet attrs,	int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public PreferenceCategoryCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
	}

	public PreferenceCategoryCustom(Context context)
	{
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// Layouts without the standard title id are left exactly as the framework bound them.
		if (titleView != null) {
			titleView.setTypeface(XfinityFontProvider.getFont(mContext, XfinityFontProvider.BOLD));
			titleView.setTextColor(mContext.getResources().getColor(R.color.settings_category_text_color));
		}
	}
}
