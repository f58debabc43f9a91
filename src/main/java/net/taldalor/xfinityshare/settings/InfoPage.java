package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.ui.base.BaseActivity;

/**
 * A helper activity to display a URL request
 */
public class InfoPage extends Activity {

    /**
     * Extra for passing the URL to load
     */
    private static final String EXTRA_URL = "url";
    private static final String EMPTY_STRING = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The open transition is set before the activity is created.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
        super.onCreate(savedInstanceState);

        BaseActivity.checkForPermissions(InfoPage.this);
        setContentView(R.layout.infopage);

        final Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        final WebView browser = (WebView) findViewById(R.id.infoweb);
        // clear cached webview data
        browser.clearCache(false);
        browser.clearFormData();
        browser.clearHistory();

        // JavaScript and zoom are enabled for the loaded page. Zoom controls use the built-in
        // ones.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.setHorizontalScrollBarEnabled(false);
        browser.loadUrl(url);

        // The soft keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


    }

   

    /**
     * Static method for fetching the intent for viewing a URL
     * 
     * @param context
     *            Context for launching the intent
     * @param url
     *            URL to view
     * @return
     */
    public static Intent getIntent(final Context context, String url) {
        // A null URL becomes an empty string before Uri.parse.
        if (TextUtils.isEmpty(url))
            url = EMPTY_STRING;

        
        // The URL is carried as the intent data. No component is set, so the system resolves the
        // handler.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

   
}
