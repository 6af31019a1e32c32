package isaac.aniceta.coderph.util;

import android.graphics.Bitmap;

/** One row of the flip menu: title, title colour, row colour and icon. */
public class ShareMenuItem {
    public final String title;
    public final int titleColor;
    public final int bgColor;
    public final Bitmap icon;

    public ShareMenuItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
