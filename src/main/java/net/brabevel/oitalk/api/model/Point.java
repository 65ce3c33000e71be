/*
 * Gson model of a points response: the balance, the result and error codes, and whether points can
 * be saved. Missing keys leave the primitives at 0 or false. clone is a plain field copy, which is
 * enough because every field is a primitive.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Point implements Serializable, Cloneable {

    /*
    {
      "point": 0,
      "result_code": 1,
      "err_code": 0,
      "can_save_point": true
    }
    */

    @Expose
    @SerializedName("point")
    public int point;

    @Expose
    @SerializedName("result_code")
    public int result_code;

    @Expose
    @SerializedName("err_code")
    public int err_code;

    @Expose
    @SerializedName("can_save_point")
    public boolean can_save_point;

    @NonNull
    public Point clone() throws CloneNotSupportedException {
        Point item = (Point)super.clone();
        return item;
    }
}
