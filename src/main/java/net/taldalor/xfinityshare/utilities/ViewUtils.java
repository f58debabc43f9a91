/*
 * Two static helpers for drawables: one sets a view's background while keeping the view's padding
 * plus the drawable's own padding, and one turns any drawable into a bitmap, drawing it onto a
 * canvas when it is not already backed by one.
 */
package net.taldalor.xfinityshare.utilities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressLint("NewApi")
public class ViewUtils {

	private static final String TAG = ViewUtils.class.getSimpleName();

	/**
	 * It sets the passed drawable to a given view & maintains the padding.
	 * 
	 * @param view
	 *            instance of view
	 * @param drawable
	 *            drawable to be added on view.
	 */
	public static void setBackgroundAndKeepPadding(View view, Drawable drawable) {
		// get the padding of the border background
		Rect rect = new Rect(0, 0, 0, 0);
		if (drawable != null) {
			drawable.getPadding(rect);
		}
		// Padding is read before setBackground because setting a background can replace the view's
		// padding with the drawable's; a view top padding of 8 and a drawable top of 4 are
		// reapplied as 12, while a null drawable keeps the padding and clears the background.
		int top = view.getPaddingTop() + rect.top;
		int left = view.getPaddingLeft() + rect.left;
		int right = view.getPaddingRight() + rect.right;
		int bottom = view.getPaddingBottom() + rect.bottom;

		view.setBackground(drawable);

		view.setPadding(left, top, right, bottom);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			// The drawable's own bitmap is returned, not a copy, so recycling it also affects the
			// drawable.
			return bitmapDrawable.getBitmap();
		}

		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1,
		// giving a 1x1 bitmap instead of a createBitmap failure.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);

		try {

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

		} catch (Exception e) {
			// Any Exception while creating or drawing is logged and yields null.
			Log.e(TAG, e.getMessage(), e);
			bitmap = null;
		}
		return bitmap;
	}
}
