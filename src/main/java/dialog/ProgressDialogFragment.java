/*
 * Shows a progress dialog that can switch to a result view with a success, warning or failure
 * icon. Builder fills a ProgressParams, which is parceled into the fragment's arguments.
 * onCreateView reads it back, or reads saved state after recreation, and sets the bar, texts and
 * buttons from it. After recreation it finds the listener again through the host activity's
 * ListenerLookup. isResultView decides whether a cancel reports onDone or onCancelled. The params,
 * listener id, result flag and result state are saved across recreation.
 */
package dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ui.ResultState;
import app.market.ThemeUtils;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.CircularProgressBar;

public class ProgressDialogFragment extends ThinkDialogFragment {

    private static final String KEY_PARAMETER = "parameter";
    private static final String KEY_IS_RESULT_VIEW = "is_result_view";
    private static final String KEY_DIALOG_STATE = "dialog_state";
    private static final String KEY_LISTENER_ID = "listener_id";

    /**
     * Read by every view update, so it must be set, as onCreateView does, before any view method
     * runs.
     */
    private ProgressParams params;
    private boolean isResultView;
    /**
     * Decides which icon showResultView draws. It stays SUCCESS until showResult or restored state
     * changes it.
     */
    private ResultState dialogState = ResultState.SUCCESS;
    private long startTime;
    /**
     * Kept so onDismiss can close the confirmation alert if it is still open.
     */
    private AlertDialog cancelDialog;
    private Listener listener;
    /**
     * Saved in instance state because the listener object itself is lost on recreation.
     * restoreListener resolves it again from this id.
     */
    private String listenerId;
    /**
     * Set by notifyListener after its first run, so onCancelled is sent at most once.
     */
    private boolean notified;

    private TextView messageView;
    private CircularProgressBar progressBar;
    private TextView percentageView;
    private TextView progressValueView;
    private TextView subMessageView;
    private Button cancelButton;
    private Button doneButton;
    private Button secondButton;
    private ImageView resultImage;
    private TextView linkButton;
    private FrameLayout topExtendArea;
    private FrameLayout bottomExtendArea;

    /**
     * Line limit for the sub-message. onCreateView applies it only when it is above zero, with an
     * end ellipsis.
     */
    private int maxLines;


    /**
     * Stores the parameters under KEY_PARAMETER, the key onCreateView reads when there is no saved
     * state.
     */
    protected static Bundle createArguments(ProgressParams parameter) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PARAMETER, parameter);
        return args;
    }

    /**
     * Used when neither the arguments nor saved state hold parameters. Subclasses may override it
     * to supply their own defaults.
     */
    protected ProgressParams createParameters() {
        return new ProgressParams();
    }

    /**
     * Keeps the listener's id as well, so the id can be saved and resolved later. A null listener
     * clears the listener but leaves any earlier id in place.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if(this.listener != null) {
            this.listenerId = listener.getId();
        }
    }

    /**
     * The result view reports onDone; otherwise the dialog was still in progress, so it reports
     * onCancelled, once.
     */
    private void notifyListener() {
        if (isResultView) {
            if (listener != null) {
                listener.onDone(this);
            }
        } else {
            // Guarded by notified, so repeated cancels report onCancelled once. The onDone branch
            // above has no such guard.
            if (listener != null && !notified) {
                listener.onCancelled(this);
            }
        }
        // Set on both paths, after the callback has run.
        notified = true;
    }

    /**
     * Makes the whole link text one clickable span that reports linkId to the listener.
     * LinkMovementMethod is what routes taps on the TextView to the span.
     */
    private void setupLinkButton() {
        linkButton.setMovementMethod(LinkMovementMethod.getInstance());
        linkButton.setClickable(true);
        final SpannableString text = new SpannableString(params.linkText);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onLinkClicked(ProgressDialogFragment.this, params.linkId);
                }
                // Moves the selection to the start so the tapped text does not stay selected.
                Selection.setSelection(text, 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The span can be drawn while getContext is null. The color then stays as
                // super.updateDrawState left it.
                Context context = getContext();
                if (context == null) {
                    return;
                }

                int colorResId = ThemeUtils.getResourceIdFromAttr(context,
                        R.attr.colorThSecondary, R.color.th_clickable_span);
                ds.setColor(ContextCompat.getColor(context, colorResId));
            }
        }, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        linkButton.setText(text);
        Context context = getContext();
        if (context != null) {
            // A transparent highlight stops the press highlight from covering the link.
            linkButton.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key while it is cancelable. It
     * reports onDone in the result view and onCancelled otherwise.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyListener();
    }

    /**
     * Asks for confirmation instead of cancelling at once. Only Yes notifies the listener, No just
     * closes the alert, and the progress dialog itself stays open.
     */
    private void onCancelClicked(View v) {
        FragmentActivity activity = getActivity();
        // With no activity to host the alert, the click is ignored.
        if (activity == null) {
            return;
        }
        cancelDialog = new ThinkDialogFragment.AlertBuilder(activity)
                .setTitleRes(R.string.cancel)
                .setMessageRes(R.string.th_cancel_confirm)
                .setPositiveButton(R.string.yes, this::onConfirmClicked)
                .setNegativeButton(R.string.no, null)
                .create();
        cancelDialog.setOwnerActivity(activity);
        cancelDialog.show();
    }

    private void onConfirmClicked(@NonNull DialogInterface dialog, int which) {
        notifyListener();
    }

    /**
     * Reports onDone directly rather than through notifyListener, so the notified flag is not
     * changed.
     */
    private void onDoneClicked(View v) {
        dismissInActivity(getActivity());
        if (listener != null) {
            listener.onDone(this);
        }
    }

    /**
     * Takes parameters from the arguments on first creation, or from saved state after recreation,
     * when the result flag, result state and listener id also come back.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();
        if (savedInstanceState == null) {
            if (null != getArguments()) {
                params = getArguments().getParcelable(KEY_PARAMETER);
            }
        } else {
            params = savedInstanceState.getParcelable(KEY_PARAMETER);
            listenerId = savedInstanceState.getString(KEY_LISTENER_ID);
            isResultView = savedInstanceState.getBoolean(KEY_IS_RESULT_VIEW);
            dialogState = ResultState.fromValue(savedInstanceState.getInt(KEY_DIALOG_STATE));
        }

        // Neither source held parameters, so the defaults from createParameters are used.
        if (null == params) {
            params = createParameters();
        }

        // Under autoIndeterminate, a maximum of 0 or 1 means progress cannot be measured. For
        // example, maxValue 1 gives a spinning bar, while maxValue 50 gives a percentage bar.
        if (params.autoIndeterminate) {
            params.indeterminate = params.maxValue <= 1;
        }

        View view = inflater.inflate(R.layout.th_dialog_progress, container);
        messageView = view.findViewById(R.id.tv_message);
        progressBar = view.findViewById(R.id.cpb_line);
        percentageView = view.findViewById(R.id.tv_percentage);
        progressValueView = view.findViewById(R.id.tv_progress_value);
        subMessageView = view.findViewById(R.id.tv_sub_message);
        cancelButton = view.findViewById(R.id.btn_cancel);
        doneButton = view.findViewById(R.id.btn_done);
        secondButton = view.findViewById(R.id.btn_second_button);
        // -1 means no custom color, so the bar keeps its own.
        if (params.progressColor != -1) {
            progressBar.setProgressColor(params.progressColor);
        }
        // maxLines is only applied when it is above zero.
        if (maxLines > 0) {
            subMessageView.setLines(maxLines);
            subMessageView.setEllipsize(TextUtils.TruncateAt.END);
        }
        topExtendArea =view.findViewById( R.id.v_extend_area_top);
        bottomExtendArea = view.findViewById(R.id.v_extend_area_bottom);
        resultImage=view.findViewById(R.id.iv_result);
        linkButton=view.findViewById(R.id.tv_link_button);
        // The screen is kept on only while this view is attached.
        view.setKeepScreenOn(params.keepScreenOn);

        // Without buttons the dialog can't be cancelled and the cancel button is hidden. Button
        // mode shows the button but blocks the back key. BackKey hides the button and allows the
        // back key. ButtonAndBackKey allows both.
        if (!params.showButton) {
            setResultMode(false);
            cancelButton.setVisibility(View.GONE);
        } else if (params.dismissMode == DismissMode.Button) {
            setResultMode(false);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            setResultMode(true);

            if (params.dismissMode == DismissMode.BackKey) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The link is set up only when link text is present.
        if (!TextUtils.isEmpty(params.linkText)) {
            setupLinkButton();
        }

        resultImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(params.indeterminate);
        // The bar always runs from 0 to 100. For example, currentValue 30 of maxValue 120 gives
        // 30*100/120 = 25. A maxValue of 0 is skipped so nothing is divided by zero.
        if (!params.indeterminate) {
            progressBar.setMax(100);
            if (params.maxValue > 0) {
                progressBar.setProgress((int) (params.currentValue * 100 / params.maxValue));
            }
        }
        percentageView.setVisibility(params.indeterminate ? View.GONE : View.VISIBLE);
        progressValueView.setVisibility(params.indeterminate ? View.GONE : View.VISIBLE);

        // Overrides the line above, hiding the value text even when progress is determinate.
        if (params.hideProgressValue) {
            progressValueView.setVisibility(View.GONE);
        }

        subMessageView.setVisibility(View.GONE);

        // The cancel button opens a confirmation alert rather than cancelling directly.
        cancelButton.setOnClickListener(this::onCancelClicked);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(this::onDoneClicked);

        // Fills the percentage and value texts before the dialog is first shown.
        updateProgress();
        messageView.setText(params.message);

        // After recreation in the result view, the result layout replaces the progress setup
        // above.
        if (isResultView) {
            showResultView();
        }

        // The listener object is lost only on recreation, so it is looked up again only then.
        if (savedInstanceState != null) {
            restoreListener();
        }

        return view;
    }

    /**
     * Needs the host activity to implement ListenerLookup. Otherwise the listener stays null and
     * events are not delivered.
     */
    private void restoreListener() {
        if (!(getActivity() instanceof ListenerLookup)) {
            return;
        }
        ListenerLookup listenerLookup = (ListenerLookup) getActivity();

        // If the activity no longer handles this tag, dismissal is posted to the thread's looper
        // so it runs after view creation finishes.
        if (!listenerLookup.hasListener(params.tag)) {
            new Handler().post(this::dismissSafely);
            return;
        }

        // listenerId is null when no listener was ever set, and the listener then stays null.
        if (listenerId != null) {
            listener = listenerLookup.getListener(listenerId);
        }
    }
    /**
     * Runs from the posted Handler task, reading the activity at the time it runs.
     */
    private void dismissSafely() {
        dismissInActivity(getActivity());
    }

    /**
     * Whether the back key may cancel the dialog. It leaves isResultView alone, which decides
     * between onDone and onCancelled.
     */
    private void setResultMode(boolean cancelable) {
        setCancelable(cancelable);
    }

    /**
     * Refreshes the bar and texts from params and expects the views to be inflated already. It
     * repeats the autoIndeterminate rule, so a changed maxValue can switch mode: a maxValue going
     * from 0 to 200 turns the spinning bar into a percentage bar.
     */
    @SuppressLint("SetTextI18n")
    private void updateProgress() {
        if (params.autoIndeterminate) {
            params.indeterminate = params.maxValue <= 1;
            progressBar.setIndeterminate(params.indeterminate);
            percentageView.setVisibility(params.indeterminate ? View.GONE : View.VISIBLE);
        }

        if (!params.indeterminate && params.maxValue > 0) {
            // Truncating integer percentage, so 199 of 200 gives 99. The math is done in long
            // before the cast.
            int percentage = (int) (params.currentValue * 100 / params.maxValue);
            percentageView.setText(getString(R.string.th_percentage_text, percentage));
            progressBar.setProgress(percentage);
            // Shown as current/max, for example "30/120".
            progressValueView.setText(params.currentValue + "/" + params.maxValue);
        }
    }

    /**
     * Hides every progress widget and the cancel, second and link buttons, then shows the state's
     * icon and the done button.
     */
    private void showResultView() {

        messageView.setText(params.message);

        doneButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        percentageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressValueView.setVisibility(View.GONE);
        subMessageView.setVisibility(View.GONE);
        linkButton.setVisibility(View.GONE);
        resultImage.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.GONE);

        // Only the success icon, which is also used for any state other than FAILED or WARNING, is
        // tinted with the theme's primary color.
        boolean tintColor = false;
        int res;
        switch (dialogState) {
            case FAILED:
                res = R.drawable.th_ic_vector_failed;
                break;
            case WARNING:
                res = R.drawable.th_ic_vector_warning;
                break;
            default:
                res = R.drawable.th_ic_vector_success;
                tintColor = true;
        }
        resultImage.setImageResource(res);

        if (tintColor && getContext() != null) {
            int primaryColor = ThemeUtils.getPrimaryColorRes(getContext());
            // A resource id of 0 means no primary color was found, so the icon keeps its own
            // colors.
            if (primaryColor != 0) {
                resultImage.setColorFilter(ContextCompat.getColor(getContext(), primaryColor));
            }
        }

        // The result view always lets the back key cancel, and onCancel then reports onDone.
        setResultMode(true);
    }

    /**
     * Switches the shown dialog to its result view: the state's icon and the done button.
     */
    public void showResult(ResultState state) {
        // Must be called after onCreateView, because the views are null before it. The flag makes
        // later cancels report onDone and is saved in instance state.
        isResultView = true;
        dialogState = state;
        showResultView();
    }

    /**
     * Closes a confirmation alert that is still open so it does not outlive the dialog. The
     * listener gets onDismissed on every dismissal.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (null != cancelDialog && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }

        if (listener != null) {
            listener.onDismissed(this);
        }
        super.onDismiss(dialog);
    }

    /**
     * Saves exactly what onCreateView restores. The listener can't be stored, so only its id is
     * kept.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(KEY_PARAMETER, params);
        outState.putString(KEY_LISTENER_ID, listenerId);
        outState.putBoolean(KEY_IS_RESULT_VIEW, isResultView);
        outState.putInt(KEY_DIALOG_STATE, dialogState.getValue());

        super.onSaveInstanceState(outState);
    }

    /**
     * Read in onCreateView only when showButton is true. Its ordinal is parceled, so reordering
     * the constants changes how saved parameters are read back.
     */
    private enum DismissMode {
        Button,
        BackKey,
        ButtonAndBackKey,
    }

    /**
     * 对话框参数类
     */
    protected static class ProgressParams implements Parcelable {
        /**
         * 标签
         */
        public String tag;
        /**
         * 信息
         */
        public String message;
        /**
         * 当前值
         */
        public long currentValue = 0;
        /**
         * 最大值
         */
        public long maxValue = 0;
        /**
         * 是否显示按钮
         */
        public boolean showButton = false;
        /**
         * 解除模式
         */
        public DismissMode dismissMode = DismissMode.Button;
        /**
         * 是否不确定
         */
        public boolean indeterminate = true;
        /**
         * 是否自动不确定
         */
        public boolean autoIndeterminate = true;
        /**
         * 隐藏进度值
         */
        public boolean hideProgressValue = false;

        /**
         * 保持屏幕开启
         */
        public boolean keepScreenOn = false;
        /**
         * 自动关闭延迟
         */
        public long autoDismissDelay = 1500;
        /**
         * 进度颜色
         */
        public int progressColor = -1;
        /**
         * 链接信息
         */
        public String linkText;
        /**
         * 链接id
         */
        public String linkId;

        protected ProgressParams() {

        }

        /**
         * Required by Parcelable. It rebuilds parameters through the parcel constructor.
         */
        public static final Creator<ProgressParams> CREATOR = new Creator<ProgressParams>() {
            @Override
            public ProgressParams createFromParcel(Parcel in) {
                return new ProgressParams(in);
            }

            @Override
            public ProgressParams[] newArray(int size) {
                return new ProgressParams[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the parcel constructor exactly. autoIndeterminate is not
         * written, so a copy read back always has it at its default, true.
         */
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.tag);
            dest.writeString(this.message);
            dest.writeLong(this.currentValue);
            dest.writeLong(this.maxValue);
            dest.writeByte(this.showButton ? (byte) 1 : (byte) 0);
            dest.writeInt(this.dismissMode.ordinal());
            dest.writeByte(this.indeterminate ? (byte) 1 : (byte) 0);
            dest.writeByte(this.hideProgressValue ? (byte) 1 : (byte) 0);
            dest.writeString(this.linkText);
            dest.writeString(this.linkId);
            dest.writeByte(this.keepScreenOn ? (byte) 1 : (byte) 0);
            dest.writeLong(this.autoDismissDelay);
            dest.writeInt(this.progressColor);
        }

        /**
         * Reads fields in the same order as writeToParcel. An out-of-range dismissMode ordinal
         * throws ArrayIndexOutOfBoundsException.
         */
        protected ProgressParams(Parcel in) {
            this.tag = in.readString();
            this.message = in.readString();
            this.currentValue = in.readLong();
            this.maxValue = in.readLong();
            this.showButton = in.readByte() != 0;
            this.dismissMode = DismissMode.values()[in.readInt()];
            this.indeterminate = in.readByte() != 0;
            this.hideProgressValue = in.readByte() != 0;
            this.linkText = in.readString();
            this.linkId = in.readString();
            this.keepScreenOn = in.readByte() != 0;
            this.autoDismissDelay = in.readLong();
            this.progressColor = in.readInt();
        }
    }

    public static class Builder {

        private final Context context;
        private final ProgressParams params;
        private Listener listener;

        public Builder(Context context) {
            // Holds the application context, which is used only to resolve message strings.
            this.context = context.getApplicationContext();
            this.params = new ProgressParams();
        }

        public ProgressDialogFragment build(String tag) {

            // The tag travels in the parameters. After recreation, restoreListener passes it to
            // ListenerLookup.hasListener.
            this.params.tag = tag;
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            // Parameters go in the arguments so they are still there when the fragment is
            // recreated.
            dialog.setArguments(createArguments(params));
            dialog.setListener(listener);
            return dialog;
        }

        /**
         * 设置是否显示按钮
         */
        public Builder setShowButton(boolean showButton) {
            this.params.showButton = showButton;

            return this;
        }

        /**
         * 设置消息资源ID
         */
        public Builder setMessageResId(@StringRes int messageResId) {
            // Resolves the string here, so the parameters store the text, not the resource id.
            return setMessage(context.getString(messageResId));
        }

        /**
         * 设置消息
         */
        public Builder setMessage(String message) {
            this.params.message = message;
            return this;
        }
    }

    /**
     * getId is saved with the dialog's state, so ListenerLookup.getListener can return a listener
     * for it after recreation.
     */
    public interface Listener {
        /**
         * 获取Id
         */
        String getId();

        /**
         * 取消事件
         */
        void onCancelled(ProgressDialogFragment dialog);

        /**
         * 完成事件
         */
        void onDone(ProgressDialogFragment dialog);

        /**
         * 点击事件 链接
         */
        void onLinkClicked(ProgressDialogFragment dialog, String id);

        /**
         * 消失事件监听
         */
        void onDismissed(ProgressDialogFragment dialog);


    }

    /**
    * 根据Id获取到监听对象
    */
    public interface ListenerLookup {

        /**
         * Called with the dialog's tag after recreation. Returning false makes the dialog dismiss
         * itself.
         */
        boolean hasListener(String tag);

        /**
         * Called with the saved listener id. A null result leaves the dialog without a listener.
         */
        Listener getListener(String id);

    }

}
