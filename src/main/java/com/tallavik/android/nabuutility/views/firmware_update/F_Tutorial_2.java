/*
 * Second tutorial page. It picks a device image from the current device model code and checks
 * whether a newer firmware exists. If none exists, it changes the texts to say the latest firmware
 * is installed. On Next it makes sure Bluetooth is on, asking through a dialog if it is not, then
 * calls the host activity through F_Tutorial2_Listener. The host reference is set in onAttach,
 * cleared in onDetach, and checked for null before each call.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ViewsUtils;

public class F_Tutorial_2 extends Fragment {
    public static final String IS_FIRST_SETUP = "IS_FIRST_SETUP";
    /**
     * Null when the host does not implement the interface, and again after onDetach.
     */
    F_Tutorial2_Listener mActivity;

    boolean isFirstSetup = false;
    public static F_Tutorial_2 getInstance(boolean is_first_setup){
        F_Tutorial_2 f = new F_Tutorial_2();
        Bundle args = new Bundle();
        args.putBoolean(IS_FIRST_SETUP, is_first_setup);
        f.setArguments(args);
        return f;
    }
    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.imageView2)
    ImageView imgDevice;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_fw_tutorial_2,container,false);
        ButterKnife.bind(this,v);

        String model = AppSingleton.getInstance().getCurrentDeviceModel(getActivity());
        isFirstSetup = getArguments().getBoolean(IS_FIRST_SETUP);

        // Any model code other than these two leaves the image from the layout.
        if (model.equals("02"))
            imgDevice.setImageResource(R.drawable.setupx_1);
        else if (model.equals("04"))
            imgDevice.setImageResource(R.drawable.nemo_setup_1);

        // Starting at true means a failed check keeps the default texts, as if an update were
        // available.
        boolean hasNewUpdate = true;

        try {
            hasNewUpdate = FWUpdateUtils.hasNewFWUpdate(getActivity(), AppSingleton.getInstance().getCurrentDevice(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the no-update case rewrites the title and subtitle.
        if (!hasNewUpdate) {
            tvTitle.setText(R.string.latest_fw_installed);
            tvSubTitle.setText(getString(R.string.you_may_reinstall));
        }

        return v;

    }

    @OnClick(R.id.btnNext)
    public void onNext(){
        // When Bluetooth is already on, the host is notified right away.
        if(Utility.isBluetoothEnable(getActivity())) {
            if (mActivity != null)
                mActivity.startUpdateClicked();
        }else{

            // A positive answer notifies the host in the same way as the direct path; a negative
            // answer leaves the user on this page.
            ViewsUtils.askUserToEnableBLE(getActivity(), new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (mActivity != null)
                        mActivity.startUpdateClicked();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {

        try{
            // A host that does not implement the listener causes a ClassCastException, which is
            // caught here; mActivity stays null and Next then does nothing.
            mActivity = (F_Tutorial2_Listener) activity;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so no callback reaches an activity that is no longer attached.
        mActivity = null;
        super.onDetach();
    }

    /**
     * The host activity implements this to start the update once the user presses Next.
     */
    public interface F_Tutorial2_Listener{
        void startUpdateClicked();
    }
}
