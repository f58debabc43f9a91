/*
 * Base cursor adapter that slides rows in as they appear during a scroll. getView compares each
 * position with the previously requested one: a step of +1 animates from the bottom, -1 animates
 * from the top, and any other jump is not animated. The owning list supplies the scroll state
 * through setScrollState. notifyDataSetChanged resets that state to 0, so rows redrawn after a
 * data change appear without animation.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.utilities.AnimationUtils_PBA;

public abstract class AnimatingCursorAdapter<T> extends PBACursorAdapter<T> {
	private static final String TAG = "AnimatingCursorAdapter";
	private int lastposition = -1;
	private int mScrollState = 0;
	
	public AnimatingCursorAdapter(Context context, Cursor c, int layoutResId) {
		super(context, c, layoutResId);	
	}
	
	@Override
	public void notifyDataSetChanged() {
		mScrollState = 0;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if(mScrollState != 0) {
			if(position - lastposition == 1) {
				AnimationUtils_PBA.animateWithEndAction(mContext, v, R.anim.slide_in_position_from_bottom, null);
			} else if(position - lastposition == -1) {
				AnimationUtils_PBA.animateWithEndAction(mContext, v, R.anim.slide_in_position_from_top, null);
			}
		}
		lastposition = position;
		return v;
	}
	public int getScrollState() {
		return mScrollState;
	}
	public void setScrollState(int mScrollState) {
		this.mScrollState = mScrollState;
	}
}
