/*
 * Full-screen pager over a list of photo assets passed in the intent, opening at the photo whose
 * id matches the selected id. When the network is reachable, onCreate starts FetchImagesAsyncTask.
 * The task reads the list from the extras, then installs the pager adapter, jumps to the selected
 * photo and sets the title. Each page change rewrites the title with the current position and
 * mTotal. photoAvailable shows a toast when the current photo has neither path nor url. Without
 * network, only a non-cancelable dialog appears, and its OK button closes the activity.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;
import net.taldalor.xfinityshare.streaming.CollectionImagesPagerAdapter;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.view.CubeOutTransformer;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class PhotoViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    private ViewPager mPager;

    private ArrayList<CollectionsAssetPojo> mCollectionImageList;

    private CollectionImagesPagerAdapter mImagesPagerAdapter;

    private CollectionsAssetPojo mCollectionsAssetPojo;

    private Toolbar mToolBar;

    /**
     * Stays 1 until onPostExecute sets it to the list size; the title counts use it as the total.
     */
    private int mTotal = 1;

    private final static String EXTRA_DATA = "extra_data";

    private final static String EXTRA_SELECTED_ITEM_ID = "extra_selected_item_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets open_child as the incoming and close_parent as the outgoing animation for this
        // activity's opening.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
        super.onCreate(savedInstanceState);
        BaseActivity.checkForPermissions(this);
        setContentView(R.layout.activity_pager);
        setTitle(getString(R.string.viewing_photo));
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.photo_title));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPager = (ViewPager) findViewById(R.id.pager);

        // With no network the task never starts and the pager gets no adapter; the dialog's button
        // is the only way out.
        if (!DeviceStateUtils.isNetworkAvailable(this.getApplicationContext())) {
            createAlertDialog();
            return;
        }else {
            new FetchImagesAsyncTask().execute();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Method to invoke this activity. It pages through the given photos,
     * starting at the one with the selected id.
     * 
     * @param activity
     */
    public static void startActivity(
            Activity activity, 
            ArrayList<CollectionsAssetPojo> collectionImageList, 
            long selectedItemId) {
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        Bundle bundle = new Bundle();
        // The list travels as a Serializable, so CollectionsAssetPojo must be serializable for the
        // extras to be written.
        bundle.putSerializable(EXTRA_DATA, collectionImageList);
        bundle.putLong(EXTRA_SELECTED_ITEM_ID, selectedItemId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Creates an AlertDialog and shows it
     *
     */
    private void createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.error_no_network);
        builder.setCancelable(false);

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Shows a toast if the current photo has neither a path nor a url
     *
     */
    private void photoAvailable() {
        int position = mPager.getCurrentItem();
        // Does nothing while the list is still null or the pager index lies past its end.
        if (mCollectionImageList != null && position < mCollectionImageList.size()) {

            CollectionsAssetPojo collectionsAssetPojo = mCollectionImageList.get(position);
            // An entry counts as unavailable when it is null or both its path and url are empty;
            // either field alone suppresses the toast.
            if (null == collectionsAssetPojo
                    || (TextUtils.isEmpty(collectionsAssetPojo.getPath()) && TextUtils
                    .isEmpty(collectionsAssetPojo.getUrl()))) {

                String message = getString(R.string.photo_not_available);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
        // getCurrentItem is zero-based, so the first photo counts as 1; with 5 photos, the third
        // page passes 3 and 5.
        mTitle.setText(getString(R.string.photo_title_with_count, mPager.getCurrentItem() + 1, mTotal));
        photoAvailable();
    }
    /**
     * Reads the extras in the background, then builds the pager in onPostExecute, which runs on
     * the UI thread and so may touch views.
     */
    private class FetchImagesAsyncTask extends AsyncTask<Void, Void, Void> {
        private long mSelectedItemId;
        @Override
        protected Void doInBackground(Void... params) {
            final Bundle extras = getIntent().getExtras();
            // Writes the activity field directly; onPostExecute reads it only after doInBackground
            // has completed.
            mCollectionImageList = (ArrayList<CollectionsAssetPojo>) extras.getSerializable(EXTRA_DATA);
            mSelectedItemId = extras.getLong(EXTRA_SELECTED_ITEM_ID);
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            mTotal = mCollectionImageList.size();
            mImagesPagerAdapter = new CollectionImagesPagerAdapter(getSupportFragmentManager(),
                    mCollectionImageList);
            // Keeps one page on either side of the current one alive.
            mPager.setOffscreenPageLimit(1);
            mPager.setOnPageChangeListener(PhotoViewerActivity.this);
            mPager.setPageTransformer(true, new CubeOutTransformer());
            // The adapter is set before the loop below, because setCurrentItem does nothing on a
            // pager without one.
            mPager.setAdapter(mImagesPagerAdapter);
            // The loop does not stop at a match, so the last matching index wins; with ids 7, 9, 9
            // and selected id 9, the pager opens at index 2.
            for (int i = 0; i < mTotal; i++) {
                if (mCollectionImageList.get(i).getId() == mSelectedItemId) {
                    mPager.setCurrentItem(i);
                }
            }
            // A single photo shows the plain title without a count.
            if(mTotal > 1){
                TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
                mTitle.setText(getString(R.string.photo_title_with_count, mPager.getCurrentItem() + 1, mTotal));
            }
            else {
                TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
                mTitle.setText(getString(R.string.photo_title));
            }
            photoAvailable();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that grow_fade_out_center replaces the default closing
        // animation.
        overridePendingTransition(0, R.anim.grow_fade_out_center);
    }
}
