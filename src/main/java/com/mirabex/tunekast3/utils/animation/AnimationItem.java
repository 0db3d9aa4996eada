/*
 * Pairs a view with an animation so that animations can be chained. createAnimationListener makes
 * this item's animation start the given next item when it ends, after first forwarding the end
 * event to an optional earlier listener. To build a sequence, call createAnimationListener on each
 * item with its successor, then startAnimation on the first item.
 */
package com.mirabex.tunekast3.utils.animation;

import android.view.View;
import android.view.animation.Animation;

public class AnimationItem {
    private View view;
    private Animation animation;

    private Animation.AnimationListener prevListener;

    public AnimationItem(View view, Animation animation, Animation.AnimationListener prevListener) {
        this.view = view;
        this.animation = animation;
        this.prevListener = prevListener;
    }

    public AnimationItem(View view, Animation animation) {
        this(view, animation, null);
    }

    /**
     * Replaces any listener installed by createAnimationListener, which cuts the chain at this
     * item.
     */
    public void setAnimationListener(Animation.AnimationListener animationListener) {
        animation.setAnimationListener(animationListener);
    }

    public void startAnimation() {
        view.startAnimation(animation);
    }

    public void createAnimationListener(AnimationItem item) {
        animation.setAnimationListener(new StartNextAnimationListener(item, prevListener));
    }

    public final class StartNextAnimationListener extends AnimationEndAdapter {
        private AnimationItem nextItem;
        private Animation.AnimationListener prevListener;

        public StartNextAnimationListener(AnimationItem item) {
            this(item, null);
        }

        public StartNextAnimationListener(AnimationItem item, Animation.AnimationListener listener) {
            prevListener = listener;
            nextItem = item;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (prevListener != null)
                prevListener.onAnimationEnd(animation);
            // nextItem is used without a null check, so createAnimationListener needs a non-null
            // item.
            nextItem.startAnimation();
        }
    }

}
