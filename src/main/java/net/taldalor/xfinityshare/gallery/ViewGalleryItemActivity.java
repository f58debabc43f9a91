/*
 * Shows the device's images full-screen in a swipeable pager, with a toolbar title that counts the
 * current page. onCreate sets up the views and starts FetchGalleryItemsAsyncTask. That task
 * queries the media store through buildCursor on a background thread and turns each row into a
 * MediaItem. Back on the UI thread it attaches the adapter and jumps to the requested item. Pages
 * call loadImage and unLoadImage to use the shared PhotoImageLoaderNew. Back and Up both ask for
 * confirmation in a dialog whose positive button returns to HomeActivity, while the end button
 * goes there at once.
 */
package net.taldalor.xfinityshare.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PhotoImageLoaderNew;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.CubeOutTransformer;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class ViewGalleryItemActivity extends AppCompatActivity implements  ViewPager.OnPageChangeListener, View.OnClickListener , ButtonedDialogCompat.DialogBtnClickListener{
	
	private static final String TAG = ViewGalleryItemActivity.class.getSimpleName();
    /**
     * Request code that tags the termination dialog, so onDialogPositiveBtnClick acts only on that
     * dialog.
     */
    private static final int END_CONFIRMATION = 210;
	/**
	 * Set from the "position" extra, but onPostExecute compares it against MediaItem IDs, so it
	 * selects an item by media ID rather than by index.
	 */
	private int position = 0;
	private ViewPager viewPager;
	private PhotoImageLoaderNew mPhotoLoader;

	public static final String EXTERNAL = "external";

	/**
	 * Item count shown in the title; it stays 1 until the fetch finishes.
	 */
	private int mTotal = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_item_view);
        BaseActivity.checkForPermissions(this);
		// Get a support ActionBar corresponding to this toolbar
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        ((TextView_PBA) findViewById(R.id.toolbar_title)).setText(getString(R.string.photo_title));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.gallery_pager);

        ((CenterAlignedTextImageButton) findViewById(R.id.endBtn)).setOnClickListener(this);


        // getExtras must be non-null here; a missing "position" key gives 0.
        position = getIntent().getExtras().getInt("position", 0);

		// The task's results reach onPostExecute on the UI thread only after onCreate returns, so
		// mPhotoLoader is already set when the pages first use it.
		new FetchGalleryItemsAsyncTask().execute();
		mPhotoLoader = new PhotoImageLoaderNew(this.getApplicationContext(), 0, 576, 768);
		mPhotoLoader.addImageCache(getFragmentManager(), 0.6f);
		mPhotoLoader.setImageFadeIn(true);
	}

	/**
	 * Pages call this to fetch and show the item's image through the shared loader, keyed by its
	 * file Uri.
	 */
	public void loadImage(MediaItem item, ImageView imageView) {
		mPhotoLoader.loadImage(item.getURI(), imageView);
	}

	/**
	 * Drops the item's image from the loader's memory, keyed by the same Uri used to load it.
	 */
	public void unLoadImage(MediaItem item) {
		mPhotoLoader.removeImageFromMemory(item.getURI());
	}


	/**
	 * Builds the item list off the UI thread. mediaItems is written in doInBackground and read
	 * only in onPostExecute.
	 */
	private class FetchGalleryItemsAsyncTask extends AsyncTask<Void, Void, Void>{

		private Cursor cursor = null;
		ArrayList<MediaItem> mediaItems;

		@Override
		protected Void doInBackground(Void... arg0) {
			cursor = buildCursor();
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and the list stays empty.
			cursor.moveToFirst();
			mediaItems = new ArrayList<MediaItem>();
			while (!cursor.isAfterLast()) {
				MediaItem item = new MediaItem();
				item.setID(cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
				// DATA holds a file path, so this is a file Uri rather than a content URI.
				item.setURI(Uri.fromFile(new File(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)))));
				item.setmMimeType(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
				item.setmName(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
				item.setmSize(cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
				mediaItems.add(item);
				// Breaking on the last row stops before moveToNext, so each row is read exactly
				// once.
				if ( cursor.isLast() ) break;
				cursor.moveToNext();
			}
			cursor.close();
			
			return null;
		}
		
    	@Override
		protected void onPostExecute(Void result) {
    		Log.d(TAG, "cursor count " + mediaItems);
    		// An empty list gives mTotal 0, and the plain title is shown below.
    		mTotal = mediaItems.size();
			GalleryImageAdapter adapter = new GalleryImageAdapter(getSupportFragmentManager(), mediaItems);
			
			// Keeps one page on each side of the current page alive.
			viewPager.setOffscreenPageLimit(1); 
			viewPager.setOnPageChangeListener(ViewGalleryItemActivity.this);
			viewPager.setPageTransformer(true, new CubeOutTransformer());
			viewPager.setAdapter(adapter);
			// Scans every item without stopping, so if several IDs matched, the last one would
			// win. With no match the pager stays on the first page.
			for (int i=0; i<mTotal; i++) {
				if ( mediaItems.get(i).getID() == position ) {
					viewPager.setCurrentItem(i);
				}
			}
			// With two or more items the title shows the current page and the total, so the third
			// of 12 passes 3 and 12. A single image gets the plain title.
			if ( mTotal > 1 ) {
				((TextView_PBA) findViewById(R.id.toolbar_title)).setText(getString(R.string.photo_title_with_count, viewPager.getCurrentItem()+1, mTotal));
			} else {
				((TextView_PBA) findViewById(R.id.toolbar_title)).setText(getString(R.string.photo_title));
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Refreshes the counted title on each page change, using the pager's current item plus one.
	 */
	@Override
	public void onPageSelected(int arg0) {
		((TextView_PBA) findViewById(R.id.toolbar_title)).setText(getString(R.string.photo_title_with_count, viewPager.getCurrentItem()+1, mTotal));
	}

	/**
	 * Queries external files of the image media type with a size above zero, newest first by
	 * DATE_TAKEN. The selection is built only from constants, so no selection arguments are
	 * passed.
	 */
	public Cursor buildCursor() {

		String[] projection = new String[] {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Files.FileColumns._ID };
		final String imageSelection = new StringBuilder(1024)
				.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
				.append('=')
				.append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				.append(" AND ")
				.append(MediaStore.Files.FileColumns.SIZE)
				.append(" > 0")
				.toString();
		final Uri imageUri = MediaStore.Files.getContentUri(EXTERNAL);
		return getContentResolver().query(imageUri, projection,
				imageSelection, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.gallery_menu, menu);
		// The galleryitem entry of the shared menu is hidden on this screen.
		MenuItem groupPhoto = menu.findItem(R.id.galleryitem);
		groupPhoto.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Up goes through the same confirmation as Back instead of navigating directly.
		case android.R.id.home:
            confirmShareCastTermination();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Back never leaves directly; it only opens the confirmation dialog.
	 */
	@Override
	public void onBackPressed() {
		confirmShareCastTermination();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The end button skips the confirmation and goes home at once.
            case R.id.endBtn :
                 HomeActivity.startActivity(this);
                finish();
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so only a button closes it, and its request code comes back
     * in the button callbacks.
     */
    private void confirmShareCastTermination() {
        StringBuilder text = new StringBuilder(512);
        text.append(getResources().getString(R.string.screen_cast_end_text));
        DialogBuilder.createBuilder(getSupportFragmentManager())
                .setButtonLabels(new int[] {R.string.ok, R.string.continue_casting})
                .setCancellable(false)
                .setMessage(text.toString())
                .setRequestCode(END_CONFIRMATION)
                .show(getApplicationContext(), TAG);
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialogFragment, int i) {
        // Only the positive button of the termination dialog leads home; other request codes are
        // ignored.
        if ( END_CONFIRMATION == i ) {
            HomeActivity.startActivity(this);
            finish();
        }
    }

    @Override
    public void onDialogNegativeBtnClick(DialogFragment dialogFragment, int i) {

    }

    @Override
    public void onDialogNeutralBtnClick(DialogFragment dialogFragment, int i) {

    }

    @Override
    public void onBackPressed(DialogFragment dialogFragment) {

    }
}
