/*
 * Moves a header view at half the scroll speed of a scroll view. Subclasses supply both views, and
 * the fragment registers as the scroll callback. It sets the header's translation on every scroll
 * change and on every global layout.
 */
package net.taldalor.xfinityshare.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import net.taldalor.xfinityshare.view.ObservableScrollView;

public abstract class ParallaxFragment extends BaseFragment implements ObservableScrollView.Callbacks{

    private ObservableScrollView mObservableScrollView;

    private View mParallaxView;

    public abstract ObservableScrollView getObservableScrollView();
    public abstract View getParallaxView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        mObservableScrollView = getObservableScrollView();
        mObservableScrollView.setCallbacks(this);

        mParallaxView = getParallaxView();
        mObservableScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass, not just once, so the offset is recomputed
                        // from the current scroll position whenever layout happens.
                        onScrollChanged(mObservableScrollView.getScrollY());
                    }
                });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScrollChanged(int deltaY) {
        // From the layout listener this receives the absolute scrollY; a value of 300 gives a
        // translation of 150, so the view trails the content at half speed.
        mParallaxView.setTranslationY(deltaY / 2f);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

}
