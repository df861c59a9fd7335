/*
 * Shows the paired wearable devices in a list and lets the user add, open, sync or unpair them.
 * The device list comes from AppSingleton and is re-read on every resume and after each removal.
 * The private ListAdapter renders it, and the add button is visible only when the list is empty.
 * Clicks reach the fragment through FragmentDevice_ViewBinding, which calls addDevice,
 * onDeviceClicked and unPairDevice. Removing a device sends a dissociate request, reports the
 * address to the host activity through FragmentDeviceListener, and then removes the device
 * locally.
 */
package com.tallavik.android.nabuutility.views.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.device.ActivityDevice;
import com.tallavik.android.nabuutility.views.setup.ActivitySelectDeviceModel;

import java.util.List;

public class FragmentDevice extends Fragment {

    @BindView(R.id.lvList)
    ListView lvList;
    @BindView(R.id.btnAddDevice)
    Button btnAddDevice;
    Handler mHandler;
    /**
     * Stores the paired device lists
     */
    List<WearableDevice> deviceList = null;
    /**
     * Created in onActivityCreated; updateUI calls notifyDataSetChanged on it, so updateUI depends
     * on that step having run first.
     */
    ListAdapter adapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach; removeDevice calls it to report the
     * removed device's address.
     */
    FragmentDeviceListener mActivity;
    /**
     * Saved from onCreateView so the adapter can inflate cell layouts later.
     */
    LayoutInflater mInflater;

    /**
     * Fragment constructor
     */
    public FragmentDevice() {
        super();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_device, container, false);
        mInflater = inflater;
        // Binding fills lvList and btnAddDevice and wires their click handlers, so it must come
        // before any use of those fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is loaded before the adapter is attached because getCount reads deviceList
        // directly.
        deviceList = AppSingleton.getInstance().getPairedDeviceList(getActivity());
        adapter = new ListAdapter();
        lvList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Re-reads the paired list, then refreshes the adapter and the add button. It returns early
     * while the fragment has no activity, because the singleton lookup is given the activity.
     */
    public void updateUI() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) return;
        deviceList = AppSingleton.getInstance().getPairedDeviceList(getActivity());
        adapter.notifyDataSetChanged();

        // A null or empty list shows the add button. One or more devices make it invisible, but
        // its space in the layout stays reserved.
        if (deviceList != null && deviceList.size() > 0) {
            btnAddDevice.setVisibility(View.INVISIBLE);
        } else {
            btnAddDevice.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.btnAddDevice)
    public void addDevice() {

        // If a current device already exists, the user must confirm in a dialog before model
        // selection opens, and Cancel does nothing. With no current device, model selection opens
        // directly.
        WearableDevice device = AppSingleton.getInstance().getCurrentDevice(getActivity());
        if (device != null) {
            ViewsUtils.notifyUser(getActivity(), "", getString(R.string.add_new_nabu_message),
                    getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            startActivity(new Intent(getActivity(), ActivitySelectDeviceModel.class));
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
        } else {
            Intent intent = new Intent(getActivity(), ActivitySelectDeviceModel.class);
            startActivity(intent);
        }
    }

    /**
     * Class that has UI elements for the device layout
     */
    static class ViewHolder {

        // The device image
        @BindView(R.id.imgDevice)
        ImageView imgDevice;

        // The device name
        @BindView(R.id.tvName)
        TextView tvName;

        // The last sync date and time
        @BindView(R.id.tvLastSync)
        TextView tvLastSync;

        // The battery status
        @BindView(R.id.imgBatteryStatus)
        ImageView imgBatteryStatus;

        // The sync status
        @BindView(R.id.imgSync)
        ImageView imgSync;

        // The progress bar to show if the device is connecting or downloading state
        @BindView(R.id.pgBar)
        ProgressBar pgBar;

        /**
         * Constructor for ViewHolder class
         *
         * @param v the view containing the UI elements
         */
        public ViewHolder(View v) {
            // Fills the fields below from the cell view through
            // FragmentDevice$ViewHolder_ViewBinding.
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Adapter to show the list of paired devices
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deviceList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled cell already carries its holder as a tag, so view lookups happen only
            // when a new cell is inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.cell_device, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            WearableDevice device = deviceList.get(position);
            // A null entry leaves the recycled cell showing whatever it held before. The model
            // code picks the image and name: "02" and "04" each have their own pair, and any other
            // code gets the default nabu pair.
            if (null != device) {
                // Set the device image and name
                if (device.mModel.equals("02")) {
                    viewHolder.imgDevice.setImageResource((R.drawable.nabu_x_band_img));
                    viewHolder.tvName.setText(R.string.razer_nabu_x);
                } else if (device.mModel.equals("04")) {
                    viewHolder.imgDevice.setImageResource((R.drawable.nemo_band));
                    viewHolder.tvName.setText(R.string.nabu_watch);
                } else {
                    viewHolder.imgDevice.setImageResource((R.drawable.nabu_band));
                    viewHolder.tvName.setText(R.string.nabu);
                }

                // Get the device's current connection state; without network or Bluetooth it is shown as an error
                int currentState = device.mConnectionState;
                // Missing network or Bluetooth overrides the stored state with 5. That value lands
                // in the default branch and, being non-zero, shows the error icon. For example, a
                // state-3 device with Bluetooth off loses its battery icon and shows the error
                // icon.
                if (!Utility.isNetworkConnected(getActivity()) ||
                        !Utility.isBluetoothEnable(getActivity())) {
                    currentState = 5;
                }
                // State 3 shows the battery and the last sync time. States 1 and 2 show the
                // progress bar and the syncing text. Every other value shows the sync button, with
                // the sync icon for 0 and the error icon otherwise.
                switch (currentState) {
                    case 3:
                        // Show the battery status
                        viewHolder.imgBatteryStatus.setVisibility(View.VISIBLE);
                        viewHolder.imgBatteryStatus.setImageResource(ViewsUtils.getBatteryResource(device.mBatteryStatus));
                        // Update the last sync date and time
                        viewHolder.tvLastSync.setText(ViewsUtils.getLastSyncTime(getActivity(), device.mLastSyncDate));
                        viewHolder.imgSync.setVisibility(View.GONE);
                        viewHolder.pgBar.setVisibility(View.GONE);
                        break;
                    case 1:
                    case 2:
                        // Hide the battery status
                        viewHolder.imgBatteryStatus.setVisibility(View.GONE);
                        // Update the UI to show that the device is connecting or downloading
                        viewHolder.tvLastSync.setText(getString(R.string.syncing_));
                        viewHolder.imgSync.setVisibility(View.GONE);
                        viewHolder.pgBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Hide battery status and show last sync update
                        viewHolder.imgBatteryStatus.setVisibility(View.GONE);
                        viewHolder.tvLastSync.setText(ViewsUtils.getLastSyncTime(getActivity(), device.mLastSyncDate));
                        viewHolder.imgSync.setVisibility(View.VISIBLE);
                        viewHolder.pgBar.setVisibility(View.GONE);
                        if (currentState == 0) {
                            viewHolder.imgSync.setImageResource(R.drawable.icon_sync);
                        } else {
                            viewHolder.imgSync.setImageResource(R.drawable.error_icn_green_xhdpi);
                        }
                }
                // The listener is replaced on every bind of a non-null device. It checks Bluetooth
                // first, then the network. Only when both are available does it start SyncService
                // in the foreground, and any failure to start is only printed.
                viewHolder.imgSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utility.isBluetoothEnable(getActivity())) {
                            ViewsUtils.askUserToEnableBLE(getActivity(), null);
                        } else if (!Utility.isNetworkConnected(getActivity())) {
                            ViewsUtils.notifyUser(getActivity(), R.string.no_network_connection);
                        } else {
                            try {
                                ContextCompat.startForegroundService(getContext(), new Intent(getContext(), SyncService.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            return convertView;
        }
    }

    @OnItemClick(R.id.lvList)
    public void onDeviceClicked(int position) {
        // Every row opens the same ActivityDevice screen; the row position is not passed on.
        startActivity(new Intent(getActivity(), ActivityDevice.class));
    }

    @OnItemLongClick(R.id.lvList)
    public boolean unPairDevice(final int position) {
        // Chooses between two confirmation dialogs by the age of the last sync. When at least
        // 60000 ms have passed since mLastSyncDate, the first message is shown. A sync within the
        // last minute, or a null entry, gets the plain unpair question. For example, a sync 30 s
        // ago gives 30000 < 60000 and the second dialog. In both dialogs, OK removes the device
        // only if the network is up.
        WearableDevice device = deviceList.get(position);
        if (device != null && System.currentTimeMillis() - device.mLastSyncDate >= 60000L) {
            ViewsUtils.notifyUser(getActivity(), "", getString(R.string.remove_device_message_during_syncing),
                    getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                        @Override
                        public void onPositiveButtonClicked() {

                            if (Utility.isNetworkConnected(getActivity())) {
                                removeDevice(position);
                            } else {
                                ViewsUtils.notifyUser(getActivity(), R.string.no_internet_connection_);
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
            // Returning true consumes the long press, so the ListView does not also fire the item
            // click.
            return true;
        }
        ViewsUtils.notifyUser(getActivity(), "",
                getActivity().getString(R.string.do_you_want_to_unpair),
                getString(R.string.ok),
                getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                        if (Utility.isNetworkConnected(getActivity())) {
                            removeDevice(position);
                        } else {
                            ViewsUtils.notifyUser(getActivity(), R.string.no_internet_connection_);
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
        return true;
    }

    /**
     * With no paired devices there is nothing to remove, so the method returns at once.
     */
    private void removeDevice(int position) {
        if (deviceList == null || deviceList.size() <= 0) {
            // no need to proceed.. as no devices are paired..
            return;
        }

        // The server dissociate request is sent only while online, and its result is only logged.
        // The local removal below runs whether or not the request was sent or succeeded.
        if (Utility.isNetworkConnected(getActivity())) {
            APIModule.getInstance().provideMisoService().newBandDissociateProcessor()
                    .request(getActivity(), deviceList.get(position).mDeviceId, new RequestCallback<Boolean>() {
                        @Override
                        public void onRequestSuccess(Boolean data) {
                            Logger.d("Device is disassociate successfully.");
                        }

                        @Override
                        public void onRequestFailed(String error) {
                            Logger.d(error);
                        }
                    });
        }


        // The host receives the device's address before the singleton removes the entry. updateUI
        // then re-reads the list so the cells and the add button reflect the removal.
        mActivity.onDeviceRemove(deviceList.get(position).mAddress);
        AppSingleton.getInstance().removeDevice(getActivity(), deviceList.get(position));

        updateUI();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the host does not implement FragmentDeviceListener, the failed cast is only
            // logged and mActivity stays null.
            mActivity = (FragmentDeviceListener) activity;
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Dropping the reference stops the fragment from holding on to the detached activity.
        mActivity = null;
        super.onDetach();
    }

    /**
     * Implemented by the host activity to receive the address of each device the user unpairs.
     */
    public interface FragmentDeviceListener {
        void onDeviceRemove(String address);
    }
}
