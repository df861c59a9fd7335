/*
 * Sends an authenticated HTTP HEAD request through the shared OkHttp client to learn when a
 * device's settings document last changed, without downloading its body. request reads the current
 * user's id and token into the Authorization header and enqueues the call asynchronously. The
 * Last-Modified response header is then passed to the callback as epoch milliseconds. getUrl
 * supplies the per-device XML path.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.synapsesdk.HttpUtility;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadSettingsHeadRequestProcessor extends Processor {
    public DownloadSettingsHeadRequestProcessor() {
    }

    public void request(Context context, String deviceId, final RequestCallback<Long> callback) {
        OkHttpClient httpClient = HttpUtility.getInstance().getOkHttpClient();

        // A request is built only when a current user exists, because that user's id and token are
        // needed for the header.
        if (service.haveCurrentUser(context)) {
            String currentID = service.getCurrentUser(context).GetId();
            String currentToken = service.getCurrentUser(context).GetToken();

            //create HEAD request with auth headers
            Request request = new Request.Builder()
                    .url(getUrl(deviceId))
                    .addHeader("Content-Type", "application/xml")
                    .addHeader("Accept-Version", "v7")
                    .addHeader("Authorization", "Emily uuid=\"" + currentID + "\" token=\"" + currentToken + "\"")
                    .head()
                    .build();

            // enqueue returns at once, and OkHttp runs these callbacks on its own worker thread,
            // not on the caller's thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Any transport failure, including a timeout, is reported with this fixed
                    // message, and the IOException detail is not passed on.
                    callback.onRequestFailed("No Response from server");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Headers headers = response.headers();
                    // getDate parses the value as an HTTP date and returns null when the header is
                    // absent or cannot be parsed. The status code is not examined here.
                    Date lastModified = headers.getDate("Last-Modified");
                    if (lastModified == null) {
                        callback.onRequestFailed("No Last-Modified header in response");
                        return;
                    }
                    // getTime gives milliseconds since the epoch, so a header one second after the
                    // epoch yields 1000.
                    long lastmodifiedTime = lastModified.getTime();
                    callback.onRequestSuccess(lastmodifiedTime);

                }
            });
        }

    }

    private String getUrl(String deviceId) {
        // For deviceId "B7" this gives the base followed by "/api/band_setting/B7.xml". The id is
        // appended as given, without encoding.
        return "https://api.example".concat("/api/band_setting/").concat(deviceId).concat(".xml");
    }
}
