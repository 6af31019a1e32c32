package isaac.aniceta.coderph.util;

import android.animation.ValueAnimator;

/** Turns row i of the flip menu to the animator's angle at each frame. */
public class FlipUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ShareMenu menu;
    private final int index;

    public FlipUpdateListener(ShareMenu menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        menu.column.getChildAt(index).setRotationX((Float) animation.getAnimatedValue());
    }
}
