package com.tallavik.android.nabuutility.views.alarms;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

/**
 * The alarm tutorial of model 02, a single page; the button goes on to adding the new alarm.
 */
public class ActivityAlarmTutorialX1 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_alarm_tutorial_x1);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnAddNewAlarm)
    public void onAddNewAlarms() {
        startActivity(new Intent(this, ActivityAlarmDetails.class));
        finish();
    }
}
