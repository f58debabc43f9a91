package net.taldalor.xfinityshare.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * The end of the road: SplashScreen opens this screen instead of the app once the app is past its
 * valid date (R.string.app_valid_date) or the cloud library had no media left to download. It only
 * says which, and leads nowhere; back closes the app.
 */
public class DecommissionActivity extends AppCompatActivity {

    /** Started from SplashScreen with the application context, hence a new task. */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DecommissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decommission_screen);
        TextView title = (TextView) findViewById(R.id.decommission_title);
        TextView message = (TextView) findViewById(R.id.decommission_message);
        if (!XSDateUtils.checkAppValidOnDate(getApplicationContext())) {
            title.setText(R.string.app_not_valid_header);
            message.setText(R.string.app_not_valid_message);
        } else if (XSPrefManager.noMedia(getApplicationContext())) {
            title.setText(R.string.decommission_header);
            message.setText(R.string.decommission_msg);
        }
    }
}
