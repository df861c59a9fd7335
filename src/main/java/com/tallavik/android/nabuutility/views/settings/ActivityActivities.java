/*
 * Shows a settings screen where the user orders the band's activity categories, switches them on
 * or off, and sees the current remote control action. onCreate fills in any missing Menu defaults
 * and saves them. parseMenu then turns the Menu's per-category maps, which map position keys to
 * "1"/"0" flags, into two parallel lists, activityItems and activityItemValues, and the adapter
 * draws those lists. Dragging a row or flipping a switch changes both lists at the same index and
 * calls saveData, which rebuilds a Menu from the list order, stores it in mSettings and writes it
 * to the device. onResume reloads the settings and refreshes the remote control icon and label.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobeta.android.dslv.DragSortListView;
import com.tallavik.android.nabu.base.db.models.Menu;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.remote_control.ActivityRCDetail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ActivityActivities extends BaseSettingActivity {

    @BindView(R.id.lvActivities) DragSortListView lv;
    @BindView(R.id.imgMusicControl) ImageView imgMusicControl;
    @BindView(R.id.tvMusicControlText) TextView tvMusicControlText;
    @BindView(R.id.swClockActive) SwitchCompat swClockActive;

    private final int CALORIES = R.string.calories_burned,
            STEP = R.string.steps,
            ACTIVEMINUTE = R.string.active_minutes,
            DISTANCE = R.string.distance,
            STOPWATCH = R.string.stopwatch,
            REMOTECONTROL= R.string.remote_control;

    /**
     * Row labels in display order. activityItemValues holds each row's switch state at the same
     * index, so every edit must change both lists together.
     */
    private ArrayList<String> activityItems;
    private ArrayList<Boolean> activityItemValues;
    LayoutInflater inflater;

    private ActiveListAdapter activeAdapter;

    /**
     * Only model "04" sets this, and only then is the clock switch shown and its state saved from
     * that switch.
     */
    boolean isWatch = false;
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if(from!= to){
                String item = activityItems.remove(from);
                activityItems.add(to, item);

                boolean value = activityItemValues.remove(from);
                activityItemValues.add(to, value);

                activeAdapter.notifyDataSetChanged();
            }
            saveData();
        }
    };

    /**
     * getView hides the switch on the row matching this main goal and shows the main-goal label
     * instead: 1 is steps, 2 distance, 3 calories and 4 active minutes.
     */
    int mGoal;

    @OnClick(R.id.rlAction)
    public void onActionClick() {
        startActivity(new Intent(this, ActivityRCDetail.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activities);
        ButterKnife.bind(this);

        inflater = getLayoutInflater();
        lv.setDropListener(onDrop);

        activityItems = new ArrayList<>();
        activityItemValues = new ArrayList<>();

        activeAdapter = new ActiveListAdapter();
        lv.setAdapter(activeAdapter);

        isWatch = appSingleton.getCurrentDeviceModel(this).equals("04");
        if (isWatch) {
            swClockActive.setVisibility(View.VISIBLE);
        }

        // A missing Menu is replaced by the default for this device type and stored before the
        // checks below read it.
        Menu menu = mSettings.getMenu();
        if(menu==null){
            menu = new Menu();
            menu.setDefaultMenu(isWatch);
            mSettings.setMenu(menu);
        }
        // A stopwatch or remote control map that is null or empty gets one entry switched off,
        // under key "6" or "7". parseMenu then lists both rows, and the keys serve as their sort
        // positions.
        if (menu.getStopwatch() == null || (menu.getStopwatch()!=null && menu.getStopwatch().size()==0)) {
            Map<String, String> stopwatch = new HashMap<>();
            stopwatch.put("6", "0");
            menu.setStopwatch((HashMap<String, String>) stopwatch);
        }

        if (menu.getRemoteControl() == null || (menu.getRemoteControl()!=null && menu.getRemoteControl().size()==0)) {
            Map<String, String> stopwatch = new HashMap<>();
            stopwatch.put("7", "0");
            menu.setRemoteControl((HashMap<String, String>) stopwatch);
        }
        mSettings.setMenu(menu);

        // The defaults are persisted before parseMenu reads the menu back from mSettings.
        saveSettings();

        parseMenu();

        mGoal = AppSingleton.getInstance().getUserGoals(this).mainGoal;

        if (isWatch) {
            // The clock switch is saved on every change only on a watch; on other devices saveData
            // always writes the clock as on.
            swClockActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveData();
                }
            });
        }
    }

    /**
     * Draws activityItems. getItem returns null and getItemId returns 0, so row data is read by
     * position from the two lists rather than through the adapter.
     */
    private class ActiveListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activityItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row caches its child views in a ViewHolder tag, and a
            // reused row gets them back from that tag, so every view state below must be set again
            // for each position.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.cell_customize_nabu, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvAppName = convertView.findViewById(R.id.tvAppName);
                viewHolder.swActive = convertView.findViewById(R.id.swActive);
                viewHolder.imgLogo = convertView.findViewById(R.id.imgLogo);
                viewHolder.drag_handle = convertView.findViewById(R.id.drag_handle);
                viewHolder.tvMainGoal = convertView.findViewById(R.id.tvMainGoal);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.drag_handle.setVisibility(View.VISIBLE);

            viewHolder.tvAppName.setVisibility(View.VISIBLE);
            // Each category is identified by comparing the row label with its localized string.
            // That choice picks the icon and, for goal categories, whether a switch or the
            // main-goal label is shown.
            if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.active_minutes))) {
                viewHolder.imgLogo.setImageResource(R.drawable.active_mins_gray);
                if (mGoal == 4) {
                    viewHolder.swActive.setVisibility(View.GONE);
                    viewHolder.tvMainGoal.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.swActive.setVisibility(View.VISIBLE);
                    viewHolder.tvMainGoal.setVisibility(View.GONE);
                }
            } else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.calories_burned))) {
                viewHolder.imgLogo.setImageResource(R.drawable.calories_gray);
                if (mGoal == 3) {
                    viewHolder.swActive.setVisibility(View.GONE);
                    viewHolder.tvMainGoal.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.swActive.setVisibility(View.VISIBLE);
                    viewHolder.tvMainGoal.setVisibility(View.GONE);
                }
            } else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.distance))) {
                if (mGoal == 2) {
                    viewHolder.swActive.setVisibility(View.GONE);
                    viewHolder.tvMainGoal.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.swActive.setVisibility(View.VISIBLE);
                    viewHolder.tvMainGoal.setVisibility(View.GONE);
                }
                viewHolder.imgLogo.setImageResource(R.drawable.distance_traveled_gray);
            } else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.steps))) {
                viewHolder.imgLogo.setImageResource(R.drawable.steps_gray);
                if (mGoal == 1) {
                    viewHolder.swActive.setVisibility(View.GONE);
                    viewHolder.tvMainGoal.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.swActive.setVisibility(View.VISIBLE);
                    viewHolder.tvMainGoal.setVisibility(View.GONE);
                }
            } else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.remote_control))) {
                viewHolder.imgLogo.setImageResource(R.drawable.remote_control);
                viewHolder.swActive.setVisibility(View.VISIBLE);
                viewHolder.tvMainGoal.setVisibility(View.GONE);
            } else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.stopwatch))) {
                viewHolder.imgLogo.setImageResource(R.drawable.stopwatch);
                viewHolder.swActive.setVisibility(View.VISIBLE);
                viewHolder.tvMainGoal.setVisibility(View.GONE);
            } else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.clock))) {
                viewHolder.imgLogo.setImageResource(R.drawable.clock_gray);
            }

            // Only rows with a visible switch get a listener. For the clock row, the switch state
            // is not taken from activityItemValues.
            if (viewHolder.swActive.getVisibility() == View.VISIBLE) {
                if (!activityItems.get(position).equals(ActivityActivities.this.getString(R.string.clock))) {
                    // Detaching the switch while setting its state keeps a recycled listener from firing
                    ((LinearLayout) convertView).removeView(viewHolder.swActive);
                    ((LinearLayout) convertView).removeView(viewHolder.drag_handle);
                    // Re-adding appends the switch and then the drag handle, so both end up at the
                    // end of the row in that order.
                    viewHolder.swActive.setChecked(activityItemValues.get(position));
                    ((LinearLayout) convertView).addView(viewHolder.swActive);
                    ((LinearLayout) convertView).addView(viewHolder.drag_handle);
                }
                // A new listener replaces the one left by whatever position this recycled row
                // showed before, and it captures this position.
                viewHolder.swActive .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A switch detached from the row has no window token, so changes made
                        // while it is removed return here without saving.
                        if(buttonView.getWindowToken()!=null){
                            activityItemValues.set(position, isChecked);
                            saveData();
                            // Turning on remote control or stopwatch also opens that feature's
                            // guide screen; turning them off only saves.
                            if(isChecked){
                                if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.remote_control))) {
                                    startActivity(new Intent(ActivityActivities.this, ActivityRemoteGuide.class));
                                }
                                else if (activityItems.get(position).equals(ActivityActivities.this.getString(R.string.stopwatch))) {
                                    startActivity(new Intent(ActivityActivities.this, ActivityStopWatchGuide.class));
                                }
                            }
                        }
                    }
                });
            }
            viewHolder.tvAppName.setText(activityItems.get(position));

            return convertView;
        }
    }

    /**
     * Child views of one row, kept in the row's tag so getView does not repeat the findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView tvAppName, tvMainGoal;
        public SwitchCompat swActive;
        public ImageView imgLogo, drag_handle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, including the return from ActivityRCDetail, which
        // onActionClick opens.
        updateUI();
    }

    private void updateUI() {

        // mSettings is replaced by a fresh load for the current device id, which discards the
        // in-memory copy.
        mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
        if (mCurrentDevice != null && mSettings != null) {
            boolean isRemoteControlOn = false;
            // RemoteControl is 1 when saveData last found the remote control row switched on; any
            // other value counts as off.
            if(mSettings.RemoteControl==1) isRemoteControlOn = true;

            // An app value of 0 is treated as unset: it becomes app 1 with action 2 and is saved
            // at once, so the icon below shows next track.
            if(mSettings.RemoteControlApp == 0) {
                mSettings.RemoteControlApp = 1;
                mSettings.RemoteControlAction = 2;
                BandSettingsFactory.getInstance().saveSettings(this, mCurrentDevice.mDeviceId, mSettings, true);
            }

            if(isRemoteControlOn) {

                // Green icons show the feature as on, and each action code picks an icon and
                // label. For example, RemoteControl 1 with action 3 shows the green previous-track
                // icon. Codes outside 0 to 3 fall back to the camera icon and the snap-photo
                // label.
                switch (mSettings.RemoteControlAction) {
                    case 0:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_camera_green);
                        tvMusicControlText.setText(R.string.snap_photo);
                        break;
                    case 1:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_play_green);
                        tvMusicControlText.setText(this.getString(R.string.play_pause));
                        break;
                    case 2:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_nexttrack_green);
                        tvMusicControlText.setText(this.getString(R.string.next_track));
                        break;
                    case 3:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_previoustrack_green);
                        tvMusicControlText.setText(this.getString(R.string.previous_track));
                        break;
                    default:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_camera_green);
                        tvMusicControlText.setText(R.string.snap_photo);
                        break;
                }

            }
            else
            {
                // Uses the same mapping but with the plain or gray icons, because remote control
                // is off.
                switch (mSettings.RemoteControlAction) {
                    case 0:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_camera_gray);
                        tvMusicControlText.setText(R.string.snap_photo);
                        break;
                    case 1:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_play);
                        tvMusicControlText.setText(this.getString(R.string.play_pause));
                        break;
                    case 2:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_nexttrack);
                        tvMusicControlText.setText(this.getString(R.string.next_track));
                        break;
                    case 3:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_previoustrack);
                        tvMusicControlText.setText(this.getString(R.string.previous_track));
                        break;
                    default:
                        imgMusicControl.setImageResource(R.drawable.phone_remote_ctrl_camera_gray);
                        tvMusicControlText.setText(R.string.snap_photo);
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds both lists from the Menu in mSettings. Every key in a category's map is a position,
     * a value of "1" means on, and the TreeMaps sort entries by position. For example, active
     * {"3":"1"} and calories {"2":"0"} give rows [calories, active minutes] with flags [false,
     * true].
     */
    private void parseMenu() {
        activityItems.clear();
        activityItemValues.clear();

        Menu menu = mSettings.getMenu();
        try {
            // Loops once per declared field of Menu and maps field indexes 0 to 6 onto categories.
            // The final row order comes from the keys, not from this loop.
            Field[] fields = Menu.class.getDeclaredFields();
            SortedMap<Integer, String> mapNames = new TreeMap<>();
            SortedMap<Integer, Boolean> mapValues = new TreeMap<>();
            Map<String, String> items = new HashMap<>();
            String name = "";

            for (int j = 0; j < fields.length; j++) {
                switch (j) {
                    case 0:
                        items = menu.getActive();
                        // An empty active-minutes map makes setDefaultMenu run for this device
                        // type.
                        if (items.size() == 0) {
                            menu.setDefaultMenu(isWatch);
                        }
                        name = getString(R.string.active_minutes);
                        break;
                    case 1:
                        name = getString(R.string.calories_burned);
                        items = menu.getCalories();
                        break;
                    case 2: {
                        // Index 2 is the clock. On a watch, its key "1" sets the clock switch, and
                        // continue keeps the clock out of the rows on every device.
                        if (isWatch) {
                            items = menu.getClock();
                            if (items != null && swClockActive != null && items.size() >= 1 && items.containsKey("1")) {
                                swClockActive.setChecked(items.get("1").equals("1"));
                            }
                        }
                        continue;
                    }
                    case 3:
                        name = getString(R.string.distance);
                        items = menu.getDistance();
                        break;
                    case 4:
                        name = getString(R.string.remote_control);
                        items = menu.getRemoteControl();
                        break;
                    case 5:
                        name = getString(R.string.steps);
                        items = menu.getSteps();
                        break;
                    case 6:
                        name = getString(R.string.stopwatch);
                        items = menu.getStopwatch();
                        break;
                }

                String key;


                boolean active;
                int status;

                // If two categories use the same key, the category read later replaces the earlier
                // one in both maps.
                for (Iterator<String> iterator = items.keySet().iterator(); iterator.hasNext(); ) {
                    key = iterator.next();
                    String value = items.get(key);
                    active = value.equals("1");
                    // A non-numeric key throws NumberFormatException, which is caught below. The
                    // lists are then left partly filled and notifyDataSetChanged is skipped.
                    status = Integer.parseInt(key);
                    mapNames.put(status, name);
                    mapValues.put(status, active);
                }
            }
            for (Map.Entry<Integer, Boolean> pair : mapValues.entrySet()) {
                activityItemValues.add(pair.getValue());
            }

            for (Map.Entry<Integer, String> pair : mapNames.entrySet()) {
                // A category name is added only once, even if its map holds several keys.
                if (!arrayContain(activityItems, pair.getValue())) {
                    activityItems.add(pair.getValue());
                }
            }
            activeAdapter.notifyDataSetChanged();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the list with equals and returns true on the first match.
     */
    private static boolean arrayContain(List<String> arr, String targetValue) {
        for (String s : arr) {
            if (s.equals(targetValue))
                return true;
        }
        return false;
    }

    /**
     * Builds a new Menu from the current row order and switch states and replaces the old one
     * entirely. It then saves the settings and sends them to the device at
     * mCurrentDevice.mAddress.
     */
    private void saveData() {
        Map<String, String> clock = new HashMap<>();
        Map<String, String> calories = new HashMap<>();
        Map<String, String> steps = new HashMap<>();
        Map<String, String> distance = new HashMap<>();
        Map<String, String> active = new HashMap<>();
        Map<String, String> stopwatch = new HashMap<>();
        Map<String, String> isRemoteControlActivated = new HashMap<>();
        Menu menu = new Menu();

        // The clock always uses key "1". It is forced on unless this is a watch, where it follows
        // swClockActive.
        if (!isWatch) {
            clock.put("1", "1");
        } else {
            clock.put("1", swClockActive.isChecked() ? "1" : "0");
        }
        // Cleared first so RemoteControl ends as 1 only when a remote control row is listed
        // and that row's switch is on.
        mSettings.RemoteControl = 0;
        for (int i = 0; i < activityItems.size(); i++) {
            String menuName = activityItems.get(i);
            // Row positions start at 2 because key 1 is the clock. For example, rows [Steps on,
            // Distance off] save steps {"2":"1"} and distance {"3":"0"}, and parseMenu reads them
            // back in the same order.
            int menuStatus = i + 2;

            String isActive = "";
            if (!activityItemValues.get(i)) {
                isActive = Integer.toString(0);
            } else {
                isActive = Integer.toString(1);
            }


            if (menuName.equals(ActivityActivities.this.getString(R.string.calories_burned))) {
                calories.put(Integer.toString(menuStatus), isActive);
            } else if (menuName.equals(ActivityActivities.this.getString(R.string.steps))) {
                steps.put(Integer.toString(menuStatus), isActive);
            } else if (menuName.equals(ActivityActivities.this.getString(R.string.distance))) {
                distance.put(Integer.toString(menuStatus), isActive);
            } else if (menuName.equals(ActivityActivities.this.getString(R.string.active_minutes))) {
                active.put(Integer.toString(menuStatus), isActive);
            }  else if (menuName.equals(ActivityActivities.this.getString(R.string.stopwatch))) {
                stopwatch.put(Integer.toString(menuStatus), isActive);
            } else if (menuName.equals(ActivityActivities.this.getString(R.string.remote_control))) {
                isRemoteControlActivated.put(Integer.toString(menuStatus), isActive);
                // Copies the remote control row's flag into RemoteControl, which updateUI reads to
                // choose between the green and plain icons.
                mSettings.RemoteControl = activityItemValues.get(i) ? 1 : 0;
            }
        }

        menu.setClock((HashMap<String, String>) clock);
        menu.setCalories((HashMap<String, String>) calories);
        menu.setActive((HashMap<String, String>) active);
        menu.setDistance((HashMap<String, String>) distance);
        menu.setSteps((HashMap<String, String>) steps);
        menu.setRemoteControl((HashMap<String, String>) isRemoteControlActivated);
        menu.setStopwatch((HashMap<String, String>) stopwatch);

        mSettings.setMenu(menu);

        saveSettings();

        // The settings are persisted locally first, then written to the device address.
        writeUIActivities(mCurrentDevice.mAddress, mSettings);
    }
}
