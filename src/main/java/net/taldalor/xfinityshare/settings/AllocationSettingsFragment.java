/*
 * Shows how much storage the user has been allocated and how much of it is used. Each resume puts
 * a checking text in both fields and starts GetAllocationService unless it is already running. The
 * figures arrive through onEventMainThread as an EBO_User_Allocation. A success result is turned
 * into whole gigabytes and a used amount with a percentage. Any other result opens a one-button
 * error dialog whose OK asks the host activity to go back. The host must implement
 * SettingsUiCallBack; the reference is set in onAttach and cleared in onDetach.
 */
package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_User_Allocation;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.service.GetAllocationService;
import net.taldalor.xfinityshare.ui.base.BaseSettingsFragment;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class AllocationSettingsFragment extends BaseSettingsFragment {

    private static final String TAG = AllocationSettingsFragment.class.getSimpleName();
    /**
     * 2^30 bytes, held as a double so each division by it is done in floating point.
     */
    private static final double GIGABYTE = 1073741824;
    /**
     * Null before onAttach and after onDetach, so every use is guarded by a null check.
     */
    private SettingsUiCallBack settingsUiCallBack;
    private TextView mAllocatedSpace;
    private TextView mUsedSpace;
    private static final String ZERO = "0.0";
    /**
     * The pattern "0.0" gives one digit after the point, e.g. 2.34 GB is shown as "2.3" and zero
     * as "0.0".
     */
    private DecimalFormat decimalPrecision = new DecimalFormat(ZERO);
    /**
     * Request code that links the error dialog's button click back to onDialogPositiveBtnClick.
     */
    public static final int SHOW_ERROR_MSG = 100;
    private Context mAppContext;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        mAppContext = mActivity.getApplicationContext();
        // Throws ClassCastException if the host activity does not implement SettingsUiCallBack.
        settingsUiCallBack = (SettingsUiCallBack) mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title view is in the activity's toolbar, not in this fragment's layout, so it is
        // looked up through getActivity().
        TextView_PBA title = (TextView_PBA) getActivity().findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.setting_allocation_screen_title));

        if (isAdded()) {
            getActivity().setTitle(getActivity().getString(R.string.setting_allocation_screen_title));
        }
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.allocation_details_layout,container, false);
        mAllocatedSpace = (TextView) rootView.findViewById(R.id.allocated_space_value);
        mUsedSpace = (TextView) rootView.findViewById(R.id.used_space_value);

        if(settingsUiCallBack != null) {
            settingsUiCallBack.updateScreen(AnalyticsData.Screen.NAVIGATE_STORAGE_DETAILS);
        }

        return rootView;
    }

    private void showBusyUI() {
        mAllocatedSpace.setText(getString(R.string.checking_space));
        mUsedSpace.setText(getString(R.string.checking_space));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the old figures are replaced by the checking text each time.
        showBusyUI();

        boolean mIsServiceAlreadyRunning = GetAllocationService.isRunning();
        if(!mIsServiceAlreadyRunning){
            Log.d(TAG, "GetAllocationService is initiated ");
            GetAllocationService.startService(mAppContext);
        }
        else {
            Log.d(TAG, "GetAllocationService is already running, so progress dialog is displayed ");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        settingsUiCallBack = null;
    }

    public void onEventMainThread(EBO_User_Allocation eboUserAllocationPojo) {
        if (eboUserAllocationPojo == null) {
            Log.w(TAG, "Received a null user allocation response event-bus");
        } else {
            Log.d(TAG, "Received user allocation response event-bus: " + eboUserAllocationPojo.toString());
            // Success needs both the status string (compared ignoring case) and an empty message;
            // a non-empty message sends even a success status to the error dialog.
            if(eboUserAllocationPojo.getStatus().equalsIgnoreCase("api_get_allocation_service_success") && TextUtils.isEmpty(eboUserAllocationPojo.getMessage())) {
                Long allocatedSpaceInBytes = eboUserAllocationPojo.getmUserAllocationPojo().getAllocatedSpaceInBytes();
                // A negative used value is clamped to zero.
                Long usedSpaceInBytes = Math.max(0L, eboUserAllocationPojo.getmUserAllocationPojo().getUsedSpaceInBytes());

                // Unless both EStub checks are true, an enabled category check replaces the server
                // allocation with the configured limit. The used value is then capped at that
                // limit, so the percentage cannot exceed 100.
                if(ConfigStub.enableStorageCategoryCheck(mAppContext) &&
                        !(EStub.isTriplePlayUser(mAppContext) && EStub.isRtc2TVEnabled(mAppContext))) {
                    allocatedSpaceInBytes = ConfigStub.getNonTriplePlayStorageLimit(mAppContext);
                    usedSpaceInBytes = Math.min(allocatedSpaceInBytes, usedSpaceInBytes);
                }

                // Example: 5368709120 allocated bytes / 2^30 = 5.0, which rounds to 5; 1610612736
                // used bytes give "1.5" GB.
                long allocatedSpace = Math.round(allocatedSpaceInBytes / GIGABYTE);
                // Multiplying by 100.0 first makes the division floating point, e.g. 1610612736 *
                // 100.0 / 5368709120 = 30.
                int usedSpacePercent = (int)Math.round(usedSpaceInBytes * 100.0 / allocatedSpaceInBytes);
                mAllocatedSpace.setText(String.format(getString(R.string.allocatedspace), allocatedSpace));
                mUsedSpace.setText(String.format(getString(R.string.usedspace), decimalPrecision.format(usedSpaceInBytes / GIGABYTE), usedSpacePercent));

            } else {
                // Not cancellable, so OK is the only way to close it, and OK leads to
                // onDialogPositiveBtnClick.
                DialogBuilder.createBuilder(getFragmentManager())
                        .setButtonLabels(new int[]{R.string.ok})
                        .setCancellable(false)
                        .setMessage(eboUserAllocationPojo.getMessage())
                        .setTargetFragment(this,SHOW_ERROR_MSG)
                        .show(mAppContext, TAG);
            }
        }

    }
    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        // Only the error dialog's OK leaves the screen, through the host's backPressed.
        if (requestCode == SHOW_ERROR_MSG) {
            if(settingsUiCallBack != null) {
                settingsUiCallBack.backPressed();
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        Log.d(TAG,"In onBackPressed in AllocationSettings");
        return false;
    }
}
