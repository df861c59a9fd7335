/*
 * Declares the device-link operations, each aimed at a device address: connect for a service UUID,
 * read or write data by UUID string, switch notifications or indications on or off, and
 * disconnect.
 */
package com.tallavik.android.nabu.controller.device.interfaces;

import android.content.Context;

import java.util.UUID;

public interface DeviceService {
	void connect(Context context, String address, UUID service);

	void enableNotification(Context context, String address, String uuid);

	void enableIndication(Context context, String address, String uuid);

	void disableNotification(Context context, String address, String uuid);

	void writeData(Context context, String address, String uuid, byte[] data);

	void disconnect(Context context, String address);

	void readData(Context context, String address, String uuid);
}
