/*
 * Exercises GalleryCursorAdapter on a two-row in-memory cursor of videos. The test taps cells
 * built by getView and records in clicked every object the click listener receives. In share mode
 * the adapter keeps at most one selection; in cast mode it only reports the tapped item.
 */
package net.taldalor.xfinityshare.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.upload.UploadActionType;

/** The device gallery grid: what a tap selects in the share flows and in the cast flow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GalleryCursorAdapterTest {

    private final List<Object> clicked = new ArrayList<Object>();

    private GalleryCursorAdapter adapter(GalleryFragment.MODE mode, UploadActionType type) {
        // The columns are the MediaStore ones the adapter reads: id, path, mime type, size,
        // display name and date taken.
        MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN});
        // Row 0 is id 7, a.mp4, 1000 bytes; row 1 is id 9, b.mp4, 2000 bytes.
        rows.addRow(new Object[] {7, "/sdcard/DCIM/a.mp4", "video/mp4", 1000, "a.mp4", 2});
        rows.addRow(new Object[] {9, "/sdcard/DCIM/b.mp4", "video/mp4", 2000, "b.mp4", 1});
        return new GalleryCursorAdapter(RuntimeEnvironment.getApplication(), rows, R.layout.multigalleryitem, mode, type,
                new GalleryCursorAdapter.OnGalleryItemClickedListener() {
                    @Override
                    public void onGalleryItemClicked(Object object) {
                        clicked.add(object);
                    }
                });
    }

    private static void tap(GalleryCursorAdapter adapter, int position) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each tap builds a fresh cell for the position under a new GridView parent and clicks its
        // thumbnail, the way the grid would.
        View cell = adapter.getView(position, null, new GridView(ctx));
        cell.findViewById(R.id.thumbImage).performClick();
    }

    @Test
    public void shareFlowKeepsOneVideoSelectedWithItsPathAndSize() {
        GalleryCursorAdapter adapter = adapter(GalleryFragment.MODE.VIDEO, UploadActionType.ACTION_SHARE_VIDEO);
        // Trace: tapping row 0 selects id 7, tapping row 1 replaces it with id 9 so the count
        // stays 1, and tapping row 1 again deselects it, giving 0; all three taps reach the
        // listener.
        tap(adapter, 0);
        tap(adapter, 1);
        assertEquals(1, adapter.getSelectedItemsCount());
        MediaItem selected = adapter.getSelectedItems().get(0);
        assertEquals(9, selected.getID());
        assertEquals("/sdcard/DCIM/b.mp4", selected.getURI().getPath());
        assertEquals(2000, selected.getmSize());
        tap(adapter, 1);
        assertEquals(0, adapter.getSelectedItemsCount());
        assertEquals(3, clicked.size());
    }

    @Test
    public void castFlowOnlyReportsTheTappedItem() {
        GalleryCursorAdapter adapter = adapter(GalleryFragment.MODE.IMAGES, UploadActionType.ACTION_SHARE_CAST);
        tap(adapter, 0);
        // In cast mode a tap selects nothing; the listener receives the row's MediaItem, here id
        // 7.
        assertTrue(adapter.getSelectedItems().isEmpty());
        assertEquals(7, ((MediaItem) clicked.get(0)).getID());
    }
}
