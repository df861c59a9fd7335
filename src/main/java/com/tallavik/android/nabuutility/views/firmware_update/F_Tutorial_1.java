/*
 * First firmware-update tutorial page. It shows its subtitle only during first setup. On Next, it
 * replaces itself in R.id.container with F_Tutorial_2 and passes the same first-setup flag along.
 * The flag travels through the arguments Bundle built by getInstance and is read back in
 * onCreateView.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tallavik.android.nabuutility.R;

public class F_Tutorial_1 extends Fragment {
    public static final String IS_FIRST_SETUP = "IS_FIRST_SETUP";
    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;
    private Unbinder unbinder;

    boolean firstSetup = false;
    /**
     * Use this factory to create the page: onCreateView reads the flag from getArguments() without
     * a null check.
     */
    public static F_Tutorial_1 getInstance(boolean isFirstSetup){
        F_Tutorial_1 f = new F_Tutorial_1();
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_SETUP, isFirstSetup);
        f.setArguments(args);
        return f;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_fw_tutorial_1,container,false);
        // The Unbinder is kept so onDestroyView can release the view references.
        unbinder = ButterKnife.bind(this,v);
        firstSetup = getArguments().getBoolean(IS_FIRST_SETUP);

        if (firstSetup)
            tvSubTitle.setVisibility(View.VISIBLE);
        else
            tvSubTitle.setVisibility(View.GONE);
        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes a repeated onDestroyView do nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
    @OnClick(R.id.btnNext)
    public void onNext() {
        // The simple class name is used as both the tag and the back stack name, so a back press
        // pops back to this page.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.container, F_Tutorial_2.getInstance(firstSetup),F_Tutorial_2.class.getSimpleName())
                .addToBackStack(F_Tutorial_2.class.getSimpleName())
                .commit();
    }
}
