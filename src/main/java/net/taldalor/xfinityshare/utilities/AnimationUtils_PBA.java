/*
 * Loads view animations from resources and can run a Runnable once they finish, mostly to change a
 * view's visibility. getAnimation attaches an end listener only when an action is given. fadeOut,
 * appear and blink each build a visibility Runnable, pass it to getAnimation, replace the
 * resource's duration and start the animation on the view.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.taldalor.xfinityshare.R;

public class AnimationUtils_PBA {

    public static void animateWithEndAction(Context context, View contentView, int id, final Runnable action) {
        Animation anim = getAnimation(context, id, action);
        contentView.startAnimation(anim);
    }

    /**
     * Gives empty bodies for all three callbacks so a subclass overrides only the ones it needs.
     */
    public static class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    public static Animation getAnimation(Context context, int id, final Runnable action) {
        Animation anim = AnimationUtils.loadAnimation(context, id);
        OnAnimationEndListener onAnimationEndListener;

        // With a null action no listener is attached, so a listener's mAction is never null when
        // onAnimationEnd calls it.
        if (action != null) {
            onAnimationEndListener = new OnAnimationEndListener();
            onAnimationEndListener.mAction = action;
            anim.setAnimationListener(onAnimationEndListener);
        }

        return anim;
    }

    /**
     * The view is set GONE only from the end callback, so it stays in the layout while it fades.
     */
    private static Runnable setGone(final View contentView) {
        Runnable run = new Runnable() {
            public void run() {
                contentView.setVisibility(View.GONE);
            }
        };
        return run;
    }

    /**
     * A wrapper for an animationcontroller in order to perform actions at the end of an animation
     */
    private static class OnAnimationEndListener extends AnimationListenerAdapter {

        public Runnable mAction;

        @Override
        public void onAnimationEnd(Animation animation) {
            mAction.run();
        }
    }

    /**
     * Creates an action that makes the given view visible
     */
    private static Runnable setVisible(final View contentView) {
        Runnable run = new Runnable() {
            public void run() {
                contentView.setVisibility(View.VISIBLE);
            }
        };
        return run;
    }

    public static void fadeOut(Context context, View contentView, int duration) {
        final Runnable runHide = setGone(contentView);

        Animation anim = getAnimation(context, R.anim.fade_out, runHide);

        // Set after loading, this duration in milliseconds replaces whatever the resource
        // declared.
        anim.setDuration(duration);
        contentView.startAnimation(anim);

    }

    public static void appear(Context context, View contentView, int duration) {
        final Runnable runVisible = setVisible(contentView);

        Animation anim = getAnimation(context, R.anim.fade_in, runVisible);

        anim.setDuration(duration);
        contentView.startAnimation(anim);
    }

    public static void blink(Context context, View contentView, int duration) {
        // The view ends VISIBLE after blinking, even if it was hidden before the call.
        final Runnable runVisible = setVisible(contentView);

        Animation anim = getAnimation(context, R.anim.blink_anim, runVisible);

        anim.setDuration(duration);
        contentView.startAnimation(anim);
    }
}
