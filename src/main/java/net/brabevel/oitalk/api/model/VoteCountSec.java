/*
 * Holds one vote-count setting parsed by Gson: its type, whether it is enabled and approved, and
 * the list of approvers.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteCountSec implements Serializable, Cloneable{
    @Expose @SerializedName("type") public String type;
    @Expose @SerializedName("enabled") public boolean enabled;
    @Expose @SerializedName("approved") public boolean approved;
    @Expose @SerializedName("approver") public List<Approver> approver;

    public VoteCountSec(){}

    @Override
    @NonNull
    public VoteCountSec clone() throws CloneNotSupportedException {
        VoteCountSec clone = (VoteCountSec)super.clone();

        if(approver != null){
            // A new ArrayList lets the clone add or remove approvers without changing the original
            // list, though both lists hold the same Approver objects.
            clone.approver = new ArrayList<>(approver);
        }

        return clone;
    }


}
