/*
 * Shows a full-screen guide, built from the permission groups passed in the launching intent, that
 * names the permissions to grant and plays an animation on a custom view. start packs the group
 * list as a serializable extra, and onCreate reads it back. onCreate finishes at once when the
 * list is missing or empty; otherwise it fills the view with a title and a description line. Any
 * touch press closes the screen.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import app.core.TagLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.PermissionGroup;

/**
 * 权限引导页面
 */
public class RuntimePermissionGuideActivity extends ThinkActivity {
    private static final TagLogger logger = TagLogger.forClass(RuntimePermissionGuideActivity.class);

    /**
     * Stays null when onCreate finishes early, which is why onDestroy checks it.
     */
    RuntimePermissionGuideView guideView;

    private List<PermissionGroup> permissionGroups;

    /**
     * @return 取到要显示的两行提交显示的内容
     */
    private Pair<String, String> getTitleAndDescription() {
        StringBuilder sb = new StringBuilder();
        String tail;
        String fragment;
        // Group names are deduplicated through a HashSet, so two groups sharing a name resource
        // give one entry. The order of finalDescs, and so the name picked as tail, follows the
        // set's iteration order rather than the input order.
        Set<String> descriptions = new HashSet<String>();
        for (int i = 0; i < permissionGroups.size(); i++) {
            descriptions.add(getString(permissionGroups.get(i).getNameResId()));
        }
        List<String> finalDescs = new ArrayList<String>(descriptions);
        // Needs at least one name; onCreate makes sure the list is not empty before this runs.
        tail = finalDescs.get(0);
        fragment = getString(R.string.desc_runtime_permission, tail);
        // The title embeds the first name. For two names A and B it becomes title(A) followed by
        // desc(B), while the second line describes only the first name in both branches.
        StringBuilder header = sb.append(getString(R.string.desc_title_runtime_permission, tail));
        if (finalDescs.size() == 1) { //只有一个权限
            return Pair.create(header.toString(), fragment);
        } else {
            for (int i = 1; i < finalDescs.size(); i++) {
                header.append(getString(R.string.desc_runtime_permission, finalDescs.get(i)));
            }
            return Pair.create(header.toString(), fragment);
        }
    }

    private void setupGuideView() {
        guideView = findViewById(R.id.v_guide_view);
        Pair<String, String> titleAndDescription = getTitleAndDescription();
        guideView.setTexts(titleAndDescription.first, titleAndDescription.second);
        guideView.restartAnimation();
    }

    /**
     * 启动此activity
     *
     * @param context 调用此activity的父页面
     * @param groups  需要引导授权的权限组
     */
    public static void start(Context context, List<PermissionGroup> groups) {
        Intent intent = new Intent(context, RuntimePermissionGuideActivity.class);
        intent.putExtra("permission_groups", (Serializable) groups);
        // From an activity the launch uses no transition animation; from any other context the
        // new-task flag is added before starting.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch press anywhere closes the guide, and the event is still passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission_guide);
        permissionGroups = (List<PermissionGroup>) getIntent().getSerializableExtra("permission_groups");
        if (permissionGroups == null || permissionGroups.isEmpty()) {
            logger.error("Permission Group is Empty!! Do Not show Guide");
            finish();
            return;
        }
        setupGuideView();
    }

    @Override
    protected void onDestroy() {
        if (guideView != null) {
            guideView.stopAnimation();
        }
        super.onDestroy();
    }
}
