/*
 * Builds the update prompt from the VersionInfo in its arguments, with a header image on wide
 * screens, a title, one row per description line, and Update, Not now and Skip buttons. Button
 * clicks and the forced or skippable decisions go to the UpdateController singleton, which must be
 * inited before the view is built. Missing arguments, a missing activity or missing version info
 * each yield a blank View instead of the dialog. Update sets inAppUpdateRequested so that dismiss
 * handling in a subclass can tell that Play's flow is under way.
 */
package com.welvelix.common.appupdate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util2.DensityUtils;
import app.util2.DeviceUtils;

import com.welvelix.common.appupdate.UpdateController.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import dialog.ThinkDialogFragment;

public class UpdateDialogFragment extends ThinkDialogFragment {
    /**
     * Set when Update handed the version to Play's in-app update, which answers later.
     */
    boolean inAppUpdateRequested;

    /**
     * The key versionInfo has to match the one onCreateView reads back.
     */
    static Bundle createArguments(VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putParcelable("versionInfo", versionInfo);
        return args;
    }

    /**
     * Wide means a shortest side of at least 500 dp, so 600 dp gives true and 411 dp gives false.
     * Without an activity the result is false.
     */
    private boolean isWideScreen() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return false;
        } else {
            float shortestSideDp = DeviceUtils.getShortestSideDp(activity);
            return shortestSideDp >= 500.0F;
        }
    }

    /**
     * Re-evaluates the header image after rotation or resize, hiding it on narrow screens. The
     * blank view shown without version info has no header image.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootView = this.getView();
        if (rootView != null) {
            ImageView indicateImage = rootView.findViewById(R.id.iv_indicate_image);
            if (indicateImage == null) {
                return;
            }
            // Visibility here depends only on width and not on imageUrl, so a wide screen shows
            // the view even when no image was loaded into it.
            if (!this.isWideScreen()) {
                indicateImage.setVisibility(View.GONE);
            } else {
                indicateImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        // Each of the three early returns gives an empty View, so the dialog has no content.
        if (args == null) {
            return new View(this.getContext());
        } else if (this.getActivity() == null) {
            return new View(this.getContext());
        } else {
            final VersionInfo versionInfo = args.getParcelable("versionInfo");
            if (versionInfo == null) {
                return new View(this.getContext());
            } else {
                View view = View.inflate(this.getActivity(), R.layout.dialog_update, null);
                ImageView indicateImage = view.findViewById(R.id.iv_indicate_image);
                // The image is loaded only when the URL is non-empty and the screen is wide;
                // otherwise the view keeps its layout defaults.
                if (!TextUtils.isEmpty(versionInfo.imageUrl) && this.isWideScreen()) {
                    indicateImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) indicateImage.getLayoutParams();
                    // Adds a 5 dp bottom margin converted to pixels for the activity's density,
                    // which is 10 px at a density of 2.
                    marginLayoutParams.setMargins(0, 0, 0, DensityUtils.dpToPxWithContext(Objects.requireNonNull(this.getActivity()), 5.0F));
                    indicateImage.requestLayout();
                    UpdateController.getInstance().loadImage(versionInfo.imageUrl, indicateImage);
                }

                Button positiveButton = view.findViewById(R.id.btn_positive);
                positiveButton.setText(R.string.update);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // handleUpdateClick runs before the dismiss, so the fragment's activity
                        // is still available to it.
                        UpdateController.getInstance().handleUpdateClick(UpdateDialogFragment.this, versionInfo);
                        // Set after handleUpdateClick and before the dismiss, so the dismiss
                        // handling sees it. It is true only for InAppUpdate.
                        inAppUpdateRequested = versionInfo.updateMode == UpdateController.UpdateMode.InAppUpdate;
                        UpdateDialogFragment.this.dismissInActivity(getActivity());
                    }
                });
                TextView negativeButton = view.findViewById(R.id.btn_not_now);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Not now only closes the dialog and stores nothing, so the same version
                        // can be offered again.
                        UpdateDialogFragment.this.dismissInActivity(getActivity());
                    }
                });
                TextView skipUpdateButton = view.findViewById(R.id.btn_skip);
                skipUpdateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button is visible only when the checks below find the version
                        // skippable, so skipUpdate's own check normally passes.
                        UpdateController.getInstance().skipUpdate(UpdateDialogFragment.this, versionInfo);
                        UpdateDialogFragment.this.dismissInActivity(getActivity());
                    }
                });
                // A forced version hides the whole Not now and Skip row, leaving Update as the
                // only button. A version that is not forced but not skippable keeps Not now and
                // hides Skip. Both calls throw if UpdateController.init was never called.
                if (UpdateController.getInstance().isForceUpdate(versionInfo)) {
                    LinearLayout negativeButtons = view.findViewById(R.id.ll_negative_buttons);
                    negativeButtons.setVisibility(View.GONE);
                } else if (!UpdateController.getInstance().isSkippable(versionInfo)) {
                    skipUpdateButton.setVisibility(View.GONE);
                }

                TextView titleTextView = view.findViewById(R.id.tv_title);
                if (TextUtils.isEmpty(versionInfo.title)) {
                    // Without a title, falls back to a string resource formatted with versionName.
                    titleTextView.setText(this.getString(R.string.update_title_with_version, versionInfo.versionName));
                } else {
                    titleTextView.setText(versionInfo.title);
                }

                ListView updateListView = view.findViewById(R.id.lv_update);
                // One list row per description line. A null or empty array hides the list.
                if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
                    String[] from = new String[]{"ItemMessage"};
                    int[] to = new int[]{R.id.tv_list_item_update_content};
                    List<Map<String, String>> dataList = new ArrayList();

                    for (String description : versionInfo.descriptions) {
                        Map<String, String> item = new HashMap();
                        item.put("ItemMessage", description);
                        dataList.add(item);
                    }

                    SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), dataList, R.layout.dialog_update_item, from, to);
                    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                        public boolean setViewValue(View view, Object data, String textRepresentation) {
                            // Returning false lets SimpleAdapter bind a null value itself.
                            if (data == null) {
                                return false;
                            } else {
                                String dataStr = (String) data;
                                if (view.getId() == R.id.tv_list_item_update_content) {
                                    TextView contentTextView = (TextView) view;
                                    contentTextView.setText(dataStr);
                                }

                                // Returns true for any non-null value, even for a different view
                                // id, so SimpleAdapter never applies its own binding to it.
                                return true;
                            }
                        }
                    });
                    updateListView.setAdapter(adapter);
                } else {
                    updateListView.setVisibility(View.GONE);
                }

                return view;
            }
        }
    }
}
