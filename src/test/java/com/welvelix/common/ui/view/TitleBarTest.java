/*
 * Checks a TitleBar built through its getConfigure() builder on a real host activity: title,
 * subtitle, back button and right-hand buttons in the View title mode. Right buttons that fit are
 * shown inline in ll_right_button_container, and the rest go behind a More button whose popup
 * lists them. A click reports the item's position in the full list, and a long press shows the
 * item's name as a toast and vibrates. The tests count children to show how the inline slots are
 * split.
 */
package com.welvelix.common.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvelix.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.photo.art.style.avatar.cartoon.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {
    private final List<String> clicks = new ArrayList<>();

    /**
     * Every item gets the same icon; the text resource is both the item's name and the key
     * recorded on click, as name@position.
     */
    private TitleBar.ButtonItem button(int name) {
        return new TitleBar.ButtonItem(new TitleBar.IconSource(R.drawable.th_ic_vector_more),
                new TitleBar.TextSource(name), (v, item, position) -> clicks.add(name + "@" + position));
    }

    private static TitleBar bar(TitleBar.ButtonItem... items) {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        TitleBar bar = new TitleBar(host, null);
        // The bar is set as content so that it is attached like a real title bar.
        host.setContentView(bar);
        // Returned bars already hold their button items; tests that set more options call build()
        // again.
        bar.getConfigure().setButtonItems(Arrays.asList(items)).build();
        return bar;
    }

    private static ViewGroup rightButtons(TitleBar bar) {
        // Right buttons live in a container inside the mode view, not directly under the bar.
        return bar.findViewById(R.id.mode_view).findViewById(R.id.ll_right_button_container);
    }

    private static String longPress(ViewGroup buttons, int index) {
        buttons.getChildAt(index).findViewById(R.id.ib_right_button).performLongClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTitleBackButtonRightButtonsAndOverflowPopup() {
        TitleBar bar = bar(button(R.string.yes), button(R.string.no), button(R.string.accept));
        bar.getConfigure().setTitle(TitleBar.TitleMode.View, "Photos").setSubtitle(TitleBar.TitleMode.View, "3 items")
                .setBackButton(v -> clicks.add("back")).build();
        shadowOf(Looper.getMainLooper()).idle();
        View modeView = bar.findViewById(R.id.mode_view);
        assertEquals("Photos", ((TextView) modeView.findViewById(R.id.th_tv_title)).getText().toString());
        TextView subtitle = modeView.findViewById(R.id.th_tv_subtitle);
        assertTrue(subtitle.isShown());
        assertEquals("3 items", subtitle.getText().toString());
        // Records back through the listener given to setBackButton.
        modeView.findViewById(R.id.th_btn_title_left_button).performClick();

        ViewGroup buttons = rightButtons(bar);
        // Three items but two slots: the first item is inline, and the second slot is the More
        // button holding the rest.
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).findViewById(R.id.ib_right_button).performClick();
        // A long press shows the item's name as a toast and vibrates for 50 ms.
        assertEquals("Yes", longPress(buttons, 0));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        buttons.getChildAt(1).findViewById(R.id.ib_right_button).performClick();
        // Clicking More opens a popup listing the two items that did not fit, no and accept.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = popup.getContentView().findViewById(R.id.popup_view_container);
        assertEquals(2, menu.getChildCount());
        assertEquals("Accept", ((TextView) menu.getChildAt(1).findViewById(R.id.tv_menu_item_name)).getText().toString());
        // Choosing a popup entry dismisses the popup and reports position 2, the item's index in
        // the full list rather than its index in the popup.
        menu.getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("back", R.string.yes + "@0", R.string.accept + "@2"), clicks);
    }

    @Test
    public void rightSlotsSplitBetweenInlineButtonsAndTheMoreButton() {
        // With exactly two items both fit inline, so no More button is needed.
        ViewGroup two = rightButtons(bar(button(R.string.yes), button(R.string.no)));
        assertEquals(2, two.getChildCount());
        assertEquals("No", longPress(two, 1));

        TitleBar.ButtonItem hidden = button(R.string.accept);
        hidden.visible = false;
        // A hidden item takes no slot, so no still shows inline in the second slot.
        ViewGroup withHidden = rightButtons(bar(button(R.string.yes), hidden, button(R.string.no)));
        assertEquals("No", longPress(withHidden, 1));

        TitleBar reserved = bar(button(R.string.yes), button(R.string.no));
        // Reserving the More slot forces it even for two items, so no moves into the popup.
        reserved.getConfigure().setReserveMoreSlot(TitleBar.TitleMode.View, true).build();
        assertEquals(2, rightButtons(reserved).getChildCount());
        assertEquals("More", longPress(rightButtons(reserved), 1));
    }
}
