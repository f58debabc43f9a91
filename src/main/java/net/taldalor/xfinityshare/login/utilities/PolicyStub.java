package net.taldalor.xfinityshare.login.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import net.taldalor.xfinityshare.pojo.ConfigPolicyPojo;
import net.taldalor.xfinityshare.policies.AppiratorPolicy;
import net.taldalor.xfinityshare.policies.StoreInfoPolicy;
import net.taldalor.xfinityshare.policies.TOCPolicy;
import net.taldalor.xfinityshare.policies.WebRtcSDKOptions;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Reads named policies from configuration through APIStub and substitutes each policy's default
 * when the value is absent or empty.
 */
public class PolicyStub {

    private static final String TAG = PolicyStub.class.getSimpleName();

    /**
     * Get Policy value from config.
     * 
     * @param context
     *            current context.
     * @return store info policy value from config.
     * @throws IOException
     *             -- which reads invalid input.
     */
    public static StoreInfoPolicy getStoreInfoPolicy(Context context) throws IOException {
        // A missing or empty value gives the default policy. A value that fails to parse is not
        // replaced: its IOException reaches the caller.
        final ConfigPolicyPojo policyValue = APIStub.getPolicyValue(context,
                ConfigPolicyName.CP_STORE_INFO);
        StoreInfoPolicy storeInfoPolicy = null;
        /*
         * Return default policy whenever the policy is not found.
         */
        if (policyValue == null || TextUtils.isEmpty(policyValue.getPolicyValue())) {
            Log.w(TAG, "Store Info policy not found in configuration ... not expected");
            storeInfoPolicy = StoreInfoPolicy.getDefaultPolicy(context);
        } else {
            storeInfoPolicy = StoreInfoPolicy.getParsedPolicy(context, policyValue.getPolicyValue());
        }

        return storeInfoPolicy;
    }

    /**
     * Get Policy value from config.
     * 
     * @param context
     *            current context.
     * @return appirator policy value from config.
     * @throws IOException
     *             -- which reads invalid input.
     */
    public static AppiratorPolicy getAppiratorPolicy(Context context) throws IOException {

        // Same rule as the store info policy. Only a missing or empty value falls back to the
        // default.
        final ConfigPolicyPojo policyValue = APIStub.getPolicyValue(context,
                ConfigPolicyName.CP_APPIRATOR);
        AppiratorPolicy appiratorPolicy = null;
        if (policyValue == null || TextUtils.isEmpty(policyValue.getPolicyValue())) {
            Log.w(TAG, "Appirator policy not found in configuration ... not expected");
            appiratorPolicy = AppiratorPolicy.getDefaultPolicy(context);
        } else {
            appiratorPolicy = AppiratorPolicy.getParsedPolicy(context, policyValue.getPolicyValue());
        }

        return appiratorPolicy;
    }

    /**
     * Get Policy value from config.
     * 
     * @param context
     *            current context.
     * @return term of condition policy value from config.
     * @throws IOException
     *             -- which reads invalid input.
     */
    public static TOCPolicy getTermsAndConditionPolicy(Context context) throws IOException {

        // Same rule as the store info policy. Parse errors propagate as IOException.
        final ConfigPolicyPojo policyValue = APIStub.getPolicyValue(context,
                ConfigPolicyName.CP_TERMS_CONDITIONS);
        TOCPolicy tocPolicy = null;
        if (policyValue == null || TextUtils.isEmpty(policyValue.getPolicyValue())) {
            Log.w(TAG, "TOC policy not found in configuration ... not expected");
            tocPolicy = TOCPolicy.getDefaultPolicy(context);
        } else {
            tocPolicy = TOCPolicy.getParsedPolicy(context, policyValue.getPolicyValue());
        }

        return tocPolicy;
    }
    
    /**
     * Get WebRTC SDK options from config, or the default options when missing or unreadable.
     * 
     * @param context
     *            current context.
     * @return WebRTC SDK options.
     */
    public static WebRtcSDKOptions getWebRTCSDKOptions(Context context) {
        // Unlike the other policies, a parse failure is caught here. This method never throws
        // IOException and always returns options.
        final ConfigPolicyPojo policyValue = APIStub.getPolicyValue(context,
                ConfigPolicyName.CP_WEBRTC_OPTIONS);
        if (policyValue != null) {
            try {
                if (!TextUtils.isEmpty(policyValue.getPolicyValue())) {
                    Log.w(TAG, "Parsing value from config...");
                    return WebRtcSDKOptions.getParsedWebRTCSDKOptions(context,
                            policyValue.getPolicyValue());
                }
            } catch (IOException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }

        // Reached for a missing entry, an empty value, or a value that failed to parse.
        Log.w(TAG, "Returning default WebRTCSDKOptions...");
        return WebRtcSDKOptions.getDefaultSDKOptions(context);
    }

    /**
     * Policy Constants.
     */
    @SuppressWarnings("unused")
    public enum ConfigPolicyName {
        /**
         * String ids are matched case-insensitively by fromString. An id that matches none of them
         * maps to UNKNOWN.
         */
        CP_STORE_INFO("store_info"), CP_APPIRATOR("appirator"), CP_TERMS_CONDITIONS(
                "sharingTerms"), CP_WEBRTC_OPTIONS("webrtcOptions"), UNKNOWN("unknown");

        String name;

        /**
         * Constructor with specified string id.
         * 
         * @param id   The string id.
         */
        ConfigPolicyName(String id) {
            this.name = id;
        }

        /**
         * Get policy id.
         * 
         * @return String id
         */
        public final String getPolicyName() {
            return this.name;
        }

        /**
         * Returns a policy based on a string id.
         * 
         * @param id
         *            which represents policy id.
         * @return Policy represented by policy id, UNKNOWN if the policy is not
         *         found.
         */
        public static ConfigPolicyName fromString(String id) {
            if (id != null) {
                for (ConfigPolicyName policy : ConfigPolicyName.values()) {
                    // The first constant in declaration order whose id matches, ignoring case,
                    // wins. For example, "Appirator" gives CP_APPIRATOR.
                    if (id.equalsIgnoreCase(policy.name)) {
                        return policy;
                    }
                }
            }
            // A null id also maps to UNKNOWN, so callers never receive null.
            return UNKNOWN;
        }

    }
}
