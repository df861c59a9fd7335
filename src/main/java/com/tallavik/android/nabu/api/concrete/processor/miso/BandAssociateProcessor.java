/*
 * Associates a band with the account by sending a PUT to a URL built from the band id, carrying
 * device details as form fields and the model as an extra header. request assembles the header map
 * and a HashMap of five fields, then getRequest builds a CustomStringRequest whose getParams
 * override returns those fields. The request is queued, and the reply's status field becomes the
 * boolean given to the callback.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.HashMap;
import java.util.Map;

public class BandAssociateProcessor extends Processor {

    private static final String URL = BASE.concat("/api/band/");

    public void request(Context context,
                        String bandId,
                        String model,
                        String passcode,
                        String macAddress,
                        String serialNo,
                        String hardwareVersion,
                        String firmwareVersion,
                        final RequestCallback<Boolean> callback) {
        // The model is put into this same map just below, so the map returned here has to be
        // mutable or that put throws.
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1010, "v5");
        // additional header
        headers.put("Nabu-Model", model);
        // building post parameters
        Map<String, String> postParams = new HashMap<>();
        // These keys are the field names the server receives; the model and band id are not among
        // them, since one travels in the header map and the other in the URL.
        postParams.put("passcode", passcode);
        postParams.put("mac_address", macAddress);
        postParams.put("serial_no", serialNo);
        postParams.put("hardware_version", hardwareVersion);
        postParams.put("firmware_version", firmwareVersion);
        Request request = getRequest(bandId, postParams, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String bandId,
                               final Map<String, String> postParams,
                               final Map<String, String> postParams_2,
                               final RequestCallback<Boolean> callback) {
        // With bandId " abc ", trimming gives the path /api/band/abc.json under BASE; a null
        // bandId throws NullPointerException before anything is queued.
        Request request = new CustomStringRequest(Request.Method.PUT,
                URL.concat(bandId.trim()).concat(".json"), postParams_2,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            NabuStatus status = mapper.readValue(response,
                                    NabuStatus.class);
                            callback.onRequestSuccess(status.status == 1);
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }

        }

        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds a request's default body from getParams, so the five device fields
                // travel through here, separate from the header map passed to the constructor.
                return postParams;
            }

        };
        return request;
    }
}
