/*
 * Advances a ViewPager one page at a time on a timer. startSlideShow reads the page count, shows a
 * toast for page 1 and posts a delayed message holding the current page. Each message moves to the
 * following page, shows its 1-based number and posts the next message, until the last page, where
 * an end toast is shown and nothing more is posted. stopSlideShow drops any pending message.
 */
package net.taldalor.xfinityshare.streaming;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import net.taldalor.xfinityshare.R;

public class SlideShow {

    private ViewPager mPager;

    private final int MESSAGE_LOAD_NEXT = 0;
    private int mPagerSize = 1;
    private long mSlideShowDelay = 1000;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_LOAD_NEXT:

                    // Example with 3 pages: arg1 0 shows page index 1 and a toast with 2 and 3;
                    // arg1 1 shows index 2 and a toast with 3 and 3; arg1 2 fails 3 < 3 and shows
                    // the end toast.
                    if (msg.arg1 + 1 < mPagerSize) {
                        mPager.setCurrentItem(msg.arg1 + 1);
                        Toast.makeText(mPager.getContext(), mPager.getContext().getResources().getString(R.string.view_photos, (msg.arg1 + 2), mPagerSize), Toast.LENGTH_SHORT).show();

                        loadNext();
                    } else {
                        Toast.makeText(mPager.getContext(), mPager.getContext().getResources().getString(R.string.end_slide_show), Toast.LENGTH_SHORT).show();
                    }

                    break;

            }

            super.handleMessage(msg);

        }
    };

    public SlideShow(ViewPager pager) {
        mPager = pager;
    }

    public void startSlideShow(long slideShowDelay) {

        // The count is read once here, so pages added to the adapter later are not part of this
        // run.
        mPagerSize = mPager.getAdapter().getCount();
        Toast.makeText(mPager.getContext(), mPager.getContext().getResources().getString(R.string.view_photos, (1), mPagerSize), Toast.LENGTH_SHORT).show();
        mSlideShowDelay = slideShowDelay;
        loadNext();
    }

    private void loadNext() {

        final Message message = new Message();
        message.what = MESSAGE_LOAD_NEXT;
        // The page is recorded when the message is posted, so the handler moves one past the page
        // that was current then.
        message.arg1 = mPager.getCurrentItem();

        mHandler.sendMessageDelayed(message, mSlideShowDelay);
    }

    public void stopSlideShow() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
