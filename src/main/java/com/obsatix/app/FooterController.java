/*
 * Wraps a footer view whose visibility is switched by show and hide, each playing the matching
 * animation. The next button found inside the footer is enabled or wired through the two setters.
 */
package com.obsatix.app;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

/** Shows and hides an animated footer holding a next button. */
class FooterController {
    private final Animation hideAnimation;
    private final Animation showAnimation;
    Button nextButton = null;
    private View root = null;

    public FooterController(View content, Context context) {
        this.root = content;

        hideAnimation = AnimationUtils.loadAnimation(context,
                R.anim.footer_disappear);
        showAnimation = AnimationUtils.loadAnimation(context,
                R.anim.footer_appear);


        nextButton = (Button) content.findViewById(R.id.NextBtn);
    }

    public void show() {
        // The visibility check makes a repeated show call do nothing, so the animation does not
        // replay on a footer that is already visible.
        if (root.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.VISIBLE);
            root.startAnimation(showAnimation);
        }
    }

    public void hide() {
        // This uses the same guard as show, so hiding a footer that is already gone does nothing.
        if (root.getVisibility() != View.GONE) {
            root.setVisibility(View.GONE);
            root.startAnimation(hideAnimation);
        }
    }

    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setNextClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

}
