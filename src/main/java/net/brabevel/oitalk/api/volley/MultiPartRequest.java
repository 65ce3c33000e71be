/*
 * Sends params and files as one multipart body and decodes the reply through GsonRequest. The
 * constructor assembles everything: each param becomes a text part, each existing file becomes a
 * file part, and the built entity is wrapped in ProgressHttpEntityWrapper together with the
 * caller's progress callback. Volley later calls getBody, which writes that wrapper into a byte
 * array, and getBodyContentType, which supplies the matching boundary. For GET, GsonRequest.getUrl
 * also appends the params to the URL.
 */
package net.brabevel.oitalk.api.volley;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.ApiClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultiPartRequest<T> extends GsonRequest<T> {
    /**
     * The entity is built once, in the constructor, so changes made to params or files afterwards
     * are not sent.
     */
    private final MultipartEntityBuilder mMEBuilder = MultipartEntityBuilder.create();

    private HttpEntity mHEntity = null;
    private ProgressHttpEntityWrapper mPHEWrapper = null;
    private ProgressHttpEntityWrapper.ProgressCallback mProgressCallback = null;

    public MultiPartRequest(String url, Class<T> clazz, Map<String, String> headers, ApiClient.Params params,
                            String requestBody, FileData fileData, Response.Listener<T> listener,
                            Response.ErrorListener errorlistener, ProgressHttpEntityWrapper.ProgressCallback progressCallback) {
        // Uses POST as the method.
        this(url, Method.POST, clazz, headers, params, requestBody, fileData, listener, errorlistener, progressCallback);
    }

    public MultiPartRequest(String url, int method, Class<T> clazz, Map<String, String> headers, ApiClient.Params params,
                            String requestBody, FileData fileData, Response.Listener<T> listener,
                            Response.ErrorListener errorlistener, ProgressHttpEntityWrapper.ProgressCallback progressCallback) {
        super(url, method, clazz, headers, params, requestBody, listener, errorlistener);
        this.mProgressCallback = progressCallback;

        mMEBuilder.setCharset(Charset.forName("UTF-8"));
        mMEBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        ContentValues values = params != null ? params.items() : null;

        // Each value is cast to String and sent as a text part labelled application/json, whatever
        // its content. A non-String value throws ClassCastException.
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                mMEBuilder.addTextBody(entry.getKey(), (String)entry.getValue(), ContentType.APPLICATION_JSON);
            }
        }

        // Files go under the part names orgfile, thumbfile and largefile. A path that is empty or
        // points to no existing file is skipped without error, so the request can carry fewer
        // parts.
        if(fileData != null) {
            File orgFile = fileData.getOrgFile();
            if (orgFile != null && orgFile.exists()) {
                mMEBuilder.addPart("orgfile", new FileBody(orgFile));
            }

            File thumbFile = fileData.getThumbFile();
            if (thumbFile != null && thumbFile.exists()) {
                mMEBuilder.addPart("thumbfile", new FileBody(thumbFile));
            }

            File largeFile = fileData.getLargeFile();
            if (largeFile != null && largeFile.exists()) {
                mMEBuilder.addPart("largefile", new FileBody(largeFile));
            }
        }

        mHEntity = mMEBuilder.build();
        // getBody writes through this wrapper, so the progress callback is attached to the
        // serialization of the body.
        mPHEWrapper = new ProgressHttpEntityWrapper(mHEntity, mProgressCallback);
    }

    @Override
    public byte[] getBody() {
        if (mPHEWrapper != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The whole multipart body, files included, is buffered in memory. An IOException
                // aborts the request.
                mPHEWrapper.writeTo(bos);
            } catch (IOException e) {
                Debug.error(e.getMessage());
                throw new RuntimeException(e);
            }

            return bos.toByteArray();
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        // The entity's type carries the generated boundary, and the server can split the body only
        // by that exact value.
        return (mHEntity != null) ? mHEntity.getContentType().getValue() : super.getBodyContentType();
    }

    @Override
    protected void deliverResponse(T response) {
        super.deliverResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    /**
     * Holds the three file paths as strings. Each starts as "", which becomes a File that does not
     * exist, so that part is skipped.
     */
    public static class FileData {
        private String orgFile = "";
        private String thumbFile = "";
        private String largeFile = "";

        public FileData() {
        }

        public FileData(String org, String thumb, String large) {
            this.orgFile = org;
            this.thumbFile = thumb;
            this.largeFile = large;
        }

        public void addOrgFile(String file) {
            this.orgFile = file;
        }

        public void addThumbFile(String file) {
            this.thumbFile = file;
        }

        public void addLargeFile(String file) {
            this.largeFile = file;
        }

        public File getOrgFile() {
            if (orgFile == null) {
                return null;
            }
            return new File(orgFile.replace("file:///", ""));
        }

        public File getThumbFile() {
            if (thumbFile == null) {
                return null;
            }
            return new File(thumbFile.replace("file:///", ""));
        }

        public File getLargeFile() {
            if (largeFile == null) {
                return null;
            }
            return new File(largeFile.replace("file:///", ""));
        }
    }
}
