/*
 * Sends JSON and multipart requests through Volley, maps each response onto a Result, and reports
 * it through a Callback. Every request gets a retry policy and goes into the app-wide queue
 * through AppVolley. Errors go through handleError. For a network problem, handleError first
 * downloads the server notice to see whether the server is online: when it is not, the caller gets
 * a code 2 error carrying the notice. Otherwise, and for all other errors, getErrorResult turns
 * the VolleyError into a Result. parseVolleyError is a static equivalent of getErrorResult.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.filedownload.ServerNoticeDownloader;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.api.volley.AppVolley;
import net.brabevel.oitalk.api.volley.GsonRequest;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;

/**
 * Volley Http로 서버에 데이터를 요청하는 작업을 수행한다.
 */
public class VolleyHttpExecutor {
    /**
     * onResult receives server responses, and in the multipart upload also failures whose code is
     * 1; in the JSON executes every error path ends in onNetworkError.
     */
    public interface Callback {
        /**
         * 서버에 json을 요청한 경과를 통합하여 전달한다.
         * @param success API 결과 성공 여부
         * @param result API 결과 데이터
         */
        void onResult(boolean success, Result result);

        /**
         * 서버에 접속하지 못하는 상태를 나타냄. 서버 접속 시도바람
         * @param error 에러
         */
        void onNetworkError(Result error);
    }

    /**
     * One shared Gson parses error bodies for both parseVolleyError and getErrorResult; it is
     * static so the static method can use it.
     */
    private static Gson gson = new Gson();

    // 네트워크 문제인 경우 서버 공지를 받아 서버가 온라인인지 확인한 뒤 에러를 전달한다.
    private void handleError(VolleyError error, final Callbacks.Callback2 listener) {
        // Only network problems trigger the notice download; any other error is converted at once,
        // and the listener's first argument is always 0.
        if (ApiErrorHelper.isNetworkProblem(error)) {
            ServerNoticeDownloader.getInstance().download(new ServerNoticeDownloader.OnDownloadListener() {
                @Override
                public void onCompleted(ServerNotice notice) {
                    Result resError;
                    // A missing notice is treated like an offline server, so the error carries
                    // code 2 and the notice; the return keeps the listener from being called a
                    // second time.
                    if (notice == null || !notice.isOnline()) {
                        resError = new Api.ErrorResult();
                        ((Api.ErrorResult) resError).setError(2, ApiErrorHelper.getMessage(error, App.context()), notice);
                        if (listener != null)
                            listener.onDone(0, resError);
                        return;
                    }

                    // The server is online, so the failure is reported as an ordinary error, which
                    // getErrorResult gives code 0 because this is a network problem.
                    if (listener != null)
                        listener.onDone(0, getErrorResult(error));
                }

                @Override
                public void onFail() {
                    // If the notice cannot be fetched at all, the caller still gets the plain
                    // converted error.
                    if (listener != null)
                        listener.onDone(0, getErrorResult(error));
                }
            });

        } else {
            if (listener != null)
                listener.onDone(0, getErrorResult(error));
        }
    }

    /**
     * In milliseconds; passed straight to DefaultRetryPolicy as the initial timeout.
     */
    public static final int SOCKET_TIMEOUT = 30000; //30 seconds
    /**
     * One retry; Volley grows the timeout by timeout times the 1.0 multiplier, so the retry of a
     * 30000 ms request waits 60000 ms.
     */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * Codes are 0 for network problems, the server's own err when the error body parses and has
     * one, else the HTTP status, or 1 when there is no network response; e.g. a 500 with an empty
     * body gives code 500 with Volley's message.
     */
    public static  Result parseVolleyError(VolleyError volleyError) {
        Result error = null;
        if(ApiErrorHelper.isNetworkProblem(volleyError)){
            error = new Api.ErrorResult();
            ((Api.ErrorResult) error).setError(0, ApiErrorHelper.getMessage(volleyError, App.context()));
        }else {
            try {
                String json = ApiErrorHelper.getResponseData(volleyError);

                if (!TextUtils.isEmpty(json)) {
                    error = gson.fromJson(json, Api.ErrorResult.class);
                }

                // A body that parses but has no err field, such as "{}", is treated the same as no
                // body.
                if (null == error || null == error.err) {
                    error = new Api.ErrorResult();
                    ((Api.ErrorResult) error).setError(null != volleyError.networkResponse ? volleyError.networkResponse.statusCode : 1, volleyError.getMessage());
                }
            } catch (JsonSyntaxException ex) {
                // A body that is not JSON, such as an HTML error page, falls back to the status
                // code in the same way.
                error = new Api.ErrorResult();
                ((Api.ErrorResult) error).setError(null != volleyError.networkResponse ? volleyError.networkResponse.statusCode : 1, volleyError.getMessage());
            }
        }

        return error;
    }


    /**
     * Volley Http로 서버에 데이터를 요청한다.
     * @param url 서버 uri
     * @param method 요청 메서드 (Request.Method)
     * @param responseClass response가 매핑될 타입
     * @param headers header로 넘어갈 데이터
     * @param params 요청 파라미터
     * @param tag Request에 대한 태그..  안쓰면 null
     * @param listener 성공 또는 에러에 대한 리스너
     */
    public void execute(final String url, int method, int timeoutSecs, Class<?> responseClass, Map<String, String> headers, ApiClient.Params params, String tag, final Callback listener) {
        // responseClass is cast unchecked to Class<Result>; it must map to a Result type because
        // the listener calls success() on the response.
        GsonRequest<Result> req = new GsonRequest<Result>(url, method, (Class<Result>) responseClass, headers, params, tag, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result response) {
                if(listener != null) {
                    // A null response makes success() throw, and the catch replaces it with a code
                    // 1 error; an exception with a non-null response ends the callback with no
                    // further call.
                    try {
                        listener.onResult(response.success(), response);
                    } catch (Exception e) {
                        if (response == null) {
                            response = new Api.ErrorResult();
                            ((Api.ErrorResult) response).setError(1, "error");
                            listener.onResult(response.success(), response);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, server-side ones included, reaches the caller through
                // onNetworkError after handleError has converted it.
                handleError(error, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int result, Object obj) {
                        if(listener != null)
                            listener.onNetworkError((Result)obj);
                    }
                });
            }
        });
        // timeoutSecs is seconds, so 10 becomes a 10000 ms initial timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(timeoutSecs * 1000, DEFAULT_MAX_RETRIES, 1.0f));
        AppVolley.addRequestQueue(req);
    }

    /**
     * Same as the overload above but with the fixed SOCKET_TIMEOUT.
     */
    public void execute(final String url, int method, Class<?> responseClass, Map<String, String> headers, ApiClient.Params params, String tag, final Callback listener) {
        GsonRequest<Result> req = new GsonRequest<Result>(url, method, (Class<Result>) responseClass, headers, params, tag, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result response) {
                if(listener != null) {
                    try {
                        listener.onResult(response.success(), response);
                    } catch (Exception e) {
                        if (response == null) {
                            response = new Api.ErrorResult();
                            ((Api.ErrorResult) response).setError(1, "error");
                            listener.onResult(response.success(), response);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int result, Object obj) {
                        if(listener != null)
                            listener.onNetworkError((Result)obj);
                    }
                });
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DEFAULT_MAX_RETRIES, 1.0f));
        AppVolley.addRequestQueue(req);
    }

    /**
     * Declared to throw; the POST shorthand below turns any exception into a code 1 result.
     */
    public void execute(final String url, int method, Class<?> responseClass, Map<String, String> headers, ApiClient.Params params,
                        String tag, MultiPartRequest.FileData fileData, ProgressHttpEntityWrapper.ProgressCallback progressListener,
                        final Callback listener) throws Exception {
        MultiPartRequest<Result> req = new MultiPartRequest<Result>(url, method, (Class<Result>) responseClass, headers, params, tag, fileData, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result response) {
                if(listener != null) {
                    listener.onResult(response.success(), response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int result, Object obj) {
                        if(listener != null) {
                            Result err = (Result)obj;
                            // Errors whose code is 1 are reported as failed results rather than
                            // network errors; any other code goes to onNetworkError.
                            if (err.getErrCode() == 1) {
                                listener.onResult(false, err);
                            } else {
                                listener.onNetworkError(err);
                            }
                        }
                    }
                });
            }
        }, progressListener );
        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DEFAULT_MAX_RETRIES, 1.0f));
        AppVolley.addRequestQueue(req);
    }

    public void execute(final String url, Class<?> responseClass, Map<String, String> headers, ApiClient.Params params,
                        String tag, MultiPartRequest.FileData fileData, ProgressHttpEntityWrapper.ProgressCallback progressListener, final Callback listener) {
        // This is the POST shorthand for the multipart upload. If building or queuing the request
        // throws, the trace is printed and the listener gets onResult(false, ...) with code 1.
        try {
            execute(url, Request.Method.POST, responseClass, headers, params, tag, fileData, progressListener, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null) {
                Api.ErrorResult err = new Api.ErrorResult();
                err.setError(1, ex.getMessage());
                listener.onResult(false, err);
            }
        }
    }

    /**
     * Instance twin of parseVolleyError, used by handleError; the rules and codes are the same.
     */
    public Result getErrorResult(VolleyError volleyError) {
        Result error = null;
        if(ApiErrorHelper.isNetworkProblem(volleyError)){
            error = new Api.ErrorResult();
            ((Api.ErrorResult) error).setError(0, ApiErrorHelper.getMessage(volleyError, App.context()));
        }else {
            try {
                String json = ApiErrorHelper.getResponseData(volleyError);

                if (!TextUtils.isEmpty(json)) {
                    error = gson.fromJson(json, Api.ErrorResult.class);
                }

                if (null == error || null == error.err) {
                    error = new Api.ErrorResult();
                    ((Api.ErrorResult) error).setError(null != volleyError.networkResponse ? volleyError.networkResponse.statusCode : 1, volleyError.getMessage());
                }
            } catch (JsonSyntaxException ex) {
                error = new Api.ErrorResult();
                ((Api.ErrorResult) error).setError(null != volleyError.networkResponse ? volleyError.networkResponse.statusCode : 1, volleyError.getMessage());
            }
        }

        return error;
    }
}
