/*
 * Uploads band settings as an XML document and returns the server's parsed XML answer. request
 * renders the NabuSettings object to an XML string through XMLUtils and logs it. It then queues a
 * PUT to a per-band ".xml" path whose body is that string's bytes. The response is read with the
 * shared Simple XML Persister into UploadSettingResponse, which goes to the callback as is. Parse
 * and transport errors go to onRequestFailed.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.xml.UploadSettingResponse;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.XMLUtils;
import com.tallavik.android.nabu.base.db.models.NabuSettings;

import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class UploadSettingsProcessor extends Processor {
    private static String URL = "https://api.sync.example" + "/api/band_setting/";

    /**
     * Being static, this single Persister is shared by every instance, and here it only reads
     * responses.
     */
    private final static Serializer serializer = new Persister();
    private XMLUtils utils = new XMLUtils();

    public void request(Context context, String bandId, NabuSettings settings, RequestCallback<UploadSettingResponse> callback) {
        // The band id is appended directly, so an id "B1" produces the base path followed by
        // "B1.xml".
        String url = URL.concat(bandId).concat(".xml");
        Map<String, String> auth = APIUtils.getEmilyRequestHeaders(context, service, 1012, "v5");

        // The settings are rendered once here. The resulting string is captured by the getBody
        // override below rather than re-rendered per send.
        String data = utils.parseXML(settings);
        Logger.d("Settings upload body: " + data);
        Request request = getRequest(url, data, auth, callback);
        queue.add(request);
    }

    private Request getRequest(String url, final String body, Map<String, String> auth,
                               final RequestCallback<UploadSettingResponse> callback) {
        CustomStringRequest request = new CustomStringRequest(Request.Method.PUT, url, auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Passing false selects Simple XML's non-strict mode. Elements or attributes
                    // in the reply that UploadSettingResponse does not declare are ignored instead
                    // of failing the parse.
                    UploadSettingResponse result = serializer.read(UploadSettingResponse.class, response, false);
                    callback.onRequestSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(error.getMessage());
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Overriding getBody sends the raw XML text instead of form parameters. A null
                // body means the PUT carries no content. String.getBytes without an argument uses
                // the platform default charset.
                return body == null ? null : body.getBytes();
            }
        };

        return request;
    }
}
