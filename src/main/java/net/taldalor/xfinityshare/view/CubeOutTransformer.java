package net.taldalor.xfinityshare.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the outside faces of a cube: the leaving page rotates away around its edge
 * while the next one rotates in.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
