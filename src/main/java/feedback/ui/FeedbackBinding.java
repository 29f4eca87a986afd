/*
 * Wraps the inflated feedback screen layout. It holds typed references to the submit button, the
 * two text fields, the back and check images, the button row, the two lists, the upload-log text
 * and the scroll container. The inflate methods create R.layout.activity_feedback and pass its
 * root to bind. bind looks up each child by ID and builds the holder only when every one is found.
 * A missing view ends the lookup with a NullPointerException naming that ID, so callers get either
 * a fully populated binding or none.
 */
package feedback.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvelix.feedback.R;

/**
 * Every field is final and set once in the private constructor, so a binding always refers to the
 * views of the one layout that was passed to bind.
 */
public final class FeedbackBinding {
    /**
     * Outermost view of the layout, reachable only through getRoot; bind casts it to FrameLayout
     * before storing it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final EditText etContactMethod;

    @NonNull
    public final EditText etContent;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivCheck;

    @NonNull
    public final LinearLayout llButtons;

    @NonNull
    public final RecyclerView rvFeedbackImages;

    @NonNull
    public final RecyclerView rvFeedbackTypes;

    @NonNull
    public final TextView tvUploadLog;

    @NonNull
    public final NestedScrollView vFeedbackScrollview;

    private FeedbackBinding(@NonNull FrameLayout rootView, @NonNull Button btnSubmit,
            @NonNull EditText etContactMethod, @NonNull EditText etContent, @NonNull ImageView ivBack,
            @NonNull ImageView ivCheck, @NonNull LinearLayout llButtons,
            @NonNull RecyclerView rvFeedbackImages, @NonNull RecyclerView rvFeedbackTypes,
            @NonNull TextView tvUploadLog, @NonNull NestedScrollView vFeedbackScrollview) {
        this.rootView = rootView;
        this.btnSubmit = btnSubmit;
        this.etContactMethod = etContactMethod;
        this.etContent = etContent;
        this.ivBack = ivBack;
        this.ivCheck = ivCheck;
        this.llButtons = llButtons;
        this.rvFeedbackImages = rvFeedbackImages;
        this.rvFeedbackTypes = rvFeedbackTypes;
        this.tvUploadLog = tvUploadLog;
        this.vFeedbackScrollview = vFeedbackScrollview;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates {@link FeedbackBinding} by calling <code>inflate</code> with {@link LayoutInflater} and {@code root=null} and {@code attachToRoot=false}.
     *
     * @param inflater The inflater (not null)
     * @return The new {@link FeedbackBinding} binded layout.
     */
    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the layout params declared on the layout's root are not resolved
        // against any container, and nothing is attached.
        return inflateWithParent(inflater, null, false);
    }

    /**
     * Inflates {@link FeedbackBinding} by calling <code>inflate</code> with {@link LayoutInflater}.
     *
     * @param inflater The inflater (not null)
     * @param root The root view (leave null if <i>attachToRoot=false</i>)
     * @param attachToRoot Whether the inflated view is added to {@code root}
     * @return The new {@link FeedbackBinding} binded layout.
     */
    @NonNull
    public static FeedbackBinding inflateWithParent(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Always inflates with attachToRoot false, so the value returned is the layout's own root
        // rather than root; a non-null root still supplies layout params.
        final View view = inflater.inflate(R.layout.activity_feedback, root, false);
        // When attachToRoot is true, root must be non-null because it is dereferenced on the next
        // line.
        if (attachToRoot) {
            root.addView(view);
        }
        // Binding runs after attaching, so getRoot on the result is the same view that now sits
        // inside root.
        return bind(view);
    }

    /**
     * Binds a {@link FeedbackBinding} to the view.
     *
     * @param view A root view from a provided source (e.g. an inflated array adapter's view from {@link LayoutInflater#inflate(int, ViewGroup)}).
     * @return The new {@link FeedbackBinding} binded layout.
     */
    @NonNull
    public static FeedbackBinding bind(@NonNull View view) {
        // id always holds the last ID tried, so the exception below names exactly the view that
        // failed; for example, if et_content is absent, btn_submit and et_contact_method were
        // found and id is R.id.et_content.
        int id;
        id = R.id.btn_submit;
        // findChildViewById searches the views inside view and returns null when the ID is absent;
        // the result type is inferred from the variable.
        Button btnSubmit = ViewBindings.findChildViewById(view, id);
        if (btnSubmit != null) {
            id = R.id.et_contact_method;
            EditText etContactMethod = ViewBindings.findChildViewById(view, id);
            if (etContactMethod != null) {
                id = R.id.et_content;
                EditText etContent = ViewBindings.findChildViewById(view, id);
                if (etContent != null) {
                    id = R.id.iv_back;
                    ImageView ivBack = ViewBindings.findChildViewById(view, id);
                    if (ivBack != null) {
                        id = R.id.iv_check;
                        ImageView ivCheck = ViewBindings.findChildViewById(view, id);
                        if (ivCheck != null) {
                            id = R.id.ll_buttons;
                            LinearLayout llButtons = ViewBindings.findChildViewById(view, id);
                            if (llButtons != null) {
                                id = R.id.rv_feedback_images;
                                RecyclerView rvFeedbackImages = ViewBindings.findChildViewById(view, id);
                                if (rvFeedbackImages != null) {
                                    id = R.id.rv_feedback_types;
                                    RecyclerView rvFeedbackTypes = ViewBindings.findChildViewById(view, id);
                                    if (rvFeedbackTypes != null) {
                                        id = R.id.tv_upload_log;
                                        TextView tvUploadLog = ViewBindings.findChildViewById(view, id);
                                        if (tvUploadLog != null) {
                                            id = R.id.v_feedback_scrollview;
                                            NestedScrollView vFeedbackScrollview = ViewBindings.findChildViewById(view, id);
                                            if (vFeedbackScrollview != null) {
                                                // Reached only when all ten lookups succeeded; the
                                                // cast requires the root itself to be a FrameLayout.
                                                return new FeedbackBinding((FrameLayout) view, btnSubmit,
                                                        etContactMethod, etContent, ivBack, ivCheck,
                                                        llButtons, rvFeedbackImages, rvFeedbackTypes,
                                                        tvUploadLog, vFeedbackScrollview);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed lookup falls through every nested if to this line; getResourceName turns the
        // numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
