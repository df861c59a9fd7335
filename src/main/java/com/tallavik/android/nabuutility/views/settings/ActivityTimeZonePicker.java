/*
 * Lets the user pick a GMT offset made of whole hours from -12 to +14 and a quarter-hour minute
 * part, shown as text such as "GMT +05:30". onCreate seeds hour and min from the "GMT" intent
 * extra. The plus, minus and minute buttons change them, and every change goes through
 * updateTimeZoneString, which redraws the label and resets the activity result. Because the result
 * is set from the first draw onward, leaving by the up arrow or back returns the value last shown,
 * with RESULT_OK.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class ActivityTimeZonePicker extends AppCompatActivity {

    @BindView(R.id.tvTimeZone)
    TextView tvTimeZone;
    @BindView(R.id.btn00)
    Button btn00;
    @BindView(R.id.btn15)
    Button btn15;
    @BindView(R.id.btn30)
    Button btn30;
    @BindView(R.id.btn45)
    Button btn45;

    int hour = 0;
    int min = 0;
    String timezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_time_zone_picker);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (getIntent() != null) {
            String timezone = getIntent().getStringExtra("GMT");
            if (!TextUtils.isEmpty(timezone)) {
                // Expects the extra as a prefix, a space and "h:mm". For example, "GMT +05:30"
                // gives hour 5 and min 30, and "GMT -05:30" gives hour -5 and min 30, since only
                // "+" is stripped. Text without a space or colon, or with non-numeric parts,
                // throws here.
                String strTimeZone = timezone.split(" ")[1];
                String[] strTemp = strTimeZone.split(":");
                hour = Integer.parseInt(strTemp[0].replaceAll("\\+", ""));
                min = Integer.parseInt(strTemp[1]);
            }

            setTitle(getIntent().getStringExtra("TITLE"));
        }
        updateTimeZoneString();
    }

    private void updateTimeZoneString() {
        // At both ends of the range only whole hours are offered, so the 15, 30 and 45 buttons are
        // disabled while 00 stays enabled.
        if (hour == 14 || hour == -12) {
            btn15.setEnabled(false);
            btn30.setEnabled(false);
            btn45.setEnabled(false);
        } else {
            btn15.setEnabled(true);
            btn30.setEnabled(true);
            btn45.setEnabled(true);
        }
        // %+03d always prints a sign and pads the hours to two digits; hour -3 and min 0 give "GMT
        // -03:00", hour 0 gives "GMT +00:00".
        timezone = String.format("GMT %+03d:%02d", hour, min);
        tvTimeZone.setText(timezone);
        Intent intent = new Intent();
        intent.putExtra("GMT", timezone);
        setResult(RESULT_OK, intent);
    }

    @OnClick(R.id.btnPlus)
    public void onPlusClick() {
        hour++;
        // Stepping past +14 wraps to -12, and landing on +14 forces the minutes to zero to match
        // the disabled minute buttons.
        if (hour > 14) {
            hour = -12;
        }
        if (hour >= 14) {
            min = 0;
        }
        updateTimeZoneString();
    }

    @OnClick(R.id.btnMinus)
    public void onMinusClick() {
        hour--;
        // Mirrors the plus step: going below -12 wraps to +14, and landing on -12 forces the
        // minutes to zero.
        if (hour < -12) {
            hour = 14;
        }
        if (hour <= -12) {
            min = 0;
        }
        updateTimeZoneString();
    }

    @OnClick(R.id.btn00)
    public void on00Click() {
        min = 00;
        updateTimeZoneString();
    }

    @OnClick(R.id.btn15)
    public void on15Click() {
        min = 15;
        updateTimeZoneString();
    }

    @OnClick(R.id.btn30)
    public void on30Click() {
        min = 30;
        updateTimeZoneString();
    }

    @OnClick(R.id.btn45)
    public void on45Click() {
        min = 45;
        updateTimeZoneString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
