/*
 * Sign-out preference row that draws its title in the regular app font and, while enabled, with a
 * blue color-state list so the color follows press and focus states. When disabled, the default
 * color is kept.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

public class SignOutPreference extends Preference {
    /**
     * Kept from the constructor so onBindView can load the font and colors.
     */
    private Context mContext;

    public SignOutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public SignOutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SignOutPreference(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView)view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTypeface(XfinityFontProvider.getFont(mContext, XfinityFontProvider.REGULAR));
            if (this.isEnabled()) {
                title.setTextColor(mContext.getResources().getColorStateList(R.color.blue_text_color_selector));
            }
        }
    }
}
