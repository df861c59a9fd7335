/*
 * Hosts a pager of fifteen daily summary pages, the last being today, each a FragmentSummary
 * created for the start of its day. The host activity, cast to F_Dashboard_Listener on attach,
 * gets live fitness switched on while the fragment is resumed and off when paused. Refresh
 * requests set the shared state field and call notifyDataSetChanged, after which the adapter's
 * getItemPosition tells each existing page which refresh to run. On activity creation it also
 * offers to resume a firmware update left in progress.
 */
package com.tallavik.android.nabuutility.views.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.device.ActivityDevice;
import com.tallavik.android.nabuutility.views.firmware_update.ActivityFirmwareUpdate;

import java.util.Calendar;

public class FragmentDashboard extends Fragment {
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Number of pager pages; page size - 1 is today and the pager opens there.
     */
    int size = 15;

    WearableDevice mDevice;
    F_Dashboard_Listener mActivity;
    ScreenSlidePagerAdapter mAdapter;

    public static final int UPDATE_DEVICE = 0;
    public static final int UPDATE_DATA = 1;
    public static final int UPDATE_ALL = 2;
    public static final int UPDATE_HISTORY_DATA = 3;
    /**
     * Refresh mode read by getItemPosition; starting at UPDATE_ALL makes pages be recreated rather
     * than refreshed in place until another mode is set.
     */
    private int state = UPDATE_ALL;

    public FragmentDashboard() {
        // Required empty public constructor
    }

    public static FragmentDashboard newInstance() {
        FragmentDashboard fragment = new FragmentDashboard();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    /**
     * Needs mAdapter, so it must only be called after onActivityCreated has run; unlike updateUI
     * it notifies without checking the host.
     */
    public void updateFitnessHistoryData() {
        state = UPDATE_HISTORY_DATA;
        mAdapter.notifyDataSetChanged();
    }

    public void updateLiveData() {
        state = UPDATE_DATA;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, whose ButterKnife bind has set viewpager.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(mAdapter);
        viewpager.setCurrentItem(size - 1);
        mDevice = AppSingleton.getInstance().getCurrentDevice(getActivity());

        if (mDevice != null) {
            boolean update_fw = SharedPrefHelper.getBooleanData(getActivity(), Constants
                    .SP_FW_UPDATE_IN_PROGRESS);
            // The dialog appears only when the device has newer firmware and the in-progress flag
            // is set; both buttons clear the flag so the prompt is not shown again for it.
            if (FWUpdateUtils.hasNewFWUpdate(getActivity(), mDevice) && update_fw) {
                ViewsUtils.notifyUser(getActivity(), "", getString(R.string
                        .fw_update_intrupted_message), getString(R.string.ok),
                        getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                SharedPrefHelper.saveData(getActivity(), Constants.SP_FW_UPDATE_IN_PROGRESS, false);
                                Intent startActivityIntent = new Intent(getActivity(),
                                        ActivityFirmwareUpdate.class);
                                startActivityIntent.putExtra("EXTRA_FROM_DASHBOARD", true);
                                startActivity(startActivityIntent);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                SharedPrefHelper.saveData(getActivity(), Constants.SP_FW_UPDATE_IN_PROGRESS, false);
                            }
                        });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_dashboard, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onResume() {
        if (mActivity != null) {
            // Live fitness from the host is turned on only while this fragment is in the
            // foreground, matched by the off call in onPause.
            mActivity.enableLiveFitness(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mActivity != null) {
            mActivity.enableLiveFitness(false);
        }
        super.onPause();
    }

    public void refreshDaily() {
        // Replacing the adapter rebuilds every page, so each recomputes its start time from the
        // current calendar.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(mAdapter);
        viewpager.setCurrentItem(size - 1);
    }

    public void updateUI() {
        state = UPDATE_DEVICE;
        if (mActivity != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages count back from today: position 14 gives getStartTime(0), today, and position
            // 0 gives getStartTime(14), fourteen days earlier.
            return FragmentSummary.newInstance(getStartTime(size - position - 1), new
                    FragmentSummary.F_Summary_Listener() {
                        @Override
                        public void navigateToday() {
                            viewpager.setCurrentItem(size - 1);
                        }

                        @Override
                        public void navigateToDeviceDetail() {
                            if (mActivity != null) {
                                startActivity(new Intent(getActivity(), ActivityDevice.class));
                            }
                        }
                    });
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // For the three in-place modes the existing page is refreshed and super's
            // POSITION_UNCHANGED keeps it; for UPDATE_ALL, POSITION_NONE makes the pager destroy
            // and rebuild the page.
            if (object instanceof FragmentSummary) {
                if (state == UPDATE_DEVICE) {
                    ((FragmentSummary) object).updateUI();
                }

                else if (state == UPDATE_DATA) {
                    ((FragmentSummary) object).updateLiveData();
                }
                else if (state == UPDATE_HISTORY_DATA) {
                    ((FragmentSummary) object).getHistoryData();
                } else {
                    return POSITION_NONE;
                }
            }

            return super.getItemPosition(object);
        }
    }


    public long getStartTime(int days) {
        Calendar calendar = TimeUtils.getCalendar(getActivity());
        // Moves the calendar back by days and takes the start of that day; with days = 2 the
        // result is the start of the day two days before today.
        calendar.add(Calendar.DATE, -days);
        return TimeUtils.getStartOfDay(getActivity(), calendar.getTimeInMillis());
    }

    @Override
    public void onAttach(Activity context) {
        try {
            // A host that does not implement the listener throws here; the exception is only
            // printed and mActivity stays null, so the null checks elsewhere skip host calls.
            mActivity = (F_Dashboard_Listener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that check mActivity stop reaching a detached host.
        mActivity = null;
    }

    public interface F_Dashboard_Listener {
        void onNavigationDrawerItemSelected(int position);

        void enableLiveFitness(boolean enable);
    }
}
