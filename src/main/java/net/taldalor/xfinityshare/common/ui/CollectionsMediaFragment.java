/*
 * Shows the media of one album in a grid with All, Photos and Videos tabs, loading rows through a
 * cursor loader whose data URI depends on whether the album was opened from the collections tab or
 * from shares. Each finished load becomes the unfiltered master cursor. Tab changes point the
 * adapter at that cursor or at a photo- or video-filtered wrapper of it, then refresh the count
 * label and rebuild the asset list that the photo viewer, cover picker and menu read. In the
 * collections case the options menu offers rename, cover change, multi-select delete and album
 * delete, and both deletes are confirmed through dialogs whose positive button returns to
 * onDialogPositiveBtnClick by request code. Tapping a video may first start a status check whose
 * result comes back as an event-bus event before playback.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_MediaStatus;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.CollectionMediaItem;
import net.taldalor.xfinityshare.pojo.CollectionsAssetPojo;
import net.taldalor.xfinityshare.service.CheckMediaStatus;
import net.taldalor.xfinityshare.service.DeleteTagService;
import net.taldalor.xfinityshare.streaming.XShareVideoPlayerActivity;
import net.taldalor.xfinityshare.types.DerivedFileType;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * This fragment holds widgets for the fragments which are used for
 * viewing the latest images and videos in collections tab of dashboard
 */
public class CollectionsMediaFragment extends BaseFragment 
                implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AbsListView.OnScrollListener, TabHost.OnTabChangeListener, CollectionsMediaCursorAdapter.OnMediaItemClickedListener<CollectionMediaItem>{

    /**
     * Intent extra keys; onActivityCreated reads the tab flag, tag guid and tag name from the host
     * activity's intent under these keys.
     */
    public static final String EXTRA_TAB_VIEW = "extra_tab_view";
    public static final String EXTRA_TAG_GUID = "extra_tag_guid";
    public static final String EXTRA_TAG_NAME = "extra_tag_name";
    public static final String EXTRA_COVER_PATH = "extra_cover_path";
    private static final String TAG = CollectionsMediaFragment.class.getSimpleName();
    /**
     * Request codes given to the dialogs as target codes; the dialog callbacks branch on them to
     * tell the image-delete, album-delete and coach-mark dialogs apart.
     */
    private static final int DELETE_IMAGES = 110;
    private static final int DELETE_ALBUM = 210;
    private static final int COACH_MARKS_ALBUM_VIEW = 500;

    private GridView mGridview;

    private TextView_PBA mToolBarTitle;

    private TextView_PBA mTagView;

    private TextView_PBA mEmptyMessage;

    private CenterAlignedTextImageButton mDeleteButton;

    /**
     * True while multi-select is active. The select and delete-album menu items set it; it is
     * cleared when the action mode ends, on rename, or by onBackPressed.
     */
    private boolean setEditMode = false;

    public ActionMode mActionMode;

    /**
     * Assets of the shown tab, where the All tab holds photos only; rebuilt on every tab change
     * and read by the photo viewer, the cover picker and the menu enable check.
     */
    private ArrayList<CollectionsAssetPojo> mCollectionList;

    private CollectionsMediaCursorAdapter mAdapter;

    private String mTagGuid;
    
    private String mTagName;
    
    private String LOCATE_MEDIA_INSTRUCTION_TOOLTIP;
    
    private boolean mIsCollectionTab;

    /**
     * Unfiltered cursor from the latest load; the tab filters wrap it rather than re-querying, and
     * the selection delete compares the selected count against its row count.
     */
    private Cursor masterCursor;

    /**
     * First visible grid positions remembered per tab, so that switching back to a tab scrolls to
     * where it was left.
     */
    private int mAllTabPosition;

    private int mVideoTabPosition;

    private int mPhotoTabPosition;

    /**
     * Index of the shown tab: 0 All, 1 Photos, 2 Videos, matching the order in which onCreateView
     * adds the tabs.
     */
    private int mSelectedTab;

    protected TabHost mTabHost = null;
    
    
    /**
     * Action mode used for multi-select; it adds no action items, so it only serves as a selection
     * bar whose title shows the count and whose closing ends edit mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Hides the fragment's options menu while the action mode is up; a null mode refuses
            // to start.
            boolean result = false;
            if(mode!=null){
                setHasOptionsMenu(false);
                result = true;
            } else {
                Log.d(TAG, "Actionmode is null");
            }
            return result;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the action mode closes, whether the user closes it or finish() is
            // called after a delete, so the selection, delete button and edit flag are reset in
            // one place.
            disableSelectMode();
            mActionMode = null;
            setEditMode = false;
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDialogPositiveBtnClick(DialogFragment fragment, int requestCode) {
        // The count check picks the branch. With 5 items in the album, selecting all 5 deletes the
        // tag with first argument 0 and closes the activity; selecting 2 sends two calls with
        // first argument 1, one per selected file guid.
        if(requestCode==DELETE_IMAGES){
            fragment.dismiss();
            // masterCursor holds every item of the album, whatever tab is shown.
            // Selecting every item of the album takes the whole-album branch and finishes the activity.
            if(mAdapter.getSelectedItemsCount()==masterCursor.getCount()){
                //call delete album service and pop the album activity back stack
                Log.d(TAG, "Calling Delete Album service ...");
                DeleteTagService.deleteService(mAppContext, 0, mTagGuid);
                getActivity().finish();
            }else{
                // The selection is not touched inside the loop, so the bound stays fixed until the
                // action mode finishes below.
                for(int index=0;index<mAdapter.getSelectedItemsCount();index++){
                    DeleteTagService.deleteService(mAppContext, 1, mAdapter.getSelectedItems().get(index).getFileGuid());
                }
                // Finishing the action mode clears the selection and leaves edit mode.
                mActionMode.finish();
            }
            mAdapter.notifyDataSetChanged();
            // onBackPressed here only clears edit mode if it is still set; its return value is not
            // used.
            onBackPressed();
        }else if(requestCode==DELETE_ALBUM){
            fragment.dismiss();
            //call delete album service and pop the album activity back stack
            Log.d(TAG, "Calling Delete Album service ...");
            DeleteTagService.deleteService(mAppContext, 0, mTagGuid);
            getActivity().finish();
            
        }else if(requestCode==COACH_MARKS_ALBUM_VIEW){
            // The coach-mark content view holds a checkbox; when it is ticked, the album-view
            // preference is stored so albumViewCoachMark stops showing the dialog on later starts.
            // The dialog is dismissed either way.
            CheckBox checkBox = (CheckBox)fragment.getDialog().findViewById(R.id.dont_remind_check);
            if(checkBox.isChecked()){
                XSPrefManager.setAlbumViewStatus(mAppContext,true);
            }
            fragment.dismiss();
        }
    }

    @Override
    public void onDialogNegativeBtnClick(DialogFragment fragment, int requestCode) {
        // Cancel only dismisses the dialog; edit mode and the current selection stay as they were.
        if(requestCode==DELETE_IMAGES||requestCode==DELETE_ALBUM){
            fragment.dismiss();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreate(bundle);
        View view = inflater.inflate(R.layout.collections_multigallery, container, false);
        mGridview = (GridView) view.findViewById(R.id.CollectionsImageGrid);
        mTagView = (TextView_PBA)view.findViewById(R.id.tag_name);
        mEmptyMessage = (TextView_PBA)view.findViewById(R.id.photo_video_empty_message);
        mDeleteButton = (CenterAlignedTextImageButton) view.findViewById(R.id.btnDelete);
        // Delete stays disabled until updateSelectCount sees at least one selected item.
        mDeleteButton.setEnabled(false);
        mDeleteButton.setOnClickListener(this);
        mGridview.setOnScrollListener(this);
        setToolBar(view);
        mTabHost = (TabHost)view.findViewById(R.id.tabhost);
        // setup() is required before addTab for a TabHost taken from a layout rather than hosted
        // by a TabActivity.
        mTabHost.setup();     
        // All three tabs share one content view, so the single grid is reused and a tab switch
        // only swaps the cursor.
        mTabHost.addTab(getTabSpec(R.string.collections_media_all));
        mTabHost.addTab(getTabSpec(R.string.collections_media_photos));
        mTabHost.addTab(getTabSpec(R.string.collections_media_videos));
        mTabHost.setOnTabChangedListener(this);
        // Adding the first tab already makes it current, and the change listener fires only when
        // the index changes. Moving to tab 1 and back to 0 therefore makes onTabChanged run and
        // leaves mSelectedTab at 0. No adapter exists yet, so nothing else happens.
        mTabHost.setCurrentTab(1);
        mTabHost.setCurrentTab(0);
        return view;
    }

    private TabHost.TabSpec getTabSpec(int r_str) {
        String label = mAppContext.getResources().getString(r_str);
        // The label doubles as the tab tag; onTabChanged ignores the tag and reads the current
        // index instead.
        return mTabHost.newTabSpec(label).setIndicator(getIndicator(mTabHost, label)).setContent(R.id.uib_fl);
    }

    private View getIndicator(TabHost tabView, String text) {
        View tab = mActivity.getLayoutInflater()
                .inflate(R.layout.apptheme_tab_indicator_holo, tabView.getTabWidget(), false);
        TextView title = (TextView) tab.findViewById(android.R.id.title);
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return tab;
    }

    /**
     * Installs the layout's toolbar as the activity's action bar with the built-in title hidden
     * and an up arrow shown; the album name goes into the toolbar's own title view instead.
     */
    private void setToolBar(View view) {
        Toolbar mToolBar  = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolBar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBarTitle = (TextView_PBA) view.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Arguments come from the host activity's intent, not from fragment arguments; a missing
        // tab flag defaults to the shares case.
        final Intent intent = getActivity().getIntent();
        mTagGuid = intent.getStringExtra(EXTRA_TAG_GUID);
        mTagName = intent.getStringExtra(EXTRA_TAG_NAME);
        mIsCollectionTab = intent.getBooleanExtra(EXTRA_TAB_VIEW, false);
        // The loader starts here because onCreateLoader needs the guid and tab flag just read; the
        // grid's adapter is only attached on the first finished load.
        getLoaderManager().initLoader(0, null, this);
        mGridview.setAdapter(null);
        mToolBarTitle.setText(mTagName);
        if(isAdded()){
            getActivity().setTitle(mTagName);
        }

        // we'll handle options menu independently, on a fragment basis
        setHasOptionsMenu(false);
        // Read once here and used as the coach-mark message by albumViewCoachMark, which runs
        // later in onStart.
        LOCATE_MEDIA_INSTRUCTION_TOOLTIP = ConfigStub.getLocateMediaInstructionToolTip(mAppContext);

    }
    
    @Override
    public void onStart() {
        super.onStart();
        albumViewCoachMark();
    }

    /**
     * This method is to show coach marks for collections album view
     */
    private void albumViewCoachMark() {
        // Shown on every start until the preference is stored from the dialog's checkbox; the
        // dialog cannot be cancelled, so only OK closes it.
        boolean isalbumviewVisited =XSPrefManager.getAlbumViewStatus(mAppContext, false);
        if(!isalbumviewVisited){
            DialogBuilder.createBuilder(getFragmentManager())
            .setButtonLabels(new int[] { R.string.ok })
            .setCancellable(false)
            .setTitle(R.string.coach_marks_title)
            .setMessage(LOCATE_MEDIA_INSTRUCTION_TOOLTIP)
            .setContentView(R.layout.stream_without_x1_dialog)
            .setTargetFragment(this, COACH_MARKS_ALBUM_VIEW)
            .show(mAppContext, TAG);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if (mIsCollectionTab && setEditMode) {
            setEditMode = false;
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        // Opens a confirmation only; the deletion itself runs in onDialogPositiveBtnClick under
        // DELETE_IMAGES.
        case R.id.btnDelete:
            DialogBuilder.createBuilder(getFragmentManager())
            .setButtonLabels(new int[] { R.string.delete, R.string.cancel })
            .setCancellable(false)
            .setTitle(R.string.delete)
            .setMessage(getString(R.string.delete_images_message))
            .setTargetFragment(this, DELETE_IMAGES)
            .show(mAppContext, TAG);
            break;

        default:
            break;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Both branches build the same loader and differ only in the data URI: the collections URI
        // for albums from the collections tab, the shares URI otherwise.
        if(mIsCollectionTab){
            loader = new CollectionsMediaLoader(mAppContext, mTagGuid, mIsCollectionTab,ActivityDataInterface.COLLECTIONS_MODIFIED_URI);
        }else{
            loader = new CollectionsMediaLoader(mAppContext, mTagGuid, mIsCollectionTab, ActivityDataInterface.SHARES_MODIFIED_URI);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Every load, including reloads, replaces the master cursor. The adapter is created only
        // on the first load; later data reaches it through handleTabChanges, which swaps in the
        // new master cursor or a filter over it for the shown tab.
        masterCursor = cursor;
        setAdapter(cursor);
        handleTabChanges(mSelectedTab);
        // The menu is enabled only now because onCreateOptionsMenu reads mCollectionList, which
        // getCursorItems has just filled and which is null before the first load.
        setHasOptionsMenu(true);
    }

    private void setAdapter(Cursor cursor) {
        // Later loads skip this, so the adapter and its grid binding are created once per
        // fragment.
        if (mAdapter == null) {
            Log.d(TAG, "Cursor : " + cursor.getCount());
            mAdapter = new CollectionsMediaCursorAdapter(mAppContext, cursor, R.layout.collections_multigalleryitem, this);
            mGridview.setAdapter(mAdapter);
        }
    }

    /*
     * Returns a filtered cursor to either show Photo or Video results
     */
    private Cursor getFilteredCursor(DerivedFileType type) {
        // A new wrapper is built on each call, so it always wraps the current master cursor.
        CollectionsCursorWrapper cursor = new CollectionsCursorWrapper(masterCursor, type);
        return cursor;
    }
   
    /**
     * Handle the tab selection
     * @param position
     */
    public void handleTabChanges(int position) {
        // Before the first load there is no adapter, so only the position is stored;
        // onLoadFinished applies it afterwards.
        mSelectedTab = position;
        if (mAdapter !=null) {
            Cursor cursor = null;
            switch (position) {
            case 0:
                cursor = masterCursor;
                mAdapter.swapCursor(cursor);
                break;
            case 1:
                cursor = getFilteredCursor(DerivedFileType.PHOTO);
                mAdapter.swapCursor(cursor);
                break;
            case 2:
                cursor = getFilteredCursor(DerivedFileType.VIDEO);
                mAdapter.swapCursor(cursor);
                break;
            // Any other index is treated like the All tab.
            default:
                // By default show all
                cursor = masterCursor;
                mAdapter.swapCursor(cursor);
                break;
            }
            // The cursor is swapped first; the scroll, the count label and the asset list then all
            // read the cursor just chosen.
            setScrollPositions(position);
            setMediaCount(position, cursor);
            getCursorItems(position, cursor);

        }
    }

    private void setScrollPositions(int position) {
        // Positions are recorded by onScrollStateChanged; a tab that was never scrolled goes back
        // to position 0.
        switch (position) {
        case 0:
            mGridview.smoothScrollToPosition(mAllTabPosition);
            break;
        case 1:
            mGridview.smoothScrollToPosition(mPhotoTabPosition);
            break;
        case 2:
            mGridview.smoothScrollToPosition(mVideoTabPosition);
            break;
        default:
            mGridview.smoothScrollToPosition(mAllTabPosition);
            break;

        }
    }

    /**
     * gets the collection assets in a pojo list form
     * @param position
     * @param cursor
     */
    private void getCursorItems(int position, Cursor cursor) {
        // On the All tab the list is built from a photo-only filter, so it never holds videos
        // there; on the Videos tab it holds video items.
        if (position == 0){
           cursor =  getFilteredCursor(DerivedFileType.PHOTO);
        }       
        mCollectionList = new ArrayList<CollectionsAssetPojo>();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
        // the list stays empty.
        cursor.moveToFirst();
        // Column indexes are looked up once before the loop, and every row is read through them.
        int id=cursor.getColumnIndex("_id");
        int path = cursor.getColumnIndex("asset_path");
        int assetUrl = cursor.getColumnIndex("asset_url");
        int fileGuid = cursor.getColumnIndex("file_guid");


        while (!cursor.isAfterLast()) {
            CollectionsAssetPojo item=new CollectionsAssetPojo();
            long collectionId = cursor.getLong(id);
            String assetPath = cursor.getString(path);
            String url = cursor.getString(assetUrl);
            String fileguid = cursor.getString(fileGuid);
            item.setId(collectionId);
            item.setPath(assetPath);
            item.setUrl(url);
            item.setFileGUID(fileguid);
            mCollectionList.add(item);
           // The loop stops on the last row instead of stepping past it, so the cursor is left on
           // its last row.
           if(cursor.isLast()){
                break;
            }else{
                cursor.moveToNext();
            }

        }
        
    }

    /**
     * Sets the media count for photo or video or all based on the selected tab
     */
    private void setMediaCount(int tabposition, Cursor cursor) {
        // The All tab always shows the combined count line, which is an empty string when there
        // are no rows. Photos and Videos switch to a zero message when their cursor is empty.
        switch (tabposition) {
        case 0:
            mEmptyMessage.setVisibility(View.INVISIBLE);
            mTagView.setVisibility(View.VISIBLE);
            mTagView.setText(getMediaCount(cursor));
            break;
        case 1:
            if (cursor.getCount() == 0) {
                mTagView.setVisibility(View.INVISIBLE);
                mEmptyMessage.setVisibility(View.VISIBLE);
                mEmptyMessage.setText(getString(R.string.zero_photos));
            } else {
                mTagView.setVisibility(View.VISIBLE);
                mEmptyMessage.setVisibility(View.INVISIBLE);
                // The plural resource chooses the wording by count and also inserts the number, so
                // counts of 1 and 3 can read differently.
                mTagView.setText(mAppContext.getResources().getQuantityString(R.plurals.photo_count, cursor.getCount(),
                        cursor.getCount()));
            }

            break;
        case 2:

            if (cursor.getCount() == 0) {
                mTagView.setVisibility(View.INVISIBLE);
                mEmptyMessage.setVisibility(View.VISIBLE);
                mEmptyMessage.setText(getString(R.string.zero_videos));
            } else {
                mEmptyMessage.setVisibility(View.INVISIBLE);
                mTagView.setVisibility(View.VISIBLE);
                mTagView.setText(mAppContext.getResources().getQuantityString(R.plurals.video_count, cursor.getCount(),
                        cursor.getCount()));

            }
            break;
        default:
            break;
        }

    }

    private String getMediaCount(Cursor cursor) {
        // Walks every row and compares derived_file_type with the PHOTO and VIDEO values, skipping
        // other types. Example: 3 photos and 2 videos give the photo and video strings joined by
        // ", "; 0 photos and 2 videos give only the video string; no rows give an empty string.
        int imageCount = 0;
        int videoCount = 0;
        String count = "";
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (DerivedFileType.PHOTO.getTypeValue() == cursor.getInt(cursor
                    .getColumnIndex("derived_file_type"))) {
                imageCount = imageCount + 1;
                
            } else if (DerivedFileType.VIDEO.getTypeValue() == cursor.getInt(cursor
                    .getColumnIndex("derived_file_type"))) {
                videoCount = videoCount + 1;
            }
            if (cursor.isLast()) {
                break;
            } else {
                cursor.moveToNext();
            }
        }
        if (imageCount > 0 && videoCount > 0) {
            String photo = mAppContext.getResources().getQuantityString(R.plurals.photo_count, imageCount, imageCount);
            String video = mAppContext.getResources().getQuantityString(R.plurals.video_count, videoCount, videoCount);

            count = photo + ", " + video;
        } else if (imageCount > 0) {
            count = mAppContext.getResources().getQuantityString(R.plurals.photo_count, imageCount, imageCount);
        } else if (videoCount > 0) {
            count = mAppContext.getResources().getQuantityString(R.plurals.video_count, videoCount, videoCount);
        }
        return count;
    }

    // will remove the adapter with the cleared data.
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter from the cursor being released; the adapter itself is kept, so the
        // next load reuses it.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Id 0 matches the id passed to initLoader.
        getLoaderManager().destroyLoader(0);
    }

    /**
     * Factory Method
     * @return fragment instance
     */
    public static CollectionsMediaFragment getInstance() {
        CollectionsMediaFragment fragment = new CollectionsMediaFragment();
        return fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        // Skipped when no activity is attached. The runnable stores the grid's first visible
        // position for the tab in view, and setScrollPositions uses it on the next switch to that
        // tab.
        if(null!=mActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (mSelectedTab) {
                        case 0:
                            mAllTabPosition = view.getFirstVisiblePosition();
                            Log.d("ALl tab posi", mAllTabPosition + "");
                            break;
                        case 1:
                            mPhotoTabPosition = view.getFirstVisiblePosition();
                            Log.d("photto tab posi", mPhotoTabPosition + "");

                            break;
                        case 2:

                            mVideoTabPosition = view.getFirstVisiblePosition();
                            Log.d("video tab posi", mVideoTabPosition + "");

                            break;
                        default:
                            mAllTabPosition = view.getFirstVisiblePosition();
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception faced in collections grid view onScrollStateChanged", e);
                    }
                }
            });
        }
        
    }

    @Override
    public void onMediaItemClicked(CollectionMediaItem item) {
        // Handling branches on file type; items that are neither photo nor video do nothing.
        if (item == null) {
            Log.w(TAG, "item clicked; data to item was null");
            return;
        }

        if (item.getFileType() == DerivedFileType.PHOTO.getTypeValue()) {
            
            // The viewer receives mCollectionList, which holds the photo assets built for the
            // shown tab, together with the clicked item's id.
            PhotoViewerActivity.startActivity(mActivity,mCollectionList,item.getId()); 
        } else if (item.getFileType() == DerivedFileType.VIDEO.getTypeValue()) {
            // video
            String url = item.getAssetUrl();
            // A video without an asset URL is ignored.
            if (TextUtils.isEmpty(url)) {
                return;
            }          

            //we'll check applicability for video status; else would just play based on asset url
            if(ConfigStub.shouldCheckMediaStatus(mAppContext)){
                //we'll start a check; & on default scenario: we'll play with the asset path provided
                if (Constants.MediaStatus.fromValue(item.getMediaStatus()) != Constants.MediaStatus.MEDIA_READY) {
                    // When the server policy asks for a check and the item is not marked ready, a
                    // status check starts for its file guid behind a progress dialog, and playback
                    // waits for onEventMainThread.
                    String fileGuid = item.getFileGuid();
                    OTTDialogManager.showProgressDialog(getFragmentManager(), TAG,
                            getString(R.string.please_wait), false);
                    CheckMediaStatus.startService(mAppContext, fileGuid);
                    return;
                } else {
                    Log.d(TAG, "Media is ready for playback");
                }
            } else {
                Log.d(TAG, "No Media check policy enforced by server");
            }
            Log.d(TAG, "Attempting to play file directly");
            // Reached when no check is required or the item is already ready; plays the item's own
            // asset URL.
            playVideoNow(mActivity, url);
        }
    }

    private void playVideoNow(Activity activity, String url) {
        XShareVideoPlayerActivity.startActivity(activity, url);
    }
    
    /**
     * EB event to get the media status
     * @param status
     */
    public void onEventMainThread(EBO_MediaStatus status) {
        // The progress dialog from onMediaItemClicked is dismissed first, so it closes on every
        // outcome, including a null event.
        OTTDialogManager.dismissProgressDialog(getFragmentManager(), TAG);
        if (null == status) {
            Log.w(TAG, "Received a null response on event-bus");
            return;
        }
        switch (status.getAPIStatus()) {
        case SUCCESS: {
            // Ready media plays the URL carried by the event, not the asset URL of the clicked
            // item.
            if (status.getMediaStatus() == Constants.MediaStatus.MEDIA_READY) {
                playVideoNow(mActivity, status.getMediaUrl());
            } else if (status.getMediaStatus() == Constants.MediaStatus.TRANSCODE_FAILED) {
                String msg = APIStub.getUserErrorMessage(mAppContext,
                        APIStub.UserErrorKey.UE_MEDIA_STATUS_TRANSCODE_FAILED, R.string.error_media_status_transcode_failed);
                Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
            } else {
                String msg = APIStub.getUserErrorMessage(mAppContext,
                        APIStub.UserErrorKey.UE_MEDIA_STATUS_NOT_READY, R.string.error_media_status_not_ready);
                Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case RESOURCE_NOT_FOUND: {
            String msg = APIStub.getUserErrorMessage(mAppContext,
                    APIStub.UserErrorKey.UE_VIDEO_REMOVED_FROM_SERVER, R.string.error_video_deleted_on_server);
            Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
            break;
        }
        // Connection errors and any other status show the message carried by the event itself.
        case NO_CONNECTION: {
            String msg = status.getErrorMsg();
            Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
            break;
        }
        default: {
            String msg = status.getErrorMsg();
            Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
            break;
        }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        // In the collections case, change cover and select are disabled when the list holds at
        // most one asset, and on the All tab that list counts photos only. Example: an album of
        // one photo and three videos gives a list of one, so both items are disabled.
        if (mIsCollectionTab) {
            menuinflater.inflate(R.menu.album_menu, menu);
            if(mCollectionList.size()<=1){
                menu.findItem(R.id.change_cover).setEnabled(false);
                menu.findItem(R.id.select).setEnabled(false);
            }
        } else {
            // Albums opened from shares use their own menu resource.
            menuinflater.inflate(R.menu.shared_with_me_album_menu, menu);
        }

        super.onCreateOptionsMenu(menu, menuinflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rename returns true at once without reaching super; every other item, handled or not,
        // returns super's result.
        boolean result = true;
        switch (item.getItemId()) {
        
        case R.id.rename:
            RenameHolderActivity.startActivity(mActivity, mTagName,mTagGuid);
            setEditMode = false;
            return result;
        case R.id.change_cover:
            // The cover picker receives the same asset list as the photo viewer, and only when
            // that list has entries.
            if (mCollectionList.size() > 0) {
                ChangeAlbumCoverActivity.startActivity(mActivity, mCollectionList);
            }
            break;
        case R.id.select:
            // Turns on edit mode, starts the selection action mode and redraws the grid.
            setEditMode = true;
            enableSelectMode();
            mAdapter.notifyDataSetChanged();
            break;
        case R.id.delete_album:
            // The confirmation is handled in onDialogPositiveBtnClick under DELETE_ALBUM, which
            // deletes the album by its tag guid and closes the activity.
            setEditMode = true;
            Log.d(TAG, "Showind Delete dialog");
            DialogBuilder.createBuilder(getFragmentManager())
            .setButtonLabels(new int[] { R.string.delete, R.string.cancel })
            .setCancellable(false)
            .setTitle(R.string.delete)
            .setMessage(getString(R.string.delete_album_message))
            .setTargetFragment(this, DELETE_ALBUM)
            .show(mAppContext, TAG);
            break;
        default:
            break;
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Enable selection mode in action bar, when the user has selected a tag or photo
     */
    private void enableSelectMode() {
        // The delete button appears with the action mode but stays disabled until an item is
        // selected.
        mDeleteButton.setVisibility(View.VISIBLE);
        // The title starts at zero selected; updateSelectCount refreshes it as items are picked.
        mActionMode = getActivity().startActionMode(mActionModeCallback);
        mActionMode.setTitle(getString(R.string.selected_count, 0));

    }

    /**
     * Disable selection mode when the selected photo is deleted
     */
    private void disableSelectMode() {
        // Undoes enableSelectMode and restores the album name and the options menu; the selection
        // is cleared only when it is not empty.
        mToolBarTitle.setText(mTagName);
        setHasOptionsMenu(true);
        mDeleteButton.setVisibility(View.GONE);
        if (mAdapter != null && mAdapter.mSelectedList != null
                && mAdapter.mSelectedList.size() > 0) {
            mAdapter.mSelectedList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks whether the selected mode is enabled or not
     */
    @Override
    public boolean getSelectedMode() {
        return setEditMode;
    }

    /**
     * To update the count when the user selects a item
     */
    @Override
    public void updateSelectCount() {
        // The title and the button state follow the adapter's selected count: 0 selected disables
        // delete, 1 or more enables it.
        mActionMode.setTitle(getString(R.string.selected_count, mAdapter
                .getSelectedItemsCount()));
        if(mAdapter.getSelectedItemsCount()>0){
            mDeleteButton.setEnabled(true);
        }else{
            mDeleteButton.setEnabled(false);
        }
        
    }
    
    /**
     * To handle the tab change
     */
    @Override
    public void onTabChanged(String tabId) {
        // The tab id passed in is the label; the index is read from the TabHost instead and drives
        // handleTabChanges.
        if (mTabHost != null) {
            mSelectedTab = mTabHost.getCurrentTab();
        }
        handleTabChanges(mSelectedTab);
        
    }

}
