/*
 * Uploads a cached band data file in three chained Volley steps. First a COP request obtains
 * upload credentials, then the file is posted to the URL they name, and finally a notify POST
 * tells the API the bucket, key and ETag. uploadFile stores the context, listener, type, device id
 * and model in fields that every later listener reads, so one instance serves one upload at a time
 * and a new call overwrites them. Each step recomputes the file path with getFileName. The
 * returned ETag must match the file's MD5 before the notify step runs, and the file is deleted
 * only after a successful notify.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.URLConfig;
import com.tallavik.android.nabu.api.concrete.volley.COPRequest;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.concrete.volley.UploadRequest;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.models.xml.COP;
import com.tallavik.android.nabu.api.models.xml.COPResponse;
import com.tallavik.android.nabu.api.models.xml.Upload;
import com.tallavik.android.nabu.api.models.xml.UploadResponse;
import com.tallavik.android.nabu.api.models.xml.User;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.FileUtils;
import com.tallavik.android.nabu.api.utils.XMLUtils;
import com.tallavik.android.nabu.api.volley.CustomVolley;
import com.tallavik.android.nabu.base.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    /**
     * These three constants choose the cache file name in getFileName. Any other type string maps
     * to a raw file.
     */
    public static final String PULSE = "PULSE";
    public static final String FITNESS = "FITNESS";
    public static final String SLEEP = "SLEEP";
    /**
     * COP_SERVER_URL is the credential endpoint built from URLConfig. context holds the context
     * passed to uploadFile, and every later step reads it.
     */
    public static String COP_SERVER_URL = URLConfig.SYNAPSE_ENDPOINT.concat("/1/upload/get");    Context context;
    FileUploadResponseListener response;
    /**
     * The saved COP reply supplies the upload key that the notify step sends.
     */
    COPResponse copResponse;
    UploadResponse uploadResponse;
    String deviceId;
    String fileType;
    String model;
    /**
     * Holds the quote-stripped ETag of the latest upload, so the notify listener can compare it
     * with the file again before deleting.
     */
    String currentfileMD5 = "";
    /**
     * Subdirectory of the app cache directory that holds every data file.
     */
    String NabuPath = "/nabu_data";
    boolean enableLog = false;
    /**
     * The service is taken from APIModule when the object is created. It supplies the current user
     * and the request headers.
     */
    SynapseService service = APIModule.getInstance().provideSynapseService();

    /**
     * Overload without a model, so the notify step sends no Nabu-Model header.
     */
    public void uploadFile(Context appContext, String deviceId, String fileType, FileUploadResponseListener response) {

        uploadFile(appContext, deviceId, null,fileType, response);

    }

    /**
     * A null context returns at once, without calling the listener.
     */
    public void uploadFile(Context appContext, String deviceId, String model, String fileType, FileUploadResponseListener response) {
        //Context is null
        if (appContext == null) {
            return;
        }

        this.context = appContext;
        this.response = response;
        this.fileType = fileType;
        this.deviceId = deviceId;
        this.model = model;

        User user = new User();

        if (!Utility.isNetworkConnected(context)) {
            response.uploadFail("No network connection found.");
            return;
        }

        if (enableLog) {
            Logger.d("Upload Starting - " + fileType);
        }

        // mkdirs makes sure the directory exists. Its result is ignored, because a directory that
        // cannot be made simply leaves the file missing.
        File rootFile = new File(context.getCacheDir().getAbsolutePath() + NabuPath);
        rootFile.mkdirs();
        String fileName = getFileName(rootFile);

        //check if file is null or just empty
        File file = new File(fileName);
        // File.length returns 0 for a missing file, so a missing file and an empty file both fail
        // here.
        if (file.length() > 0) {
            if (enableLog) {
                Logger.e("File size: " + file.length());
            }

            // With no current user, nothing is sent and the upload fails.
            if (service.haveCurrentUser(context)) {
                user.ID = service.getCurrentUser(context).GetId();
                user.Token = service.getCurrentUser(context).GetToken();

                //create the upload post
                COP upload = new COP();
                upload.User = user;
                upload.CountryCode = Utility.getCountryCode(appContext);
                // Version "2" is requested, but the server's reply states the version that
                // createCopResponse actually follows.
                upload.ApiVersion = "2";
                requestCOPSettings(appContext, upload);
            } else {
                response.uploadFail("No user signed in");
            }
        } else {
            if (enableLog) {
                Logger.d("FAILED - " + fileType + " File is Null or Empty");
            }
            response.uploadFail("File is null or empty");
        }
    }

    private void requestCOPSettings(Context context, final COP upload) {
        //now we do request to the webservice for the watchdata file upload method
        String userXML = new XMLUtils().parseXML(upload);
        COPRequest copRequest = new COPRequest<COPResponse>(this.context, COP_SERVER_URL, userXML, COPResponse.class,
                createCopResponse(), createErrorListener());
        CustomVolley.getInstance().addToRequestQueue(copRequest);

    }

    private Response.Listener<UploadResponse> createUploadResponse() {
        return new Response.Listener<UploadResponse>() {
            @Override
            public void onResponse(UploadResponse s) {

                if (enableLog) {
                    Logger.d("Upload Success - " + fileType);
                }

                // The returned ETag arrives wrapped in quotes, so a value of "9e107d" with its
                // quotes becomes 9e107d before FileUtils.checkMD5 compares it with the file.
                String clientETag = s.ETag.replaceAll("\"", "");
                File rootFile = new File(context.getCacheDir().getAbsolutePath() + NabuPath);
                rootFile.mkdirs();
                String fileName = getFileName(rootFile);

                // The file path is resolved again from the current fileType and deviceId. On a
                // mismatch the notify step is skipped and the upload fails.
                boolean match = FileUtils.checkMD5(clientETag, new File(fileName));
                // The ETag is saved even when the check fails; the notify listener only reads it
                // after a match.
                currentfileMD5 = clientETag;

                if (enableLog) {
                    Logger.d("MD5 check - " + fileType + ", " + match);
                }
                if (match) {
                    if (enableLog) {
                        Logger.d("MD5 check - success" + fileType);
                    }
                    uploadResponse = s;
                    // The notify step needs the bucket and ETag from this reply.
                    notifyUploadFile(context, s);

                } else {
                    if (enableLog) {
                        Logger.d("MD5 check - fail" + fileType);
                    }
                    response.uploadFail("MD5 mismatch");
                }

            }
        };
    }

    private Response.Listener<String> createNotifyUploadResponse() {
        return new Response.Listener<String>() {
            public void onResponse(String s) {

                if (enableLog) {
                    Logger.d("UPLOAD SUCCESSFUL - " + fileType);
                }
                try {
                    JSONObject statusObj = new JSONObject(s);
                    int status = statusObj.optInt("status");
                    // optInt returns 0 when status is missing or not numeric, so such replies
                    // fail.
                    if (status == 1) {
                        File rootFile = new File(context.getCacheDir().getAbsolutePath() + NabuPath);
                        rootFile.mkdirs();
                        String fileName = getFileName(rootFile);

                        File file = new File(fileName);

                        // The file is compared with the uploaded ETag again before it is removed.
                        // If it changed after the upload, its MD5 differs and the new data is
                        // kept.
                        boolean matches = FileUtils.checkMD5(currentfileMD5, file);
                        if (enableLog) {
                            Logger.d("Checking Current File MD5 " + matches);
                        }
                        if (matches) {
                            file.delete();
                        }

                        // Reached on status 1 whether or not the file was deleted. Other statuses
                        // and parse errors fail the upload.
                        response.uploadSuccess();
                    } else {
                        response.uploadFail("Failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.uploadFail("Failed");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * PULSE always maps to file_pulse.bin and ignores deviceId. FITNESS with deviceId "B7" gives
     * file_fitness_B7.bin, and an unknown type gives file_raw_B7.bin. fileType must not be null,
     * because equals is called on it.
     */
    private String getFileName(File rootFile) {
        if (fileType.equals(PULSE)) {
            return rootFile.getAbsolutePath() + "/file_pulse.bin";
        } else {
            String name = "file_";
            if (fileType.equals(FITNESS)) {
                name += "fitness";
            } else if (fileType.equals(SLEEP)) {
                name += "sleep";
            } else {
                name += "raw";
            }
            name += "_" + deviceId + ".bin";
            return rootFile.getAbsolutePath() + "/" + name;
        }
    }

    private Response.Listener<COPResponse> createCopResponse() {
        return new Response.Listener<COPResponse>() {
            @Override
            public void onResponse(COPResponse copResp) {

                // A null reply, or one without an Upload section, fails at once.
                if (copResp != null && copResp.Upload != null) {
                    if (enableLog) {
                        Logger.e("CopResponse " + copResp.toString() + " ");
                    }
                    // Stored before the upload starts, because the notify request later reads
                    // copResponse.Upload.Key from it.
                    copResponse = copResp;

                    //read from file
                    File rootFile = new File(context.getCacheDir().getAbsolutePath() + NabuPath);
                    rootFile.mkdirs();
                    String fileName = getFileName(rootFile);

                    //check if file is null or just empty
                    File file = new File(fileName);
                    if (enableLog) {
                        Logger.e("fileName: " + file.getAbsolutePath());
                    }
                    if (file.length() > 0) {

                        // A null, empty or "1" version uses the form fields in uploadFile, and "2"
                        // uses the X-Amz fields in uploadFileApi2. Any other value starts no
                        // upload.
                        if (!TextUtils.isEmpty(copResp.Upload.ApiVersion) && !TextUtils.equals("1", copResp.Upload.ApiVersion)) {
                            if (TextUtils.equals("2", copResp.Upload.ApiVersion)) {
                                uploadFileApi2(context, copResp.Upload, file);
                            }
                        } else {
                            uploadFile(context, copResp.Upload, file);
                        }
                        if (enableLog) {
                            Logger.d("Upload File - " + fileType);
                        }
                    } else {
                        if (enableLog) {
                            Logger.d("Upload Failed -" + fileType + " File is Empty");
                        }
                        response.uploadFail("No Data");
                    }
                } else {
                    response.uploadFail("Failed");
                }
            }
        };
    }

    private byte[] read(File file) throws IOException {

        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            if (ios.read(buffer) == -1) {
                throw new IOException(
                        "EOF reached while trying to read the whole file");
            }
        } finally {
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        return buffer;
    }

    /**
     * This listener logs the error. A network or HTTP error at any stage reaches uploadFail.
     */
    private Response.ErrorListener createErrorListener() {
        // The same kind of listener is attached to the COP, upload and notify requests, so a
        // failure reports the same "Failed" text whichever stage it came from.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                if (error != null) {
                    if (enableLog)
                        Logger.e("Error in upload: " + fileType + " " + error.getMessage());
                    try {
                        if (error != null && error.networkResponse != null) {
                            String body;
                            //get response body and parse with appropriate encoding
                            body = new String(error.networkResponse.data, "utf-8");
                            if (enableLog) {
                                Logger.e("Upload_Starting: " + body);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // This runs even when error is null, so the listener is always told about a Volley
                // error.
                response.uploadFail("Failed");
            }
        };
    }

    /**
     * Private overload used for API version 1. It posts the access key id, key, policy, signature,
     * success status and content type exactly as the COP reply gave them.
     */
    private void uploadFile(Context appContext, Upload upload, File file) {
        Map<String, String> postParams = new HashMap<String, String>();

        postParams.put("AWSAccessKeyId", upload.AWSAccessKeyId);
        postParams.put("key", upload.Key);
        postParams.put("policy", upload.Policy);
        postParams.put("signature", upload.Signature);
        postParams.put("success_action_status", upload.SuccessActionStatus);
        postParams.put("content-type", upload.ContentType);

        // The file and the form fields go to upload.URL. The reply is read into UploadResponse and
        // handled by createUploadResponse.
        UploadRequest request = new UploadRequest<UploadResponse>(appContext, upload.URL, file, postParams, UploadResponse.class, createUploadResponse(), createErrorListener());
        CustomVolley.getInstance().addToRequestQueue(request);

        if (enableLog) {
            Logger.d("UploadingFile - " + fileType);
        }
    }

    /**
     * Version 2 replaces the access key id and signature with the X-Amz credential, algorithm,
     * date and signature fields. The rest of the flow is unchanged.
     */
    private void uploadFileApi2(Context appContext, Upload upload, File file) {
        Map<String, String> postParams = new HashMap<String, String>();

        postParams.put("key", upload.Key);
        postParams.put("policy", upload.Policy);

        postParams.put("X-Amz-Credential", upload.XAmzCredential);
        postParams.put("X-Amz-Algorithm", upload.XAmzAlgorithm);
        postParams.put("X-Amz-Date", upload.XAmzDate);
        postParams.put("X-Amz-Signature", upload.XAmzSignature);

        postParams.put("success_action_status", upload.SuccessActionStatus);
        postParams.put("content-type", upload.ContentType);

        UploadRequest request = new UploadRequest<UploadResponse>(appContext, upload.URL, file, postParams, UploadResponse.class, createUploadResponse(), createErrorListener());
        CustomVolley.getInstance().addToRequestQueue(request);

        if (enableLog) {
            Logger.d("UploadingFile - " + fileType);
        }
    }

    private void notifyUploadFile(Context appContext, UploadResponse s) {
        Request notifyRequest = getNotifyFileRequest(appContext, model,
                "https://api.example".concat("/api/upload"), s);
        CustomVolley.getInstance().addToRequestQueue(notifyRequest);
    }

    /**
     * Builds the notify POST. Its form values come from the stored fields, the saved COP reply and
     * the upload reply.
     */
    Request getNotifyFileRequest(Context context, String model, String url, final UploadResponse response) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1010, "v5");

        // The Nabu-Model header is added only for a non-empty model. It is written into the map
        // returned by APIUtils.
        if (!TextUtils.isEmpty(model)) {
            headers.put("Nabu-Model", this.model);
        }

        final Map<String, String> postParams = new HashMap<>();
        postParams.put("country_code", Utility.getCountryCode(context));

        if (enableLog) {
            Logger.d("Notifying Upload - " + fileType);
        }
        // With a device id, FITNESS maps to "fitness" and every other type, including raw, maps to
        // "sleep". Without one the type is "pulse". For example, SLEEP with "B7" sends band_id B7
        // and data_type sleep.
        if (!TextUtils.isEmpty(deviceId)) {
            postParams.put("band_id", deviceId);
            postParams.put("data_type", fileType.equals(FITNESS) ? "fitness" : "sleep");
        } else {
            postParams.put("data_type", "pulse");
        }
        postParams.put("bucket", response.Bucket);
        postParams.put("key", copResponse.Upload.Key);
        // This ETag is sent exactly as returned, quotes included, unlike the stripped value used
        // for the MD5 checks.
        postParams.put("etag", response.ETag);
        postParams.put("timezone", Utility.getTimeZone());

        if (enableLog) {
            Logger.e(Utility.getTimeZone());
        }

        return new CustomStringRequest(Request.Method.POST, url, headers,
                createNotifyUploadResponse(), createErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map built above as this request's parameters. The map is final, so
                // the anonymous subclass can capture it.
                return postParams;
            }

        };
    }


    /**
     * uploadFail receives short texts such as "No user signed in", "MD5 mismatch", "No Data" or
     * "Failed".
     */
    public interface FileUploadResponseListener {
        void uploadSuccess();

        void uploadFail(String message);
    }
}
