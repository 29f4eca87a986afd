/*
 * Checks that an InflatingCursorAdapter subclass builds both list rows and drop-down rows from the
 * one layout passed in, and that each row is bound to its own cursor row. The anonymous subclass
 * puts column 1, the name, into the row's TextView.
 */
package app.cursor;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InflatingCursorAdapterTest {

    @Test
    public void itemAndDropDownViewsAreInflatedFromTheLayout() {
        Context context = RuntimeEnvironment.getApplication();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        cursor.addRow(new Object[]{1, "Alice"});
        cursor.addRow(new Object[]{2, "Bob"});
        InflatingCursorAdapter adapter = new InflatingCursorAdapter(context, android.R.layout.simple_list_item_1, cursor, false) {
            @Override
            public void bindView(View view, Context c, Cursor row) {
                ((TextView) view).setText(row.getString(1));
            }
        };
        FrameLayout parent = new FrameLayout(context);
        // Position 1 selects the second cursor row, so the view must show Bob, and its text1 id
        // shows it was inflated from simple_list_item_1.
        TextView item = (TextView) adapter.getView(1, null, parent);
        assertEquals(android.R.id.text1, item.getId());
        assertEquals("Bob", item.getText().toString());
        // The drop-down path inflates the same layout and binds position 0, which is Alice.
        TextView dropDown = (TextView) adapter.getDropDownView(0, null, parent);
        assertEquals(android.R.id.text1, dropDown.getId());
        assertEquals("Alice", dropDown.getText().toString());
    }
}
