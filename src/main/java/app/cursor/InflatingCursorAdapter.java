/*
 * Supplies a CursorAdapter base whose item and drop-down views are created by inflating layout
 * resources, leaving subclasses to bind cursor data into them. The inflater is fetched once in the
 * constructor and reused for every view.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class InflatingCursorAdapter extends CursorAdapter {
    private int layoutRes;
    private int dropDownLayoutRes;
    private LayoutInflater layoutInflater;


    /**
     * Uses the same layout resource for both item views and drop-down views.
     */
    @Deprecated
    public InflatingCursorAdapter(Context context, int layoutResource, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutRes = layoutResource;
        // The drop-down layout is set to the item layout, so both kinds of view look the same.
        this.dropDownLayoutRes = layoutRes;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attachToRoot lets the parent's layout params apply, while the list
        // attaches the view itself.
        return layoutInflater.inflate(layoutRes, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return layoutInflater.inflate(dropDownLayoutRes, parent, false);
    }

}
