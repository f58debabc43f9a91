/*
 * Base cursor adapter that fills the parts shared by collection rows: photo and video counts and a
 * relative "updated" time. bindView caches the row's child views in a ViewHolder stored as the
 * view's tag, then calls setMediaCount and setTimeStamp. CollectionsListAdapter overrides bindView
 * to add the cover and name but reuses both helpers. Value objects are cast to
 * CollectionAbstractPojo, so T must be that type or a subclass of it.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.CollectionAbstractPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.view.TextView_PBA;

public abstract class CollectionsListAbstractAdapter<T> extends PBACursorAdapter<T>
{

	private static final String TAG = CollectionsListAbstractAdapter.class.getSimpleName();

	private Context mContext;

	public CollectionsListAbstractAdapter(Context context, Cursor c, int rowLayoutId)
	{
		super(context, c, rowLayoutId);

		mContext = context;
	}

	public static class ViewHolder
	{

		ImageView albumpic;
		TextView_PBA photoCount;
        TextView_PBA videoCount;
        TextView_PBA timestamp;
        TextView_PBA tagName;

	}

	@Override
	public void bindView(View view, Context context, T valueObj)
	{
		ViewHolder holder = (ViewHolder) view.getTag();

		// The holder is built only the first time a row view is bound; recycled views reuse the
		// tagged holder.
		if (holder == null)
		{

			holder = new ViewHolder();
			holder.albumpic = (ImageView) view.findViewById(R.id.album_pic);

			holder.tagName = (TextView_PBA) view.findViewById(R.id.tag_name);
            holder.photoCount = (TextView_PBA) view.findViewById(R.id.photos_count);
            holder.videoCount = (TextView_PBA) view.findViewById(R.id.video_count);
            holder.timestamp = (TextView_PBA) view.findViewById(R.id.timestamp);
			
            // Index 0 is the left compound drawable. Both count views need one in the layout,
            // because it is used without a null check; alpha 150 out of 255 dims the icon.
            Drawable[] drawables = holder.photoCount.getCompoundDrawables();
            drawables[0].setAlpha(150);
            drawables = holder.videoCount.getCompoundDrawables();
            drawables[0].setAlpha(150);
            view.setTag(holder);

		}

		setMediaCount(valueObj, holder);

        setTimeStamp(context, valueObj, holder);

	}

	public void setMediaCount(T valueObj, ViewHolder holder)
	{
		int photosCount = ((CollectionAbstractPojo) valueObj).getPhotoCount();
		int videosCount = ((CollectionAbstractPojo) valueObj).getVideoCount();

		// getQuantityString picks the plural form for the count and also formats the count into
		// the text, so a count of 1 gets the singular entry.
		String photos = mContext.getResources().getQuantityString(R.plurals.photo_count, photosCount, photosCount);
		String videos = mContext.getResources().getQuantityString(R.plurals.video_count, videosCount, videosCount);

        // A zero count hides its line. For example, 3 photos and 0 videos shows only the photo
        // line.
        if(photosCount > 0){
            holder.photoCount.setVisibility(View.VISIBLE);
            holder.photoCount.setText(photos);
        }else
            holder.photoCount.setVisibility(View.GONE);

        if(videosCount > 0){
            holder.videoCount.setVisibility(View.VISIBLE);
            holder.videoCount.setText(videos);
        }else
            holder.videoCount.setVisibility(View.GONE);

	}

	public void setTimeStamp(Context context, T valueObj, ViewHolder holder){

        Date today = new Date();
        Date created = null;
        String result = "";
        // If reading the date throws, the error is logged and created stays null, so result stays
        // the empty string.
        try{
            created = new Date(((CollectionAbstractPojo) valueObj).getDate());
        }catch(Exception e)
        {
        	Log.e(TAG, e.getMessage(),e);
        }

        if(created != null)
            result = XSDateUtils.getDateDiffAsText(context, created, today);

        // The relative text, or the empty string when no date was read, is formatted into the
        // update_text resource.
        String updateStr = mContext.getResources().getString(R.string.update_text, result);
        holder.timestamp.setText(updateStr);
    }

}
