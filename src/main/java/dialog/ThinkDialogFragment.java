/*
 * Shows themed, frame-less alert dialogs as fragments and builds their content from one inflated
 * layout. The fragment half resolves a dialog theme when it is created. It shows or dismisses
 * itself either through a ThinkActivity host or through the support fragment manager. AlertBuilder
 * collects settings through chained setters, and create() builds an AppCompat AlertDialog with the
 * buttons, then fills one content view whose title, message and list sections are switched on or
 * off. For list content, ListAdapter renders ListItem rows and writes selections back into the
 * checked flags of the caller's items, so the caller reads choices from the same objects it passed
 * in.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.market.ThemeUtils;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.ui.R;

import java.util.List;

/**
 * Dialog fragment typed by its host activity, so getHostActivity can return the host without a
 * cast at the call site.
 */
@SuppressWarnings("unused")
public class ThinkDialogFragment<HOST_ACTIVITY extends FragmentActivity> extends DialogFragment {

    /**
     * Supplies an icon for a row whose ListItem has no icon of its own. The adapter calls it while
     * binding the row and makes the icon view visible right after, so the loader may fill the view
     * later.
     */
    public interface ItemIconLoader {
        void load(ImageView iconView, ListItem item, int position);
    }

    /**
     * Chooses the height of the title area, and is read only when an image title is shown.
     */
    public enum TitleSize {
        NORMAL, BIG,
    }

    /**
     * Resolves the thNoFrameDialogTheme attribute from the context's theme, following references.
     * When the attribute is missing or does not resolve to a resource, resourceId stays 0 and the
     * ThDialogFragment style is used instead.
     */
    private int getThemeResId(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.thNoFrameDialogTheme, outValue, true);
        int themeResId = outValue.resourceId;

        if (themeResId == 0) {
            themeResId = R.style.ThDialogFragment;
        }

        return themeResId;
    }

    /**
     * Does nothing when the host is null. A ThinkActivity host is handed the fragment through its
     * own showDialogFragment, and any other host gets the plain fragment manager show with the
     * given tag.
     */
    public void showInActivity(FragmentActivity hostActivity, String tag) {
        if (hostActivity == null) {
            return;
        }

        if (hostActivity instanceof ThinkActivity) {
            ((ThinkActivity) hostActivity).showDialogFragment(this, tag);
        } else {
            show(hostActivity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Applies the no-frame style with the resolved theme; setStyle has to run here, before the
     * dialog is created, for the theme to take effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Without an attached activity there is no theme to resolve, so the default style stays in
        // place.
        if (activity == null) {
            return;
        }
        int themeId = getThemeResId(activity);
        setStyle(STYLE_NO_FRAME, themeId);
    }

    /**
     * Closes the host activity if the fragment is still attached; for a detached fragment this is
     * a no-op.
     */
    protected void finishHostActivity() {
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Mirrors showInActivity: ThinkActivity hosts dismiss through their own method, and other
     * hosts use dismissAllowingStateLoss, which does not throw when the host has already saved its
     * state.
     */
    public void dismissInActivity(FragmentActivity hostActivity) {
        if (hostActivity == null) {
            return;
        }
        if (hostActivity instanceof ThinkActivity) {
            ((ThinkActivity)hostActivity).dismissDialogFragment(this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Unchecked cast of the attached activity. Returns null when detached, and a host of a
     * different type fails with ClassCastException where the result is used as HOST_ACTIVITY.
     */
    @SuppressWarnings("unchecked")
    public HOST_ACTIVITY getHostActivity() {
        return (HOST_ACTIVITY) getActivity();
    }

    /**
     * Mutable builder whose setters each return the builder for chaining; nothing takes effect
     * until create() runs.
     */
    @SuppressWarnings("unused")
    public static class AlertBuilder {

        /**
         * Receives the view produced when a custom title layout is inflated.
         */
        public interface InflatedCallback {
            void onInflated(View view);
        }

        private Context context;
        private CharSequence title = null;
        private Drawable titleIcon;
        private boolean titleSingleLine;
        private boolean noTitle = false;
        private CharSequence comment = null;
        /**
         * -1 means unset; only values above zero are passed to an animated image title.
         */
        private int enterFadeDuration = -1;
        private int exitFadeDuration = -1;
        private TitleSize titleSize = TitleSize.NORMAL;
        private int messageRes = 0;
        private CharSequence message = null;
        /**
         * 0 leaves the message unlimited; any positive value caps the lines and ends the text with
         * an ellipsis.
         */
        private int maxLines = 0;
        private View customView;

        /**
         * Read as left, top, right, bottom, and applied only to the image title area.
         */
        private int[] padding;
        /**
         * Values above zero wrap the context in a ContextThemeWrapper for the AlertDialog builder.
         */
        private int themeResId;

        private CharSequence positiveText = null;
        private CharSequence neutralText = null;
        private CharSequence negativeText = null;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener negativeListener;

        private boolean checkBoxShown = false;
        private CharSequence checkBoxText = null;
        /**
         * Initial state of the optional check box, used only after setCheckBox marks it shown.
         */
        private boolean checkBoxChecked = true;

        private int customLayoutRes;
        private InflatedCallback customViewCallback;

        private Drawable imageTitle;

        /**
         * Only View.VISIBLE counts as having a title; INVISIBLE and GONE both hide the whole title
         * area.
         */
        private int titleVisibility = View.VISIBLE;
        /**
         * Holds a resource id, not a color value, since it is passed to setBackgroundResource.
         */
        private int titleBgColor;

        private List<ListItem> listItems;
        private DialogInterface.OnClickListener listListener;

        private List<ListItem> singleChoiceItems;
        private DialogInterface.OnClickListener singleChoiceListener;

        private List<ListItem> multiChoiceItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

        private ItemIconLoader iconLoader;

        /**
         * Created inside createContentView for whichever list mode wins, and referenced later by
         * the item click listeners.
         */
        private ListAdapter adapter;

        public AlertBuilder(Context context) {
            this.context = context;
            // Resolves the title background resource from the theme attribute, passing th_primary
            // as the fallback resource.
            titleBgColor = ThemeUtils.getResourceIdFromAttr(context, R.attr.colorThDialogTitleBgPrimary, R.color.th_primary);
        }

        public AlertBuilder setTitleIcon(Drawable titleIcon) {
            this.titleIcon = titleIcon;
            return this;
        }

        /**
         * Loads through AppCompatResources so vector drawables work; a non-null image switches the
         * dialog to the image-title layout.
         */
        public AlertBuilder setImageTitleRes(int drawableRes) {
            this.imageTitle = AppCompatResources.getDrawable(context, drawableRes);
            return this;
        }

        public AlertBuilder setTitleSize(TitleSize titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        /**
         * Only ids above zero are used, and they take precedence over setMessage.
         */
        public AlertBuilder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public AlertBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The string is resolved immediately from the id, so an invalid id throws here rather than
         * in create().
         */
        public AlertBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(text);
            negativeListener = listener;
            return this;
        }

        public AlertBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(text);
            positiveListener = listener;
            return this;
        }

        public AlertBuilder setTitleRes(int title) {
            this.title = context.getString(title);
            return this;
        }

        public AlertBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setTitleSingleLine(boolean titleSingleLine) {
            this.titleSingleLine = titleSingleLine;
            return this;
        }

        /**
         * The layout is inflated into the title area, above the normal title views, and only when
         * the title is visible.
         */
        public AlertBuilder setCustomLayout(int layoutRes, InflatedCallback callback) {
            this.customLayoutRes = layoutRes;
            this.customViewCallback = callback;
            return this;
        }

        public AlertBuilder setTitleVisibility(int titleVisibility) {
            this.titleVisibility = titleVisibility;
            return this;
        }

        public AlertBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Items are kept by reference, and clicks change their checked flags in place.
         */
        public AlertBuilder setSingleChoiceItems(List<ListItem> items, DialogInterface.OnClickListener listener) {
            this.singleChoiceItems = items;
            this.singleChoiceListener = listener;
            return this;
        }

        public AlertBuilder setMultiChoiceItems(List<ListItem> items, DialogInterface.OnMultiChoiceClickListener listener) {
            this.multiChoiceItems = items;
            this.multiChoiceListener = listener;
            return this;
        }

        /**
         * Calling this is what makes the check box appear; the builder does not report the box's
         * later state.
         */
        public AlertBuilder setCheckBox(CharSequence text, boolean checked) {
            this.checkBoxShown = true;
            this.checkBoxText = text;
            this.checkBoxChecked = checked;
            return this;
        }

        /**
         * Fills the shared th_alert_dialog layout. The title section picks one of two view groups,
         * suffix 1 for text titles and suffix 2 for image titles, and the message view follows the
         * same choice. The body then shows the first available of: message resource, message text,
         * custom view, single-choice list, plain list, multi-choice list. For example, with both
         * setMessage and setSingleChoiceItems called, only the message appears and no list is
         * built.
         */
        private View createContentView(final Dialog dialog, boolean hasTitle) {
            View view = View.inflate(context, R.layout.th_alert_dialog, null);

            FrameLayout vTitleArea = view.findViewById(R.id.v_title_area);

            ListView lvList = null;

            // Title
            boolean isImageTitle = false;
            if (hasTitle) {
                if (customLayoutRes != 0) {
                    LayoutInflater mInflater = LayoutInflater.from(context);
                    // inflate with a non-null root attaches the layout and returns the root, so
                    // the callback receives the title area itself rather than the layout's top
                    // view.
                    View customView = mInflater.inflate(customLayoutRes, vTitleArea);
                    if (customViewCallback != null) {
                        customViewCallback.onInflated(customView);
                    }
                }

                View vTitleAndIcon1 = view.findViewById(R.id.v_title_and_icon_1);
                TextView tvTitle;
                ImageView ivTitleIcon;

                if (imageTitle != null) {
                    // Image Title
                    isImageTitle = true;

                    ImageView ivImageTitle = view.findViewById(R.id.iv_image_title);
                    ivImageTitle.setVisibility(View.VISIBLE);

                    ivImageTitle.setImageDrawable(imageTitle);
                    if (imageTitle instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable)imageTitle;
                        // Fade durations are applied only when set above zero, then the animation
                        // is started so the title animates as soon as it is shown.
                        if (enterFadeDuration > 0) {
                            animationDrawable.setEnterFadeDuration(enterFadeDuration);
                        }
                        if (exitFadeDuration > 0) {
                            animationDrawable.setExitFadeDuration(exitFadeDuration);
                        }
                        animationDrawable.start();
                    }
                }

                // Image titles use the second title and icon views and hide the first group.
                if (isImageTitle) {
                    tvTitle = view.findViewById(R.id.tv_title_2);
                    ivTitleIcon = view.findViewById(R.id.iv_title_icon_2);

                    vTitleAndIcon1.setVisibility(View.GONE);

                    // Only the image title area gets a fixed height, taken from the BIG or NORMAL
                    // dimension.
                    if (titleSize == TitleSize.BIG) {
                        ViewGroup.LayoutParams params = vTitleArea.getLayoutParams();
                        params.height = context.getResources().getDimensionPixelSize(R.dimen.th_image_title_area_big_height);
                        vTitleArea.setLayoutParams(params);
                    } else if (titleSize == TitleSize.NORMAL) {
                        ViewGroup.LayoutParams params = vTitleArea.getLayoutParams();
                        params.height = context.getResources().getDimensionPixelSize(R.dimen.th_image_title_area_normal_height);
                        vTitleArea.setLayoutParams(params);
                    }
                    vTitleArea.setBackgroundResource(titleBgColor);

                    if (padding != null) {
                        vTitleArea.setPadding(padding[0], padding[1], padding[2], padding[3]);
                    }
                } else {
                    // Text titles keep the first group and hide the second.
                    View vTitleAndIcon2 = view.findViewById(R.id.v_title_and_icon_2);
                    tvTitle = view.findViewById(R.id.tv_title);
                    ivTitleIcon = view.findViewById(R.id.iv_title_icon);

                    vTitleAndIcon2.setVisibility(View.GONE);
                }

                // noTitle hides the text even when a title is set; otherwise a null title also
                // hides it.
                if (noTitle) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    if (title != null) {
                        tvTitle.setText(title);
                        tvTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }
                }
                if (titleIcon != null) {
                    ivTitleIcon.setImageDrawable(titleIcon);
                    ivTitleIcon.setVisibility(View.VISIBLE);
                } else {
                    ivTitleIcon.setVisibility(View.GONE);
                }

                // Keeps a long title on one line, cutting it in the middle so both ends stay
                // readable.
                if (titleSingleLine) {
                    tvTitle.setSingleLine(true);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            } else {
                vTitleArea.setVisibility(View.GONE);
            }

            // Message
            TextView tvMessage;
            // The message view is chosen to match the title layout, and the other message view is
            // hidden so at most one shows.
            if (isImageTitle) {
                tvMessage = view.findViewById(R.id.tv_message_2);
                view.findViewById(R.id.tv_message).setVisibility(View.GONE);
            } else {
                tvMessage = view.findViewById(R.id.tv_message);
                view.findViewById(R.id.tv_message_2).setVisibility(View.GONE);
            }
            // Made visible here, then hidden again below by every branch that does not show text.
            tvMessage.setVisibility(View.VISIBLE);

            if (maxLines > 0) {
                tvMessage.setMaxLines(maxLines);
                tvMessage.setEllipsize(TextUtils.TruncateAt.END);
            }

            // The branches are checked in order, so a message resource suppresses message text, a
            // custom view and all lists alike.
            if (messageRes > 0) {
                tvMessage.setText(messageRes);
            } else if (message != null) {
                tvMessage.setText(message);
            } else if (customView != null) {
                tvMessage.setVisibility(View.GONE);
                LinearLayout llContent = view.findViewById(R.id.ll_content);
                // Existing children of the content area are removed, so the custom view replaces
                // the message and list area in place.
                llContent.removeAllViews();
                llContent.addView(customView);
            } else if (singleChoiceItems != null) {
                tvMessage.setVisibility(View.GONE);
                lvList = view.findViewById(R.id.lv_list);
                lvList.setVisibility(View.VISIBLE);
                adapter = new ListAdapter(singleChoiceItems, ChoiceMode.SingleChoice);
                lvList.setAdapter(adapter);
                // A click clears every other item and checks this one, then redraws the rows so
                // the radio buttons follow; the dialog stays open.
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.selectItem(position);
                        adapter.notifyDataSetChanged();

                        if (singleChoiceListener != null) {
                            singleChoiceListener.onClick(dialog, position);
                        }
                    }
                });
            } else if (listItems != null) {
                tvMessage.setVisibility(View.GONE);
                lvList = view.findViewById(R.id.lv_list);
                lvList.setVisibility(View.VISIBLE);
                adapter = new ListAdapter(listItems, ChoiceMode.OnlyList, iconLoader);
                lvList.setAdapter(adapter);
                // Clicking a row reports the position and closes the dialog; with no listener set,
                // clicks do nothing and the dialog stays open.
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listListener != null) {
                            listListener.onClick(dialog, position);
                            dialog.dismiss();
                        }
                    }
                });
            } else if (multiChoiceItems != null) {
                tvMessage.setVisibility(View.GONE);
                lvList = view.findViewById(R.id.lv_list);
                lvList.setVisibility(View.VISIBLE);
                adapter = new ListAdapter(multiChoiceItems, ChoiceMode.MultipleChoice);
                lvList.setAdapter(adapter);
                // The listener receives the item's checked flag as read after selectItem, or false
                // if the adapter returns no item.
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.selectItem(position);
                        adapter.notifyDataSetChanged();

                        if (multiChoiceListener != null) {
                            multiChoiceListener.onClick(dialog, position, adapter.getItem(position) != null && ((ListItem) adapter.getItem(position)).checked);
                        }
                    }
                });
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            // Shown only if the layout provides tv_comment; without that view the comment is left
            // unset.
            if (comment != null) {
                TextView tvComment = view.findViewById(R.id.tv_comment);
                if (tvComment != null) {
                    tvComment.setVisibility(View.VISIBLE);
                    tvComment.setText(comment);
                }
            }

            // Rows are drawn without dividers in every list mode.
            if (lvList != null) {
                lvList.setDividerHeight(0);
            }

            if (checkBoxShown) {
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                checkBox.setText(checkBoxText);
                checkBox.setChecked(checkBoxChecked);
                checkBox.setVisibility(View.VISIBLE);
            }
            return view;
        }

        /**
         * Buttons are added only for non-null texts, so a button without text is never created.
         * The content view is built after builder.create() so the list listeners can pass the
         * finished dialog to their callbacks. setView uses zero spacing, leaving all padding to
         * the layout.
         */
        public AlertDialog create() {
            AlertDialog.Builder builder;
            if (themeResId > 0) {
                builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(context, themeResId));
            } else {
                builder = new AlertDialog.Builder(context);
            }

            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }

            AlertDialog dialog = builder.create();

            boolean titleVisible = titleVisibility == View.VISIBLE;
            dialog.setView(createContentView(dialog, titleVisible), 0, 0, 0, 0);

            return dialog;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView descView;
        RadioButton radioButton;
        CheckBox checkBox;
        ImageView iconView;
    }

    /**
     * Decides whether rows show no selector, a radio button, or a check box.
     */
    private enum ChoiceMode {
        OnlyList,
        SingleChoice,
        MultipleChoice,
    }

    /**
     * Plain mutable row data; checked is read as the starting state and overwritten by selection
     * clicks.
     */
    public static class ListItem {
        public Drawable icon;
        public CharSequence name;
        public CharSequence desc;
        public boolean checked;
    }

    /**
     * Adapter over the caller's list, which it never copies.
     */
    private static class ListAdapter extends BaseAdapter {

        private List<ListItem> items;
        private ChoiceMode mode;
        private ItemIconLoader iconLoader;

        public ListAdapter(List<ListItem> items, ChoiceMode mode) {
            this.items = items;
            this.mode = mode;
        }

        public ListAdapter(List<ListItem> items, ChoiceMode mode, ItemIconLoader iconLoader) {
            this.items = items;
            this.mode = mode;
            this.iconLoader = iconLoader;
        }

        /**
         * In single-choice mode every item is unchecked first, so exactly one stays checked:
         * selecting 2 after 0 leaves only item 2 checked. In other modes only the given item is
         * set. A null list is a no-op, and a position outside the list throws
         * IndexOutOfBoundsException.
         */
        public void selectItem(int position) {
            if (items == null) {
                return;
            }
            if (mode == ChoiceMode.SingleChoice) {
                // set all unchecked
                for (int i = 0; i < getCount(); i++) {
                    items.get(i).checked = false;
                }
            }
            items.get(position).checked = true;
        }

        /**
         * A null list counts as empty, so the ListView never asks for a row.
         */
        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        /**
         * All rows report id 0; the listeners work by position only.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds one row, reusing the holder from a recycled view when there is one. Every view
         * state is set on each pass, because recycled rows keep the previous item's visibility and
         * checked values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ViewHolder();
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.th_alert_dialog_list_item, parent, false);
                viewHolder.nameView = viewGroup.findViewById(R.id.tv_name);
                viewHolder.descView = viewGroup.findViewById(R.id.tv_desc);
                viewHolder.radioButton = viewGroup.findViewById(R.id.rb_select);
                viewHolder.checkBox = viewGroup.findViewById(R.id.cb_select);
                viewHolder.iconView = viewGroup.findViewById(R.id.iv_icon);
                viewGroup.setTag(viewHolder);
                convertView = viewGroup;
            }

            ListItem listItem = items.get(position);

            // An item's own icon wins. Otherwise the loader fills the view, and only without
            // either is the icon hidden. Only the plain-list adapter receives a loader.
            if (listItem.icon != null) {
                    viewHolder.iconView.setImageDrawable(listItem.icon);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                if (iconLoader != null) {
                    iconLoader.load(viewHolder.iconView, listItem, position);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iconView.setVisibility(View.GONE);
                }
            }

            viewHolder.nameView.setText(listItem.name);

            // A null or empty description hides the second line.
            if (!TextUtils.isEmpty(listItem.desc)) {
                viewHolder.descView.setText(listItem.desc);
                viewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descView.setVisibility(View.GONE);
            }

            // The mode decides which selector is visible, and in both selection modes the checked
            // flag drives it.
            if (this.mode == ChoiceMode.OnlyList) {
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else if (this.mode == ChoiceMode.SingleChoice) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);

                viewHolder.radioButton.setChecked(listItem.checked);
            } else if (this.mode == ChoiceMode.MultipleChoice) {
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);

                viewHolder.checkBox.setChecked(listItem.checked);
            }

            return convertView;
        }
    }

}
