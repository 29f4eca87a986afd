/*
 * Builds a title bar that inflates one layout with three panels (normal view, edit and search) and
 * shows only the panel for the current TitleMode. Callers change settings through the Configurator
 * or direct setters, which mostly just store fields; updateMode then hides the other panels and
 * redraws colours, title text, the left button and the right-hand buttons. Right-hand ButtonItems
 * are filtered to the visible ones, the first few become inline icon buttons and the rest move
 * into a PopupWindow opened from a "more" button. setTitleMode records the previous mode, shows or
 * hides the soft keyboard for the search field and then notifies the TitleModeListener.
 */
package com.welvelix.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.welvelix.common.ui.R;

import app.market.ThemeUtils;
import app.util2.DensityUtils;
import app.util2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no single-argument constructor, so the bar is created from XML or with an explicit
 * AttributeSet; everything is inflated and drawn once inside the constructor.
 */
public class TitleBar extends FrameLayout {

    /**
     * Rebuilt on every updateButtons call. It holds only items with id > 0 that were placed
     * inline; items pushed into the popup are never added.
     */
    private final SparseArray<ButtonItem> itemsById = new SparseArray<>();
    private Context context;
    private View rootView;
    /**
     * Created once in init. Its setters write fields of this bar and redraw nothing until build()
     * or updateMode() runs.
     */
    private Configurator configure;
    /**
     * Starts in View, so the first updateMode from init shows the normal panel.
     */
    private TitleMode titleMode = TitleMode.View;
    /**
     * Stays null until the first real mode change. onEditCancelClick reads it to decide where
     * closing edit mode returns to.
     */
    private TitleMode previousTitleMode = null;
    private int titleBgColor;
    private int titleButtonColor;
    private int titleTextColor;
    private int subTitleTextColor;
    private int editTitleButtonColor;
    private int editTitleTextColor;
    private int editTitleBgColor;
    /**
     * A null value hides the left button in view mode and gives the title a 15dp start padding
     * instead.
     */
    private LeftButtonInfo leftButtonInfo;
    private List<ButtonItem> titleButtonItems;
    private List<ButtonItem> editButtonItems;
    /**
     * Points at the icon of the most recent more button; each bindMoreButton call overwrites it.
     */
    private View moreButton;
    /**
     * 0 selects the default more icon.
     */
    private int moreButtonIconRes;
    private Drawable popupBackground;
    /**
     * Read as a dp count. When above 0, it adds margins around the popup and shifts the popup
     * offsets by the same amount.
     */
    private int popupElevation;
    private ModeViewHolder normalMode;
    private ModeViewHolder editMode;
    private SearchViewHolder searchMode;
    /**
     * The popup currently shown, or null once dismissPopup has run.
     */
    private PopupWindow popupWindow;
    /**
     * When set, view mode shows this view in place of the standard title and subtitle.
     */
    private View customMiddleView;
    /**
     * Placed at the top of every popup and detached from it again when the popup is dismissed.
     */
    private View customPopupView;
    /**
     * Pixel value read from the tb_elevation attribute and applied to the bar on every updateMode.
     */
    private float elevation;

    /**
     * onSearchChanged fires on every text change of the search field, including setSearchText and
     * clearing. onSearchSubmit fires on the IME search action or an Enter key.
     */
    public interface SearchListener {
        void onSearchChanged(String query);

        void onSearchSubmit(String query);
    }

    /**
     * onPopupShow is called after the popup window is on screen. onPopupDismiss is called after
     * the custom popup view has been detached.
     */
    public interface PopupListener {
        void onPopupShow();

        void onPopupDismiss();
    }

    /**
     * Fired only when setTitleMode really changes the mode, after the panels are redrawn and the
     * keyboard has been handled.
     */
    public interface TitleModeListener {
        void onTitleModeChanged(TitleMode oldMode, TitleMode newMode);
    }

    private SearchListener searchListener;
    private PopupListener popupListener;

    /**
     * Runs only from the edit-mode close button, after the mode has already switched back. In view
     * mode the left button runs LeftButtonInfo's own listener instead.
     */
    private View.OnClickListener leftClickListener;
    private View.OnClickListener titleClickListener;
    private TitleModeListener titleModeListener;
    /**
     * Called after the search text has been cleared, so the search listener has already seen the
     * empty query.
     */
    private View.OnClickListener clearSearchListener;

    /**
     * Passes 0 as defStyleAttr. init passes that same value as both the default style attribute
     * and the default style resource when reading attributes.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Each value maps to exactly one panel root; getModeView and updateMode use that mapping.
     */
    public enum TitleMode {
        View, Edit, Search
    }

    /**
     * icon and highlighted are public and can be changed later, but the view only picks them up
     * the next time updateLeftButton runs. The click listener is fixed at construction.
     */
    public static class LeftButtonInfo {
        public IconSource icon;
        private final View.OnClickListener clickListener;
        public boolean highlighted;

        public LeftButtonInfo(IconSource icon, View.OnClickListener clickListener) {
            this(icon, clickListener, false);
        }

        public LeftButtonInfo(IconSource icon, View.OnClickListener clickListener, boolean highlighted) {
            this.icon = icon;
            this.clickListener = clickListener;
            this.highlighted = highlighted;
        }
    }

    public enum DisplayMode {
        Auto, Visible, InMenu;
    }

    /**
     * visible=false drops the item before counting, so it takes no slot and shifts the positions
     * of the items after it. A customView replaces the icon only in view mode. Inside the popup,
     * disabled dims the row and makes clicks do nothing.
     */
    public static class ButtonItem {

        public int id;
        public DisplayMode displayMode = DisplayMode.Auto;
        /**
         * visible and tintIcon default to true, so a new item is shown and tinted unless told
         * otherwise.
         */
        public boolean highlighted, visible = true, tintIcon = true;
        /**
         * Treated as a colour resource id in the popup, not as a colour int. 0 keeps the default
         * popup icon and text colours.
         */
        public int tintColor = 0;
        /**
         * Badge text. When non-empty it is shown instead of the highlight dot, both inline and in
         * the popup.
         */
        public String highlightText;
        public IconSource icon;
        public TextSource titleSource;
        public View customView;
        private ItemClickListener clickAction;
        public boolean disabled = false;

        public ButtonItem() {
        }

        /**
         * Every shorter constructor ends in the full one with id 0, so those items never enter
         * itemsById.
         */
        public ButtonItem(IconSource icon, TextSource titleSource, ItemClickListener clickAction) {
            this(icon, titleSource, DisplayMode.Auto, false, clickAction);
        }

        public ButtonItem(IconSource icon, TextSource titleSource, DisplayMode displayMode, boolean highlighted, ItemClickListener clickAction) {
            this(icon, titleSource, displayMode, highlighted, null, clickAction);
        }

        public ButtonItem(IconSource icon, TextSource titleSource, DisplayMode displayMode, boolean highlighted, ButtonItemExtra extra, ItemClickListener clickAction) {
            this(0, icon, titleSource, displayMode, highlighted, extra, clickAction);
        }

        public ButtonItem(int id, IconSource icon, TextSource titleSource, DisplayMode displayMode, boolean highlighted, ButtonItemExtra extra, ItemClickListener clickAction) {
            this.id = id;
            this.setTitleSource(titleSource);
            this.setIcon(icon);
            this.setClickAction(clickAction);
            this.setDisplayMode(displayMode);
            this.setHighlighted(highlighted);
            this.setExtra(extra);
        }

        public ItemClickListener getClickAction() {
            return clickAction;
        }

        public IconSource getIcon() {
            return icon;
        }

        public void setIcon(IconSource icon) {
            this.icon = icon;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setTitleSource(TextSource titleSource) {
            this.titleSource = titleSource;
        }

        public TextSource getTitleSource() {
            return titleSource;
        }

        /**
         * Returns the badge text, not the label. The label comes from getTitleSource and is used
         * for the long-press toast and the popup row.
         */
        public String getTitle() {
            return highlightText;
        }

        public ButtonItemExtra getExtra() {
            return null;
        }

        public void setExtra(ButtonItemExtra extra) {
        }

        public void setClickAction(ItemClickListener clickAction) {
            this.clickAction = clickAction;
        }

        public void setDisplayMode(DisplayMode displayMode) {
            this.displayMode = displayMode;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public View getCustomView() {
            return customView;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * resolveDrawable prefers an explicit drawable, falls back to loading resId through
     * AppCompatResources (which handles vector drawables), and returns null when resId is 0.
     */
    public static class IconSource {
        private Drawable drawable;
        private int resId;

        public IconSource(int resId) {
            this.resId = resId;
        }

        @Nullable Drawable resolveDrawable(Context context) {
            if (drawable != null) {
                return drawable;
            } else if (resId != 0) {
                return AppCompatResources.getDrawable(context, resId);
            } else {
                return null;
            }
        }
    }

    /**
     * Prefers the literal text. Otherwise it looks up resId, which throws
     * Resources.NotFoundException when resId is not a valid string resource.
     */
    public static class TextSource {
        private String text;
        private int resId;

        public TextSource(int resId) {
            this.resId = resId;
        }

        /**
         * Resolved on every bind, so each rebuild picks up the current locale's string.
         */
        public String resolveText(Context context) {
            if (text != null) {
                return text;
            } else {
                return context.getString(resId);
            }
        }
    }

    public static class ButtonItemExtra {

    }

    /**
     * position is the index in the filtered list of visible items. For example, with items A,
     * hidden B and C, C reports position 1.
     */
    public interface ItemClickListener {
        void onItemClick(View view, ButtonItem item, int position);
    }

    /**
     * Inner class bound to this bar; each setter returns the same instance so calls can be chained
     * and finished with build().
     */
    public class Configurator {

        public Configurator setLeftIconButton(@DrawableRes int drawableRes, View.OnClickListener listener) {
            setLeftButtonInfo(new LeftButtonInfo(new IconSource(drawableRes), listener));
            return this;
        }

        /**
         * Shortcut for the library's arrow icon; the listener receives the view-mode left button's
         * clicks.
         */
        public Configurator setBackButton(View.OnClickListener listener) {
            return setLeftIconButton(R.drawable.th_ic_vector_arrow_back, listener);
        }

        public Configurator setLeftButtonInfo(LeftButtonInfo leftButtonInfo) {
            TitleBar.this.leftButtonInfo = leftButtonInfo;
            return this;
        }

        public TitleBar build() {

            // Applies every stored setting at once. Without this call, or a later updateMode,
            // Configurator changes stay invisible.
            updateMode();

            return TitleBar.this;
        }

        public Configurator setTitleBgColor(int titleBgColor) {
            TitleBar.this.titleBgColor = titleBgColor;
            return this;
        }

        public Configurator setElevation(float elevation) {
            TitleBar.this.elevation = elevation;
            return this;
        }

        /**
         * Search mode is ignored. With the reserve set, computeVisibleButtonCount drops one inline
         * slot even when all items would fit.
         */
        public Configurator setReserveMoreSlot(TitleBar.TitleMode mode, boolean reserveMore) {
            if (mode == TitleMode.View) {
                TitleBar.this.normalMode.reserveMoreSlot = reserveMore;
            } else if (mode == TitleMode.Edit) {
                TitleBar.this.editMode.reserveMoreSlot = reserveMore;
            }
            return this;
        }

        public Configurator setTitleButtonColor(int titleButtonColor) {
            TitleBar.this.titleButtonColor = titleButtonColor;
            return this;
        }

        public Configurator setTitleButtonColorRes(@ColorRes int colorRes) {
            int color = ContextCompat.getColor(TitleBar.this.getContext(), colorRes);
            return this.setTitleButtonColor(color);
        }

        /**
         * Takes a colour resource id and resolves it immediately, unlike setTitleButtonColor,
         * which takes a colour int.
         */
        public Configurator setTitleTextColor(@ColorRes int colorRes) {
            TitleBar.this.titleTextColor = ContextCompat.getColor(TitleBar.this.getContext(), colorRes);
            return this;
        }

        /**
         * The list is kept by reference and re-filtered on every updateButtons, so later edits to
         * it show after refreshAll or updateMode.
         */
        public Configurator setButtonItems(List<ButtonItem> titleButtons) {
            TitleBar.this.titleButtonItems = titleButtons;

            return this;
        }

        public Configurator setTitleRes(TitleBar.TitleMode mode, @StringRes int text) {
            return this.setTitle(mode, TitleBar.this.getContext().getString(text));
        }

        /**
         * Only View and Edit are stored; Search is ignored. The text is shown when
         * updateTitleContent next runs.
         */
        public Configurator setTitle(TitleBar.TitleMode mode, String title) {
            if (mode == TitleMode.View) {
                TitleBar.this.normalMode.titleText = title;
            } else if (mode == TitleMode.Edit) {
                TitleBar.this.editMode.titleText = title;
            }
            return this;
        }

        public Configurator setSubtitle(TitleBar.TitleMode mode, String subtitle) {
            if (mode == TitleMode.View) {
                TitleBar.this.normalMode.subtitleText = subtitle;
            } else if (mode == TitleMode.Edit) {
                TitleBar.this.editMode.subtitleText = subtitle;
            }
            return this;
        }
    }

    /**
     * setText(null) triggers the TextWatcher, so onSearchChanged receives an empty string before
     * clearSearchListener runs.
     */
    private void clearSearchText(SearchViewHolder viewHolder, View v) {
        viewHolder.searchEditText.setText(null);
        if (clearSearchListener != null) {
            clearSearchListener.onClick(v);
        }
    }

    /**
     * Handles the IME search action or any key event carrying KEYCODE_ENTER. The return value is
     * true only when the keyboard could be hidden; without an InputMethodManager it returns false
     * even though the submit was already dispatched.
     */
    private boolean onSearchEditorAction(SearchViewHolder viewHolder, TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && !(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            return false;
        }

        // Focus is dropped before the query is delivered, so the listener sees a field that is no
        // longer focused.
        viewHolder.searchEditText.clearFocus();

        if (searchListener != null) {
            searchListener.onSearchSubmit(viewHolder.searchEditText.getText().toString());
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            return true;
        }

        return false;
    }

    /**
     * Returns to the mode that was active before edit, for example Search then Edit then cancel
     * ends in Search. It falls back to View when no earlier mode was recorded; the left listener
     * runs only after the switch.
     */
    private void onEditCancelClick(View v) {
        if (previousTitleMode != null) {
            setTitleMode(previousTitleMode);
        } else {
            setTitleMode(TitleMode.View);
        }

        if (leftClickListener != null) {
            leftClickListener.onClick(v);
        }
    }

    private static void dispatchItemClick(TitleBar.ItemClickListener listener, TitleBar.ButtonItem item, int position, View v) {
        listener.onItemClick(v, item, position);
    }

    /**
     * Shows the label as a toast under the view and calls DeviceUtils.vibrate with 50. Returning
     * true marks the long press as consumed, so no click follows it.
     */
    private boolean showLongClickToast(CharSequence title, View v) {
        showToast(v, title);

        DeviceUtils.vibrate(getContext(), 50);

        return true;
    }

    private void showPopupMenuClick(List items, int index, View v) {
        showPopupMenu(v, items, index);
    }

    /**
     * Detaching the custom view lets the next showPopupMenu add it to a fresh container, since a
     * View can have only one parent.
     */
    private void onPopupDismissed() {
        if (customPopupView != null) {
            ViewGroup parent =
                    (ViewGroup) customPopupView.getParent();
            if (parent != null) {
                parent.removeView(customPopupView);
            }
        }
        if (popupListener != null) {
            popupListener.onPopupDismiss();
        }
    }

    private static void dispatchRightItemClick(TitleBar.ItemClickListener listener, TitleBar.ButtonItem item, int position, View v) {
        listener.onItemClick(v, item, position);
    }

    /**
     * A disabled item does nothing and leaves the popup open. Otherwise the popup is closed before
     * the item's action runs.
     */
    private void onMenuItemClick(ButtonItem item, int position, View v) {
        if (item.disabled) {
            return;
        }

        dismissPopup();

        if (item.getClickAction() != null) {
            item.getClickAction().onItemClick(v, item, position);
        }
    }

    /**
     * Edit mode always shows a close icon tinted with editTitleButtonColor. Search mode is not
     * handled here because its exit button is wired once in initSearchView.
     */
    private void updateLeftButton() {
        if (titleMode == TitleMode.View) {
            if (leftButtonInfo == null) {
                normalMode.leftButton.setVisibility(View.GONE);
            } else {
                // If the icon resolves to null, the button stays visible but shows no image.
                normalMode.leftButton.setImageDrawable(leftButtonInfo.icon.resolveDrawable(getContext()));
                normalMode.leftButton.setColorFilter(titleButtonColor);
                normalMode.leftButton.setOnClickListener(leftButtonInfo.clickListener);
                normalMode.leftButton.setVisibility(View.VISIBLE);
                // The highlighted flag of LeftButtonInfo shows the highlight dot beside the left
                // button.
                normalMode.leftHighlightDot.setVisibility(leftButtonInfo.highlighted ? View.VISIBLE : View.GONE);

            }
        } else if (titleMode == TitleMode.Edit) {
            // The close icon is fixed; LeftButtonInfo has no effect while editing.
            editMode.leftButton.setImageResource(R.drawable.th_ic_vector_title_close);
            editMode.leftButton.setColorFilter(editTitleButtonColor);
            editMode.leftButton.setOnClickListener(v -> onEditCancelClick(v));
            if (editMode.leftButton.getVisibility() == GONE) {
                editMode.leftButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only View and Edit have title content; in search mode this method changes nothing.
     */
    private void updateTitleContent() {
        if (titleMode == TitleMode.View) {
            FrameLayout middleContainer =
                    normalMode.rootView.findViewById(R.id.fl_middle_view_container);
            FrameLayout customMiddleContainer =
                    normalMode.rootView.findViewById(R.id.fl_custom_middle_view_container);

            if (customMiddleView != null) {
                customMiddleContainer.setVisibility(View.VISIBLE);
                // Clearing first lets the same customMiddleView be added again on every updateMode
                // without a second parent. A view still attached to some other parent would make
                // addView throw IllegalStateException.
                customMiddleContainer.removeAllViewsInLayout();
                customMiddleContainer.addView(customMiddleView);
                middleContainer.setVisibility(View.GONE);
            } else {
                customMiddleContainer.setVisibility(View.GONE);
                middleContainer.setVisibility(View.VISIBLE);
                updateTitleView();
            }
        } else if (titleMode == TitleMode.Edit) {
            // The text size is switched to the with-subtitle dimension only when the title was
            // GONE, so later calls keep whatever size it already has.
            editMode.titleView.setText(editMode.titleText);
            if (editMode.titleView.getVisibility() == View.GONE) {
                editMode.titleView.setVisibility(View.VISIBLE);
                editMode.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_subtitle));
            }

            if (TextUtils.isEmpty(editMode.subtitleText)) {
                editMode.subtitleView.setVisibility(View.GONE);
            } else {
                editMode.subtitleView.setVisibility(View.VISIBLE);
                editMode.subtitleView.setText(editMode.subtitleText);
            }
        }
    }

    /**
     * The id map is cleared for every mode, so in search mode it ends up empty. View mode returns
     * with an empty container when rightButtonCount is 0 or less or no item is visible.
     */
    private void updateButtons() {
        itemsById.clear();

        if (titleMode == TitleMode.View) {
            normalMode.rightButtonContainer.removeAllViews();

            if (normalMode.rightButtonCount <= 0) {
                return;
            }

            List<ButtonItem> buttonItems = getButtonItems();

            if (buttonItems.size() <= 0) {
                return;
            }

            int visibleCount = computeVisibleButtonCount(normalMode, buttonItems.size());

            for (int i = 0; i < visibleCount; i++) {
                View buttonView;
                ButtonItem item = buttonItems.get(i);

                // Both branches inflate the same button layout; a custom view replaces the
                // contents of its container instead of using the icon.
                if (item.getCustomView() != null) {
                    buttonView =
                            View.inflate(getContext(), R.layout.th_title_button, null);
                    bindCustomButton(buttonView, item.getCustomView(), item, i);
                } else {
                    buttonView =
                            View.inflate(getContext(), R.layout.th_title_button, null);
                    bindButton(buttonView, item, i, titleButtonColor, normalMode.rightButtonWidth);
                }

                normalMode.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                item.getExtra();
                if (item.id > 0) {
                    itemsById.append(item.id, item);
                }
            }

            // The more button always comes after the inline buttons and holds the items from index
            // visibleCount to the end.
            if (buttonItems.size() > visibleCount) {
                View moreButton =
                        View.inflate(getContext(), R.layout.th_title_button, null);
                bindMoreButton(moreButton, buttonItems, visibleCount, normalMode.rightButtonWidth);
                normalMode.rightButtonContainer.addView(moreButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else if (titleMode == TitleMode.Edit) {

            // In view mode a non-positive count just leaves the container empty. In edit mode it
            // throws IllegalArgumentException, and it does so before the old buttons are removed.
            if (editMode.rightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            editMode.rightButtonContainer.removeAllViews();

            List<ButtonItem> buttonItems = getButtonItems();

            if (buttonItems.size() <= 0) {
                return;
            }

            int visibleCount = computeVisibleButtonCount(editMode, buttonItems.size());

            // Edit mode ignores customView and binds every item as an icon tinted with
            // editTitleButtonColor.
            for (int i = 0; i < visibleCount; i++) {
                View buttonView =
                        View.inflate(getContext(), R.layout.th_title_button, null);
                ButtonItem item = buttonItems.get(i);
                bindButton(buttonView, item, i, editTitleButtonColor, editMode.rightButtonWidth);

                editMode.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                if (item.id > 0) {
                    itemsById.append(item.id, item);
                }
            }

            if (buttonItems.size() > visibleCount) {
                View moreButton =
                        View.inflate(getContext(), R.layout.th_title_button, null);
                bindMoreButton(moreButton, buttonItems, visibleCount, editMode.rightButtonWidth);
                editMode.rightButtonContainer.addView(moreButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Runs on every refreshAll whatever the mode, and always uses the view-mode button colour.
     */
    private void updateSearchColors() {
        searchMode.exitButton.setColorFilter(titleButtonColor);
        searchMode.clearButton.setColorFilter(titleButtonColor);
    }

    /**
     * An empty title hides the subtitle too, even when subtitle text is set.
     */
    private void updateTitleView() {
        if (TextUtils.isEmpty(normalMode.titleText)) {
            normalMode.titleView.setVisibility(View.GONE);
            normalMode.subtitleView.setVisibility(View.GONE);
        } else {
            normalMode.titleView.setVisibility(View.VISIBLE);
            normalMode.titleView.setText(normalMode.titleText);

            // Values of 1 or less leave the max-lines setting from the layout untouched.
            if (normalMode.titleMaxLines > 1) {
                normalMode.titleView.setMaxLines(normalMode.titleMaxLines);
            }

            normalMode.titleView.setTextColor(titleTextColor);
            normalMode.endIconView.setColorFilter(titleTextColor);

            if (TextUtils.isEmpty(normalMode.subtitleText)) {
                normalMode.subtitleView.setVisibility(View.GONE);

                // A positive titleTextSize goes through setTextSize(float), which reads it as sp;
                // otherwise a pixel dimension is used, smaller when a subtitle is present.
                if (normalMode.titleTextSize > 0) {
                    normalMode.titleView.setTextSize(normalMode.titleTextSize);
                } else {
                    normalMode.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size));
                }
            } else {
                normalMode.subtitleView.setVisibility(View.VISIBLE);
                normalMode.subtitleView.setText(normalMode.subtitleText);
                normalMode.subtitleView.setTextColor(subTitleTextColor);

                if (normalMode.titleTextSize > 0) {
                    normalMode.titleView.setTextSize(normalMode.titleTextSize);
                } else {
                    normalMode.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_subtitle));
                }
            }

            // setPadding is absolute, so the 15dp inset is placed on the right by hand for
            // right-to-left layouts.
            if (leftButtonInfo == null) {
                if (DeviceUtils.isRtl(getContext())) {
                    normalMode.titleView.setPadding(0, 0, DensityUtils.dpToPxWithContext(getContext(), 15), 0);
                    normalMode.subtitleView.setPadding(0, 0, DensityUtils.dpToPxWithContext(getContext(), 15), 0);
                } else {
                    normalMode.titleView.setPadding(DensityUtils.dpToPxWithContext(getContext(), 15), 0, 0, 0);
                    normalMode.subtitleView.setPadding(DensityUtils.dpToPxWithContext(getContext(), 15), 0, 0, 0);
                }
            } else {
                normalMode.titleView.setPadding(0, 0, 0, 0);
                normalMode.subtitleView.setPadding(0, 0, 0, 0);
            }

            // The end icon is tinted with titleTextColor above; a null icon also clears any
            // previous image.
            if (normalMode.titleIcon == null) {
                normalMode.endIconView.setImageDrawable(null);
                normalMode.endIconView.setVisibility(View.GONE);
            } else {
                normalMode.endIconView.setImageDrawable(normalMode.titleIcon);
                normalMode.endIconView.setVisibility(View.VISIBLE);
            }

            // The ripple background and clickability are set only when a title listener exists, so
            // a plain title gives no touch feedback.
            if (titleClickListener == null) {
                normalMode.titleContainer.setBackground(null);
                normalMode.titleContainer.setClickable(false);
                normalMode.titleContainer.setOnClickListener(null);
            } else {
                normalMode.titleContainer.setBackgroundResource(R.drawable.th_title_button_bg_selector);
                normalMode.titleContainer.setClickable(true);
                normalMode.titleContainer.setOnClickListener(titleClickListener);
            }
        }
    }

    /**
     * tint is applied only when the item's tintIcon is true. width above 0 overrides the icon's
     * layout width; 0 keeps the width from the layout.
     */
    private void bindButton(View buttonView, ButtonItem item, int position, int tint, int width) {
        ViewGroup.LayoutParams paramsContainer;

        ImageView imageView = buttonView.findViewById(R.id.ib_right_button);

        if (width > 0) {
            paramsContainer = imageView.getLayoutParams();
            paramsContainer.width = width;
            imageView.setLayoutParams(paramsContainer);
        }

        ImageView highlightDotView = buttonView.findViewById(R.id.iv_highlight_dot);
        TextView highlightTextView = buttonView.findViewById(R.id.tv_highlight_text);
        IconSource iconSource = item.getIcon();
        if (iconSource != null) {
            Drawable d = iconSource.resolveDrawable(getContext());
            if (d != null) {
                imageView.setImageDrawable(d);
                // An animated drawable is started at bind time, so it animates as soon as the
                // button is added.
                if (d instanceof AnimationDrawable) {
                    ((AnimationDrawable) d).start();
                }
            }
        }
        if (item.tintIcon) {
            imageView.setColorFilter(tint);
        }

        if (item.getTitleSource() != null) {
            setLongPressHint(imageView, item.getTitleSource().resolveText(getContext()));
        }

        ItemClickListener listener = item.getClickAction();
        if (listener != null) {
            // position is captured when the button is bound and stays the same until the next
            // updateButtons.
            imageView.setOnClickListener(v -> dispatchItemClick(listener, item, position, v));
        }

        // Badge text takes priority: when present the dot is hidden even if the item is
        // highlighted.
        if (!TextUtils.isEmpty(item.getTitle())) {
            highlightTextView.setText(item.getTitle());
            highlightTextView.setVisibility(View.VISIBLE);
            highlightDotView.setVisibility(View.GONE);
        } else {
            highlightDotView.setVisibility(item.isHighlighted() ? View.VISIBLE : View.GONE);
            highlightTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The click and long-press handlers go on the wrapping container, not on the custom view
     * itself.
     */
    private void bindCustomButton(View buttonView, View customView, ButtonItem item, int position) {
        RelativeLayout customRightButtonContainer = buttonView
                .findViewById(R.id.rl_right_button_container);
        customRightButtonContainer.removeAllViews();

        // A custom view may still sit in the button built by an earlier updateButtons; removing it
        // first avoids the "already has a parent" failure in addView.
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) {
            parent.removeView(customView);
        }

        customRightButtonContainer.addView(customView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (item.getTitleSource() != null) {
            setLongPressHint(customRightButtonContainer, item.getTitleSource().resolveText(getContext()));
        }

        ItemClickListener listener = item.getClickAction();
        if (listener != null) {
            customRightButtonContainer.setOnClickListener(v -> dispatchRightItemClick(listener, item, position, v));
        }
    }

    private void setLongPressHint(View view, final CharSequence text) {
        view.setOnLongClickListener(v -> TitleBar.this.showLongClickToast(text, v));
    }

    /**
     * items must hold at least alwaysVisibleButtonCount entries; otherwise it throws. The raw List
     * is cast to ButtonItem element by element.
     */
    private void bindMoreButton(View buttonView, List items, int alwaysVisibleButtonCount, int width) {
        if (alwaysVisibleButtonCount > items.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }

        ImageView imageView = buttonView.findViewById(R.id.ib_right_button);

        if (width > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            imageView.setLayoutParams(params);
        }

        ImageView highlightDotView = buttonView.findViewById(R.id.iv_highlight_dot);

        // A custom icon set through moreButtonIconRes wins; 0 falls back to the library's more
        // icon.
        if (moreButtonIconRes != 0) {
            imageView.setImageResource(moreButtonIconRes);
        } else {
            imageView.setImageResource(R.drawable.th_ic_vector_more);
        }

        imageView.setColorFilter(titleMode == TitleMode.Edit ? editTitleButtonColor : titleButtonColor);
        imageView.setOnClickListener(v -> showPopupMenuClick(items, alwaysVisibleButtonCount, v));

        moreButton = imageView;

        setLongPressHint(moreButton, getContext().getString(R.string.more));


        // Only items hidden in the popup count. For example, with 1 inline item and a highlighted
        // item at index 2, the dot appears. Badge text alone does not light the dot.
        boolean highlighted = false;
        for (int i = alwaysVisibleButtonCount; i < items.size(); i++) {
            if (((ButtonItem) items.get(i)).isHighlighted()) {
                highlighted = true;
                break;
            }
        }

        highlightDotView.setVisibility(highlighted ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new container and window on every call, listing the items from startPosition to the
     * end of the list.
     */
    @SuppressLint("RtlHardcoded")
    private void showPopupMenu(View anchorView, List items, int startPosition) {
        FrameLayout containerView =
                (FrameLayout) View.inflate(getContext(), R.layout.th_popup_actionbar, null);

        LinearLayout popupView = containerView.findViewById(R.id.popup_view_container);

        if (popupBackground != null) {
            popupView.setBackground(popupBackground);
        }

        // With a custom popup view there is no top padding, so that view sits flush with the top;
        // only the bottom padding is kept.
        popupView.removeAllViewsInLayout();

        int containerPaddingTop = (int) context.getResources().getDimension(R.dimen.th_popup_menu_container_padding_top);
        int containerPaddingBottom = (int) context.getResources().getDimension(R.dimen.th_popup_menu_container_padding_bottom);

        if (customPopupView != null) {
            ViewParent vp = customPopupView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(customPopupView);
            }
            popupView.addView(customPopupView);
            popupView.setPadding(0, 0, 0, containerPaddingBottom);
        } else {
            popupView.setPadding(0, containerPaddingTop, 0, containerPaddingBottom);
        }

        // For example, popupElevation 4 gives an 8dp margin on every side of popupView.
        if (popupElevation > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            int margins = DensityUtils.dpToPxWithContext(getContext(), popupElevation * 2);
            params.setMargins(margins, margins, margins, margins);
            popupView.setLayoutParams(params);
            popupView.setElevation(popupElevation);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = startPosition; i < items.size(); i++) {
            ButtonItem item = (TitleBar.ButtonItem) items.get(i);
            LinearLayout popupMenuItemView =
                    (LinearLayout) inflater.inflate(R.layout.th_popup_action_menu_item, popupView, false);
            ImageView menuItemIcon = popupMenuItemView.findViewById(R.id.iv_menu_item_icon);

            IconSource iconSource = item.getIcon();

            if (iconSource != null) {
                Drawable d = iconSource.resolveDrawable(getContext());
                if (d != null) {
                    menuItemIcon.setImageDrawable(d);
                } else {
                    menuItemIcon.setVisibility(View.GONE);
                }
            } else {
                menuItemIcon.setVisibility(View.GONE);
            }
            if (item.tintIcon) {
                if (item.tintColor != 0) {
                    // The tint goes through getResources().getColor, so tintColor must be a colour
                    // resource id.
                    menuItemIcon.setColorFilter(getResources().getColor(item.tintColor));
                } else {
                    menuItemIcon.setColorFilter(getResources().getColor(R.color.th_popup_menu_icon_tint));
                }
            }

            TextView menuItemTitle = popupMenuItemView.findViewById(R.id.tv_menu_item_name);
            // Popup rows need a non-null titleSource; unlike the inline path, this call is not
            // null-checked.
            menuItemTitle.setText(item.getTitleSource().resolveText(getContext()));

            if (item.tintIcon) {
                if (item.tintColor != 0) {
                    menuItemTitle.setTextColor(getResources().getColor(item.tintColor));
                } else {
                    menuItemTitle.setTextColor(getResources().getColor(R.color.th_popup_menu_text_color));
                }
            }

            // Disabled rows are drawn at 30% opacity but keep their click listener;
            // onMenuItemClick ignores them.
            if (item.disabled) {
                menuItemTitle.setAlpha(0.3f);
                menuItemIcon.setAlpha(0.3f);
            }

            // position is the index in the full list, so popup positions continue after the
            // inline ones. With 1 inline button, the popup items report positions 1, 2 and so on.
            final int position = i;
            popupMenuItemView.setOnClickListener(v -> TitleBar.this.onMenuItemClick(item, position, v));

            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView titleTextView = popupMenuItemView.findViewById(R.id.tv_highlight_text);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(item.getTitle());
            } else if (item.isHighlighted()) {
                View dot = popupMenuItemView.findViewById(R.id.iv_highlight_dot);
                dot.setVisibility(View.VISIBLE);
            }

            popupView.addView(popupMenuItemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Measuring with UNSPECIFIED gives the content's natural width, which then fixes the
        // window width.
        containerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = containerView.getMeasuredWidth();

        popupWindow = new PopupWindow(containerView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Chooses the animation by how many rows the popup holds. For example, 4 items starting at
        // 3 gives 1 row and the single-item animation.
        int itemCount = items.size() - startPosition;
        if (itemCount <= 1) {

            popupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation_single);
        } else {

            popupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation);
        }

        // A y offset of minus the anchor height puts the popup's top at the anchor's top instead
        // of below it. For example, a 48px anchor with no elevation gives -48.
        int xOffset = 0;
        int yOffset = -anchorView.getHeight();

        if (popupElevation > 0) {
            xOffset += DensityUtils.dpToPxWithContext(getContext(), popupElevation * 2) * 2;
            yOffset -= DensityUtils.dpToPxWithContext(getContext(), popupElevation * 2) * 2;
        }

        popupWindow.showAsDropDown(anchorView, xOffset, yOffset, Gravity.END | Gravity.BOTTOM);
        // These flags are set after showing, so update() is needed to apply them to the window
        // already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Any dismissal, including an outside touch, reaches onPopupDismissed through this
        // listener.
        popupWindow.setOnDismissListener(() -> onPopupDismissed());
        if (popupListener != null) {
            popupListener.onPopupShow();
        }
    }

    /**
     * Positions the toast by absolute screen coordinates from the top-left, which is why the
     * right-to-left lint warning is suppressed.
     */
    @SuppressLint("RtlHardcoded")
    private void showToast(View anchorView, final CharSequence text) {
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        final int x = location[0];
        final int y = location[1];

        // The x position is clamped at 0 below. For example, an anchor at x=30 with a 40px offset
        // gives -10, so the toast is placed at 0.
        final int offsetX = x - getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_x);

        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT,
                offsetX < 0 ? 0 : offsetX,
                y + anchorView.getHeight() + getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_y));
        toast.show();
    }

    /**
     * Returns a new list on every call, holding only items whose visible flag is set. A null
     * source list yields an empty list, which makes updateButtons stop early.
     */
    private List<ButtonItem> getButtonItems() {
        List<ButtonItem> items = (titleMode == TitleMode.Edit) ? editButtonItems : titleButtonItems;

        List<ButtonItem> visibleItems = new ArrayList<>();
        if (items != null) {
            for (ButtonItem item : items) {
                if (item.isVisible()) {
                    visibleItems.add(item);
                }
            }
        }

        return visibleItems;
    }

    /**
     * Inline slots are min(items, rightButtonCount), minus one when a more button is needed. With
     * 2 slots: 3 items give 1 inline and 2 in the popup, 2 items give 2 inline, and 2 items with
     * the reserve give 1 inline and 1 in the popup. Callers ensure both inputs are at least 1, so
     * the result is never negative.
     */
    private static int computeVisibleButtonCount(ModeViewHolder mode, int itemCount) {
        int visibleCount = Math.min(itemCount, mode.rightButtonCount);
        return mode.reserveMoreSlot || visibleCount < itemCount ? visibleCount - 1 : visibleCount;
    }

    /**
     * Maps a mode to its panel root. The switch covers every enum value, so a non-null mode always
     * returns a view.
     */
    private View getModeView(TitleBar.TitleMode mode) {
        switch (mode) {
            case View:
                return normalMode.rootView;
            case Edit:
                return editMode.rootView;
            case Search:
                return searchMode.rootView;
        }
        return null;
    }

    /**
     * Attributes must be read before initViews, and initViews must finish before updateMode, which
     * uses the view holders.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        configure = new Configurator();
        // defStyleAttr is passed both as the style attribute and as the default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, defStyleAttr);
        titleBgColor = a.getColor(R.styleable.TitleBar_tb_titleBgColor,
                ContextCompat.getColor(getContext(), ThemeUtils.getResourceIdFromAttr(context, R.attr.colorThTitleBarBgPrimary, R.color.th_title_bar_title_bg)));
        titleButtonColor = a.getColor(R.styleable.TitleBar_tb_titleButtonColor,
                ContextCompat.getColor(context, R.color.th_title_bar_title_button));
        titleTextColor = a.getColor(R.styleable.TitleBar_tb_titleTextColor,
                ContextCompat.getColor(context, R.color.th_title_bar_title_text));
        subTitleTextColor = a.getColor(R.styleable.TitleBar_tb_subTitleTextColor,
                ContextCompat.getColor(context, R.color.th_title_bar_subtitle_text));
        editTitleButtonColor = a.getColor(R.styleable.TitleBar_tb_editTitleButtonColor,
                ContextCompat.getColor(context, R.color.th_title_bar_edit_title_button));
        editTitleBgColor = a.getColor(R.styleable.TitleBar_tb_editTitleBgColor,
                ContextCompat.getColor(context, R.color.th_title_bar_edit_title_bg));
        editTitleTextColor = a.getColor(R.styleable.TitleBar_tb_editTitleTextColor,
                ContextCompat.getColor(context, R.color.th_title_bar_edit_title_button));
        elevation = a.getDimension(R.styleable.TitleBar_tb_elevation, getResources().getDimension(R.dimen.th_title_elevation));
        a.recycle();

        // Builds the three view holders that every update method reads.
        initViews();

        updateMode();
    }

    /**
     * Listeners are attached once here; later mode changes only toggle the panel's visibility.
     */
    private void initSearchView(SearchViewHolder searchViewHolder, View rootView) {
        searchViewHolder.rootView = rootView;
        searchViewHolder.exitButton = rootView.findViewById(R.id.th_btn_exit);
        searchViewHolder.searchEditText = rootView.findViewById(R.id.th_et_search);
        searchViewHolder.clearButton = rootView.findViewById(R.id.th_btn_clear_search);

        // The exit button always returns to View, not to previousTitleMode.
        searchViewHolder.exitButton.setOnClickListener(this::onExitClick);
        searchViewHolder.clearButton.setOnClickListener(v -> clearSearchText(searchViewHolder, v));
        searchViewHolder.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including setText calls made by this class.
                if (searchListener != null) {
                    searchListener
                            .onSearchChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The holder is captured so the handler reads the same EditText that raised the action.
        searchViewHolder.searchEditText.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(searchViewHolder, v, actionId, event));
    }

    /**
     * View and edit panels share the same child ids, so initModeView looks them up inside each
     * panel's own root.
     */
    private void initViews() {
        // With a non-null root, inflate attaches the layout to this bar and returns the root, so
        // rootView is this bar itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.th_title_bar, this);

        normalMode = new ModeViewHolder();
        initModeView(normalMode, rootView.findViewById(R.id.mode_view));

        editMode = new ModeViewHolder();
        initModeView(editMode, rootView.findViewById(R.id.mode_edit));

        searchMode = new SearchViewHolder();
        initSearchView(searchMode, rootView.findViewById(R.id.mode_search));
    }

    /**
     * Static and driven only by ids, so the same code wires both the view and edit panels.
     */
    private static void initModeView(ModeViewHolder viewHolder, View rootView) {
        viewHolder.rootView = rootView;
        viewHolder.leftButton = rootView.findViewById(R.id.th_btn_title_left_button);
        viewHolder.leftHighlightDot = rootView.findViewById(R.id.th_iv_left_button_highlight_dot);
        viewHolder.progressBar = rootView.findViewById(R.id.th_progress_bar);
        // findViewById returns null when a panel has no progress bar, so the tint is skipped
        // there.
        if (viewHolder.progressBar != null) {
            viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#AAffffff"),
                    PorterDuff.Mode.SRC_IN);
        }
        viewHolder.titleContainer = rootView.findViewById(R.id.th_v_title);
        viewHolder.titleView = rootView.findViewById(R.id.th_tv_title);
        viewHolder.subtitleView = rootView.findViewById(R.id.th_tv_subtitle);
        viewHolder.endIconView = rootView.findViewById(R.id.th_iv_title_end_icon);
        viewHolder.rightButtonContainer = rootView.findViewById(R.id.ll_right_button_container);
    }

    private void onExitClick(View view) {
        setTitleMode(TitleMode.View);
    }

    /**
     * Public entry point that redraws everything; call it after changing settings. It sets panel
     * visibility and colours first, then title content, then buttons through refreshAll.
     */
    public void updateMode() {
        if (titleMode == TitleMode.View) {
            normalMode.rootView.setVisibility(VISIBLE);
            editMode.rootView.setVisibility(GONE);
            searchMode.rootView.setVisibility(GONE);

            normalMode.rootView.setBackgroundColor(titleBgColor);
            normalMode.titleView.setTextColor(titleTextColor);
        } else if (titleMode == TitleMode.Edit) {
            normalMode.rootView.setVisibility(GONE);
            editMode.rootView.setVisibility(VISIBLE);
            searchMode.rootView.setVisibility(GONE);

            editMode.rootView.setBackgroundColor(editTitleBgColor);
            editMode.titleView.setTextColor(editTitleTextColor);
        } else {
            normalMode.rootView.setVisibility(GONE);
            editMode.rootView.setVisibility(GONE);
            searchMode.rootView.setVisibility(VISIBLE);

            searchMode.rootView.setBackgroundColor(titleBgColor);
            searchMode.searchEditText.setTextColor(titleTextColor);
        }

        // In search mode this changes nothing, since only View and Edit have title content.
        updateTitleContent();

        refreshAll();
        // A bounds outline lets the elevation shadow follow the bar's rectangle.
        setOutlineProvider(ViewOutlineProvider.BOUNDS);
        ViewCompat.setElevation(this, elevation);
    }

    /**
     * Refreshes buttons and colours but not the title text; use updateMode for that.
     */
    public void refreshAll() {
        updateLeftButton();
        updateButtons();
        updateSearchColors();
    }

    /**
     * Asking for the current mode returns early, so previousTitleMode is not overwritten and no
     * listener fires.
     */
    public void setTitleMode(TitleBar.TitleMode mode) {
        if (titleMode == mode) {
            return;
        }
        TitleBar.TitleMode previous = this.titleMode;
        titleMode = mode;
        previousTitleMode = previous;

        updateMode();

        getModeView(previous);
        getModeView(titleMode);

        // The field must be focused before showSoftInput, or the keyboard request has nothing to
        // attach to.
        if (titleMode == TitleMode.Search) {
            searchMode.searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchMode.searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            // Leaving search always drops the field's focus and hides the keyboard, even when the
            // mode change is from View to Edit.
            searchMode.searchEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }

        // The listener runs last and receives the old and new modes.
        if (titleModeListener != null) {
            titleModeListener.onTitleModeChanged(previous, titleMode);
        }
    }

    public TitleBar.Configurator getConfigure() {
        return configure;
    }

    public TitleBar.LeftButtonInfo getLeftButtonInfo() {
        return leftButtonInfo;
    }

    public TitleMode getTitleMode() {
        return titleMode;
    }

    /**
     * Overrides View.isInEditMode, which the framework uses for design-time rendering; here it
     * reports whether the bar is in Edit mode.
     */
    @Override
    public boolean isInEditMode() {
        return titleMode == TitleMode.Edit;
    }

    /**
     * dismiss() triggers the dismiss listener, so the custom popup view is detached and
     * onPopupDismiss fires before the field is cleared.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Shared shape for the view and edit panels; the search panel has its own holder.
     */
    private static class ModeViewHolder {
        View rootView;
        ImageView leftButton, leftHighlightDot;
        View titleContainer;
        TextView titleView, subtitleView;
        ImageView endIconView;
        ProgressBar progressBar;
        LinearLayout rightButtonContainer;
        String titleText, subtitleText;
        float titleTextSize;
        /**
         * Two inline slots by default; a width of 0 keeps each button's width from the layout.
         */
        int rightButtonCount = 2, rightButtonWidth = 0;
        int titleMaxLines;
        Drawable titleIcon;
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        boolean reserveMoreSlot;
    }

    private static class SearchViewHolder {
        View rootView;
        ImageView exitButton, clearButton;
        EditText searchEditText;
    }

    /**
     * Only the view panel is affected, and nothing is redrawn until the next refreshAll or
     * updateMode.
     */
    public void setRightButtonCount(int count) {
        normalMode.rightButtonCount = count;
    }

    /**
     * Setting the text fires onSearchChanged through the TextWatcher.
     */
    public void setSearchText(String s) {
        searchMode.searchEditText.setText(s);
    }

    /**
     * Stored for later updateMode calls and applied at once in View or Search. In Edit nothing
     * visible changes, because that panel uses editTitleBgColor.
     */
    public void setTitleBackgroundColor(int color) {
        titleBgColor = color;
        if (titleMode == TitleMode.View) {
            normalMode.rootView.setBackgroundColor(color);
        } else if (titleMode == TitleMode.Search) {
            searchMode.rootView.setBackgroundColor(color);
        }
    }
}
