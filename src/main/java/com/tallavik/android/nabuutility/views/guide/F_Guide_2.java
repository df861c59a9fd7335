/*
 * Second guide page. It inflates a layout chosen by model number, finds its views by hand, sets up
 * to four animations on resume and clears them on stop. Its Next button replaces this page in
 * flHolder with F_Guide_3 and adds that step to the back stack. Views are looked up with
 * findViewById, so any id missing from the chosen layout leaves its field null.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;

public class F_Guide_2 extends Fragment {

    Button btnNext;

    /**
     * The four animated images; any of them may be null, depending on which layout was inflated.
     */
    AnimatedImageView aImg1;
    AnimatedImageView aImg2;
    AnimatedImageView aImg3;
    AnimatedImageView aImg4;

    ImageView imgBackground;

    int deviceModel;

    /**
     * The model goes in the arguments bundle so onCreateView can read it back after the fragment
     * is recreated.
     */
    public static F_Guide_2 getInstance(int deviceModel) {

        F_Guide_2 f = new F_Guide_2();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EXTRA_MODEL, deviceModel);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (aImg1 != null)
            aImg1.setImageResource(R.drawable.notif_goal_achieve);
        if (aImg2 != null)
            aImg2.setImageResource(R.drawable.animated_notif_goal_3bars);
        if (aImg3 != null)
            aImg3.setImageResource(R.drawable.animated_notif_green_2bar);
        if (aImg4 != null)
            aImg4.setImageResource(R.drawable.animated_notif_noglow);
        // Only model 2 sets a background image here.
        if (deviceModel == 2)
            imgBackground.setImageResource(R.drawable.nemo_setup_5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deviceModel = getArguments().getInt(Constants.EXTRA_MODEL);
        View v;
        // Model 1 uses f_guidex2; model 2 and every other value use f_guide4.
        if (deviceModel == 2)
            v = inflater.inflate(R.layout.f_guide4, container, false);
        else if (deviceModel == 1)
            v = inflater.inflate(R.layout.f_guidex2, container, false);
        else v = inflater.inflate(R.layout.f_guide4, container, false);

        // Fields for ids absent from the chosen layout stay null, and the checks in onResume and
        // onStop allow for that.
        aImg2 = v.findViewById(R.id.aImg2);
        aImg3 = v.findViewById(R.id.aImg3);
        aImg4 = v.findViewById(R.id.aImg4);
        aImg1 = v.findViewById(R.id.aImg1);
        imgBackground = v.findViewById(R.id.imgBackground);
        btnNext = v.findViewById(R.id.btnNext);
        // The button is wired only when the layout has one, and a click calls next.
        if (btnNext!=null){
            btnNext.setOnClickListener(view -> next());
        }
        return v;
    }

    @OnClick(R.id.btnNext)
    public void next() {
        // The step is added to the back stack, so back from F_Guide_3 returns here and
        // ActivityGuide's entry count rises by one.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim, R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.flHolder, F_Guide_3.getInstance(deviceModel)).addToBackStack(null)
                .commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each animation set in onResume is cleared here, and onResume sets them again when the
        // page returns.
        if (aImg1 != null)
            aImg1.clear();
        if (aImg4 != null)
            aImg4.clear();
        if (aImg2 != null)
            aImg2.clear();
        if (aImg3 != null)
            aImg3.clear();
    }
}
