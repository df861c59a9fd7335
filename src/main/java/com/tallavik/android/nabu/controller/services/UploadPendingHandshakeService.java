/*
 * Retries handshake requests that were saved as a JSON list under the Hand_SHAKE_LIST preference.
 * On start with a network connection, the list is parsed with Jackson and one HandShakeProcessor
 * request is sent per entry, with counter holding how many callbacks are still outstanding. Failed
 * entries whose band ids are both non-empty are collected. Once the last callback arrives,
 * stopService rewrites the preference with just those entries, or with an empty string when none
 * are kept, and stops the service. Without a network, or with an empty list, the service stops at
 * once and the stored list is left as it was.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.miso.HandShakeProcessor;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.HandShakeModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class UploadPendingHandshakeService extends Service{

    /**
     * Entries parsed from the preference; replaced on each successful parse.
     */
    List<HandShakeModel> handShakeList = new ArrayList<>(2);
    /**
     * Collects failed entries across callbacks until stopService writes them back to the
     * preference.
     */
    List<HandShakeModel> pendingHandShakeList = new ArrayList<HandShakeModel>(2);
    /**
     * Outstanding request count; each callback decrements it and the one that reaches zero calls
     * stopService, e.g. 3 entries give 3, then 2, 1, 0 after three callbacks.
     */
    int counter = 0;
    String handShakeString = "";

    ObjectMapper mapper = new ObjectMapper();

    boolean enableLog = false;
    public static final String TAG = UploadPendingHandshakeService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Utility.isNetworkConnected(this)) {
            handShakeString = SharedPrefHelper.getStringData(UploadPendingHandshakeService.this, "Hand_SHAKE_LIST");

            if (enableLog) {
                Logger.e(TAG + handShakeString);
            }

            try {
                // On a parse error handShakeList keeps its previous value, the empty initial list
                // on a first start, so the size check below then stops the service.
                handShakeList = mapper.readValue(handShakeString, mapper.getTypeFactory().constructCollectionType(List.class, HandShakeModel.class));
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (handShakeList != null && handShakeList.size() > 0) {
                if (enableLog) {
                    Logger.e(TAG + " Send pending handshake request. No of request: " + handShakeList.size());
                }

                // Set before any request is sent, so no callback can bring it to zero before all
                // requests are issued.
                counter = handShakeList.size();
                for (final HandShakeModel hs : handShakeList) {
                    HandShakeProcessor processor = new HandShakeProcessor();
                    processor.request(UploadPendingHandshakeService.this, hs.band_id_1, hs.band_id_2, new RequestCallback<Boolean>() {
                        @Override
                        public void onRequestSuccess(Boolean result) {
                            if (enableLog) {
                                Logger.e(TAG + " Handshake success:" + Boolean.toString(result));
                            }
                            counter--;
                            if (counter == 0) {
                                stopService();
                            }
                        }

                        @Override
                        public void onRequestFailed(String errorMessage) {
                            if (enableLog) {
                                Logger.e(TAG + "Handshake Failed: " + errorMessage);
                            }
                            // An entry missing either band id is not kept, so it is dropped
                            // instead of retried.
                            if (!TextUtils.isEmpty(hs.band_id_1) && !TextUtils.isEmpty(hs.band_id_2)) {
                                pendingHandShakeList.add(hs);
                            }
                            counter--;
                            if (counter == 0) {
                                stopService();
                            }

                        }
                    });
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service if it is killed; the intent
        // argument is not read here, so a restart with a null intent takes the same path.
        return START_STICKY;
    }

    /**
     * Called once every callback has arrived. Failed entries are serialised and saved in place of
     * the old list; if serialisation fails, handShakeString is left empty and the preference is
     * not rewritten, so the previously stored list remains. With no failed entries the stored list
     * is cleared.
     */
    private void stopService(){
        if(enableLog){
            Logger.e(TAG + " onStopService");
        }
        //save it.
        if(pendingHandShakeList.size() > 0){

            if(enableLog){
                Logger.e(TAG + " Outstanding handshake request. No of request: " + pendingHandShakeList.size());
            }

            handShakeString = "";
            try {
                handShakeString = mapper.writeValueAsString(pendingHandShakeList);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(handShakeString)){
                SharedPrefHelper.saveData(UploadPendingHandshakeService.this, "Hand_SHAKE_LIST", handShakeString);
                if(enableLog){
                    Logger.e(TAG + handShakeString);
                }
             }
        }else{
            SharedPrefHelper.saveData(UploadPendingHandshakeService.this, "Hand_SHAKE_LIST", "");
        }

        stopSelf();
    }
}
