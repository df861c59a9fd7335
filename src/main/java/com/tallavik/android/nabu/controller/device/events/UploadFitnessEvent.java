/*
 * Reports whether uploading fitness data for one wearable device succeeded.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.base.models.WearableDevice;

public class UploadFitnessEvent {
    WearableDevice wearableDevice;
    /**
     * Always set from a primitive in the constructor, so getStatus never unboxes null.
     */
    Boolean status = false;
    public UploadFitnessEvent(WearableDevice wearableDevice, boolean isSuccess) {
        this.wearableDevice = wearableDevice;
        this.status = isSuccess;
    }

    public WearableDevice getWearableDevice() {
        return wearableDevice;
    }

    public boolean getStatus() {
        return status;
    }
}
