/*
 * A ListPreference that restyles its row each time it is bound. The title and summary get the
 * regular Xfinity font. Only when the preference is enabled do the title take the settings text
 * colour and the summary the blue colour, so disabled rows keep their default colours.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

/**
 * A helper Preference view of ListPreference custom
 */
public class ListPreferenceCustom extends ListPreference {
    
    /**
     * The constructor's context, used to load the font and the colour resources during binding.
     */
    private Context mContext;
    

    
    public ListPreferenceCustom(Context context) {
        super(context);
        mContext = context;
    }

    public ListPreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;    
    }
    
    /**
     * Method to bind the view title and summary with custom colors and font
     */
    @Override
    protected void onBindView(View view) {        
    
            // The superclass binds first so the title and summary views hold their text before
            // they are restyled.
            super.onBindView(view);
            
            // apply UI specifications
            TextView titleView = (TextView) view
                    .findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setTypeface(XfinityFontProvider.getFont(mContext,
                        XfinityFontProvider.REGULAR));
                // Colour is applied only when the preference is enabled, so disabled rows keep the
                // framework's default text colour.
                if (isEnabled()) {
                    titleView
                            .setTextColor(mContext
                                    .getResources()
                                    .getColor(R.color.settings_pref_text_color));
                }
            }
            TextView summaryView = (TextView) view
                    .findViewById(android.R.id.summary);
            if (summaryView != null) {
                summaryView.setTypeface(XfinityFontProvider.getFont(mContext,
                        XfinityFontProvider.REGULAR));
                if (isEnabled()) {
                    summaryView
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.pba_blue));
                }
        }
    }

}
