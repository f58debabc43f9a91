/*
 * Shows an event's photos full screen in a ViewPager, one page per event file, using the event
 * guid from the launching intent. With no network, a dialog appears whose only button finishes the
 * activity. Otherwise a background task loads the event from the database, then on the main thread
 * installs the pager adapter and sets the toolbar title. Each page change updates the position
 * count in the title. It also shows a toast when the current picture has neither a local path nor
 * a media URL.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.CubeOutTransformer;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Class used to display all images in an event
 */
public class PhotoSlideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{

    private static final String TAG = PhotoSlideActivity.class.getSimpleName();
    private ViewPager mPager;
    private SlideShow mSlideShow;
    /**
     * Page count shown in the title; it stays 1 until the event loads.
     */
    private int mTotal = 1;
    private EventPojo mEventPojo;

    private static final String EXTRA_EVENT_FILEGUID = "extra_event_fileguid";

    public static void startActivity(Activity sourceActivity, String eventFileGuid)
    {

        Intent intent = new Intent(sourceActivity, PhotoSlideActivity.class);
        intent.putExtra(EXTRA_EVENT_FILEGUID, eventFileGuid);
        sourceActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets the animations for the transition into this activity.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
        super.onCreate(savedInstanceState);

        BaseActivity.checkForPermissions(this);

        setContentView(R.layout.activity_pager);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.photo_title));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        String eventFileGuid = i.getStringExtra(EXTRA_EVENT_FILEGUID);
        mPager = (ViewPager) findViewById(R.id.pager);
        // Without a network the pager never gets an adapter, and the dialog is the only way out.
        if (!DeviceStateUtils.isNetworkAvailable(getApplicationContext()))
        {
            createAlertDialog();
        }
        else
        {
            new FetchImagesAsyncTask(getApplicationContext(), eventFileGuid).execute();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            XShareAnalytics.logScreen(getApplicationContext(), AnalyticsData.Screen.NAVIGATE_PHOTO_SLIDE);
        }
    }


    @Override
    protected void onPause(){
        // Stops any running slide show before the activity leaves the foreground; a null slide
        // show is skipped.
        stopSlideShow();
        super.onPause();
    }

    private void stopSlideShow() {
        if (mSlideShow != null) {
            mSlideShow.stopSlideShow();
        }
    }

    private void startSlideShow() {
        mSlideShow = new SlideShow(mPager);
        mSlideShow.startSlideShow(3000L);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * A non-static inner task, so onPostExecute can reach the activity's pager, fragment manager
     * and title view.
     */
    private class FetchImagesAsyncTask extends AsyncTask<Void, Void, EventPojo>
    {

        private String mEventFileGuid;
        private Context mContext;

        public FetchImagesAsyncTask(Context context, String eventFileGuid)
        {
            mContext = context;
            mEventFileGuid = eventFileGuid;
        }

        @Override
        protected EventPojo doInBackground(Void... params)
        {
            Log.d(TAG, "Fetching images from DB");
            EventPojo eventPojo = null;
            try
            {
                // Any exception from the database lookup is logged, and the task then returns
                // null.
                eventPojo = DBFactory.getActivityDB(mContext).getEventDetails(mContext, mEventFileGuid);
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
            return eventPojo;
        }

        @Override
        protected void onPostExecute(EventPojo result)
        {
            super.onPostExecute(result);
            // A null result only logs a warning; the pager stays empty and the title keeps its
            // plain text.
            if (result == null)
                Log.w(TAG, "Event record returned empty, eguid: " + mEventFileGuid);
            else
            {
                // Stored for onPageSelected and checkImageValidity, which read the count and the
                // file list later.
                mTotal = result.getFilesCount();
                mEventPojo = result;
                ImagesPagerAdapter mAdapter = new ImagesPagerAdapter(getSupportFragmentManager(), result.getFilesList());
                // Keeps one page on each side of the current one alive.
                mPager.setOffscreenPageLimit(1);
                mPager.setOnPageChangeListener(PhotoSlideActivity.this);
                mPager.setPageTransformer(true, new CubeOutTransformer());
                mPager.setAdapter(mAdapter);
                // With more than one file the title shows the 1-based position and the total; for
                // example, page 0 of 4 files gives the arguments 1 and 4. A single or empty event
                // keeps the plain title.
                if (mTotal > 1)
                {
                    TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
                    mTitle.setText(getString(R.string.photo_title_with_count, mPager.getCurrentItem() + 1, mTotal));
                }
                else
                {
                    TextView_PBA mTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
                    mTitle.setText(getString(R.string.photo_title));
                }
                // Checks the picture shown before any page change.
                checkImageValidity();
            }


        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }


    /**
     * Reads the position from the pager rather than the parameter, adds 1 for display, and
     * re-checks whether the newly shown picture is available.
     */
    @Override
    public void onPageSelected(int position)
    {
        ((TextView_PBA) findViewById(R.id.toolbar_title)).setText(getString(R.string.photo_title_with_count, mPager.getCurrentItem() + 1,
                mTotal));
        checkImageValidity();
    }




    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish so the exit animation replaces the default closing transition.
        overridePendingTransition(0, R.anim.grow_fade_out_center);
    }

    private void createAlertDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.error_no_network);
        // Not cancelable, so back or an outside touch cannot dismiss it; OK is the way out, and it
        // finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void checkImageValidity(){
        int position = mPager.getCurrentItem();
        // The bound check against the files count guards the get() below; before the event loads,
        // mEventPojo is null and nothing happens.
        if (mEventPojo != null && position < mEventPojo.getFilesCount()){
            EventFilePojo currentPic = mEventPojo.getFilesList().get(position);
            // && binds tighter than ||, so the toast shows for a null picture or for one whose
            // local path and media URL are both empty.
            if (currentPic == null || TextUtils.isEmpty(currentPic.getLocalMediaPath()) && TextUtils.isEmpty(currentPic.getMediaUrl()))
            {
                String alertDialogString = getString(R.string.photo_not_available);
                Toast.makeText(getApplicationContext(), alertDialogString, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
