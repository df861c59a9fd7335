/*
 * Downloads a response body and writes it to a local path, checking it against an expected MD5.
 * parseNetworkResponse runs off the main thread in Volley. It moves any existing file aside as a
 * backup, writes the response bytes to the path, and delivers the path only when the checksum
 * matches. Every other outcome becomes an error response. The context is held weakly and used only
 * to build request headers.
 */
package com.tallavik.android.nabu.api.concrete.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class FileRequest extends Request<String> {
    private static final String URL = "url";
    private static final String MD5 = "md5";
    private static final String _BACKUP = "_backup";
    private String md5 = "";
    String filePath ;
    Response.Listener<String> listener;
    /**
     * Weak so that a queued request does not keep its context alive.
     */
    protected WeakReference<Context> mContext;

    public FileRequest(Context context, int method, String url, String md5, String path , Response.Listener<String> listener
    , Response.ErrorListener errorListener){
        super(method, url, errorListener);
        mContext = new WeakReference<>(context) ;
        this.md5 = md5;
        this.filePath = path;
        this.listener = listener;
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {


            if(response == null) {
                return Response.error(new VolleyError("Connection Error"));

            }



            try {
                File file = new File(filePath);
                // An existing file is copied to the same path plus "_backup", replacing any older
                // backup, and then deleted so a new file can be created in its place.
                if (file.exists()){
                    File backup = new File(file.getPath() + _BACKUP);
                    if (backup.exists()){
                        backup.delete();
                    }
                    backup.createNewFile();
                    FileUtils.copyFile(new FileInputStream(file),new FileOutputStream(backup));
                    file.delete();

                }


                // createNewFile returns false if the file still exists, and then nothing is
                // written and the generic error below is returned.
                if(file.createNewFile()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(response.data);
                    } finally {
                        fileOutputStream.close();
                    }
                    // On an MD5 mismatch control falls through to the generic error, and both the
                    // written file and the backup stay on disk.
                    if (FileUtils.checkMD5(md5, file)) {
                        return Response.success(filePath, HttpHeaderParser.parseCacheHeaders(response));
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        // Reached for a failed checksum, a failed create, or a caught I/O exception.
        return Response.error(new VolleyError("Unknown Error File Download Failed"));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread with the saved file path.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return APIUtils.getEmptyHeaders(mContext.get());
    }


}
