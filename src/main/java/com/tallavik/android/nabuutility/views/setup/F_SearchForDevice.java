/*
 * Runs the search-and-connect step of device setup as a small state machine held in
 * mCurrentAction. onResume puts the screen into searching with the action button disabled,
 * onDeviceFound moves it to connecting, and onInitialConnectionSuccessful moves it to next and
 * enables the button. Both of those methods are called from outside and touch bound views, so they
 * must come after onCreateView has bound them. Only in the next state does a tap on the button
 * replace the container with the PIN entry screen.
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

public class F_SearchForDevice extends Fragment
{

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;

    public interface F_SearchForDevice_Listener
    {
        void startScanningForDevice();
    }

    /**
     * Values of mCurrentAction, reached in order 1 search, 2 connect, 3 next; nextStep tests only
     * for 3.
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

    private int mCurrentAction = 1;
    /**
     * Mode read from the arguments in onCreateView; it stays 0 when no arguments were given.
     */
    private int mMode = 0;
    @BindView(R.id.imgDevice)
    ImageView imgDevice;

    F_SearchForDevice_Listener mActivity;

    /**
     * The mode goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreateView can read it again.
     */
    public static F_SearchForDevice getInstance(int mode)
    {
        F_SearchForDevice f = new F_SearchForDevice();
        Bundle b = new Bundle();
        b.putInt("MODE", mode);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.f_search_for_device, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() !=null)
            mMode = getArguments().getInt("MODE");

        // mode 2 uses a different device illustration
        if (mMode == 2)
            imgDevice.setImageResource(R.drawable.nemo_setup_2);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so popping back from the PIN screen returns to searching with
        // the button disabled until the callbacks fire again.
        mCurrentAction = ActionSearch;
        btnAction.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.searching);
        tvTitle.setText(R.string.power_on);

        tvSubTitle.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.rlAction)
    public void nextStep()
    {
        if (mCurrentAction == ActionNext)
        {
            // Navigation also needs an attached listener; with mActivity null a tap in the next
            // state does nothing. The transaction is added to the back stack, so Back returns
            // here.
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
     * The progress bar is made INVISIBLE and keeps its layout space, while the subtitle is set to
     * GONE and collapses.
     */
    public void onInitialConnectionSuccessful()
    {
        mCurrentAction = ActionNext;
        progressBar.setVisibility(View.INVISIBLE);
        btnAction.setEnabled(true);
        tvAction.setText(R.string.next);
        tvTitle.setText(R.string.we_found_your_nabu_);
        tvSubTitle.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity)
    {
        try {
            // If the activity does not implement the listener, the cast throws, the trace is
            // printed and mActivity stays null.
            mActivity = (F_SearchForDevice_Listener) activity;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        // Cleared on detach so that nextStep will not navigate once the fragment has left its
        // activity.
        mActivity = null;
        super.onDetach();
    }
}
