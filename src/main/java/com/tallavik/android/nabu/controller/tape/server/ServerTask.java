/*
 * Tape task describing one fitness or sleep data request, given either as a start/end time range
 * or as a number of days. execute dispatches it to the matching processor from MisoService along
 * with the caller's callback. The type constant picks the processor, and for the two history types
 * a positive day count wins over the time range. The callback is passed through as a raw type, so
 * T is not checked here.
 */
package com.tallavik.android.nabu.controller.tape.server;

import android.content.Context;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.squareup.tape.Task;

public class ServerTask<T> implements Task<RequestCallback<T>> {
    /**
     * Type codes read by execute; any other value makes execute do nothing and never call the
     * callback.
     */
    public static final int TASK_TYPE_FITNESS_DATA = 1;
    public static final int TASK_TYPE_FITNESS_HISTORY_DATA = 2;
    public static final int TASK_TYPE_SLEEP_DATA = 3;
    public static final int TASK_TYPE_SLEEP_HISTORY_DATA = 4;

    public int mTaskType = -1;
    Context mContext;
    /**
     * Time range bounds; the day-count constructor leaves both at 0 and relies on mNumDays
     * instead.
     */
    public long mStartTime, mEndTime;
    public int mNumDays;
    MisoService misoService;

    /**
     * Passed only to the history processors; the constructor without this flag leaves it false.
     */
    public boolean mUseLocal = false;
    public int mTag;

    /**
     * Day-count form. For history types, numDays 7 takes the by-days branch, while numDays 0 or
     * less falls back to a range with start 0 and end 0. Non-history types always use that zero
     * range.
     */
    public ServerTask(Context context, int type, int numDays, boolean useLocal,  int tag)
    {
        mContext = context;
        mTaskType = type;
        mStartTime = 0;
        mEndTime = 0;
        mUseLocal = useLocal;
        mNumDays = numDays;
        mTag = tag;
        // The service is resolved when the task is built, not when execute runs.
        misoService = APIModule.getInstance().provideMisoService();

    }

    /**
     * Range form that leaves mUseLocal false and mNumDays 0, so history types always take the
     * range branch.
     */
    public ServerTask(Context context, int type, long startTime, long endTime, int tag)
    {
        mContext = context;
        mTaskType = type;
        mStartTime = startTime;
        mEndTime = endTime;
        mNumDays = 0;
        mTag = tag;
        misoService = APIModule.getInstance().provideMisoService();
    }

    public ServerTask(Context context, int type, long startTime, long endTime, boolean useLocal,  int tag)
    {
        mContext = context;
        mTaskType = type;
        mStartTime = startTime;
        mEndTime = endTime;
        mUseLocal = useLocal;
        mNumDays = 0;
        mTag = tag;
        misoService = APIModule.getInstance().provideMisoService();
    }


    @Override
    public void execute(RequestCallback<T> callback) {
        switch(mTaskType)
        {
            case TASK_TYPE_FITNESS_DATA:
                // The non-history calls receive neither mUseLocal nor mNumDays.
                misoService.newFitnessProcessor().getFitnessData(mContext, mStartTime, mEndTime, null, null, (RequestCallback) callback);
                break;
            case TASK_TYPE_FITNESS_HISTORY_DATA:
                // mNumDays is positive only with the day-count constructor; both range
                // constructors set it to 0.
                if(mNumDays > 0)
                    misoService.newFitnessHistoryProcessor().getFitnessHistoryData(mContext, mNumDays, null, null, mUseLocal, (RequestCallback) callback);
                else misoService.newFitnessHistoryProcessor().getFitnessHistoryData(mContext, mStartTime, mEndTime, null, null, mUseLocal,(RequestCallback) callback);
                break;
            case TASK_TYPE_SLEEP_DATA:
                misoService.newSleepProcessor().getSleepData(mContext, mStartTime, mEndTime, null, null, (RequestCallback) callback);
                break;
            case TASK_TYPE_SLEEP_HISTORY_DATA:
                if(mNumDays > 0)
                    misoService.newSleepHistoryProcessor().getSleepHistoryData(mContext, mNumDays, null, null, mUseLocal, (RequestCallback) callback);
                else misoService.newSleepHistoryProcessor().getSleepHistoryData(mContext, mStartTime, mEndTime, null, null,mUseLocal, (RequestCallback) callback);
                break;
        }

    }
}
