/*
 * Adds to BaseActivity an Up arrow in the action bar and slide transitions:
 * open_child/close_parent on creation and open_parent/close_child on finish. Tapping Up finishes
 * the activity.
 */
package net.taldalor.xfinityshare.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import net.taldalor.xfinityshare.R;

/**
 * Base activity which displays details.
 */
public abstract class DetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entering transition is used for this launch.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // this takes the user 'back', as if within the app's hierarchy.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit pair replaces the default closing animation.
        overridePendingTransition(R.anim.open_parent, R.anim.close_child);
    }

}
