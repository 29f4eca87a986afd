/*
 * Supplies colour, icons and title to the permission-guide screens, resolving each from the
 * application's resources on every call rather than caching it.
 */
package ai.photo.art.style.avatar.cartoon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.market.ThemeUtils;
import permission.guide.GuideProvider;

/**
 * The app's branding for the permission guides: the primary colour tints them, the app icon and
 * name show in them.
 */
public class AppGuideProvider implements GuideProvider {

    private final Context context;

    public AppGuideProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The primary colour, as a colour int.
     */
    @Override
    public int getColor() {
        // The theme helper picks the colour resource, which ContextCompat turns into a colour int.
        return ContextCompat.getColor(context, ThemeUtils.getPrimaryColorRes(context));
    }

    @Override
    public Drawable getAppIcon() {
        // The manifest's application icon resource; getIcon below loads the same one.
        return ContextCompat.getDrawable(context, context.getApplicationInfo().icon);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, context.getApplicationInfo().icon);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.app_name);
    }
}
