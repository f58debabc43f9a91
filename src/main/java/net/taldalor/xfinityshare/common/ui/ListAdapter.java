/*
 * Adapter for a two-row action list built from parallel label and icon arrays of four entries
 * each. The mIsFirstList flag picks which half is shown. True shows the first two actions. False
 * shows the last two, each played in with a slide-in animation.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;

public class ListAdapter extends ArrayAdapter<String> {

	private static final String TAG = ListAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * mValues and mImages are read by the same index, so their entries must stay in matching
	 * order.
	 */
	private String[] mValues = {"Stream Live", "Share", "Record", "Share from camera roll"};
	private int[] mImages = {R.drawable.icn_actions_streamlive, R.drawable.icn_actions_share, R.drawable.icn_actions_record,
			R.drawable.icn_actions_cameraroll};
	int layoutResourceId;
	private boolean mIsFirstList = true;

	public ListAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mIsFirstList = true;
	}

	public void setmIsFirstList(boolean mIsFirstList) {
		this.mIsFirstList = mIsFirstList;
	}

	public boolean ismIsFirstList() {
		return mIsFirstList;
	}

	@Override
	public int getCount() {
		// The count is fixed at two rows whatever the ArrayAdapter holds; getView adds two to the
		// position to reach the second pair.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A newly inflated row caches its icon and text views in a ViewHolder tag, so recycled
		// rows skip the lookups.
		if (convertView == null) {
			view = mLayoutInflater.inflate(layoutResourceId, null);
			ViewHolder holder = new ViewHolder();

			holder.iconImage = (ImageView) view.findViewById(R.id.imageView1);
			holder.listItemText = (TextView) view.findViewById(R.id.from);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (!mIsFirstList)
		{
			// Position 1 here maps to index 3, giving the "Share from camera roll" label and the
			// camera-roll icon.
			viewHolder.listItemText.setText(mValues[position+2]);
			viewHolder.iconImage.setImageResource(mImages[position+2]);
			// The 500 ms animation restarts every time a row is bound, recycled rows included.
			Animation anim = AnimationUtils.loadAnimation( mContext, R.anim.push_left_in );
			anim.setDuration(500);
			view.startAnimation( anim );  
			
		}
		else{
			viewHolder.listItemText.setText(mValues[position]);
			viewHolder.iconImage.setImageResource(mImages[position]);
		}
		
		return view;
	}

	class ViewHolder {

		ImageView iconImage;
		TextView listItemText;

	}
}
