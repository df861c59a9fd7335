/*
 * Welcome screen with sign-in and join buttons above a rotating slideshow. ButterKnife binds the
 * views and click handlers through ActivityWelcome_ViewBinding. A Timer fires after 500 ms and
 * then every four seconds, posting work to the UI thread that fades in the next of four images and
 * slides one stat panel in while sliding the previous one out. Both buttons forward any
 * EXTRA_TARGET extra to their target screen and finish this one. Pressing back with the
 * TARGET_NABUSDK target posts a NabuOpenSDKSignInEvent on BleEventBus before the default back
 * handling runs.
 */
package com.tallavik.android.nabuutility.views.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.system.events.NabuOpenSDKSignInEvent;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.signin.ActivitySignIn;
import com.tallavik.android.nabuutility.views.signup.ActivitySignUp;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityWelcome extends BaseActivity {
    @BindView(R.id.btnJoin)
    Button btnJoin;
    @BindView(R.id.btnSignIn)
    Button btnSignIn;
    @BindView(R.id.imgSwitcher)
    ImageSwitcher imgSwitcher;
    @BindView(R.id.distance)
    LinearLayout allDistance;
    @BindView(R.id.steps)
    LinearLayout allSteps;
    @BindView(R.id.sleep)
    LinearLayout allSleep;
    @BindView(R.id.calories)
    LinearLayout allCalories;
    /**
     * Created in setupAnimation and cancelled only in onDestroy, so it keeps firing while the
     * activity is paused.
     */
    Timer timer;
    /**
     * Slide position from 0 to 3; it is read and advanced only inside the runnable posted to the
     * UI thread.
     */
    int index = 0;
    /**
     * Period between slides in milliseconds (4000).
     */
    int interval = 4 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_welcome);
        ButterKnife.bind(this);
        setupAnimation();

        // The flag is reset before the toast, so the revoked-token message appears once per
        // revocation.
        if (SharedPrefHelper.getBooleanData(this, "TOKEN_REVOKED")) {
            SharedPrefHelper.saveData(this, "TOKEN_REVOKED", false);
            Toast.makeText(this, R.string.token_revoked_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btnSignIn)
    public void gotoSignIn() {
        Intent intent = new Intent(this, ActivitySignIn.class);
        // EXTRA_TARGET is copied only when present, so the sign-in screen sees the same target
        // this screen was started with.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (getIntent() != null) {
            if (getIntent().hasExtra("EXTRA_TARGET")) {
                intent.putExtra("EXTRA_TARGET", getIntent().getStringExtra("EXTRA_TARGET"));
            }
        }
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btnJoin)
    public void gotoJoin() {
        Intent intent = new Intent(this, ActivitySignUp.class);
        // Same forwarding of EXTRA_TARGET as gotoSignIn, but it opens the sign-up screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (getIntent() != null) {
            if (getIntent().hasExtra("EXTRA_TARGET")) {
                intent.putExtra("EXTRA_TARGET", getIntent().getStringExtra("EXTRA_TARGET"));
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent() != null) {
            // TextUtils.equals accepts null, so a missing extra simply fails to match and no event
            // is posted.
            if (TextUtils.equals(getIntent().getStringExtra("EXTRA_TARGET"), "TARGET_NABUSDK")) {
                BleEventBus.getInstance().post(new NabuOpenSDKSignInEvent(false));
            }
        }
        super.onBackPressed();
    }

    private void setupAnimation() {
        // Drawable order lines up with the index cases below, so slide r1 is paired with the steps
        // panel, r2 with distance, r3 with calories and r4 with sleep.
        final int[] welcomes = {R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4};
        final Animation animOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        final Animation animInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

        final Animation out = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        final Animation in = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);

        timer = new Timer();
        // TimerTask runs on the timer's own thread, so all view work is handed to runOnUiThread;
        // the first tick comes 500 ms after scheduling.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing leftover animations and the current image stops a panel or
                        // image still animating from the previous tick from overlapping the new
                        // one.
                        allSteps.clearAnimation();
                        allSleep.clearAnimation();
                        allDistance.clearAnimation();
                        allCalories.clearAnimation();
                        imgSwitcher.clearAnimation();
                        imgSwitcher.setImageDrawable(null);
                        next(welcomes[index], in, out);

                        // Each case hides the panel shown on the previous tick; for example, index
                        // 0 shows steps and hides sleep, which was shown at index 3 on the tick
                        // before.
                        switch (index) {
                            case 0:
                                showView(allSteps, animInLeft);
                                hideView(allSleep, animOutLeft);
                                break;
                            case 1:
                                showView(allDistance, animInLeft);
                                hideView(allSteps, animOutLeft);
                                break;
                            case 2:
                                showView(allCalories, animInLeft);
                                hideView(allDistance, animOutLeft);
                                break;
                            case 3:
                                showView(allSleep, animInLeft);
                                hideView(allCalories, animOutLeft);
                                break;
                        }
                        index++;
                        // Wraps after the fourth slide, so the sequence runs 0, 1, 2, 3, 0, and so
                        // on.
                        if (index == welcomes.length) {
                            index = 0;
                        }
                    }
                });
            }
        }, 500, interval);

        // This is set after the timer is scheduled, but onCreate is already running on the UI
        // thread, so the factory exists before any posted tick executes. It supplies the
        // switcher's child ImageViews, each filling the frame with center crop.
        imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView v = new ImageView(ActivityWelcome.this);
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return v;
            }
        });
    }

    /**
     * In and out animations are set before the image changes so the swap to the new resource plays
     * with them.
     */
    public void next(int id, Animation animationIn, Animation animOut) {
        imgSwitcher.setInAnimation(animationIn);
        imgSwitcher.setOutAnimation(animOut);
        imgSwitcher.setImageResource(id);
    }

    private void hideView(final View v, Animation animation) {
        v.startAnimation(animation);
        // GONE is applied 500 ms later so the slide-out animation is visible before the panel
        // leaves the layout.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
            }
        }, 500);
    }

    private void showView(final View v, Animation animation) {
        // The view must be visible before the animation starts, or the slide-in would not be seen.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears running animations and the current image while paused; the timer itself keeps
        // scheduling ticks.
        allSteps.clearAnimation();
        allSleep.clearAnimation();
        allDistance.clearAnimation();
        allCalories.clearAnimation();
        imgSwitcher.clearAnimation();
        imgSwitcher.setImageDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel stops further ticks, and purge drops the cancelled task from the timer's queue.
        timer.cancel();
        timer.purge();
    }
}
