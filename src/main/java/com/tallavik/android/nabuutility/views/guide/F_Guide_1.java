/*
 * First page of the guide. It picks a layout by model number, binds views through ButterKnife,
 * sets an animated image on resume and clears it on stop. The Next button replaces this page in
 * the activity's flHolder container with F_Guide_2 for the same model and adds that step to the
 * back stack. The model number reaches this fragment only through its arguments.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_Guide_1 extends Fragment {

    @BindView(R.id.btnNext)
    Button btnNext;

    @BindView(R.id.aimg1)
    @Nullable
    AnimatedImageView aImg1;

    @BindView(R.id.imgBackground)
    @Nullable
    ImageView imgBackground;

    /**
     * Copied from the arguments in onCreateView; onResume and next read it from here.
     */
    int deviceModel;

    public F_Guide_1() {
    }

    /**
     * The model is stored in the arguments bundle rather than only in a field, so a fragment
     * recreated by the system through the empty constructor still has it.
     */
    public static F_Guide_1 getInstance(int deviceModel) {
        F_Guide_1 f = new F_Guide_1();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EXTRA_MODEL, deviceModel);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (aImg1 != null)
            aImg1.setImageResource(R.drawable.animated_notif_3bar);
        // Only model 2 swaps the background picture; other models keep the picture set in the
        // layout.
        if (deviceModel == 2)
            imgBackground.setImageResource(R.drawable.nemo_setup_2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deviceModel = getArguments().getInt(Constants.EXTRA_MODEL);
        View v;
        // Model 1 gets f_guidex1; model 2 and any other value share f_guide3.
        if (deviceModel == 2)
            v = inflater.inflate(R.layout.f_guide3, container, false);
        else if (deviceModel == 1)
            v = inflater.inflate(R.layout.f_guidex1, container, false);
        else v = inflater.inflate(R.layout.f_guide3, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.btnNext)
    public void next() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim, R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.flHolder, F_Guide_2.getInstance(deviceModel)).addToBackStack(null)
                .commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The image view is optional, so it is checked before its animation is cleared.
        if (aImg1 != null)
            aImg1.clear();
    }
}
