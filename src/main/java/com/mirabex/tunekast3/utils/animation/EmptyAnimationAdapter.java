/*
 * Fills in the end callback with an empty body, so an instance can be created without overriding
 * anything.
 */
package com.mirabex.tunekast3.utils.animation;

/**
 * An animation listener that does nothing; its users override what they hear.
 */
public class EmptyAnimationAdapter extends AnimationEndAdapter {

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
    }
}
