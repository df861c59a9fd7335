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
 * First page of the alarm tutorial, shown before the first alarm is added; Next opens the second
 * page.
 */
public class ActivityAlarmTutorial1 extends AppCompatActivity {
    @BindView(R.id.imgView)
    ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_alarm_tutorial_1);
        ButterKnife.bind(this);
        imgView.setImageResource(R.drawable.alarmicon_alarm);
    }

    @OnClick(R.id.btnNext)
    public void onNextClick() {
        startActivity(new Intent(this, ActivityAlarmTutorial2.class));
        finish();
    }
}
