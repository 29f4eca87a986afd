/*
 * Collects a feedback message, an optional contact address, one or more selected log-file types
 * and up to four attached images, then passes them to the presenter for submission. The start
 * overloads pack the initial type, reason tag, source and trace data into the launching intent,
 * and onCreate reads them back before asking the presenter to load the available types.
 * TypeAdapter and ImageAdapter hold the selection and attachment lists that both the submit button
 * state and submitFeedback read. The contact field is filled through the Google account picker:
 * pendingCallback is set when the picker is launched and is consumed and cleared in
 * onActivityResult. The typed text is saved as a draft whenever the activity stops, and the
 * presenter reports back through the FeedbackView methods.
 */
package com.welvelix.feedback.ui.activity;

import app.contract.FeedbackPresenterInterface;
import app.contract.FeedbackView;
import app.core.TagLogger;
import app.feedback.StringBuilderJoiner;
import app.logs.ImagePickHelper;
import app.logs.LogFileInfo;
import app.logs.LogManager;
import app.market.DialogDismisser;
import permission.PermissionGroupUtils;
import app.text.SimpleTextWatcher;
import app.tracker.EasyTracker;
import app.util2.DensityUtils;
import app.util2.DeviceUtils;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.AccountPicker;
import com.welvelix.common.ui.activity.ThemedBaseActivity;
import com.welvelix.feedback.R;
import com.welvelix.feedback.ui.presenter.FeedbackPresenter;
import com.welvelix.feedback.ui.view.FlowLayoutManager;

import dialog.ProgressDialogFragment;
import dialog.ThinkDialogFragment;

import feedback.ui.FeedbackBinding;

import instance.registry.ProvidedBy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

@ProvidedBy(FeedbackPresenter.class)
public class FeedbackActivity extends ThemedBaseActivity<FeedbackPresenterInterface>
  implements FeedbackView {

  private static final TagLogger LOG = TagLogger.forTag("FeedbackActivity");

  /**
   * The two request codes tell the image-picker result and the account-picker result apart in
   * onActivityResult.
   */
  private static final int REQUEST_CODE_PICK_IMAGE = 28;
  private static final int REQUEST_CODE_PICK_GOOGLE_ACCOUNT = 29;

  private static final String EXTRA_FEEDBACK_TYPE = "open_for_feedback_type";
  private static final String EXTRA_FEEDBACK_REASON_TAG = "feedback_reason_tag";
  private static final String EXTRA_FEEDBACK_SOURCE = "feedback_source";
  private static final String EXTRA_FEEDBACK_TRACE_DATA = "feedback_trace_data";
  /**
   * Read in initViews to prefill the message, but none of the start overloads here put it, so a
   * caller has to add it to the intent directly.
   */
  private static final String EXTRA_CONTENT = "content";

  /**
   * Checked against the raw Editable length in updateSubmitButton but against the trimmed text in
   * onSubmitClick, so "  abc  " (7 chars) enables the button yet still shows the too-short toast.
   */
  private static final int MINIMUM_FEEDBACK_LENGTH = 6;

  /**
   * The same tag is used to show the progress dialog and to dismiss it in showSubmitResult.
   */
  private static final String PROGRESS_DIALOG_TAG = "feedback_progress_dialog";

  private final TypeAdapter typeAdapter = new TypeAdapter();
  private final ImageAdapter imageAdapter = new ImageAdapter();

  private FeedbackBinding binding;

  private String feedbackSource;
  /**
   * Never null after onCreate, because a missing extra falls back to an empty map.
   */
  private Map<String, String> traceData;

  // Receives the account name chosen in the Google account picker
  private Consumer<String> pendingCallback;

  /**
   * Built at field initialisation with this activity; init is called in onCreate and destroy in
   * onDestroy.
   */
  private PermissionGroupUtils permissionHelper =
    new PermissionGroupUtils(this, R.string.feedback);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = FeedbackBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    DeviceUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.feedback_top_bg));
    DeviceUtils.setLightStatusBar(getWindow(), true);

    String fileName = getIntent().getStringExtra(EXTRA_FEEDBACK_TYPE);
    String tag = getIntent().getStringExtra(EXTRA_FEEDBACK_REASON_TAG);
    feedbackSource = getIntent().getStringExtra(EXTRA_FEEDBACK_SOURCE);
    // If the extra is absent, getTraceData returns null, map yields an empty Optional, and the
    // empty map is used instead.
    traceData = Optional.ofNullable(getIntent())
      .map(FeedbackActivity::getTraceData)
      .orElse(Collections.emptyMap());

    // Adapters are attached before the presenter is asked for types, so showFeedbackTypes always
    // has a bound adapter to fill.
    initViews();

    // The check runs after the layout is built, so an uninitialised LogManager crashes the
    // activity during creation.
    if (!LogManager.getInstance(this).isInitialized()) {
      throw new IllegalStateException("FeedbackController is not init");
    }

    getPresenter().loadFeedbackTypes(fileName, feedbackSource);
    getPresenter().setReasonTag(tag);

    permissionHelper.init();
  }

  @Override
  protected void onDestroy() {
    permissionHelper.destroy();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    // Saved on every stop. After a successful submit the fields have already been cleared in
    // showSubmitResult, so an empty draft is stored.
    String content = binding.etContent.getText().toString().trim();
    String contact = binding.etContactMethod.getText().toString().trim();
    getPresenter().saveDraft(content, contact);
    super.onStop();
  }

  /**
   * Each shorter overload fills the missing arguments with null and delegates, ending in the
   * five-argument version.
   */
  public static void start(Activity activity, String feedbackSource) {
    start(activity, null, feedbackSource);
  }

  public static void start(Activity activity, String feedbackType, String feedbackSource) {
    start(activity, feedbackType, null, feedbackSource);
  }

  public static void start(Activity activity,
                           String logFileName,
                           String tag,
                           String feedbackSource) {
    start(activity, logFileName, tag, feedbackSource, null);
  }

  public static void start(Activity activity,
                           String logFileName,
                           String tag,
                           String feedbackSource,
                           @Nullable HashMap<String, String> traceData) {
    Intent intent = new Intent(activity, FeedbackActivity.class);
    // Null type and tag are left out of the intent, so getStringExtra returns null for them in
    // onCreate; source and trace data are put even when null.
    if (logFileName != null) {
      intent.putExtra(EXTRA_FEEDBACK_TYPE, logFileName);
    }

    if (tag != null) {
      intent.putExtra(EXTRA_FEEDBACK_REASON_TAG, tag);
    }

    intent.putExtra(EXTRA_FEEDBACK_SOURCE, feedbackSource);
    intent.putExtra(EXTRA_FEEDBACK_TRACE_DATA, traceData);
    activity.startActivity(intent);
  }

  private void submitFeedback() {
    String contact = binding.etContactMethod.getText().toString().trim();
    String content = binding.etContent.getText().toString().trim();
    // A live view of the selection map; it is copied into a new ArrayList before being handed to
    // the presenter.
    Collection<LogFileInfo> logs = typeAdapter.selectedTypes.values();

    EasyTracker.EventParams params = new EasyTracker.EventParams();
    if (traceData != null && !traceData.isEmpty()) {
      for (Map.Entry<String, String> entry : traceData.entrySet()) {
        params.putString(entry.getKey(), entry.getValue());
      }
    }
    // The type string joins each selected path as "[path]", e.g. paths a and b give "[a][b]" in
    // HashMap iteration order; the StringBuilderJoiner combiner is only used by parallel streams,
    // and this stream is sequential.
    EasyTracker.getInstance().sendEvent("ACT_SubmitMailFeedback", params
      .putString("source", feedbackSource)
      .putString("type", typeAdapter.selectedTypes.values().stream().reduce(
          new StringBuilder(), FeedbackActivity::appendTypeTag,
          new StringBuilderJoiner()).toString()
      ).toMap());
    // The image list is wrapped in a read-only view over the adapter's own list rather than
    // copied.
    getPresenter().submitFeedback(
      content,
      contact,
      binding.ivCheck.isSelected(),
      new ArrayList<>(logs),
      Collections.unmodifiableList(imageAdapter.images));
  }

  /**
   * Raw cast of the serialisable extra; start puts a HashMap here or null.
   */
  private static Map getTraceData(Intent intent) {
    return (Map) intent.getSerializableExtra(EXTRA_FEEDBACK_TRACE_DATA);
  }

  private static StringBuilder appendTypeTag(StringBuilder builder, LogFileInfo info) {
    return builder.append('[').append(info.path).append(']');
  }

  /**
   * Boxed Boolean return types let these helpers serve as Optional.map functions.
   */
  private static Boolean hasFeedbackType(TypeAdapter adapter) {
    return !adapter.selectedTypes.isEmpty();
  }

  private static Boolean isContentLongEnough(Editable editable) {
    return editable.length() >= MINIMUM_FEEDBACK_LENGTH;
  }

  /**
   * The adapter is read back from the RecyclerView; if none is set, the type check is false and
   * the button stays disabled.
   */
  private void updateSubmitButton() {
    boolean hasFeedbackType = Optional.ofNullable(
        (TypeAdapter) binding.rvFeedbackTypes.getAdapter()
      ).map(FeedbackActivity::hasFeedbackType)
      .orElse(false);
    boolean isContentLongEnough = Optional.ofNullable(binding.etContent.getText())
      .map(FeedbackActivity::isContentLongEnough)
      .orElse(false);
    // Non-short-circuit & is used, but both values are already computed, so the result equals &&.
    binding.btnSubmit.setEnabled(hasFeedbackType & isContentLongEnough);
  }

  private void initViews() {
    binding.ivBack.setOnClickListener(this::onCancelClick);

    binding.rvFeedbackTypes.setAdapter(typeAdapter);
    binding.rvFeedbackTypes.setLayoutManager(new FlowLayoutManager());
    // With no item animator, toggling a type chip redraws at once without a change animation.
    binding.rvFeedbackTypes.setItemAnimator(null);

    binding.rvFeedbackImages.setAdapter(imageAdapter);
    binding.rvFeedbackImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    binding.rvFeedbackImages.setHasFixedSize(true);

    // Fires on every layout change of the scroll view; onLayoutChange only acts when the bottom
    // edge moves up.
    binding.vFeedbackScrollview.addOnLayoutChangeListener(this::onLayoutChange);

    binding.btnSubmit.setOnClickListener(this::onSubmitClick);

    binding.etContent.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        updateSubmitButton();
      }
    });

    binding.etContactMethod.setOnFocusChangeListener(this::onContactFocusChange);

    View.OnClickListener attachToggleListener = this::onAttachToggle;
    binding.ivCheck.setOnClickListener(attachToggleListener);

    binding.tvUploadLog.setOnClickListener(attachToggleListener);

    // Log attachment starts selected; its state is passed to the presenter as the attach flag on
    // submit.
    binding.ivCheck.setSelected(true);

    Intent intent = getIntent();
    if (intent != null) {
      // Setting the text fires the text watcher, so the submit button state is recomputed for
      // prefilled content.
      binding.etContent.setText(intent.getStringExtra(EXTRA_CONTENT));
    }
  }

  private void onCancelClick(View view) {
    reportCancel();
    finish();
  }

  private void onLayoutChange(View view,
                              int l,
                              int t,
                              int r,
                              int b,
                              int ol,
                              int ot,
                              int or,
                              int ob) {
    // Keep the contact field visible when the keyboard shrinks the layout
    if (b < ob && binding.etContactMethod.isFocused()) {
      binding.vFeedbackScrollview.fullScroll(View.FOCUS_DOWN);
    }
  }

  private void onSubmitClick(View view) {
    String content = binding.etContent.getText().toString().trim();
    // Checks run in order: length first, then a selected type, then contact, so only the first
    // failing rule is reported.
    if (TextUtils.isEmpty(content) || content.length() < MINIMUM_FEEDBACK_LENGTH) {
      showToast(getString(R.string.toast_too_less_feedback_content, MINIMUM_FEEDBACK_LENGTH));
    } else if (typeAdapter.selectedTypes.isEmpty()) {
      showToast(getString(R.string.toast_no_feedback_type_selected));
    } else if (TextUtils.isEmpty(binding.etContactMethod.getText())) {
      // An empty contact field opens a yes/no dialog instead of submitting straight away.
      showContactMailDialog();
    } else {
      submitFeedback();
    }
  }

  private void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  private void showContactMailDialog() {
    new ThinkDialogFragment.AlertBuilder(this)
      .setMessageRes(R.string.request_contact_mail)
      .setPositiveButton(R.string.yes, this::onAccountDialogYes)
      .setNegativeButton(R.string.no, this::onAccountDialogNo)
      .create()
      .show();
  }

  /**
   * The picker result arrives later in onActivityResult, so setting the callback after launching
   * still takes effect; choosing an account then submits.
   */
  private void onAccountDialogYes(DialogInterface dialog, int which) {
    pickGoogleAccount();
    pendingCallback = this::setContactAndSubmit;
  }

  /**
   * Declining submits with an empty contact.
   */
  private void onAccountDialogNo(DialogInterface dialog, int which) {
    submitFeedback();
  }

  private void pickGoogleAccount() {
    Intent intent = AccountPicker.newChooseAccountIntent(
      new AccountPicker.AccountChooserOptions.Builder()
        .setAllowableAccountsTypes(Arrays.asList("com.google"))
        .build());
    startActivityForResult(intent, REQUEST_CODE_PICK_GOOGLE_ACCOUNT);
  }

  private void setContactAndSubmit(String email) {
    binding.etContactMethod.setText(email);
    submitFeedback();
  }

  private void setContactText(String s) {
    binding.etContactMethod.setText(s);
  }

  /**
   * Each time the contact field gains focus the picker opens; a chosen account replaces the field
   * text without submitting.
   */
  private void onContactFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      pickGoogleAccount();
      pendingCallback = this::setContactText;
    }
  }

  private void onAttachToggle(View view) {
    binding.ivCheck.setSelected(!binding.ivCheck.isSelected());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
      // On RESULT_OK the intent data is read without a null check; an image whose file cannot be
      // resolved is skipped.
      Uri uri = data.getData();
      Optional.ofNullable(ImagePickHelper.getFileFromUri(this, uri))
        .ifPresent(this::addImage);
    } else if (requestCode == REQUEST_CODE_PICK_GOOGLE_ACCOUNT) {
      // On success the pending callback receives the account name; on cancel the presenter is told
      // instead.
      if (resultCode == RESULT_OK) {
        String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Optional.ofNullable(pendingCallback)
          .ifPresent((callback) -> acceptCallback(email, callback));
      } else {
        getPresenter().setAccountPickCanceled(true);
      }
      // Cleared in both cases, so a later picker result cannot reuse an old callback.
      pendingCallback = null;
    }
  }

  private static void acceptCallback(String email, Consumer<String> callback) {
    callback.accept(email);
  }

  /**
   * Appends the file and tells the adapter where. With one image, adding gives size 2 and the
   * count goes from 2 to 3, so position 1 is inserted; with three images, the fourth takes
   * position 3, which was the add slot, so the count stays at 4 and the item is changed.
   */
  private void addImage(File path) {
    imageAdapter.images.add(path);
    int index = imageAdapter.images.size() - 1;
    // At the limit the "add" slot is replaced instead of a new item being inserted
    if (imageAdapter.images.size() >= 4) {
      imageAdapter.notifyItemChanged(index);
    } else {
      imageAdapter.notifyItemInserted(index);
    }
  }

  @Override
  public Context getContext() {
    // The activity itself serves as the context the view interface exposes.
    return this;
  }

  @Override
  public void onBackPressed() {
    reportCancel();
    super.onBackPressed();
  }

  /**
   * Sent from both the back arrow and the system back button.
   */
  private void reportCancel() {
    EasyTracker.getInstance().sendEvent("ACT_CancelMailFeedback",
      Collections.singletonMap("source", feedbackSource));
  }

  @Override
  public void showSubmitResult(boolean success) {
    // Any result closes the progress dialog shown by showSubmittingProgress.
    DialogDismisser.dismissDialogByTag(this, PROGRESS_DIALOG_TAG);
    if (success) {
      // Fields are cleared before finish so the draft written in onStop is empty.
      binding.etContent.setText(null);
      binding.etContactMethod.setText(null);
      showToast(getString(R.string.toast_success_to_feedback));
      finish();
    } else {
      showToast(getString(R.string.toast_fail_to_feedback));
    }
  }

  @Override
  public void showNetworkError() {
    Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
  }

  @Override
  public void showSubmittingProgress(String taskId) {
    ProgressDialogFragment dialog = new ProgressDialogFragment.Builder(this)
      .setMessageResId(R.string.please_wait)
      .build(taskId);
    // Not cancelable, so the user waits until showSubmitResult dismisses it.
    dialog.setCancelable(false);
    dialog.showInActivity(this, PROGRESS_DIALOG_TAG);
  }

  @Override
  public void showFeedbackTypes(List<LogFileInfo> logFiles, int defaultIndex) {
    // The type list is replaced, but earlier selections in selectedTypes are kept.
    typeAdapter.types.clear();
    typeAdapter.types.addAll(logFiles);

    // An out-of-range default, such as -1, selects nothing.
    if (defaultIndex >= 0 && defaultIndex < logFiles.size()) {
      LogFileInfo info = logFiles.get(defaultIndex);
      typeAdapter.selectedTypes.put(info.path, info);
    }
    typeAdapter.notifyDataSetChanged();
  }

  /**
   * Shows the types in list order; the selection is keyed by LogFileInfo.path, so two entries with
   * the same path share one selection.
   */
  private class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {

    final List<LogFileInfo> types = new ArrayList<>();
    final Map<String, LogFileInfo> selectedTypes = new HashMap<>();

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new TypeViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
      LogFileInfo info = types.get(position);
      holder.name.setText(info.name);
      // The selected state is drawn from the map on every bind, so notifyItemChanged is enough to
      // reflect a toggle.
      holder.name.setSelected(selectedTypes.containsKey(info.path));
      holder.itemView.setOnClickListener(
        (view) -> onTypeClicked(holder, info, view));
    }

    private void onTypeClicked(TypeViewHolder holder,
                               LogFileInfo info,
                               View view) {
      // The position is read at click time because the bound position can be out of date;
      // NO_POSITION means a pending layout, and the click is ignored.
      int index = holder.getBindingAdapterPosition();
      if (index != RecyclerView.NO_POSITION) {
        // Toggle the selection of this type
        if (selectedTypes.remove(info.path) == null) {
          selectedTypes.put(info.path, info);
        }
        // Redraws the chip and re-evaluates the submit button, which depends on at least one
        // selection.
        notifyItemChanged(index);
        updateSubmitButton();
      }
    }

    @Override
    public int getItemCount() {
      return types.size();
    }
  }

  private static class TypeViewHolder extends RecyclerView.ViewHolder {

    final TextView name;

    public TypeViewHolder(ViewGroup parent) {
      super(LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.holder_feedback_type, parent, false));
      name = itemView.findViewById(R.id.tv_name);
    }
  }

  /**
   * Positions 0 to images.size() - 1 show attached images, and while fewer than four are attached
   * one more trailing position is the add slot.
   */
  private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    final List<File> images = new ArrayList<>();

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ImageViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
      // A position equal to images.size() is the add slot.
      if (position < images.size()) {
        File image = images.get(position);
        Glide
          .with(holder.image)
          .load(image)
          .apply(
            RequestOptions.bitmapTransform(
              new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(
                  DensityUtils.dpToPxWithContext(getContext(), 8.0F)))))
          .into(holder.image);

        holder.deleteButton.setVisibility(View.VISIBLE);

        holder.image.setOnClickListener((view) -> openImagePreview(image, view));

        // The index to delete is taken from the holder when clicked, not from the bind-time
        // position.
        holder.deleteButton.setOnClickListener((view) -> removeImage(holder, view));
      } else {
        holder.image.setImageResource(R.drawable.ic_add_img);
        holder.deleteButton.setVisibility(View.GONE);
        holder.image.setOnClickListener(this::pickImageClick);
      }
    }

    /**
     * Example: with four images, removing index 1 leaves three, so the count stays at 4 (three
     * images plus the add slot), which matches one removal and one insertion at 3. With two
     * images, only the removal is reported.
     */
    private void removeImage(ImageViewHolder holder, View view) {
      int index = holder.getBindingAdapterPosition();
      if (index != RecyclerView.NO_POSITION) {
        images.remove(index);
        notifyItemRemoved(index);
        // Removing from a full list brings back the "add" slot at the end
        if (images.size() == 3) {
          notifyItemInserted(3);
        }
      }
    }

    private void pickImageClick(View view) {
      pickImage();
    }

    private void openImagePreview(File image, View view) {
      openImage(image);
    }

    @Override
    public int getItemCount() {
      // One extra "add" slot while fewer than four images are attached
      return images.size() < 4 ? images.size() + 1 : images.size();
    }
  }

  private static class ImageViewHolder extends RecyclerView.ViewHolder {

    final ImageView image;
    final ImageView deleteButton;

    public ImageViewHolder(ViewGroup parent) {
      super(LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.holder_feedback_image, parent, false));
      image = itemView.findViewById(R.id.iv_image);
      deleteButton = itemView.findViewById(R.id.iv_delete);
    }
  }

  private void pickImage() {
    // Only read access to external storage is requested before the picker opens.
    String[] permissions =  new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};

    if (permissionHelper.hasPermissions(permissions)) {
      Intent intent = ImagePickHelper.createPickIntent();
      try {
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
      } catch (ActivityNotFoundException e) {
        LOG.logError("Activity not found when choosing lock screen", e);
      }
    } else {
      // When permission is missing, the picker is not opened now; onPermissionResult retries
      // pickImage once the user grants all requested permissions.
      permissionHelper.requestPermissions(permissions,
        this::onPermissionResult,
        false,
        true);
    }
  }

  private void onPermissionResult(List<String> granted,
                                  List<String> denied,
                                  boolean allGranted) {
    // A partial or full denial does nothing further; the retried pickImage checks the permission
    // again.
    if (allGranted) {
      pickImage();
    }
  }

  public void openImage(File path) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The file is turned into a URI by DeviceUtils, and the read-grant flag lets the external
    // viewer open it.
    Uri uri = DeviceUtils.getFileUri(this, path);
    intent.setDataAndType(uri, "image/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }
}
