/*
 * Resolves theme attributes to resource IDs through the context's theme.
 */
package app.market;

import android.content.Context;
import android.content.res.TypedArray;

import com.welvelix.common.ui.R;

public class ThemeUtils {

    public static int getResourceIdFromAttr(Context context, int attr, int defaultValue) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        // Yields defaultValue when the theme lacks the attribute; the TypedArray must be recycled
        // after reading.
        int result = typedArray.getResourceId(0, defaultValue);
        typedArray.recycle();
        return result;
    }

    public static int getPrimaryColorRes(Context context) {
        return getResourceIdFromAttr(context, R.attr.colorPrimary, R.color.th_primary);
    }
}
