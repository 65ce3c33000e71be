/*
 * Turns a Volley request failure into a short display string, and also exposes the failure's raw
 * response body and HTTP status. getMessage checks for a timeout first, then server-side failures
 * (ServerError or AuthFailureError), then connection failures. Server failures try to read the
 * body as a flat JSON object of strings and return its "error" value.
 */
package net.brabevel.oitalk.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ApiErrorHelper {

    public static String getMessage(Object error, Context context){
        if (error instanceof TimeoutError) {
            return "network delay error";
        } else if (isServerProblem(error)) {
            return getServerErrorMessage(error, context);
        } else if (isNetworkProblem(error)) {
            return "network connection error";
        }

        return "error";
    }

    // Prefers the "error" field of the JSON response body when present
    private static String getServerErrorMessage(Object error, Context context) {
        // The cast is safe here because getMessage only reaches this method after isServerProblem
        // confirms a Volley error type.
        VolleyError vErr = (VolleyError)error;
        String message = "error";
        NetworkResponse response = vErr.networkResponse;
        // With no HTTP reply at all, the result stays "error".
        if (response != null) {
            // If the body has no "error" value, 401, 404 and 422 fall back to the Volley
            // exception's own message, and other codes fall back to "network delay error". For
            // example, a 401 with {"error":"bad token"} yields "bad token", and a 500 with an HTML
            // body yields "network delay error".
            switch (response.statusCode) {
                case 401:
                case 404:
                case 422:
                    try {
                        String body =  new String(response.data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>(){}.getType();
                        // A body that is not a JSON object, or has nested values, throws here; the
                        // catch logs it and falls through to the fallback.
                        Map<String, String> map = gson.fromJson(body, type);
                        if (map != null && map.containsKey("error"))
                            return map.get("error");
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    return vErr.getMessage();
                default:
                    try {
                        String body =  new String(response.data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>(){}.getType();
                        Map<String, String> map = gson.fromJson(body, type);
                        if (map != null && map.containsKey("error"))
                            return map.get("error");
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    message = "network delay error";
            }
        }

        return message;
    }

    public static String getResponseData(Object error) {
        // Any argument that is not a VolleyError throws ClassCastException.
        VolleyError vErr = (VolleyError)error;
        String responseStr = "";
        NetworkResponse response = vErr.networkResponse;
        if (response != null) {
            responseStr = new String(response.data);
        }
        return responseStr;
    }

    public static int getResponseStatusCode(Object error) {
        VolleyError vErr = (VolleyError)error;
        // -1 means no HTTP response was received.
        int statusCode = -1;
        NetworkResponse response = vErr.networkResponse;
        if (response != null) {
            statusCode = response.statusCode;
        }
        return statusCode;
    }


    public static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }


    public static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
}
