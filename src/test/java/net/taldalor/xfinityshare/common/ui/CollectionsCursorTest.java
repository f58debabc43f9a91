/*
 * Checks two things with in-memory cursors and no server. CollectionsCursorWrapper filters a
 * shared album cursor down to one file type and remaps positions, and PBACursorAdapter keeps
 * selection by value across cursor swaps. The first test checks the count, positioning past the
 * end, an empty source, and that closing a wrapper leaves the source open. The second selects a
 * value in the full cursor and finds it still selected after swapping in the video-only wrapper.
 */
package net.taldalor.xfinityshare.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.taldalor.xfinityshare.types.DerivedFileType;

/** The album grid's photo/video tabs (CollectionsCursorWrapper) and the grid's selection (PBACursorAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectionsCursorTest {

    /**
     * Photos sit at master positions 0, 2 and 4 and videos at 1 and 3, so video-tab positions 0
     * and 1 map to rows with ids 2 and 4.
     */
    private static MatrixCursor album() {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "file_guid", "derived_file_type"});
        int photo = DerivedFileType.PHOTO.getTypeValue();
        int video = DerivedFileType.VIDEO.getTypeValue();
        c.addRow(new Object[] {1, "p1", photo});
        c.addRow(new Object[] {2, "v1", video});
        c.addRow(new Object[] {3, "p2", photo});
        c.addRow(new Object[] {4, "v2", video});
        c.addRow(new Object[] {5, "p3", photo});
        return c;
    }

    /** Walks a cursor the way CollectionsMediaFragment.getCursorItems does. */
    private static List<String> guids(Cursor c) {
        List<String> out = new ArrayList<String>();
        // On an empty cursor this leaves it after the last row, so the loop adds nothing and
        // returns an empty list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            out.add(c.getString(c.getColumnIndex("file_guid")));
            // Stopping on the last row instead of moving past it mirrors the fragment's loop, so
            // both the wrapper's isLast and its positioning are exercised.
            if (c.isLast()) {
                break;
            }
            c.moveToNext();
        }
        return out;
    }

    @Test
    public void tabShowsOnlyItsTypeWithPositionsRemapped() {
        MatrixCursor master = album();
        Cursor videos = new CollectionsCursorWrapper(master, DerivedFileType.VIDEO);
        assertEquals(2, videos.getCount());
        // Video position 1 is master row id 4; position 2 is past the tab's two rows, so the move
        // fails and the cursor reports after-last.
        assertTrue(videos.moveToPosition(1));
        assertEquals(4, videos.getInt(0));
        assertFalse(videos.moveToPosition(2));
        assertTrue(videos.isAfterLast());
        assertEquals("[p1, p2, p3]", guids(new CollectionsCursorWrapper(master, DerivedFileType.PHOTO)).toString());

        // An empty source only needs the type column for the wrapper to filter on.
        Cursor empty = new CollectionsCursorWrapper(new MatrixCursor(new String[] {"derived_file_type"}), DerivedFileType.PHOTO);
        assertEquals("[]", guids(empty).toString());
        videos.close();
        // The wrapper is closed here, but the source must stay usable, as another tab's wrapper
        // may still read it.
        assertFalse("the loader's cursor stays open", master.isClosed());
    }

    @Test
    public void selectionSurvivesTabSwitchAndOutOfRangeIsNull() {
        Context ctx = RuntimeEnvironment.getApplication();
        MatrixCursor master = album();
        PBACursorAdapter<String> adapter = new PBACursorAdapter<String>(ctx, master, android.R.layout.simple_list_item_1) {
            @Override
            protected String getValueObject(Cursor cursor) {
                return cursor.getString(1);
            }

            @Override
            public void bindView(View view, Context context, String valueObj) {
            }
        };
        // Master position 1 holds "v1"; selecting it twice still leaves one selected item, so a
        // repeat selection neither duplicates nor clears it.
        adapter.setSelected(adapter.getValueObjAt(1));
        adapter.setSelected(adapter.getValueObjAt(1));
        adapter.swapCursor(new CollectionsCursorWrapper(master, DerivedFileType.VIDEO));
        // In the video tab "v1" is at position 0, and it is still selected because the selection
        // is keyed by value, not position.
        assertTrue(adapter.isSelected(adapter.getValueObjAt(0)));
        assertEquals(1, adapter.getSelectedItemsCount());
        // Position 2 is past the video tab's two rows and yields null rather than throwing.
        assertNull(adapter.getValueObjAt(2));
        adapter.removeFromSelection("v1");
        assertEquals(0, adapter.getSelectedItems().size());
    }
}
