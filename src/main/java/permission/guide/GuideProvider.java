package permission.guide;

import android.graphics.drawable.Drawable;

/**
 * ### GuideProvider
 * 引导接口
 */
public interface GuideProvider {

    /**
     * Each implementation supplies what one permission guide displays: its colour, app icon, icon
     * and title.
     */
    int getColor();

    Drawable getAppIcon();

    Drawable getIcon();

    String getTitle();

}
