/*
 * Shows one day's fitness totals (steps, distance, calories, active minutes and sleep) against the
 * user's goals, together with the current band's connection state and controls to start a sync.
 * The start time comes from newInstance's arguments; onActivityCreated marks the page as live when
 * it equals the start of today. onResume calls updateUI, which starts both history loads, redraws
 * the device header and goals, and draws the data. The load callbacks fill mFitnessData and
 * mSleepData and redraw. On live pages a main-looper handler starts a sync every five minutes
 * until onPause clears it.
 */
package com.tallavik.android.nabuutility.views.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncLoadFitnessHistory;
import com.tallavik.android.nabu.controller.asynctasks.AsyncLoadSleepDetailTotal;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.fitness.ActivityFitnessSummary;
import com.tallavik.android.nabuutility.views.setup.ActivitySelectDeviceModel;
import com.tallavik.android.nabuutility.views.sleep.ActivitySleep;
import com.tallavik.synapsesdk.FitnessUnit;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentSummary extends Fragment
{
    /**
     * Static, so every instance shares one listener, and each newInstance call replaces it for
     * fragments created earlier as well.
     */
    public static F_Summary_Listener mListener;

	/**
	 * Day totals from stored history. They stay at the object's defaults until a fitness history
	 * load returns a non-empty list.
	 */
	private NabuFitnessDetails mFitnessData = new NabuFitnessDetails();
	/**
	 * Sleep total in minutes, the sum of good, bad and awake from a single sleep record. It is
	 * clamped to zero in updateData.
	 */
	private int mSleepData = 0;
    private Goals mGoals;
	/**
	 * One formatter shared by updateGoals and updateData. Its fraction digits are switched to 2
	 * for distance and back to 0 afterwards, so any new use must set the digits it needs. It is
	 * created in onActivityCreated, so both methods depend on that having run.
	 */
	private NumberFormat numberFormater;
	private int status = 0;
	private long startTime = 0;
	/**
	 * True only when startTime equals the start of today exactly. It enables the five-minute sync,
	 * live-data display and updateLiveData.
	 */
	private boolean isLiveData = false;
	/**
	 * Set to true only by onErrorIconClicked. While it is true, the next onSyncBtnClicked takes
	 * its second branch: it starts the sync without the connected-device check, or it asks for
	 * Bluetooth, or it hides the network error.
	 */
	private boolean isErrorShown = false;
	/**
	 * Counts sync attempts made while the device is missing from the connected list. It is reset
	 * in onResume, by the connected and syncing states, and by dismissing the restart dialog.
	 */
	private int connectionFailedCount = 0;
    private Handler mHandler;
    private WearableDevice mDevice;
    AlertDialog mDialog = null;
    /**
     * Bluetooth and network availability are captured in updateUI. onSyncBtnClicked reads these
     * copies, so they can be stale until the next updateUI.
     */
    boolean isBLEEnabled = false;
    boolean isNetworkEnabled = false;
    private boolean isImperial = false;

	public static final String EXTRA_START_TIME = "EXTRA_START_TIME";

	/**
	 * Starts a page for the day that begins at startTime. The value must be the exact start-of-day
	 * value from TimeUtils for the page to count as live.
	 */
	public static FragmentSummary newInstance(long startTime, F_Summary_Listener listener)
	{
		mListener = listener;
		FragmentSummary f = new FragmentSummary();
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_START_TIME, startTime);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.f_summary, container,
				false);
		// Binding must happen before any @BindView field is touched, including swipeLayout on the
		// next line.
		ButterKnife.bind(this, rootView);
		swipeLayout.setColorSchemeResources(R.color.primary);
		return rootView;
	}

    /**
     * Sixteen icons in four groups of four: steps, distance, calories, active minutes. Each group
     * runs from empty through low and mid to goal reached. setProgress picks group base 0, 4, 8 or
     * 12 plus the tier 0 to 3.
     */
    private int[] imgResource = {R.drawable.steps_gray, R.drawable.steps_light,R.drawable.steps_moderate,R.drawable.steps_intense
            ,R.drawable.distance_gray, R.drawable.distance_light,R.drawable.distance_moderate,R.drawable.distance_intense
            ,R.drawable.calories_gray, R.drawable.calories_light,R.drawable.calories_moderate,R.drawable.calories_intense
            ,R.drawable.active_mins_gray, R.drawable.active_mins_light,R.drawable.active_mins_moderate,R.drawable.active_mins_intens};
    /**
     * Progress drawables indexed by the same tier 0 to 3 as bgColor and the imgResource offset.
     */
    private int[] progressResources = {R.drawable.gray_seekbar_drawable, R.drawable.blue_seekbar_drawable, R.drawable.orange_seekbar_drawable
            , R.drawable.green_seekbar_drawable};
    private int[] bgColor = {R.color.dashboard_gray, R.color.light, R.color.moderate, R.color.intense};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        // US grouping and decimal separators, so 12345 steps shows as "12,345" on any device
        // locale.
        numberFormater = NumberFormat.getNumberInstance(Locale.US);
        mHandler = new Handler(Looper.getMainLooper());
        // The bars only display percentages, so user interaction is disabled.
        sbActive.setEnabled(false);
        sbCalories.setEnabled(false);
        sbDistance.setEnabled(false);
        sbSteps.setEnabled(false);
		if (getArguments() != null)
		{
			startTime = getArguments().getLong(EXTRA_START_TIME);

			// The comparison is exact, so a start time that differs from TimeUtils' start of today
			// by even one millisecond makes a non-live, historic page.
			long startOfDay = TimeUtils.getStartOfToday(getActivity());
			if (startTime == startOfDay)
			{
				isLiveData = true;
			}
		}
        // Fetched again in updateUI, which runs later in onResume.
        mDevice = AppSingleton.getInstance().getCurrentDevice(getActivity());
	}

	@Override
	public void onResume()
	{
		// Redraws on every resume, because the device, its connection state, goals or radio state
		// may have changed while paused.
		updateUI();

		//reset the connection failure count
        connectionFailedCount = 0;

		// 5 * 60 * 1000 = 300000 ms. syncRunnable re-posts itself, and onPause removes it, so each
		// resume starts exactly one chain. mHandler is null only if onActivityCreated has not run.
		if (isLiveData && mHandler !=null)
			mHandler.postDelayed(syncRunnable, 5 * 60 * 1000);

		super.onResume();

	}

	public void updateUI()
	{
		mDevice = AppSingleton.getInstance().getCurrentDevice(getActivity());
		isBLEEnabled = Utility.isBluetoothEnable(getActivity());
        isNetworkEnabled = Utility.isNetworkConnected(getActivity());

        // Any error banner from a previous sync attempt is cleared on each redraw.
        rlError.setVisibility(View.GONE);

        // The loads are asynchronous. The updateData call at the end of this method draws whatever
        // mFitnessData and mSleepData hold now, and each callback redraws again when its data
        // arrives.
        getHistoryData();

        tvDate.setText(getTimeString(startTime));

        if (mDevice != null)
		{
			rlNoDevice.setVisibility(View.GONE);
			rlDevice.setVisibility(View.VISIBLE);
            updateDeviceLayout();
			// A pull starts a sync and hides the spinner after 1.5 s, whatever the sync's outcome.
			// The delay is posted on mHandler, so onPause cancels it.
			swipeLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
					{

						@Override
						public void onRefresh()
						{
                            onSyncBtnClicked();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(false);
                                    swipeLayout.clearAnimation();
                                }
                            }, 1500);
						}
					});
		}
		else
		{
            rlDevice.setVisibility(View.GONE);
            rlNoDevice.setVisibility(View.VISIBLE);
			// With no device there is nothing to sync, so pull-to-refresh does nothing.
			swipeLayout.setOnRefreshListener(null);

		}
        // updateGoals must run before updateData. It sets isImperial and mGoals, and updateData
        // divides by the goal values.
        updateGoals();
        updateData();
    }

    private void updateDeviceLayout()
	{
        // Picks the band picture and name by model code. Any code other than the two listed gets
        // the default image and name.
        if (mDevice.mModel.equals("02"))
        {
            imgDevice.setImageResource(R.drawable.nabu_x_band_img);
            tvDeviceName.setText(R.string.razer_nabu_x);

        }else if (mDevice.mModel.equals("04"))
        {
            imgDevice.setImageResource(R.drawable.nemo_band);
            tvDeviceName.setText(R.string.nabu_watch);

        }else
        {
            imgDevice.setImageResource(R.drawable.dashboard_band);
            tvDeviceName.setText(R.string.nabu);

        }


		// Check if the connected device list does not contain our device
		// or if BLE is turned off then set device's connection state to disconnected first
		if ((mDevice.mConnectionState == 3 && 
				!AppSingleton.getInstance().getConnectedDevice().contains(mDevice.mAddress)) || !isBLEEnabled)
		{
			// A state of 3 is only trusted if the address is still in the singleton's connected
			// list and Bluetooth is on. Otherwise the state on mDevice itself is rewritten to 0.
			mDevice.mConnectionState = 0;
		}

		status = mDevice.mConnectionState;
        // syncing states without a sync in progress are shown like the idle state
        if ((status == 1 || status == 2) &&
                !SharedPrefHelper.getBooleanData(getActivity(), "SYNC_IN_PROGRESS"))
        {
            // Status 5 matches no case, so it falls into the default branch.
            status = 5;
        }

		// 3 is connected, 1 and 2 are syncing, 0 is disconnected. Any other value, including the 5
		// set above, takes the default branch, which checks the connected list again.
		switch (status){
			case 3 :
				// connected
				tvConnectionStatus.setText(getString(R.string.connected));
                imgSync.setVisibility(View.VISIBLE);
                tvBattery.setText(" | " + getString(R.string.battery_level_)+ " " + mDevice.mBatteryStatus+"%");
                tvBattery.setVisibility(View.VISIBLE);
                imgServerStatus.setVisibility(View.GONE);
                pgBar.setVisibility(View.GONE);
                connectionFailedCount = 0;

                // Connected but offline: the battery stays visible, and the error icon is shown so
                // the user knows data cannot be uploaded.
                if (!isNetworkEnabled)
                {
                    imgServerStatus.setImageResource(R.drawable.error_icn_green_xhdpi);
                    imgServerStatus.setVisibility(View.VISIBLE);
                    isErrorShown = false;
                }
				break;
			case 1:
				// syncing
				tvConnectionStatus.setText(R.string.syncing_);
                imgSync.setVisibility(View.GONE);
                tvBattery.setVisibility(View.GONE);
                imgServerStatus.setVisibility(View.GONE);
                pgBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				// syncing
				tvConnectionStatus.setText(R.string.syncing_);
                imgSync.setVisibility(View.GONE);
                tvBattery.setVisibility(View.GONE);
                imgServerStatus.setVisibility(View.GONE);
                pgBar.setVisibility(View.VISIBLE);
                connectionFailedCount = 0;
				break;
            case 0:
				// disconnected
				tvConnectionStatus.setText(ViewsUtils.getLastSyncTime(getActivity(), mDevice.mLastSyncDate));
                imgSync.setVisibility(View.GONE);
                tvBattery.setVisibility(View.GONE);
                // The sync icon is offered only when both radios are on. Otherwise the same icon
                // slot shows the error image.
                if (isNetworkEnabled && isBLEEnabled)
                {
                    imgServerStatus.setImageResource(R.drawable.icon_sync);
                }
                else
                {
                    imgServerStatus.setImageResource(R.drawable.error_icn_green_xhdpi);
                }
                imgServerStatus.setVisibility(View.VISIBLE);
                pgBar.setVisibility(View.GONE);
                isErrorShown = false;
				break;
			default:
				// The default state depends only on whether the address is in the connected list.
				// Both outcomes end with the error image in the server-status slot.
				if (AppSingleton.getInstance().getConnectedDevice().contains(mDevice.mAddress))
				{
					tvConnectionStatus.setText(getString(R.string.connected));
					imgSync.setVisibility(View.GONE);
					tvBattery.setVisibility(View.VISIBLE);
					tvBattery.setText(" | " + getString(R.string.battery_level_)+ " " + mDevice.mBatteryStatus+"%");
					connectionFailedCount = 0;
				}
				else
				{
					tvConnectionStatus.setText(ViewsUtils.getLastSyncTime(getActivity(), mDevice.mLastSyncDate));
					imgSync.setVisibility(View.GONE);
					tvBattery.setVisibility(View.GONE);
				}
				pgBar.setVisibility(View.GONE);
				isErrorShown = false;
				imgServerStatus.setImageResource(R.drawable.error_icn_green_xhdpi);
				imgServerStatus.setVisibility(View.VISIBLE);
				break;
		}

	}
	private void updateGoals()
	{
	    // isImperial changes only when user data and its height unit are present. Otherwise it
	    // keeps its last value, which starts as false (metric).
	    if (AppSingleton.getInstance().getSDKUserData(getActivity()) != null
                && AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() != null)
            isImperial = (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial);
        mGoals = AppSingleton.getInstance().getUserGoals(getActivity());

		tvStepGoals.setText(numberFormater.format(mGoals.steps));
        // Two decimals for distance. The goal is divided by 1000.0, so a stored goal of 8000 shows
        // as "8.00" km, or that km value converted by Utility to miles.
        numberFormater.setMaximumFractionDigits(2);
        numberFormater.setMinimumFractionDigits(2);
        if (isImperial)
        {
            tvDistanceGoals.setText(numberFormater.format(Utility.convertKmToMiles(mGoals.distance / 1000.0)));
            tvDistanceUnit.setText(getString(R.string.miles_cap));
        }
        else
        {
            tvDistanceGoals.setText(numberFormater.format(mGoals.distance / 1000.0));
            tvDistanceUnit.setText(getString(R.string.km_cap));
        }
        // Back to whole numbers for calories. updateData relies on this state when it formats
        // steps first.
        numberFormater.setMaximumFractionDigits(0);
        numberFormater.setMinimumFractionDigits(0);
        tvCaloriesGoals.setText(numberFormater.format(mGoals.calories));
        // 45 shows as "45" plus the minute suffix, 90 as "1" hour suffix " 30" minute suffix, and
        // 120 as "2" with only the hour suffix, because a zero remainder is dropped.
        if (mGoals.activeMinutes < 60)
        {
            tvActiveGoals.setText(mGoals.activeMinutes + getString(R.string.minute_abbr));
        }
        else
        {
            int hour = (int) mGoals.activeMinutes / 60;
            int min = mGoals.activeMinutes % 60;
            String activeMinText = hour + getString(R.string.hour_abbr);
            if (min > 0)
            {
                activeMinText += " " + min + getString(R.string.minute_abbr);
            }
            tvActiveGoals.setText(activeMinText);
        }
	}
    /**
     * Views bound by ButterKnife in onCreateView. They are usable only after that call, and all
     * the update methods assume they are.
     */
    @BindView(R.id.bgSteps)
	View bgSteps;
    @BindView(R.id.bgDistance)
	View bgDistance;
    @BindView(R.id.bgActiveMin)
	View bgActiveMin;
    @BindView(R.id.bgCalories)
	View bgCalories;

    @BindView(R.id.sbSteps)
	ProgressBar sbSteps;
    @BindView(R.id.sbDistance)
	ProgressBar sbDistance;
    @BindView(R.id.sbCalories)
	ProgressBar sbCalories;
    @BindView(R.id.sbActive)
	ProgressBar sbActive;

	@BindView(R.id.tvCalories)
	TextView tvCalories;
	@BindView(R.id.tvDistance)
	TextView tvDistance;
	@BindView(R.id.tvActive)
	TextView tvActive;
	@BindView(R.id.tvSteps)
	TextView tvSteps;

	@BindView(R.id.tvStepGoals)
	TextView tvStepGoals;
	@BindView(R.id.tvSleep)
	TextView tvSleep;
    @BindView(R.id.imgError)
    ImageView imgError;
    @BindView(R.id.imgSteps)
    ImageView imgSteps;
    @BindView(R.id.tvSleepGoal)
    TextView tvSleepGoals;
    @BindView(R.id.tvSleepError)
    TextView tvSleepError;
    @BindView(R.id.tvDeviceName)
    TextView tvDeviceName;
	@BindView(R.id.tvConnectionStatus)
	TextView tvConnectionStatus;
    @BindView(R.id.tvErrorMessage)
    TextView tvError;
    @BindView(R.id.tvActiveGoals)
    TextView tvActiveGoals;
    @BindView(R.id.tvDistanceGoals)
    TextView tvDistanceGoals;
    @BindView(R.id.tvDistanceGoal)
    TextView tvDistanceUnit;
    @BindView(R.id.tvCaloriesGoals)
    TextView tvCaloriesGoals;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvBattery)
    TextView tvBattery;

	@BindView(R.id.srLayout)
	SwipeRefreshLayout swipeLayout;
    @BindView(R.id.imgServerStatus)
    ImageView imgServerStatus;
	@BindView(R.id.rlError)
	RelativeLayout rlError;
    @BindView(R.id.rlDevice)
    View rlDevice;
    @BindView(R.id.rlNoDevice)
    View rlNoDevice;
    @BindView(R.id.imgActive)
    ImageView imgActive;
    @BindView(R.id.imgCalories)
    ImageView imgCalories;
    @BindView(R.id.imgDistance)
    ImageView imgDistance;
    @BindView(R.id.pgBar)
    ProgressBar pgBar;
    @BindView(R.id.imgDevice)
    ImageView imgDevice;
    @BindView(R.id.imgSync)
    ImageView imgSync;

    /**
     * update data for UI
     */
    private void updateData()
    {
        // Async history callbacks can arrive after the fragment has left its activity. Without
        // this check, getString and getResources below would fail.
        if (getActivity() == null) {
            return;
        }
        try {
            NabuFitnessDetails displayData = mFitnessData;
            // For today, device live data replaces stored history only if its rough sum of the
            // four fields is non-zero and larger than history's sum, and the live timestamp is
            // after the start of today. For example, live 6000+4000+200+30 = 10230 beats stored
            // 5000+3500+180+25 = 8705, so live values are shown.
            if (isLiveData) {
                NabuFitnessDetails liveData = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();
                int liveDataSum = 0;
                if (liveData != null) {
                    liveDataSum = liveData.steps + liveData.distanceWalked + liveData.calories + (int) liveData.activeMinutes;
                }
                int dashboardDaSum = mFitnessData.steps + mFitnessData.distanceWalked + mFitnessData.calories + (int) mFitnessData.activeMinutes;

                if (liveDataSum != 0 && liveDataSum > dashboardDaSum
                        && (AppSingleton.getInstance().getLastLiveTimeStamp()) > TimeUtils.getStartOfToday(getActivity())) {
                    displayData = liveData;
                }
            }
            tvSteps.setText(numberFormater.format(displayData.steps));
            // Percentage of goal as a double. For example, 7500 of a 10000 step goal gives 75.0,
            // and setProgress maps that to the mid tier.
            setProgress(STEPS, displayData.steps * 100.0 / mGoals.steps, sbSteps, bgSteps);

            numberFormater.setMaximumFractionDigits(2);
            numberFormater.setMinimumFractionDigits(2);

            if (isImperial)
                tvDistance.setText(numberFormater.format(Utility.convertKmToMiles(displayData.distanceWalked / 1000.0)));
            else
                tvDistance.setText(numberFormater.format(displayData.distanceWalked / 1000.0));

            // Raw distance is divided by the raw goal, so the percentage is unit-independent and
            // unaffected by the miles conversion above.
            setProgress(DISTANCE, displayData.distanceWalked * 100.0 / mGoals.distance, sbDistance, bgDistance);

            numberFormater.setMaximumFractionDigits(0);
            numberFormater.setMinimumFractionDigits(0);

            tvCalories.setText(numberFormater.format(displayData.calories));
            setProgress(CALORIES, displayData.calories * 100.0 / mGoals.calories, sbCalories, bgCalories);

            if (displayData.activeMinutes < 60) {
                tvActive.setText(displayData.activeMinutes + getString(R.string.minute_abbr));
            } else {
                int hour = (int) displayData.activeMinutes / 60;
                int min = displayData.activeMinutes % 60;
                String activeMinText = hour + getString(R.string.hour_abbr);
                if (min > 0) {
                    activeMinText += " " + min + getString(R.string.minute_abbr);
                }
                tvActive.setText(activeMinText);
            }
            setProgress(ACTIVE_MIN, (displayData.activeMinutes * 100.0) / mGoals.activeMinutes, sbActive, bgActiveMin);

            // A negative total is clamped and also written back to the field.
            if (mSleepData < 0) mSleepData = 0;
            if (mSleepData < 60) {
                tvSleep.setText(mSleepData + getString(R.string.minute_abbr));
            } else {
                int hour = (int) mSleepData / 60;
                int min = mSleepData % 60;
                String sleepText = hour + getString(R.string.hour_abbr);
                if (min > 0) {
                    sleepText += " " + min + getString(R.string.minute_abbr);
                }
                tvSleep.setText(sleepText);
            }
            tvSleepError.setVisibility(View.GONE);
            tvSleep.setVisibility(View.VISIBLE);
            tvSleepGoals.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


	/**
	 * Public refresh hook for new live data. It does nothing on historic pages, since those never
	 * display live values.
	 */
	public void updateLiveData()
	{
		if (isLiveData) {
			updateData();
		}
	}

	/**
	 * Only the first record of the list is used, and only the four totals are copied into
	 * mFitnessData.
	 */
	private void updateFitnessHistoryData(List<FitnessHistory> fitnessHistory)
	{
		if(getActivity() == null){
			Logger.d("Live data is exist");
			return;
		}

		boolean shouldUpdateUI = false;
		if (fitnessHistory != null && fitnessHistory.size() > 0)
		{
			mFitnessData.steps = fitnessHistory.get(0).steps;
			mFitnessData.distanceWalked = fitnessHistory.get(0).distanceWalked;
			mFitnessData.calories = fitnessHistory.get(0).calories;
			mFitnessData.activeMinutes = fitnessHistory.get(0).activeMins;
			shouldUpdateUI = true;
		}

		if (shouldUpdateUI)
			updateData();
		
	}

	private void updateSleepHistoryData(List<SleepHistory> sleepHistory)
	{
        if (getActivity() == null) {
            Logger.d("Live data is exist");
            return;
        }

        boolean shouldUpdateUI = false;
        // Exactly one record is required. getHistoryData already drops empty lists, so a list with
        // two or more records leaves mSleepData unchanged.
        if (sleepHistory != null && sleepHistory.size() == 1)
        {
            mSleepData = sleepHistory.get(0).good
                    + sleepHistory.get(0).bad
                    + sleepHistory.get(0).awake;
            shouldUpdateUI = true;
        }

        if (shouldUpdateUI)
            updateData();
	}

	/**
	 * Re-posts itself every five minutes even when it skips the sync. The chain ends only when
	 * onPause removes all callbacks from mHandler.
	 */
	Runnable syncRunnable = new Runnable(){

		@Override
		public void run()
		{
			if(getActivity() != null && mDevice != null)
			{
                onSyncBtnClicked();
			}
			mHandler.postDelayed(this, 5 * 60000);//5 minutes
		}};

    boolean openning = false;
	@OnClick(R.id.rlNoDevice)
	public void addNewDevice()
    {
        // Further taps within 600 ms are ignored. The flag clears when that window ends.
        if (openning)
        {
            return;
        }
        openning = true;

        startActivity(new Intent(getActivity(), ActivitySelectDeviceModel.class));
        // This separate handler, created on the clicking thread, is not cleared by onPause, so the
        // flag still resets after the fragment pauses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openning = false;
            }
        }, 600);
    }

    private boolean openningSettings = false;
	@OnClick(R.id.rlDevice)
	public void onDeviceClicked()
	{
        // The device tile opens device details only when there is a listener and no error banner
        // is visible. Otherwise the tap is handled like a tap on the error icon.
        if (mListener != null && rlError.getVisibility() != View.VISIBLE)
        {
            // A second tap within 600 ms clears the flag and is ignored. Because the flag is
            // cleared, a third quick tap navigates again.
            if (openningSettings)
            {
                openningSettings = false;
                return;
            }
            openningSettings = true;
            mListener.navigateToDeviceDetail();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openningSettings = false;
                }
            }, 600);

        }else
        {
            onErrorIconClicked();
        }
	}

	@OnClick({R.id.imgSync})
	public void onSyncBtnClicked()
    {
	    // Both radios are on, as captured in updateUI. The branch below decides whether to start
	    // SyncService or report a connection problem.
	    if (isBLEEnabled && isNetworkEnabled)
        {
            // After an error-icon tap, the sync starts without checking whether the band is in the
            // connected list.
            if (isErrorShown)
            {
                Logger.d("Sync: Start Sync Service from Frgment Summary Receiver");
                try
                {
                    ContextCompat.startForegroundService(getContext(), new Intent(getContext(), SyncService.class));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // The band is connected, so the sync is started directly.
                if (AppSingleton.getInstance().getConnectedDevice().contains(mDevice.mAddress))
                {
                    try
                    {
                        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), SyncService.class));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Logger.d("Sync: Start Sync Service from Frgment Summary Receiver");
                }
                else
                {
                    rlError.setVisibility(View.VISIBLE);
                    tvError.setText(getString(R.string.connot_connect_to_nabu));
                    // The first and second failed attempts still start SyncService. On the third
                    // the service is not started; instead any previous dialog is closed and the
                    // user is asked to restart Bluetooth. Dismissing that dialog resets the count
                    // to zero.
                    connectionFailedCount++;
                    if (connectionFailedCount>2)
                    {
                        cancelDialog();
                        mDialog = ViewsUtils.notifyUser(getActivity(), R.string.restart_ble_request, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                connectionFailedCount = 0;
                            }
                        });
                    }else
                    {
                        try {
                            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), SyncService.class));
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        else if (!isBLEEnabled)
        {
            // The first tap only shows the Bluetooth banner. After the error icon is tapped, the
            // flag is set, so this branch clears it and asks the user to enable Bluetooth.
            if (!isErrorShown)
            {
                rlError.setVisibility(View.VISIBLE);
                tvError.setText(R.string.blue_tooth_is_off);
            }
            else
            {
                isErrorShown = false;
                ViewsUtils.askUserToEnableBLE(getActivity(), null);
            }
        }
        else if (!isNetworkEnabled)
        {
            // The first call shows the offline banner, and a call after an error-icon tap hides
            // it. In both cases a sync attempt is scheduled below.
            if (!isErrorShown)
            {
                rlError.setVisibility(View.VISIBLE);
                tvError.setText(R.string.no_network_connection_dashboard);
            }
            else
            {
                rlError.setVisibility(View.GONE);
                isErrorShown = false;
            }
            // Runs three seconds later on mHandler, so onPause cancels it. The 70000 ms check
            // skips the attempt if the device synced within the last 70 seconds.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //only trigger if no sync is running and the last sync was more than 70s ago
                    if (!SharedPrefHelper.getBooleanData(getActivity(), "SYNC_IN_PROGRESS")
                            && (mDevice.mLastSyncDate < (System.currentTimeMillis() -70000)))
                    {
                        Logger.d("Sync: Start Sync Service from Frgment Summary Receiver");
                        try
                        {
                            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), SyncService.class));
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }, 3000);
        }
	}

    /**
     * Marks the error as acknowledged so that onSyncBtnClicked takes its escalated branch. For
     * example, with Bluetooth off this turns the banner into an enable-Bluetooth request.
     */
    @OnClick(R.id.imgError)
	public void onErrorIconClicked()
	{
        rlError.setVisibility(View.GONE);
        imgServerStatus.setImageResource(R.drawable.error_icn_green_xhdpi);
        isErrorShown = true;
        onSyncBtnClicked();
	}

    /**
     * Each tile opens its detail screen for this page's day. The type constants below are passed
     * as the fitness kind.
     */
    @OnClick(R.id.rlSteps)
    public void onStepsClick() {
        Intent intent = new Intent(getActivity(), ActivityFitnessSummary.class);
        intent.putExtra(ActivityFitnessSummary.FITNESS, STEPS);
        intent.putExtra(ActivityFitnessSummary.START_TIME, startTime);
        startActivity(intent);
    }
    @OnClick(R.id.rlCalories)
    public void onCaloriesClick() {
        Intent intent = new Intent(getActivity(), ActivityFitnessSummary.class);
        intent.putExtra(ActivityFitnessSummary.FITNESS, CALORIES);
        intent.putExtra(ActivityFitnessSummary.START_TIME, startTime);
        startActivity(intent);
    }
    @OnClick(R.id.rlDistance)
    public void onDistanceClick() {
        Intent intent = new Intent(getActivity(), ActivityFitnessSummary.class);
        intent.putExtra(ActivityFitnessSummary.FITNESS, DISTANCE);
        intent.putExtra(ActivityFitnessSummary.START_TIME, startTime);
        startActivity(intent);
    }
    @OnClick(R.id.rlActiveMins)
    public void onActiveMinsClick() {
        Intent intent = new Intent(getActivity(), ActivityFitnessSummary.class);
        intent.putExtra(ActivityFitnessSummary.FITNESS, ACTIVE_MIN);
        intent.putExtra(ActivityFitnessSummary.START_TIME, startTime);
        startActivity(intent);
    }
    /**
     * Sleep detail gets only the day's start time.
     */
    @OnClick(R.id.rlSleep)
    public void onSleepClick() {
        Intent intent = new Intent(getActivity(), ActivitySleep.class);
        intent.putExtra(ActivitySleep.START_TIME, startTime);
        startActivity(intent);
    }
    @OnClick(R.id.tvDate)
    public void onDateClicked()
    {
        // With no listener set, tapping the date does nothing.
        if (mListener != null)
        {
            mListener.navigateToday();
        }
    }

    /**
     * The target date gets the calendar's current clock time copied onto it. The label then
     * depends on elapsed milliseconds from the calendar's time to the raw timestamp. At 15:00, the
     * start of today is 15 h back ("today"), the start of yesterday is 39 h back ("yesterday"),
     * and two days ago is 63 h back (weekday form). Both limits, 86400000 and 172800000, fit in an
     * int.
     */
    private String getTimeString(long timestamp)
    {
        Calendar cal = TimeUtils.getCalendar(getActivity());
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMin = cal.get(Calendar.MINUTE);
        int currentSec = cal.get(Calendar.SECOND);
        long today = TimeUtils.getCalendar(getActivity()).getTimeInMillis();

        cal.setTimeInMillis(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, currentHour);
        cal.set(Calendar.MINUTE, currentMin);
        cal.set(Calendar.SECOND, currentSec);

        if ((today - timestamp) < (24 * 60 * 60000)) {
            //it is today:
            SimpleDateFormat df = new SimpleDateFormat("MMM dd");
            return getString(R.string.today) + ", " + df.format(cal.getTime());
        }else if ((today - timestamp) < (2 * 24 * 60 * 60000)) {
            SimpleDateFormat df = new SimpleDateFormat("MMM dd");
            return getString(R.string.yesterday) + ", " + df.format(cal.getTime());
        }
        else {
            SimpleDateFormat df = new SimpleDateFormat("EEEE, MMM dd");
            return df.format(cal.getTime());
        }

    }
    /**
     * Two independent async loads over [startTime, end of that day], each holding the activity
     * only weakly. They may finish in either order, and each callback redraws all tiles from both
     * fields. Empty results are ignored, so earlier values stay on screen.
     */
    public void getHistoryData()
    {
        AsyncLoadFitnessHistory asyncLoadFitnessHistory = new AsyncLoadFitnessHistory(new WeakReference<>(getActivity()),
                startTime, TimeUtils.getEndOfDay(getActivity(), startTime), new AsyncLoadFitnessHistory.FitnessHistoryListener() {
            @Override
            public void onLoadFitnessHistorySuccess(List<FitnessHistory> listFitness) {
                if (listFitness != null && listFitness.size() > 0) {
                    updateFitnessHistoryData(listFitness);
                }
            }
        });
        asyncLoadFitnessHistory.execute();

        AsyncLoadSleepDetailTotal asyncLoadSleepHistory = new AsyncLoadSleepDetailTotal(new WeakReference<>(getActivity()),
                startTime, TimeUtils.getEndOfDay(getActivity(), startTime), new AsyncLoadSleepDetailTotal.SleepHistoryListener() {
            @Override
            public void onLoadSleepHistorySuccess(List<SleepHistory> listSleep) {
                if (listSleep != null && listSleep.size() > 0) {
                    updateSleepHistoryData(listSleep);
                }
            }
        });
        asyncLoadSleepHistory.execute();
    }

    /**
     * Tiers: exactly 0 is gray, above 0 and below 50 is low, 50 to below 100 is mid, and
     * everything else is the goal tier. Negative values and NaN (0/0 from a zero goal) fail every
     * earlier test and also land in the goal tier. The bar gets the value truncated to int, so
     * 49.9 sets progress 49 in the low tier.
     */
    private void setProgress(int type, double value, ProgressBar progressBar, View bg)
    {
        progressBar.setProgress((int) value);
        if (value == 0)
        {
            progressBar.setProgressDrawable(getResources().getDrawable(progressResources[0]));
            bg.setBackgroundColor(getResources().getColor(bgColor[0]));
            switch (type)
            {
                case STEPS :
                    imgSteps.setImageResource(imgResource[0]);
                    break;
                case DISTANCE :
                    imgDistance.setImageResource(imgResource[4]);
                    break;
                case CALORIES :
                    imgCalories.setImageResource(imgResource[8]);
                    break;
                case ACTIVE_MIN :
                    imgActive.setImageResource(imgResource[12]);
                    break;
            }
        }
        else if (value > 0 && value < 50)
        {
            progressBar.setProgressDrawable(getResources().getDrawable(progressResources[1]));
            bg.setBackgroundColor(getResources().getColor(bgColor[1]));
            switch (type)
            {
                case STEPS :
                    imgSteps.setImageResource(imgResource[1]);
                    break;
                case DISTANCE :
                    imgDistance.setImageResource(imgResource[5]);
                    break;
                case CALORIES :
                    imgCalories.setImageResource(imgResource[9]);
                    break;
                case ACTIVE_MIN :
                    imgActive.setImageResource(imgResource[13]);
                    break;
            }
        }
        else if (value >= 50 && value < 100)
        {
            progressBar.setProgressDrawable(getResources().getDrawable(progressResources[2]));
            bg.setBackgroundColor(getResources().getColor(bgColor[2]));
            switch (type)
            {
                case STEPS :
                    imgSteps.setImageResource(imgResource[2]);
                    break;
                case DISTANCE :
                    imgDistance.setImageResource(imgResource[6]);
                    break;
                case CALORIES :
                    imgCalories.setImageResource(imgResource[10]);
                    break;
                case ACTIVE_MIN :
                    imgActive.setImageResource(imgResource[14]);
                    break;
            }
        }
        else
        {
            progressBar.setProgressDrawable(getResources().getDrawable(progressResources[3]));
            bg.setBackgroundColor(getResources().getColor(bgColor[3]));
            switch (type)
            {
                case STEPS :
                    imgSteps.setImageResource(imgResource[3]);
                    break;
                case DISTANCE :
                    imgDistance.setImageResource(imgResource[7]);
                    break;
                case CALORIES :
                    imgCalories.setImageResource(imgResource[11]);
                    break;
                case ACTIVE_MIN :
                    imgActive.setImageResource(imgResource[15]);
                    break;
            }
        }

    }

    /**
     * Metric codes used by setProgress's switch and passed to ActivityFitnessSummary as the
     * fitness extra.
     */
    public static final int STEPS = 1;
    public static final int DISTANCE = 2;
    public static final int CALORIES = 3;
    public static final int ACTIVE_MIN = 4;
    /**
     * Removing every mHandler callback stops the five-minute sync, the swipe-spinner reset and any
     * pending offline retry. The debounce handlers are not affected.
     */
    @Override
    public void onPause() {
        swipeLayout.setRefreshing(false);
        swipeLayout.clearAnimation();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }
    /**
     * Closes the restart-Bluetooth dialog before a new one is created, so repeated failures do not
     * stack dialogs. Errors from dismissing are only printed.
     */
    private void cancelDialog()
    {
        if (getActivity() == null) {
            return;
        }
        if (mDialog != null && mDialog.isShowing())
        {
            try
            {
                mDialog.dismiss();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Implemented by the host. navigateToDeviceDetail is called from the device tile, and
     * navigateToday from the date label.
     */
    public interface F_Summary_Listener {
        void navigateToDeviceDetail();
        void navigateToday();
    }
}
