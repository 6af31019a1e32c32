package isaac.aniceta.coderph.util;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The flip menu: a column of coloured rows under the anchor, over a dimmed background that covers
 * the window. Each row starts turned away (rotationX -90) and flips open with its AnimatorSet.
 */
public class ShareMenu {
    public interface FlipClickListener {
        void onItemClick(int pos);
    }

    public List<ShareMenuItem> shareItemList = new ArrayList<>();
    public final List<AnimatorSet> animatorSets = new ArrayList<>();
    public int animType;
    public int itemDuration;
    public final LinearLayout column;
    private final Context context;
    private final ViewGroup decor;
    private final FrameLayout background;
    private FlipClickListener listener;

    public ShareMenu(Context context, Window window, View anchor) {
        this.context = context;
        decor = (ViewGroup) window.getDecorView();
        background = new FrameLayout(context);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);
        params.topMargin = location[1] + anchor.getHeight();
        background.addView(column, params);
        decor.addView(background, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setShareItemList(List<ShareMenuItem> items) {
        shareItemList = items;
        column.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ShareMenuItem item = items.get(i);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(24, 16, 48, 16);
            row.setBackgroundColor(item.bgColor);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.icon);
            row.addView(icon, new LinearLayout.LayoutParams(48, 48));
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setPadding(24, 0, 0, 0);
            row.addView(title);
            row.setPivotY(0);
            row.setRotationX(-90);
            final int pos = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(pos);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 1;
            column.addView(row, params);
        }
    }

    public void setItemDuration(int itemDuration) {
        this.itemDuration = itemDuration;
    }

    public void setBackgroundColor(int color) {
        background.setBackgroundColor(color);
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /** The colour of the lines between the rows. */
    public void setSeparateLineColor(int color) {
        column.setBackgroundColor(color);
    }

    public void setOnFlipClickListener(FlipClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return background.getParent() != null;
    }

    public void dismiss() {
        decor.removeView(background);
        for (AnimatorSet set : animatorSets) {
            set.cancel();
        }
    }
}
