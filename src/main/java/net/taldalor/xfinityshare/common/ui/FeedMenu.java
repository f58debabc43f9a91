package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The option list inside DrawerMenuActivity's sliding drawer. Its child views are the options: a
 * tap marks the option selected and hands it to the listener; reset() clears the mark when the
 * drawer closes.
 */
public class FeedMenu extends LinearLayout implements View.OnClickListener {

    /** Told which option of the feed menu was tapped. */
    public interface OnMenuOptionListener {
        void onMenuOptionSelected(View option);
    }

    private OnMenuOptionListener mListener;

    public FeedMenu(Context context) {
        super(context);
    }

    public FeedMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setMenuOptionListener(OnMenuOptionListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View option) {
        reset();
        option.setSelected(true);
        if (mListener != null) {
            mListener.onMenuOptionSelected(option);
        }
    }

    /** Clears the selected option. */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }
}
