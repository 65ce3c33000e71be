/*
 * Wraps a raw string passed between the page and the app, with a check for emptiness and a lenient
 * parse into a JSONObject.
 */
package net.brabevel.oitalk.webview;

import androidx.annotation.NonNull;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Serializable, Cloneable {
    public String data;

    public Result(){}
    public Result(String data){
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @NonNull
    @Override
    public Result clone() throws CloneNotSupportedException {
        return (Result) super.clone();
    }

    public boolean empty() {
        return Utils.isEmpty(data);
    }

    /**
     * Returns null both when data is empty and when it is not JSON object text; for example "[1]"
     * or "abc" prints a stack trace and gives null, so callers cannot tell these cases apart.
     */
    public JSONObject getJsonObject() {
        if(Utils.isEmpty(this.data))
            return null;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(this.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
