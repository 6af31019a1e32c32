package isaac.aniceta.coderph.util;

import android.animation.ValueAnimator;

/** Tilts the whole flip menu column to the animator's angle at each frame (the shake). */
public class FlipFrameUpdater implements ValueAnimator.AnimatorUpdateListener {
    private final ShareMenu menu;

    public FlipFrameUpdater(ShareMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        menu.column.setRotationX((Float) animation.getAnimatedValue());
    }
}
