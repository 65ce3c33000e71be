/*
 * Builds a Volley request whose JSON reply Gson turns into an instance of a given class. Before
 * sending, Volley calls getHeaders, which copies the supplied headers and adds the stored access
 * token through AppVolley. It also calls getUrl, which, for GET, appends the params as a
 * URL-encoded query string. When the reply arrives, parseNetworkResponse records the status code
 * and decodes the body, and deliverResponse then hands the object to the listener.
 */
package net.brabevel.oitalk.api.volley;

import android.content.ContentValues;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.ApiClient;

public class GsonRequest<T> extends JsonRequest<T> {
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    private final Gson gson;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    /**
     * Set in parseNetworkResponse. It stays 0 until a response has been parsed.
     */
    private int statusCode;
    private int method = Method.GET;

    private Map<String, String> headers;
    private ApiClient.Params params;

    public GsonRequest(String url, int method, Class<T> clazz, Map<String, String> headers, ApiClient.Params params, String requestBody,
                       Response.Listener<T> listener, Response.ErrorListener errorlistener) {
        // The body string goes to JsonRequest, which sends it as the request body.
        super(method, url, requestBody, listener, errorlistener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
        this.method = method;

        this.gson = new Gson();
    }

    /**
     * Turns the checked UnsupportedEncodingException into an unchecked one, so callers need no try
     * block.
     */
    public static String encode(String content, String encoding) {
        try {
            return URLEncoder.encode(content, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
    /**
     * Joins each entry as name=value, separated by '&', with both sides form-encoded in UTF-8. For
     * example, q="a b" and n=null give "q=a+b&n=". The order follows ContentValues iteration, and
     * a non-String value throws ClassCastException.
     */
    public static String getUrlEncoded(ContentValues contentValues) {
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            String encodedName = encode(entry.getKey(), "utf-8");
            String value = (String) entry.getValue();
            String encodedValue = value != null ? encode(value, "utf-8") : "";
            if (encodedParams.length() > 0) {
                encodedParams.append(PARAMETER_SEPARATOR);
            }
            encodedParams.append(encodedName).append(NAME_VALUE_SEPARATOR).append(encodedValue);
        }
        return encodedParams.toString();
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        if(listener != null) {
            listener.onResponse(response);
        } else {
            super.deliverResponse(response);
        }
    }

    /**
     * Copies the caller's map before adding the token, so the caller's map is never changed. It
     * also swaps Volley's immutable empty default for a HashMap. The copy is stored back in the
     * field, so a later call copies the previous result.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        headers = headers != null ? new HashMap<>(headers) : super.getHeaders();
        if(headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        AppVolley.addToken(headers);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only GET gets the query string; other methods use the plain URL. A params set that is
     * non-null but empty still appends a bare "?".
     */
    @Override
    public String getUrl() {
        if(method == Method.GET) {
            String url = super.getUrl();
            ContentValues values = params != null ? params.items() : null;
            if (values != null) {
                url += ("?" + getUrlEncoded(values));
            }
            return url;
        }
        return super.getUrl();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            statusCode = response.statusCode;
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Debug.warning("@@@@@ UnsupportedEncodingException = " + e.getMessage());
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Debug.warning("@@@@@ JsonSyntaxException = " + e.getMessage());
            return Response.error(new ParseError(e));
        }
    }

}
