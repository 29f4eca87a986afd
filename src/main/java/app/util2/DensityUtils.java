/*
 * Converts between dp and px using the display density of the system or of a given context.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(float dp) {
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        // The cast truncates, so a small nonzero size can become 0. For example, dp 0.3 at density
        // 2 gives 0.6, which is cast to 0 and then raised to 1.
        if (px == 0 && dp != 0) {
            px = 1;
        }
        return px;
    }

    @Deprecated
    public static int dpToPxWithContext(Context context, float dp) {
        int px = (int) (dp * context.getResources().getDisplayMetrics().density);
        if (px == 0 && dp != 0) {
            px = 1;
        }
        return px;
    }

    @Deprecated
    public static float pxToDpWithContext(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
