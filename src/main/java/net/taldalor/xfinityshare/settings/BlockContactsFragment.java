/*
 * Shows the user's blocked contacts in a multi-select list and lets them unblock the selected
 * ones. Each onResume starts ManageBlockService fetching the list behind a progress dialog, and
 * the reply arrives in onEventMainThread(EBO_Manage_Block_Event), which builds the adapter or
 * shows an error dialog. Tapping rows toggles selection in the adapter, and notifyUI enables the
 * unblock button. The button opens a confirmation dialog whose positive answer starts the unblock
 * service, and that service's success event removes the selected rows. A contacts permission grant
 * starts RefreshContactsService, whose success event redraws the list.
 */
package net.taldalor.xfinityshare.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Manage_Block_Event;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Refresh_Contacts;
import net.taldalor.xfinityshare.service.ManageBlockService;
import net.taldalor.xfinityshare.service.RefreshContactsService;
import net.taldalor.xfinityshare.ui.base.BaseSettingsFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Block contact fragment component
 */
public class BlockContactsFragment  extends BaseSettingsFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    // Log tag
    private static final String TAG = BlockContactsFragment.class
            .getSimpleName();
    
    /**
     * Request code for unblock contacts confirmation dialog
     */
    private static final int UNBLOCK_CONFIRMATION = 210;

    /**
     * Request code for showing block contact errors
     */
    public static final int SHOW_ERROR_MSG = 100;

    /**
     * Application context, so services, dialogs and toasts use a context that outlives the hosting
     * activity.
     */
    private Context mAppContext;
    private ListView mListView;
    private TextView_PBA mEmptyMessage;
    private CenterAlignedTextImageButton mUnblockBtn;
    /**
     * Host activity cast in onAttach and cleared in onDetach, so every use checks it for null
     * first.
     */
    private SettingsUiCallBack settingUiCallBack;
    /**
     * Created only when a successful block-list event arrives; item clicks, the unblock
     * confirmation and notifyUI all read it.
     */
    private BlockContactListAdapter mAdapter;

    /**
     * onAttach overridden method
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // SettingsUiCallBack.
        settingUiCallBack = (SettingsUiCallBack) context;
        mAppContext = context.getApplicationContext();
        
    }
    
    /**
     * onActivityCreated overridden method
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Checked each time the activity is created; the result of the request comes back through
        // onRequestPermissionsResult.
        if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())){
            requestForPermission();
        }
    }

    /**
     * Fragment.requestPermissions exists only from API 23, so the method is marked for that level.
     */
    @TargetApi(23)
    private void requestForPermission(){
        // The request code lets onRequestPermissionsResult map the answer back to the CONTACTS
        // permission through getPermission.
        requestPermissions(RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions(), RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode());
    }

    /**
     * Populate the view with UI components
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view,
            Bundle savedInstanceState) {
        ((TextView_PBA) getActivity().findViewById(R.id.toolbar_title))
                .setText(getActivity().getString(R.string.setting_block_contacts));

        if (isAdded()){
            getActivity().setTitle(getActivity().getString(R.string.setting_block_contacts));
        }
        // enable options menu in action bar
        setHasOptionsMenu(true);
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the view itself.
        View v = inflater.inflate(R.layout.block_contacts_content, view, false);
        mListView = (ListView) v.findViewById(R.id.contacts_list);
        mEmptyMessage = (TextView_PBA) v
                .findViewById(R.id.blocked_contacts_empty_message);
        mUnblockBtn = (CenterAlignedTextImageButton) v
                .findViewById(R.id.unblockbtn);
        // Starts disabled because no row is selected yet; notifyUI enables it once a selection
        // exists.
        mUnblockBtn.setEnabled(false);
        mUnblockBtn.setOnClickListener(this);
        // Multiple choice lets several contacts go into one unblock request.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        if(settingUiCallBack !=null){
            // Reports this screen to analytics through the host.
            settingUiCallBack.updateScreen(AnalyticsData.Screen.NAVIGATE_BLOCKED_CONTACTS);
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Flips the row's selection inside the adapter, then notifyUI recomputes the button state
        // from the adapter's selected uids.
        mAdapter.toggleCheckBox(position);
        notifyUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The unblock button is the only view that registers this listener.
        case R.id.unblockbtn:
            unBlockConfirmation();
            break;
        default:
            break;
        }
    }

    private void unBlockConfirmation() {
        // The dialog targets this fragment with UNBLOCK_CONFIRMATION, so the positive button
        // returns here through onDialogPositiveBtnClick with that code. It is not cancellable, so
        // the user must pick one of the two buttons.
        DialogBuilder.createBuilder(getFragmentManager())
                .setButtonLabels(new int[] { R.string.unblock_btn_text, R.string.cancel })
                .setCancellable(false).setTitle(R.string.unblock_contact_title)
                .setMessage(Html.fromHtml(getString(R.string.unblock_contact_message)))
                .setTargetFragment(this, UNBLOCK_CONFIRMATION)
                .show(mAppContext, BlockContactsFragment.TAG);
    }

    /**
     * Callback from the dialog when positive button is clicked
     */
    
    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialogFragment,
            int requestCode) {
        // Every error dialog here (no network, failed fetch, failed unblock) uses SHOW_ERROR_MSG,
        // so pressing OK always leaves the screen through backPressed.
        if (requestCode == SHOW_ERROR_MSG) {
            if (null != settingUiCallBack) {
                settingUiCallBack.backPressed();
            }
            return;
        }
        if (requestCode == UNBLOCK_CONFIRMATION) {
            // Snapshot of the selected uids; rows are removed from the adapter only when the
            // success event arrives later.
            ArrayList<String> selected = mAdapter.getSelectedUids();
            // The progress dialog is tagged with TAG, so onPause or the event handler can dismiss
            // it.
            OTTDialogManager.showProgressDialog(getFragmentManager(),TAG, getString(R.string.please_wait), false);
            ManageBlockService.startUnblockService(mAppContext, selected, true, true);
        }
    }

    /**
     * onResume overridden method. Make {@link ManageBlockService} to fetch the block contacts list
     */
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the list is fetched again each time the user returns to the
        // screen.
        boolean connected = DeviceStateUtils.isNetworkAvailable(mAppContext);
        if(connected){
            OTTDialogManager.showProgressDialog(getFragmentManager(),TAG,
                    getString(R.string.fetching_block_contacts), false);
            // A service that is already running is not started again. The progress dialog is shown
            // either way and is dismissed by the event handler or by onPause.
            if(!ManageBlockService.isRunning()){
                ManageBlockService.startGetBlockListService(mAppContext);
            }
        }else{
            // Offline: an error dialog whose OK button, routed through SHOW_ERROR_MSG, takes the
            // user back out of the screen.
            DialogBuilder.createBuilder(getFragmentManager())
            .setButtonLabels(new int[] {R.string.ok})
            .setCancellable(false)
            .setMessage(getString(R.string.general_error_no_network))
            .setTargetFragment(this,SHOW_ERROR_MSG)
            .show(mAppContext, TAG);
        }
    }
    
    /**
     * onPause overridden method. Dismisses the progress dialogs, if any.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removes the progress dialog when the screen leaves the foreground; onResume shows a new
        // one if the fetch starts again.
        OTTDialogManager.dismissProgressDialog(getFragmentManager(),TAG);
    }


    /**
     * onBackPressed overridden method.
     * 
     * @return true when consumed, false otherwise.
     */
    @Override
    public boolean onBackPressed() {
        // Never consumes back, so the host handles it normally.
        return false;
    }

    /**
     * Event receiver for any manage block events
     * 
     * @param event
     */
    public void onEventMainThread(EBO_Manage_Block_Event event) {
        // The same event type carries both fetch and unblock results; isGetBlockListRequest tells
        // them apart.
        Log.d(TAG, "Received manage blocks event response, meta: " + event.toString());
        
        // Dismissed before branching, so every outcome clears the progress dialog.
        OTTDialogManager.dismissProgressDialog(getFragmentManager(),TAG);
        if (event.isGetBlockListRequest()) {
            if (event.isSuccess()) {
                // Each successful fetch replaces the adapter, so any earlier selection is dropped.
                mAdapter = new BlockContactListAdapter(mAppContext, event.getBlockedList());
                mListView.setAdapter(mAdapter);
                // An empty list shows the message and hides the button; otherwise the button is
                // shown but stays disabled until a row is selected.
                if (event.getBlockedList().size() <= 0) {
                    mEmptyMessage.setVisibility(View.VISIBLE);
                    mUnblockBtn.setVisibility(View.GONE);
                } else {
                    mUnblockBtn.setVisibility(View.VISIBLE);
                    mUnblockBtn.setEnabled(false);
                    mEmptyMessage.setVisibility(View.GONE);
                }
            } else {
                DialogBuilder.createBuilder(getFragmentManager())
                .setButtonLabels(new int[] {R.string.ok})
                .setCancellable(false)
                .setMessage(event.getMessage())
                .setTargetFragment(this,SHOW_ERROR_MSG)
                .show(mAppContext, TAG);
            }
        } else {
            // Any event that is not a fetch is treated as an unblock result; on success the
            // selected rows are dropped and the view state is recomputed.
            if (event.isSuccess()) {
                mAdapter.removeSelected();
                notifyUI();
            } else {
                DialogBuilder.createBuilder(getFragmentManager())
                .setButtonLabels(new int[] {R.string.ok})
                .setCancellable(false)
                .setMessage(event.getMessage())
                .setTargetFragment(this,SHOW_ERROR_MSG)
                .show(mAppContext, TAG);
            }
        }
    }

    /**
     * onDetach overridden method. Nullify the callback
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip the host.
        settingUiCallBack = null;
    }
    
    /**
     * Updates the UI
     */
    private void notifyUI() {
        // Example: with two rows selected the size is 2 and the button is enabled; after they are
        // unblocked and removed the size is 0 and it is disabled again.
        if (mAdapter.getSelectedUids().size() > 0) {
            mUnblockBtn.setEnabled(true);
        } else {
            mUnblockBtn.setEnabled(false);
        }
        // Example: if 3 rows all get unblocked, the count drops to 0, so the empty message
        // replaces the button.
        if (mAdapter.getCount() <= 0) {
            mEmptyMessage.setVisibility(View.VISIBLE);
            mUnblockBtn.setVisibility(View.GONE);
        } else {
            mEmptyMessage.setVisibility(View.GONE);
            mUnblockBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
        // Maps the request code back to its permission enum; the result can be null, which the
        // grant branch checks.
        RequestPermissionHelper.XSharePermission perm = RequestPermissionHelper.XSharePermission.getPermission(requestCode);

        if (PermissionUtil.verifyPermissions(grantResults)) {
            Log.d(TAG," Permission granted");
            if (perm != null && RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode() == perm.getRequestCode()){
                // android.app.Fragment.getContext exists only from API 23, hence the version check
                // before using it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RefreshContactsService.startService(getContext());
                }
                Log.d(TAG, "On Contacts permission granted, we are starting contacts service");
            }
        } else {
            Log.d(TAG, "Permission denied");
            // On denial the user gets a long toast and the denial is sent to analytics.
            Toast.makeText(mAppContext, R.string.read_contacts_denied, Toast.LENGTH_LONG).show();
            logPermissionDenial(perm);
        }

    }

    /**
     * Sends a PERMISSION_DENIED analytics event whose attributes are the denied permission names
     * and the current tracker id.
     */
    private void logPermissionDenial(RequestPermissionHelper.XSharePermission perm){
        String permissions = Arrays.toString(perm.getPermissions());
        AnalyticsData.Event fb_permission = AnalyticsData.Event.PERMISSION_DENIED;
        // Attributes are set on the enum constant, which is a single shared instance, right before
        // it is logged.
        fb_permission.setAttributes(new AnalyticsData.AttributeBundler()
                .with("permit", permissions)
                .with("traceId", XTaskTracker.getTrackerId())
                .build());
        Log.d(TAG, " Permission denied :: " + fb_permission.toString());
        XShareAnalytics.logEventData(mAppContext, fb_permission);
    }

    /**
     * Refreshed contact data only redraws the existing rows; a failed refresh changes nothing in
     * the UI.
     */
    public void onEventMainThread(EBO_Refresh_Contacts evt){
        if (evt == null){
            Log.d(TAG, "Received a null refresh contacts response event-bus");
            return;
        }

        Log.d(TAG, "Received refresh contacts response event-bus: " + evt.toString());
        if (evt.isSuccess()){
            Log.d(TAG,"Contacts Refreshed");
            // The adapter is still null if the block list has not been fetched yet.
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
