/*
 * Subscription details read by Gson: a nested ex_report object, an expiration_dt string, a pay_day
 * number and a type.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Subscription implements Serializable, Cloneable {

    @Expose @SerializedName("ex_report")                    public Ex_report ex_report;
    @Expose @SerializedName("expiration_dt")                public String expiration_dt;
    @Expose @SerializedName("pay_day")                      public int pay_day;
    @Expose @SerializedName("type")                         public String type;

    /**
     * Clones the nested ex_report so the copy does not share it with the original; the remaining
     * fields are Strings or an int, which need no copying.
     */
    @Override
    public Subscription clone() throws CloneNotSupportedException {
        Subscription subscription = (Subscription) super.clone();
        if (ex_report != null) {
            subscription.ex_report = ex_report.clone();
        }
        return subscription;
    }
}
