package permission.guide;

import android.graphics.drawable.Drawable;

/**
 * ### GuideProvider
 * 引导接口
 */
public interface GuideProvider {

    /**
     * Each implementation supplies what one permission guide displays: its kind, background, icon
     * and title.
     */
    int getKind();

    Drawable getBackground();

    Drawable getIcon();

    String getTitle();

}
