/*
 * Supplies empty start and repeat callbacks, so a subclass needs to write only onAnimationEnd,
 * which stays abstract.
 */
package com.mirabex.tunekast3.utils.animation;

import android.view.animation.Animation;

/**
 * An animation listener that only hears the end.
 */
public abstract class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
