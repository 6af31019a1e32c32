package isaac.aniceta.coderph.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** When row i has flipped open, starts the next row's AnimatorSet while the menu shows. */
public class FlipAnimatorListener extends AnimatorListenerAdapter {
    private final ShareMenu menu;
    private final int index;

    public FlipAnimatorListener(ShareMenu menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (menu.isShowing() && index + 1 < menu.animatorSets.size()) {
            menu.animatorSets.get(index + 1).start();
        }
    }
}
