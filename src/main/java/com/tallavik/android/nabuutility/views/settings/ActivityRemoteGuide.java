/*
 * Shows the remote guide layout and closes the screen when its Done button is clicked;
 * ButterKnife.bind connects the button to onDoneClick after the layout is set.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class ActivityRemoteGuide extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remote_guide);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick(){
        finish();
    }
}
