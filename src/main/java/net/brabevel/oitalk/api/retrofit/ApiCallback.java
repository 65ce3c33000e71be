package net.brabevel.oitalk.api.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.brabevel.oitalk.AppErrorCode;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.api.AuthRefreshWorker;
import net.brabevel.oitalk.api.ErrorUtils;
import net.brabevel.oitalk.api.model.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapts Retrofit's Callback to onSuccess/onError. Every body must be a Result, because onResponse
 * casts it to one.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onError(int errCode, String msg);
    public abstract void onSuccess(T data);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Every failure reaches onError with code -100000. IOException failures report
        // "network error"; any other Throwable reports its own message.
        call.cancel();
        if(t instanceof IOException) {
            onError(AppErrorCode.ERR_NETWORK, "network error");
        } else {
            onError(AppErrorCode.ERR_NETWORK, String.valueOf(t.getMessage()));
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Result errData = null;
        // This cast sits outside the try, so a body that is not a Result throws to the caller
        // instead of being logged.
        Result data = response.body() != null ? (Result)response.body() : null;
        try {
            if (data == null || !data.success()) {
                if (response.errorBody() != null) {
                    // A parsed error body takes priority over the code and message in the
                    // success-shaped body.
                    errData = ErrorUtils.parseError(response);
                }
                int errCode = errData != null ? errData.getErrCode()
                        : data != null ? data.getErrCode() : response.code();
                String errMsg = errData != null ? errData.getErrMsg()
                        : data != null ? data.getErrMsg() : response.message();

                if(ApiErrorCode.isErrInvalidToken(errCode)) {
                    // retry the same call once the token has been refreshed
                    AuthRefreshWorker.getInstance().refresh(((success, errorCode) -> {
                        if(success) {
                            // A Retrofit Call runs only once, so the retry uses a clone. Passing
                            // this same callback means another invalid-token reply triggers
                            // another refresh. A refused refresh reaches onError, on the main
                            // thread as Retrofit's answers do.
                            call.clone().enqueue(ApiCallback.this);
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> onError(errorCode, "token refresh refused"));
                        }
                    }));
                } else {
                    onError(errCode, errMsg);
                }
            } else {
                onSuccess(response.body());
            }
        } catch (Exception e) {
            // This also catches exceptions thrown from onSuccess or onError, so they are logged
            // here and never propagate.
            e.printStackTrace();
        } finally {
            if(response.body() != null) {
                response.body().toString();
            }
        }
    }
}
