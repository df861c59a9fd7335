package com.tallavik.android.nabuutility.views.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

/**
 * Setup step that shows how to wear the band; Next hands over to the host to start the search.
 */
public class F_WearYourSmartBand extends Fragment {

    public interface F_WearYourSmartBand_Listener {
        void startSetup();
    }

    F_WearYourSmartBand_Listener mActivity;

    @Override
    public void onAttach(Context context) {
        // A host that does not implement the listener only gets a printed stack trace; mActivity
        // stays null.
        try {
            mActivity = (F_WearYourSmartBand_Listener) context;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_wear_your_smart_band, container, false);
        ButterKnife.bind(this, v);
        ((ImageView) v.findViewById(R.id.imgDevice)).setImageResource(R.drawable.nabu_band);
        return v;
    }

    @OnClick(R.id.btnNext)
    public void setup() {
        if (mActivity != null) {
            mActivity.startSetup();
        }
    }
}
