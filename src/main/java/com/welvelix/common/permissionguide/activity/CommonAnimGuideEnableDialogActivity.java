/*
 * Shows a guide screen that plays a Lottie animation, an HTML-formatted message and a tap label,
 * all read from the launching intent. An extra chooses whether the app icon from the shared guide
 * provider is shown. The screen opens and closes with no transition animation, its only button
 * simply finishes it, and the animation is cancelled when it is destroyed.
 */
package com.welvelix.common.permissionguide.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.ThemedBaseActivity;
import permission.guide.GuideProvider;
import permission.guide.PermissionGuideManager;

public class CommonAnimGuideEnableDialogActivity extends ThemedBaseActivity {

    private LottieAnimationView animationView;

    @Override
    public void finish() {
        // The zero transition is set after super.finish() so it replaces the default exit
        // animation for this close.
        super.finish();
        // Override exit animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Override opening animation
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_anim_guide_enable);

        animationView = findViewById(R.id.lottie_animation);

        // A missing ShouldShowAppIcon extra hides the icon. Missing Message or TapOneWord extras
        // come back as null.
        boolean shouldShowAppIcon = getIntent().getBooleanExtra("ShouldShowAppIcon", false);
        String message = getIntent().getStringExtra("Message");
        String tapOneWord = getIntent().getStringExtra("TapOneWord");

        findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iconView = findViewById(R.id.iv_icon);
        TextView descriptionView = findViewById(R.id.tv_desc);
        TextView tapTwoView = findViewById(R.id.tv_tap_two);

        // The provider is only asked for an icon when one is requested, so an icon-less guide
        // never touches it.
        if (!shouldShowAppIcon) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);

            GuideProvider provider = PermissionGuideManager.getInstance().getProvider();
            iconView.setImageDrawable(provider.getAppIcon());
        }

        descriptionView.setText(Html.fromHtml(message));
        tapTwoView.setText(tapOneWord);

        animationView.playAnimation();
    }

    @Override
    protected void onDestroy() {
        // Stops the running animation before the views are torn down.
        if (animationView != null) {
            animationView.cancelAnimation();
        }

        super.onDestroy();
    }

}
