/*
 * Developer screen whose five buttons each run one action. The actions fetch a policy, open the
 * incoming-stream screen with a fixed push payload, set the local recording threshold from a GB
 * value, and run encryption round trips that are logged. The threshold field is read only by the
 * third button. The activity reports no analytics screen.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.streaming.ReceiveStreamHolderActivity;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.Encryptor;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TestActivity.class.getSimpleName();
    /**
     * Input for the third button only; it holds a decimal count of gigabytes.
     */
    private EditText mThreshHold;

    /**
     * 2^30 bytes, used to turn the typed GB value into bytes.
     */
    private static final double GIGABYTE = 1073741824;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        findViewById(R.id.test_case_1).setOnClickListener(this);
        findViewById(R.id.test_case_2).setOnClickListener(this);
        findViewById(R.id.test_case_3).setOnClickListener(this);
        findViewById(R.id.test_case_4).setOnClickListener(this);
        findViewById(R.id.test_case_5).setOnClickListener(this);

        mThreshHold = (EditText) findViewById(R.id.inputValue);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.test_case_1: {

                Log.d(TAG, "Option Selected: Store Info Policy");
                try
                {
                    // An IOException is printed and the screen stays open.
                    PolicyStub.getStoreInfoPolicy(getApplicationContext());
                }
                catch (IOException ioEx){
                    ioEx.printStackTrace();
                }
            }
            break;
            case R.id.test_case_2: {
                Log.d(TAG, "Option Selected: Receive Stream to test incoming call");
                    // Builds a fixed push payload and launches the stream receiver with it, so
                    // that screen can be opened without a real push message.
                    PBPushData pushData = new PBPushData();
                    pushData.setFromSource("test.user@mail.example");
                    pushData.setmRoomID("89efa5e0-fa50-11e5-9aa8-b93d08b54bf9");
                    pushData.setToRoutingID("00000000-0000-0000-0000-000000000000@share.example");
                    pushData.setTraceID("dsjkladjshdfhdsj");
                    ReceiveStreamHolderActivity.startActivityForStream(getApplicationContext(), pushData);
            }
            break;
            case R.id.test_case_3: {

                // An empty field only shows a toast; nothing is stored.
                if (TextUtils.isEmpty(mThreshHold.getEditableText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please enter threshold value in GB.",
                            Toast.LENGTH_SHORT).show();
                } else {

                    Log.d(TAG, "Options selected: Set local recording threshold");

                    double temp;
                    try {
                        // Accepts decimals; input that does not parse is caught below.
                        temp = Double.valueOf(mThreshHold.getEditableText().toString());
                    } catch (NumberFormatException nfEx) {
                        Toast.makeText(getApplicationContext(), "Please enter threshold value in GB.",
                                Toast.LENGTH_SHORT).show();
                        // This break leaves the whole switch, so nothing is stored after a parse
                        // failure.
                        break;
                    }
                    // For example, 1.5 becomes 1.5 × 1073741824 = 1610612736 bytes.
                    temp *= GIGABYTE;

                    // The cast to long drops any fractional byte.
                    XSPrefManager.setLocalRecordingThreshold(getApplicationContext(), (long)temp);
                    Toast.makeText(getApplicationContext(),
                            "Local Threshold set to " + mThreshHold.getEditableText().toString() + "GB",
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.test_case_4: {
                Log.d(TAG, "Unused");
                // Only whether an access token exists is logged, not its value.
                String tokenAccess = EStub.getAccessToken(getApplicationContext());
                Log.d(TAG, "Token present:" + !TextUtils.isEmpty(tokenAccess));
                try {
                    // Logs a fixed literal after encryption, then after an encrypt and decrypt
                    // round trip, then the decryption of a stored ciphertext. Any failure is
                    // printed by the catch.
                    Log.d(TAG, "CustomToken:" + Encryptor.getInstance().encrypt("password"));
                    Log.d(TAG, "Token:" + Encryptor.getInstance().decrypt(Encryptor.getInstance().encrypt("password")));
                    Log.d(TAG, "Hardcoded token : " + Encryptor.getInstance().decrypt(
                            "K7rVWlGlIK3WKc078/R7IvDPfr/pmWTBmtCTamE/rSo=]1ESczPGpA+/CKgrB/iP9CA==]S/HZVZUFZdhyDhptyF4Cug=="));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.test_case_5: {
                Log.d(TAG, "Unused");
            }
            break;
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top and removes activities
        // above an existing one, instead of stacking copies.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Returns null, so this screen supplies no analytics screen name.
        return null;
    }
}
