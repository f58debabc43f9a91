/*
 * Robolectric test that opens an album through AlbumScreen and builds PhotoViewerActivity from the
 * intent that tapping IMG_1.jpg starts. The pager and the photo arrive asynchronously, so the test
 * polls first for the adapter and page view, then checks the page count and title, then polls for
 * the image.
 */
package net.taldalor.xfinityshare.common.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo viewer an album opens: the album's photos, paged from their cloud links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class PhotoViewerActivityTest {

    /**
     * Public so JUnit applies it; a new instance is made for every test.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void theTappedPhotoIsFetchedAndShown() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        CollectionsMediaHolderActivity album = AlbumScreen.open(library, 2);

        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                AlbumScreen.tap(album, "IMG_1.jpg")).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The photo view exists only after the adapter has built a page, so both conditions are
        // polled before either is read.
        Host.waitFor("the photo pager", () -> pager.getAdapter() != null && pager.findViewById(R.id.uploaded_photo) != null);
        // Only one page, although the album holds both a photo and a video.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(viewer.getString(R.string.photo_title),
                ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView photo = (ImageView) pager.findViewById(R.id.uploaded_photo);
        Host.waitFor("the photo", () -> photo.getDrawable() != null);
    }
}
