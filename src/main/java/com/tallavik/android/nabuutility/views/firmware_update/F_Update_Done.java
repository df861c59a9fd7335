/*
 * Page shown after a firmware update. It sets the device image from the current device's model
 * code and sends Next presses to the host through F_Update_Done_Listener. The first-setup flag is
 * read in onActivityCreated, after the views are bound. Outside first setup, that step hides the
 * subtitle and relabels the button as done. The host reference is set in onAttach if the activity
 * implements the listener, and cleared in onDetach.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.R;

public class F_Update_Done extends Fragment {

    public static final String IS_FIRST_SETUP = "IS_FIRST_SETUP";

    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;
    @BindView(R.id.btnNext)
    Button btnNext;

    F_Update_Done_Listener mActivity = null;

    @BindView(R.id.imageView2)
    ImageView imgView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_fw_update_done,container,false);
        ButterKnife.bind(this, v);

        // getCurrentDevice is called for each check; a model matching neither code keeps the
        // layout's image.
        if (AppSingleton.getInstance().getCurrentDevice(getActivity()).mModel.equals("02"))
            imgView.setImageResource(R.drawable.setupx_1);
        if (AppSingleton.getInstance().getCurrentDevice(getActivity()).mModel.equals("04"))
            imgView.setImageResource(R.drawable.nemo_setup_1);

        return v;
    }

    /**
     * Stays false when there are no arguments, so the page then behaves as outside first setup.
     */
    boolean isFirstSetup = false;

    public static F_Update_Done getInstance(boolean isFirstSetup){
        F_Update_Done f = new F_Update_Done();
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_SETUP, isFirstSetup);
        f.setArguments(args);
        return f;

    }

    @OnClick(R.id.btnNext)
    public void onNext(){
        // Does nothing when no listener host is attached.
        if (mActivity != null)
            mActivity.onUpdateSoftwareDone();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the tutorial pages, missing arguments are tolerated here.
        if (getArguments() != null)
            isFirstSetup = getArguments().getBoolean(IS_FIRST_SETUP, false);

        // This runs after onCreateView, so the bound views are ready to change.
        if(!isFirstSetup){
            tvSubTitle.setVisibility(View.GONE);
            btnNext.setText(R.string.done);
        }

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        try{
            // A host without the interface leaves mActivity null, so Next does nothing.
            mActivity = (F_Update_Done_Listener) activity;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so no callback reaches a detached activity.
        mActivity = null;
        super.onDetach();
    }

    public interface F_Update_Done_Listener{
        void onUpdateSoftwareDone();
    }
}
