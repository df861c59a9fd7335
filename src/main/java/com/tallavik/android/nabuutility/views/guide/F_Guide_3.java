/*
 * Third guide page. It chooses a layout by model number, binds its optional animated images and
 * background through ButterKnife, sets two animations on resume and clears them on stop. Next
 * replaces this page in flHolder with F_Guide_4 for the same model and adds a back-stack entry.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_Guide_3 extends Fragment {

    @BindView(R.id.aImg1)
    @Nullable
    AnimatedImageView aImg1;

    @BindView(R.id.aImg2)
    @Nullable
    AnimatedImageView aImg2;

    @BindView(R.id.imgBackground)
    @Nullable
    ImageView imgBackground;

    /**
     * Read from the arguments in onCreateView before the layout is chosen; onResume and next reuse
     * it.
     */
    int deviceModel;

    /**
     * The model goes in the arguments so a recreated fragment still finds it.
     */
    public static F_Guide_3 getInstance(int deviceModel) {
        F_Guide_3 f = new F_Guide_3();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EXTRA_MODEL, deviceModel);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deviceModel = getArguments().getInt(Constants.EXTRA_MODEL);
        View v;
        // Model 1 gets f_guidex3; model 2 and any other value get f_guide5.
        if (deviceModel == 2)
            v = inflater.inflate(R.layout.f_guide5, container, false);
        else if (deviceModel == 1)
            v = inflater.inflate(R.layout.f_guidex3, container, false);
        else v = inflater.inflate(R.layout.f_guide5, container, false);

        // Binding runs after inflation. The image fields are optional and stay null when the
        // layout lacks their ids, hence the null checks below.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (aImg1 != null)
            aImg1.setImageResource(R.drawable.animated_notif_red);
        if (aImg2 != null)
            aImg2.setImageResource(R.drawable.animated_notif_red_fast);
        // Only model 2 replaces the background image.
        if (deviceModel == 2)
            imgBackground.setImageResource(R.drawable.nemo_setup_6);
    }

    @OnClick(R.id.btnNext)
    public void next() {
        // Each forward step adds a back-stack entry, and ActivityGuide counts those entries when
        // back is pressed.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim, R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.flHolder, F_Guide_4.getInstance(deviceModel)).addToBackStack(null)
                .commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (aImg1 != null)
            aImg1.clear();
        if (aImg2 != null)
            aImg2.clear();
    }
}
