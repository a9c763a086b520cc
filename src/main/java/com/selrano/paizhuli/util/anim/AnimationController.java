/*
 * Slides a view vertically by its own height. slideIn makes the view visible first and moves it
 * from one edge into place; slideOut moves it away and sets it to GONE once the animation ends.
 * Both use slide, which builds the TranslateAnimation and applies the final visibility in the end
 * callback.
 */
package com.selrano.paizhuli.util.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 面板滑入滑出动画。direction：1 从上方，2 从下方。
 */
public class AnimationController {

    public void slideIn(View view, long duration, long startOffset, int direction) {
        view.setVisibility(View.VISIBLE);
        slide(view, edge(direction), 0f, duration, startOffset, View.VISIBLE);
    }

    public void slideOut(View view, long duration, long startOffset, int direction) {
        slide(view, 0f, edge(direction), duration, startOffset, View.GONE);
    }

    /**
     * Offset in view heights: direction 1 gives -1, one height above; every other value, including
     * 2, gives 1, one height below.
     */
    private static float edge(int direction) {
        return direction == 1 ? -1f : 1f;
    }

    private void slide(final View view, float fromY, float toY, long duration, long startOffset, final int endVisibility) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applied only at the end, so a sliding-out view stays visible for the whole
                // movement.
                view.setVisibility(endVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
