/*
 * Plays a looping two-phase tutorial animation over child views inflated from a layout. In the
 * first phase a ripple highlight fades in, then a hand image fades in and slides up and left as if
 * tapping. In the second phase a grant panel cross-fades over the intro panel, the hand moves on
 * to a toggle that animates to checked while the hand fades, the panel fades out, and a new round
 * is posted. The animatorSet field always holds the set currently playing, first phase one and
 * then the inner set, so that a restart can cancel whichever is live. replayTapAnimation is the
 * public entry point, and the end of each round calls it again.
 */
package com.welvelix.common.permissionguide.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.ui.view.RippleView;
import com.welvelix.common.runtimepermissionguide.ui.view.ToggleView;

public class PermissionGuideTapAndEnableAnimView extends RelativeLayout {

    private View introView;
    private View grantView;
    private ToggleView toggleView;

    private ImageView handView;
    private RippleView rippleView;

    /**
     * Display density factor that turns the dp offsets below into pixels; at density 2.0, -60 dp
     * becomes -120 px.
     */
    private float density;

    /**
     * Set only at the end of initViews, and startTapAnimation does nothing while it is false.
     */
    private boolean ready;
    /**
     * Replaced by the inner set when phase two begins, so it never points at a finished phase one
     * set.
     */
    private AnimatorSet animatorSet;

    public PermissionGuideTapAndEnableAnimView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Phase one runs three animators in sequence: 250 ms highlight, 400 ms hand fade-in and 1000
     * ms hand push, 1650 ms in all.
     */
    private void startTapAnimation() {
        if (!ready) {
            return;
        }

        // Listeners are removed before cancel because cancel fires onAnimationEnd. Without that,
        // the cancelled set would still launch phase two, or the next round.
        cancelTapAnimation();

        // The previous round ends with introView at alpha 0 (from the cross-fade) and grantView at
        // alpha 0 (from grantHideAnimator), so both must be reset here.
        introView.setAlpha(1.0f);
        grantView.setAlpha(0);
        handView.setAlpha(0);

        // Animates the ripple highlight alpha as an int from 0 to 255 over 250 ms.
        ValueAnimator hlAlphaAnimator = ValueAnimator.ofInt(0, 255);
        hlAlphaAnimator.setDuration(250);
        hlAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                rippleView.setHlAlpha(alpha);
            }
        });
        hlAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared only when grantShowAnimator ends in phase two, so the highlight stays on
                // across the whole tap.
                rippleView.highlighting = true;
            }
        });

        ValueAnimator handShowAnimator = ValueAnimator.ofFloat(0, 1);
        handShowAnimator.setDuration(400);
        handShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                handView.setAlpha((float) animation.getAnimatedValue());
            }
        });

        ValueAnimator handPushingAnimator = ValueAnimator.ofFloat(0, 1);
        handPushingAnimator.setDuration(1000);
        handPushingAnimator.setInterpolator(new DecelerateInterpolator(2));
        handPushingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Computed once per listener; at density 2.0 the hand ends phase one at (-120, -80)
            // px, up and to the left.
            final float moveX = -60 * density;
            final float moveY = -40 * density;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction already has the DecelerateInterpolator applied, so the
                // hand slows as it nears the target.
                float f = animation.getAnimatedFraction();
                handView.setTranslationX(moveX * f);
                handView.setTranslationY(moveY * f);
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(hlAlphaAnimator, handShowAnimator, handPushingAnimator);
        // Phase two is built only when phase one ends normally; a cancel never reaches this
        // listener because cancelTapAnimation removes it first.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                grantView.setVisibility(View.VISIBLE);
                grantView.bringToFront();
                // Clears any vertical offset left on grantView so it cross-fades in place.
                grantView.setTranslationY(0);
                toggleView.reset();
                rippleView.rippling = true;

                ValueAnimator grantShowAnimator = ValueAnimator.ofFloat(0, 1);
                grantShowAnimator.setDuration(400);
                grantShowAnimator.setInterpolator(new AccelerateInterpolator());
                grantShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = (float) animation.getAnimatedValue();
                        grantView.setAlpha(f);
                        // The ripple fraction follows the same accelerated value as the
                        // cross-fade, so both move in step.
                        rippleView.setFraction(f);
                        introView.setAlpha(1 - f);
                    }
                });
                grantShowAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rippleView.highlighting = false;
                    }
                });

                ValueAnimator handBackAnimator = ValueAnimator.ofFloat(0, 1);
                handBackAnimator.setDuration(1100);
                handBackAnimator.setInterpolator(new DecelerateInterpolator(2));
                handBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // startX and startY must equal phase one's end offsets so the hand does not
                    // jump; with moveX = 76 dp and moveY = -120 dp it travels from (-60, -40) dp
                    // to (16, -160) dp.
                    final float moveX = 16 * 4.75f * density;
                    final float moveY = -30 * 4 * density;
                    final float startX = -60 * density;
                    final float startY = -40 * density;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = animation.getAnimatedFraction();
                        handView.setTranslationX(startX + moveX * f);
                        handView.setTranslationY(startY + moveY * f);
                    }
                });

                ValueAnimator handHideAnimator = ValueAnimator.ofFloat(0, 1);
                handHideAnimator.setDuration(500);
                handHideAnimator.setInterpolator(new AccelerateInterpolator());
                handHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = animation.getAnimatedFraction();
                        // The toggle's progress and the hand's fade share one fraction, so the
                        // switch slides on as the hand disappears.
                        toggleView.setProgress(f);
                        handView.setAlpha(1 - f);
                    }
                });
                handHideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toggleView.startAnimating();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The hand is already at alpha 0 here, so snapping its translation back to
                        // zero is not visible and the next round starts from the origin.
                        toggleView.checked = true;
                        handView.setTranslationX(0);
                        handView.setTranslationY(0);
                        grantView.setVisibility(View.VISIBLE);
                    }
                });

                // Fades grantView out after a 150 ms delay; phase two lasts 400 + 1100 + 500 + 150
                // + 500 = 2650 ms.
                ObjectAnimator grantHideAnimator = ObjectAnimator.ofFloat(grantView, View.ALPHA, 1, 0);
                grantHideAnimator.setDuration(500);
                grantHideAnimator.setStartDelay(150);

                AnimatorSet innerSet = new AnimatorSet();
                innerSet.playSequentially(grantShowAnimator, handBackAnimator, handHideAnimator, grantHideAnimator);
                innerSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Goes through replayTapAnimation's post, so the next round starts on a
                        // later message-loop turn and not inside this set's own end callback.
                        replayTapAnimation();
                    }
                });
                // Tracked like phase one, so a replay cancels it too.
                animatorSet = innerSet;
                innerSet.start();
            }
        });
        animatorSet.start();
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the children directly, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_permissions_guide_tap_enable, this);

        introView = findViewById(R.id.v_permission_intro);
        grantView = findViewById(R.id.v_grant_permission);
        toggleView = findViewById(R.id.toggle_permission);
        rippleView = findViewById(R.id.ripple_desc_permission);
        handView = findViewById(R.id.iv_hand);

        density = getResources().getDisplayMetrics().density;

        ready = true;
    }

    private void cancelTapAnimation() {
        if (animatorSet != null) {
            // Nulling the field afterwards makes a second call a no-op.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Looks up the three TextViews on every call; this works at any time after construction
     * because the constructor has already inflated the layout.
     */
    public void setDescriptionTexts(CharSequence desc, CharSequence tapOne, CharSequence tapTwo) {
        TextView tvDesc = findViewById(R.id.tv_desc);
        TextView tvTapOne = findViewById(R.id.tv_tap_one);
        TextView tvTapTwo = findViewById(R.id.tv_tap_two);

        tvDesc.setText(desc);
        tvTapOne.setText(tapOne);
        tvTapTwo.setText(tapTwo);
    }

    /**
     * Posting defers the start until the view's message queue runs it; the same method also
     * restarts each round when phase two ends.
     */
    public void replayTapAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                startTapAnimation();
            }
        });
    }
}
