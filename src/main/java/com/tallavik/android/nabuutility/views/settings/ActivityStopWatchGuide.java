/*
 * Shows a static guide layout whose Done button, wired through ButterKnife, closes the screen.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class ActivityStopWatchGuide extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_stopwatch_guide);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick() {
        // Returns to whichever screen started this one.
        finish();
    }
}
