/*
 * Switch preference whose switch reads ON or OFF in every constructor. Each time its row is bound,
 * it restyles the title and summary text.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

public class SwitchPreferenceCustom extends SwitchPreference {

    private static final String ON = "ON";

    private static final String OFF = "OFF";

    private Context mContext;

    public SwitchPreferenceCustom(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SwitchPreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SwitchPreferenceCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView)view.findViewById(android.R.id.title);
        if (title != null) {
            // Font, colors and line limits are applied on every bind because rows can be rebuilt
            // and recycled.
            title.setTypeface(XfinityFontProvider.getFont(mContext, XfinityFontProvider.REGULAR));
            if (this.isEnabled()) {
                title.setTextColor(mContext.getResources().getColor(R.color.settings_pref_text_color));
            }

            // The title may wrap to two lines, and longer titles end in an ellipsis.
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSingleLine(false);
            title.setMaxLines(2);
        }

        TextView summary = (TextView)view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTypeface(XfinityFontProvider.getFont(mContext, XfinityFontProvider.REGULAR));
            if (this.isEnabled()) {
                summary.setTextColor(mContext.getResources().getColor(R.color.settings_category_text_color));
            }

            // Summary text wraps up to 15 lines, so long explanations are not cut to one line.
            summary.setMaxLines(15);
        }
    }

    /**
     * Called by all three constructors, so the labels are set however the preference is inflated.
     */
    private void init() {
        setSwitchTextOn(ON);
        setSwitchTextOff(OFF);
    }
}
