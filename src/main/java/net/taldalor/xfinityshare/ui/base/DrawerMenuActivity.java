/*
 * Covers the screen with a blurred, shrunken snapshot while a sliding feed-menu drawer opens, and
 * takes it away when the drawer closes. setContentView must be given a layout that holds the
 * obscurer image, the drawer and the menu inside the drawer. It looks up all three, fails if any
 * is missing, and registers this activity as their listener. When a drag starts on a closed
 * drawer, the subclass's screenshot view is captured, blurred and shown on the obscurer. Tapping
 * the obscurer animates the drawer shut, and closing fades the obscurer out and resets the menu.
 */
package net.taldalor.xfinityshare.ui.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import java.io.ByteArrayOutputStream;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.FeedMenu;
import net.taldalor.xfinityshare.utilities.AnimationUtils_PBA;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.view.WrappingSlidingDrawer;

/**
 * Base class for activities with a sliding feed menu drawer that covers the
 * screen behind it with a blurred screenshot while the drawer is open.
 */
public abstract class DrawerMenuActivity extends BaseActivity implements
		View.OnClickListener, SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerOpenListener,
		SlidingDrawer.OnDrawerScrollListener, FeedMenu.OnMenuOptionListener {
	/** The feed menu drawer. */
	protected WrappingSlidingDrawer mFeedMenuDrawer = null;
	/** The obscurer. */
	protected ImageView mObscurer = null;
	/** The option menu. */
	protected FeedMenu mOptionMenu = null;
    /**
     * Read from the display metrics in onCreate, and used by getOverlay to choose how far to
     * shrink the screenshot.
     */
    private int dispDensity = DisplayMetrics.DENSITY_HIGH;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        dispDensity = getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mObscurer = (ImageView) findViewById(R.id.obscurer);
		mFeedMenuDrawer = (WrappingSlidingDrawer) findViewById(R.id.feed_menu_options);
		mOptionMenu = (FeedMenu) mFeedMenuDrawer.findViewById(R.id.feedMenu);

		if (mObscurer == null) {
			throw new RuntimeException(
					"No ImageView with id = @+id/obscurer in content view");
		}

		if (mFeedMenuDrawer == null) {
			throw new RuntimeException(
					"No ImageView with id = @+id/feed_menu_options in content view");
		}

		if (mOptionMenu == null) {
			throw new RuntimeException(
					"No ImageView with id = @+id/feedMenu in content view");
		}

		mObscurer.setOnClickListener(this);
		mOptionMenu.setMenuOptionListener(this);
		mFeedMenuDrawer.setOnDrawerCloseListener(this);
		mFeedMenuDrawer.setOnDrawerScrollListener(this);
		mFeedMenuDrawer.setOnDrawerOpenListener(this);
	}

	/**
	 * Close feed menu.
	 */
	protected void closeFeedMenu() {
		// Does nothing when the drawer is missing or already closed, so repeated taps on the
		// obscurer are harmless.
		if (mFeedMenuDrawer != null && mFeedMenuDrawer.isOpened()) {
			mFeedMenuDrawer.animateClose();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.obscurer:
			closeFeedMenu();
			break;
		}
	}

	@Override
	public void onDrawerClosed() {
		AnimationUtils_PBA.fadeOut(getApplicationContext(), mObscurer, 100);
		mOptionMenu.reset();
		// Drops the blurred drawable so the obscurer no longer holds the bitmap between openings.
		ImageUtils.setViewBackground(mObscurer, null);
	}

	@Override
	public void onDrawerOpened() {
	}

	@Override
	public void onScrollStarted() {
		// Only a drag that starts on a closed drawer captures the screen. A drag on an open drawer
		// keeps the existing overlay, so the menu and obscurer are not captured into it.
		if (!mFeedMenuDrawer.isOpened()) {
			Bitmap bitmap = getViewScreenShot();
			Bitmap overlay = getOverlay(bitmap);
			ImageUtils.setViewBackground(mObscurer, new BitmapDrawable(getResources(),
					overlay));
			AnimationUtils_PBA.appear(getApplicationContext(), mObscurer, 100);
		}
	}

	@Override
	public void onScrollEnded() {
	}

	/**
	 * Gets the overlay.
	 * 
	 * @param bitmap
	 *            the bitmap
	 * @return the overlay
	 */
	private Bitmap getOverlay(Bitmap bitmap) {
        // Scale down further on very dense screens
        int target = 4;
        // For example, a 1080x1920 screenshot at 480 dpi (above extra-high) uses 8 and becomes
        // 135x240, while at 320 dpi it uses 4 and becomes 270x480.
        if(dispDensity > DisplayMetrics.DENSITY_XHIGH)  {
           target = 8;
        }

		int newWidth = bitmap.getWidth() / target;
		int newHeight = bitmap.getHeight() / target;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Lossy JPEG at quality 10 shrinks the data, and the lost detail is hidden by the blur
		// that follows.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
		byte[] imageBytes = baos.toByteArray();

		// The caller's screenshot is recycled here, so it must not be used after this method
		// returns.
		bitmap.recycle();

		bitmap = ImageUtils.getScaledImage(imageBytes, newWidth, newHeight);

		bitmap = ImageUtils.getBlurredBitmap(getApplicationContext(), bitmap);
		
		return bitmap;
	}

	/**
	 * Gets the view screen shot.
	 * 
	 * @return the view screen shot
	 */
	private Bitmap getViewScreenShot() {
		View view = getScreenShotView();
		view.setDrawingCacheEnabled(true);
		// Copies the drawing cache, because disabling the cache on the next line discards it.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Gets the screen shot view.
	 * 
	 * @return the screen shot view
	 */
	protected abstract View getScreenShotView();
}
