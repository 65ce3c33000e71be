/*
 * Turns a Retrofit error response body into an APIError using the shared Retrofit converter, and
 * returns a default APIError when reading or converting fails.
 */
package net.brabevel.oitalk.api;

import java.io.IOException;
import java.lang.annotation.Annotation;

import net.brabevel.oitalk.api.model.APIError;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {
    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                ApiClient.getInstance().getRetrofit().responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // A default object is returned so callers still get an APIError.
            return new APIError();
        }

        return error;
    }
}
