package net.taldalor.xfinityshare.common.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the synced "Beach" album of a CloudLibrary, opened as the album list opens it. */
public final class AlbumScreen {

    private AlbumScreen() {
    }

    /** Syncs, then opens the album once its grid holds the given number of items. */
    public static CollectionsMediaHolderActivity open(CloudLibrary library, int items) {
        // The user granted storage at the start (else every screen goes back to the splash screen).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CloudLibrary.sync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionsMediaHolderActivity.class)
                .putExtra("extra_tag_guid", library.tag).putExtra("extra_tag_name", "Beach")
                .putExtra("extra_tab_view", true);
        CollectionsMediaHolderActivity album = Robolectric.buildActivity(CollectionsMediaHolderActivity.class, intent)
                .setup().get();
        GridView grid = (GridView) album.findViewById(R.id.CollectionsImageGrid);
        Host.waitFor("the album grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == items);
        return album;
    }

    /** Taps the album's item showing the file of that name; returns the screen it starts, if any. */
    public static Intent tap(CollectionsMediaHolderActivity album, String name) {
        GridView grid = (GridView) album.findViewById(R.id.CollectionsImageGrid);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.thumbImage);
            if (name.equals(image.getContentDescription())) {
                image.performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no item " + name);
    }
}
