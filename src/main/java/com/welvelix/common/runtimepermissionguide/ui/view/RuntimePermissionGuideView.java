package com.welvelix.common.runtimepermissionguide.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelix.common.permissionguide.R;

public class RuntimePermissionGuideView extends RelativeLayout {

    private RippleView rippleView;
    private ToggleView toggleView;
    private View grantView;
    private View introView;
    private ImageView handView;

    /**
     * Screen density, used to turn the dp hand offsets into pixels.
     */
    private float density;

    private AnimatorSet animatorSet;

    /**
     * Set true in initViews and cleared by stopAnimation; nothing shown sets it true again, so a
     * stopped view stays stopped.
     */
    private boolean active;

    public RuntimePermissionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Relies on the layout inflated in initViews having tv_desc and tv_permission.
     */
    public void setTexts(String desc, String permission) {
        TextView descTextView = findViewById(R.id.tv_desc);
        TextView permissionTextView = findViewById(R.id.tv_permission);
        descTextView.setText(desc);
        permissionTextView.setText(permission);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_runtime_permissions_guide, this);
        introView = findViewById(R.id.v_permission_intro);
        grantView = findViewById(R.id.v_grant_permission);
        toggleView = findViewById(R.id.toggle_permission);
        rippleView = findViewById(R.id.ripple_desc_permission);
        handView = findViewById(R.id.iv_hand);

        density = getResources().getDisplayMetrics().density;
        active = true;
    }

    private void playIntroAnimation() {
        if (!active) {
            return;
        }
        // Clears any first phase still running, so two loops never overlap.
        cancelAnimatorSet();

        // The previous loop ended with the intro faded to 0 and the hand faded out, so both are
        // reset before replaying.
        introView.setAlpha(1);
        handView.setAlpha(0f);

        ValueAnimator handAppearAnimator = ValueAnimator.ofFloat(0, 1);
        handAppearAnimator.setDuration(400);
        handAppearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                handView.setAlpha(alpha);
            }
        });

        // Runs 0 to 255, straight into RippleView's highlight alpha byte.
        ValueAnimator highlightAnimator = ValueAnimator.ofInt(0, 255);
        highlightAnimator.setDuration(250);
        highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                rippleView.setHlAlpha(alpha);
            }
        });
        highlightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The border is switched on at start, so it first draws at alpha 0 instead of
                // flashing fully opaque.
                rippleView.highlighting = true;
            }
        });

        ValueAnimator handAnimator = ValueAnimator.ofFloat(0, 1);
        handAnimator.setDuration(1000);
        handAnimator.setInterpolator(new DecelerateInterpolator(2));
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Computed once when the listener is created. At density 2 the hand ends 120 px left
            // of and 80 px above its layout position.
            float dx = -60 * density, dy = -40 * density;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                handView.setTranslationX(dx * v);
                handView.setTranslationY(dy * v);
            }
        });

        animatorSet = new AnimatorSet();
        // The phases run one after another: 250 ms highlight, 400 ms hand fade-in, 1000 ms hand
        // move, for 1650 ms in all.
        animatorSet.playSequentially(highlightAnimator, handAppearAnimator, handAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                grantView.setVisibility(VISIBLE);
                // Brought to the front and reset from any earlier offset, so the panel covers the
                // intro while they cross-fade.
                grantView.bringToFront();
                grantView.setTranslationY(0);
                toggleView.reset();
                // Never cleared in this class. After the ripple, fraction stays at 1, whose alpha
                // rounds to 0, so the circle is invisible until the next ripple.
                rippleView.rippling = true;
                final ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0, 1);
                rippleAnimator.setDuration(400);
                rippleAnimator.setInterpolator(new AccelerateInterpolator());
                rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // One value drives three things: the grant panel fades in, the ripple
                        // grows, and the intro fades out.
                        float v = (float) animation.getAnimatedValue();
                        grantView.setAlpha(v);
                        rippleView.setFraction(v);
                        introView.setAlpha(1 - v);
                    }
                });
                rippleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rippleView.highlighting = false;
                    }
                });

                final ValueAnimator handMoveAnimator = ValueAnimator.ofFloat(0, 1);
                handMoveAnimator.setDuration(1100);
                handMoveAnimator.setInterpolator(new DecelerateInterpolator(2));
                handMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    // dx1 and dy1 equal the first phase's end offset, so the hand continues from
                    // where it stopped. At density 2 it travels from (-120, -80) to (32, -320) px.
                    float dx1 = -60 * density, dy1 = -40 * density;
                    float dx2 = 76 * density, dy2 = -120 * density;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = animation.getAnimatedFraction();
                        handView.setTranslationX(dx1 + dx2 * v);
                        handView.setTranslationY(dy1 + dy2 * v);
                    }
                });

                final ValueAnimator toggleAnimator = ValueAnimator.ofFloat(0, 1);
                toggleAnimator.setDuration(500);
                toggleAnimator.setInterpolator(new AccelerateInterpolator());
                toggleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The knob slides while the hand fades out over the same 500 ms.
                        float v = animation.getAnimatedFraction();
                        toggleView.setProgress(v);
                        handView.setAlpha(1 - v);
                    }
                });
                toggleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Switches the toggle to its attribute colors and restarts its progress at
                        // 0.
                        toggleView.startAnimating();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once checked, ToggleView stops drawing the glow. The hand is invisible
                        // at this point, so it is moved back to its origin for the next loop.
                        toggleView.checked = true;
                        handView.setTranslationX(0);
                        handView.setTranslationY(0);
                        grantView.setVisibility(VISIBLE);
                    }
                });

                // Fades the panel out after a 150 ms pause.
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(grantView, View.ALPHA, 1, 0).setDuration(500);
                fadeAnimator.setStartDelay(150);

                AnimatorSet finalAnimatorSet = new AnimatorSet();
                // The second phase totals 400 + 1100 + 500 + 150 + 500 = 2650 ms before the loop
                // repeats.
                finalAnimatorSet.playSequentially(rippleAnimator, handMoveAnimator, toggleAnimator, fadeAnimator);
                finalAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restartAnimation();
                    }
                });
                finalAnimatorSet.start();
            }
        });
        animatorSet.start();
    }

    public void restartAnimation() {
        // Posting defers the replay to the view's message queue, so it runs after the current
        // animator callback returns. When it runs, it still passes the active check.
        post(new Runnable() {
            @Override
            public void run() {
                playIntroAnimation();
            }
        });
    }

    private void cancelAnimatorSet() {
        if (animatorSet != null) {
            // Listeners are removed before cancel. Cancelling an AnimatorSet also dispatches
            // onAnimationEnd, which would otherwise launch the second phase.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public void stopAnimation() {
        // A second phase already running is not held in a field. When it ends, it calls
        // restartAnimation, and the posted call then returns at the active check.
        active = false;
        cancelAnimatorSet();
    }
}
