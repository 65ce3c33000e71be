/*
 * Identifies a poll by its id, subject and voter id as read from JSON by Gson, with no behavior of
 * its own.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NextPoll implements Serializable {
    @Expose @SerializedName("poll_id") public String poll_id;
    @Expose @SerializedName("subject") public String subject;
    @Expose @SerializedName("voter_id") public String voter_id;
}
