/*
 * Shows ThinkDialogFragment subclasses in MainActivity and checks what their AlertBuilder lays
 * out: title, message, a pre-checked checkbox and button labels. It also checks that a button
 * click runs its listener and closes the dialog, and that dismissInActivity removes the fragment.
 * A second test builds dialogs directly with AlertBuilder. There, an image title moves the title
 * text to the second title view, single-choice lists keep only the last clicked item checked, and
 * multi-choice lists toggle each clicked item.
 */
package dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.photo.art.style.avatar.cartoon.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ThinkDialogFragmentTest {
    /**
     * Static so the positive-button lambda created in onCreateDialog can record clicks without
     * holding the test instance. It is cleared at the start of the test that reads it.
     */
    static final List<String> clicks = new ArrayList<>();

    /**
     * Public, static and without constructor arguments so the fragment manager can instantiate it.
     * The negative button has a null listener and only closes the dialog.
     */
    public static class Alert extends ThinkDialogFragment<MainActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertBuilder(getActivity()).setTitle("Delete").setMessage("Delete this file?")
                    .setCheckBox("Remember", true)
                    .setPositiveButton(R.string.yes, (d, w) -> clicks.add("yes"))
                    .setNegativeButton(R.string.no, null).create();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static ThinkDialogFragment.ListItem item(String name) {
        ThinkDialogFragment.ListItem item = new ThinkDialogFragment.ListItem();
        item.name = name;
        return item;
    }

    @Test
    public void alertIsShownAndDismissedThroughItsHost() {
        clicks.clear();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        new Alert().showInActivity(host, "alert");
        shadowOf(Looper.getMainLooper()).idle();
        Alert fragment = (Alert) host.getSupportFragmentManager().findFragmentByTag("alert");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // getHostActivity returns the activity the fragment was shown in, typed as MainActivity.
        assertSame(host, fragment.getHostActivity());
        assertEquals("Delete", text(dialog, R.id.tv_title));
        assertEquals("Delete this file?", text(dialog, R.id.tv_message));
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);
        assertTrue(checkBox.isShown() && checkBox.isChecked());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("yes"), clicks);

        new Alert().showInActivity(host, "again");
        shadowOf(Looper.getMainLooper()).idle();
        Alert again = (Alert) host.getSupportFragmentManager().findFragmentByTag("again");
        // Dismisses through the host instead of the dialog, then idles so the removal transaction
        // runs.
        again.dismissInActivity(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("again"));
    }

    @Test
    public void choiceListsMarkTheirItemsAndImageTitlesUseTheSecondTitle() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ThinkDialogFragment.ListItem> single = Arrays.asList(item("A"), item("B"));
        List<Integer> picked = new ArrayList<>();
        // Setting an image title hides the first title-and-icon block and shows the title in
        // tv_title_2.
        AlertDialog dialog = new ThinkDialogFragment.AlertBuilder(host).setTitle("Pick")
                .setImageTitleRes(R.drawable.th_ic_vector_success)
                .setSingleChoiceItems(single, (d, which) -> picked.add(which)).create();
        dialog.show();
        assertEquals("Pick", text(dialog, R.id.tv_title_2));
        assertEquals(View.GONE, dialog.findViewById(R.id.v_title_and_icon_1).getVisibility());
        ListView list = dialog.findViewById(R.id.lv_list);
        // Each performItemClick passes the position (0, then 1) to the listener. Afterwards only B
        // is checked, because a single-choice click clears the previous item's checked flag.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList(0, 1), picked);
        assertFalse(single.get(0).checked);
        assertTrue(single.get(1).checked);

        List<ThinkDialogFragment.ListItem> multi = Arrays.asList(item("A"), item("B"));
        List<Boolean> states = new ArrayList<>();
        AlertDialog multiDialog = new ThinkDialogFragment.AlertBuilder(host)
                .setMultiChoiceItems(multi, (d, which, checked) -> states.add(checked)).create();
        multiDialog.show();
        ListView multiList = multiDialog.findViewById(R.id.lv_list);
        // Both items start unchecked, so one click each turns both on and the listener receives
        // true twice.
        multiList.performItemClick(null, 0, 0);
        multiList.performItemClick(null, 1, 0);
        assertTrue(multi.get(0).checked && multi.get(1).checked);
        assertEquals(Arrays.asList(true, true), states);
    }
}
