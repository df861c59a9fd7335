package com.tallavik.android.nabuutility.views.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallavik.android.nabu.base.db.models.City;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Picks the city of the watch's world time from the time zone list. The choice is saved in the
 * band settings, which the watch settings screen shows, and is sent to the watch when it is
 * connected.
 */
public class ActivityWorldTime extends BaseSettingActivity {

    ListView lvTimeZones;
    List<HashMap<String, Object>> timezones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_world_time);

        timezones = TimeUtils.getTimezoneList(this);
        List<String> names = new ArrayList<>();
        for (HashMap<String, Object> timezone : timezones) {
            names.add(String.format("%s (%s)", timezone.get(TimeUtils.KEY_DISPLAYNAME), timezone.get(TimeUtils.KEY_GMT)));
        }

        lvTimeZones = findViewById(R.id.lvTimeZones);
        lvTimeZones.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvTimeZones.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (mSettings != null && mSettings.getCity() != null) {
            for (int i = 0; i < timezones.size(); i++) {
                if (timezones.get(i).get(TimeUtils.KEY_ID).equals(mSettings.getCity().timeZoneID)) {
                    lvTimeZones.setItemChecked(i, true);
                    lvTimeZones.setSelection(i);
                    break;
                }
            }
        }
        lvTimeZones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setWorldTimeCity(timezones.get(position));
                finish();
            }
        });
    }

    private void setWorldTimeCity(HashMap<String, Object> timezone) {
        City city = new City();
        city.timeZoneID = timezone.get(TimeUtils.KEY_ID).toString();
        city.cityName = timezone.get(TimeUtils.KEY_DISPLAYNAME).toString();
        city.timezoneOffset = TimeUtils.getTimeZoneOffsetString(city.timeZoneID);
        mSettings.setCity(city);
        saveSettings();

        if (appSingleton.getConnectedDevice().contains(mCurrentDevice.mAddress)) {
            // The watch gets the current time as seen in the chosen zone. Its year is sent with
            // two digits and its days of the week run from 0 (Sunday).
            TimeZone timeZone = TimeZone.getTimeZone(city.timeZoneID);
            Calendar calendar = Calendar.getInstance(timeZone);
            writeWorldClockTime(mCurrentDevice.mAddress,
                    calendar.get(Calendar.YEAR) % 100,
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND),
                    calendar.get(Calendar.DAY_OF_WEEK) - 1,
                    timeZone);
        }
    }
}
