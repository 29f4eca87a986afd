package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx viewbinding's ViewBindings (not served): finds a view by id among the
 * root's children and their descendants.
 */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * The first view with the id under one of root's direct children; null when root is no
     * ViewGroup or no child holds the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
