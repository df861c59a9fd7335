/*
 * Drives the NABU X search-and-pair screen through mCurrentAction and three images: a red
 * notification animation while searching, a tap-the-band animation once connected, and a still
 * image after pairing. The screen moves forward as outside code calls onDeviceFound,
 * onConnectionSuccess, onAuthSuccess and onPairSuccess. Only onPairSuccess enables the action
 * button and sets the next state, and a tap in that state opens the PIN entry screen on the back
 * stack.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_SearchForNabuX extends Fragment
{
    public interface F_SearchForNabuX_Listener
    {
        void startScanningForDevice();
    }

    /**
     * Action states. ActionConnect is set both when the device is found and when the connection
     * succeeds, and only ActionNext is tested.
     */
    public static final int ActionSearch = 1;
    public static final int ActionConnect = 2;
    public static final int ActionNext = 3;

    @BindView(R.id.rlAction)
    RelativeLayout btnAction;

    @BindView(R.id.btnAction)
    TextView tvAction;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.img1)
    AnimatedImageView imgView1;

    @BindView(R.id.img2)
    AnimatedImageView imgView2;

    @BindView(R.id.img3)
    ImageView imgView3;


    private int mCurrentAction = ActionSearch;

    F_SearchForNabuX_Listener mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.f_search_for_nabux, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Both animated views are cleared on stop. onResume then gives img1 its drawable again and
     * clears img2 a second time, so the screen starts over from the search animation.
     */
    @Override
    public void onStop() {
        super.onStop();
        imgView1.clear();
        imgView2.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from the PIN screen, resets to searching with only img1
        // visible and the button disabled.
        mCurrentAction = ActionSearch;
        btnAction.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.searching);
        tvTitle.setText(R.string.nabu_x_charge_message_2);
        imgView2.setVisibility(View.GONE);
        imgView2.clear();
        imgView3.setVisibility(View.GONE);
        imgView1.setVisibility(View.VISIBLE);
        imgView1.setImageResource(R.drawable.animated_notif_red);
    }

    @OnClick(R.id.rlAction)
    public void nextStep()
    {
        // Taps before onPairSuccess are ignored, and even after it an attached listener is
        // required.
        if (mCurrentAction == ActionNext)
        {
            if (mActivity != null)
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim).
                        replace(R.id.container, new F_SetupPinEntry(), F_SetupPinEntry.class.getSimpleName()).
                        addToBackStack(F_SetupPinEntry.class.getSimpleName()).
                        commit();

        }
    }

    public void onDeviceFound()
    {
        mCurrentAction = ActionConnect;
        tvAction.setText(R.string.connecting_);
    }

    /**
     * Swaps img1 for img2, hiding and clearing img1, and asks the user to tap the band while the
     * button still reads connecting.
     */
    public void onConnectionSuccess()
    {
        mCurrentAction = ActionConnect;
        tvAction.setText(R.string.connecting_);
        tvTitle.setText(getString(R.string.continuously_tap_the_smartband));
        imgView1.setVisibility(View.GONE);
        imgView1.clear();
        imgView2.setVisibility(View.VISIBLE);
        imgView2.setImageResource(R.drawable.animated_tapband);

    }

    /**
     * Changes only the label; the state, the button and the images stay as they were.
     */
    public void onAuthSuccess()
    {
        tvAction.setText(R.string.syncing_);
    }

    /**
     * Hides and clears both animated views and shows the still img3, the only place where it is
     * made visible.
     */
    public void onPairSuccess()
    {
        mCurrentAction = ActionNext;
        progressBar.setVisibility(View.INVISIBLE);
        btnAction.setEnabled(true);
        tvAction.setText(R.string.next);
        tvTitle.setText(R.string.we_found_your_nabu_);
        imgView2.setVisibility(View.GONE);
        imgView2.clear();
        imgView1.setVisibility(View.GONE);
        imgView1.clear();
        imgView3.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity)
    {
        try {
            // If the activity does not implement the listener, the exception is printed and
            // mActivity stays null, which blocks nextStep.
            mActivity = (F_SearchForNabuX_Listener) activity;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        mActivity = null;
        super.onDetach();
    }
}
