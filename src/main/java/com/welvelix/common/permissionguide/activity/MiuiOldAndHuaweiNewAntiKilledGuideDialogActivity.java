/*
 * Shows a guide dialog that cannot be cancelled and finishes its host activity when dismissed. The
 * header is filled from the shared GuideProvider: a tinted background panel, the app icon and a
 * guide icon. The message joins two string resources with an HTML line break, and the second is
 * formatted with the provider's title. While the fragment is started, the panel runs a looping
 * animation. onStart posts slideDownRunnable. The end of the slide down starts the slide up, and
 * the end of the slide up posts the runnable again. onStop clears the animation and removes the
 * runnable.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;

import dialog.ThinkDialogFragment;
import permission.guide.GuideProvider;
import permission.guide.PermissionGuideManager;

/**
 * The host activity only supplies the dialog fragment; the fragment closes this activity when it
 * is dismissed.
 */
public class MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        // The fragment is shown under the tag "HowToDoDialogFragment"; the other guide activities
        // in this package use the same tag.
        MiuiHowToDoDialogFragment.newInstance().showInActivity(this, "HowToDoDialogFragment");
    }

    public static class MiuiHowToDoDialogFragment extends ThinkDialogFragment {
        /**
         * The animation listeners use lockIcon and panelView, and they are assigned in the inflate
         * callback. onStart and onStop call panelView directly, so they rely on that callback
         * having run first.
         */
        private ImageView lockIcon;
        private View panelView;
        private Animation slideDownAnimation;
        private Animation slideUpAnimation;

        public static MiuiHowToDoDialogFragment newInstance() {
            MiuiHowToDoDialogFragment fragment = new MiuiHowToDoDialogFragment();
            // A fragment that cannot be cancelled ignores back presses and taps outside the
            // dialog, so the dialog's own button is the way to close it.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final GuideProvider guideProvider = PermissionGuideManager.getInstance().getProvider();
            String title = guideProvider.getTitle();

            // The two lines are joined with "<br>" because the text goes through Html.fromHtml,
            // where a plain newline would be collapsed into a space.
            String msg = getString(R.string.dialog_msg_miui_how_to_anti_killed_1) + "<br>" +
                    getString(R.string.dialog_msg_miui_how_to_anti_killed_2, title);

            // Both animations are loaded here, but their listeners are attached only once the
            // layout is inflated and the views they touch exist.
            slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.miui_anti_killed_slide_down);
            slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.miui_anti_killed_slide_up);

            return new ThinkDialogFragment.AlertBuilder(getContext())
                    .setCustomLayout(R.layout.dialog_title_anti_killed_miui, new AlertBuilder.InflatedCallback() {
                        @Override
                        public void onInflated(View layout) {
                            ((ImageView) layout.findViewById(R.id.iv_background_panel))
                                    .setColorFilter(guideProvider.getColor());

                            // The lock icon is kept in a field because the slide listeners hide
                            // and show it on each cycle.
                            lockIcon = layout.findViewById(R.id.iv_lock_icon);

                            ((ImageView) layout.findViewById(R.id.iv_app_icon))
                                    .setImageDrawable(guideProvider.getAppIcon());
                            ((ImageView) layout.findViewById(R.id.iv_app))
                                    .setImageDrawable(guideProvider.getIcon());

                            // panelView both runs the two animations and posts slideDownRunnable,
                            // so the whole loop depends on this view.
                            panelView = layout.findViewById(R.id.v_app_screen);

                            // The listeners are set only after lockIcon and panelView are
                            // assigned, because both listeners use those fields.
                            setAnimationListeners();
                        }
                    })
                    .setTitleSize(ThinkDialogFragment.TitleSize.BIG)
                    .setTitleRes(R.string.dialog_title_how_to_anti_killed)
                    .setMessage(Html.fromHtml(msg))
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        // Slide down hides the lock icon and is followed by slide up, which shows it again
        // and schedules the next slide down.
        private void setAnimationListeners() {
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    lockIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chaining here makes the slide up start only once the slide down has
                    // finished, on the same view.
                    panelView.startAnimation(slideUpAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lockIcon.setVisibility(View.VISIBLE);

                    // The next slide down starts 3000 ms after the icon reappears. The first cycle
                    // instead waits the 2000 ms posted by onStart.
                    panelView.postDelayed(slideDownRunnable, 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * The runnable is a field so the same instance can be posted repeatedly and then removed
         * by removeCallbacks in onStop.
         */
        private final Runnable slideDownRunnable = new Runnable() {
            @Override
            public void run() {
                panelView.startAnimation(slideDownAnimation);
            }
        };

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            Activity activity = getActivity();
            // getActivity() returns null once the fragment is detached, and in that case there is
            // no host activity to finish.
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // Each onStart posts a fresh first slide 2000 ms later, so the loop restarts after the
            // fragment was stopped and started again.
            panelView.postDelayed(slideDownRunnable, 2000);
        }

        @Override
        public void onStop() {
            // Both calls are needed to stop the loop while stopped. The first stops a running
            // animation, and the second drops a slide down that is still waiting to run.
            panelView.clearAnimation();
            panelView.removeCallbacks(slideDownRunnable);

            super.onStop();
        }
    }
}
