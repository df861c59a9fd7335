/*
 * The second tutorial page shows the alarm icon, and its button opens the alarm details screen in
 * place of the tutorial.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

/**
 * Last page of the alarm tutorial; the button goes on to adding the new alarm.
 */
public class ActivityAlarmTutorial2 extends AppCompatActivity {
    @BindView(R.id.imgView)
    ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_alarm_tutorial_2);
        // Binding must come after setContentView, so the annotated view and click handler find
        // their ids in the inflated layout.
        ButterKnife.bind(this);
        imgView.setImageResource(R.drawable.alarmicon_alarm);
    }

    @OnClick(R.id.btnAddNewAlarm)
    public void onAddNewAlarms() {
        startActivity(new Intent(this, ActivityAlarmDetails.class));
        // Finishing takes the tutorial off the back stack, so Back from the alarm details screen
        // skips it.
        finish();
    }
}
