/*
 * Notice model that extends Board with a category name and an optional messaging object, both
 * mapped from JSON by Gson; clone also copies the messaging, and getMessagingId reads its id.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notice extends Board {
    public Notice() {}

    @NonNull
    @Override
    public Notice clone() throws CloneNotSupportedException {
        Notice r = (Notice)super.clone();
        // Replaces the reference copied by super.clone() with messaging.clone(); a null messaging
        // stays null.
        if ( messaging != null ) {
            r.messaging = messaging.clone();
        }
        return (r);
    }

    @Expose @SerializedName("categoryname") public String categoryname;
    @Expose @SerializedName("messaging") public Messaging messaging;

    public String getMessagingId() {
        // Gives "" rather than null when no messaging is attached.
        return (messaging != null) ?messaging._id :"";
    }
}
