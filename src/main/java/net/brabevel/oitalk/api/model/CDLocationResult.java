/*
 * Holds a location lookup response: the codes rc, rm and tn plus an Rs body with one or more
 * addresses and points of interest. Poi builds an id, a "lat,lng" string and a space-joined
 * address from its string fields.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CDLocationResult implements Serializable {
    public String rc;
    public String rm;
    public Rs rs;
    public String tn;

    public class Addr implements Serializable {
        public String a1;
        public String a2;
        public String a3;
        public String a4;
        public String lat;
        public String lng;
    }

    public class Rs implements Serializable {
        @SerializedName("addr")
        public Addr addr;
        @SerializedName("addrList")
        public List<Addr> addrList;
        @SerializedName("poi")
        public Poi poi;
        @SerializedName("poiList")
        public List<Poi> poiList;
    }

    public class Poi implements Serializable {
        public String a1;
        public String a2;
        public String a3;
        public String lat;
        public String lng;
        public String memo;
        public String poi;
        public String poi_etc;

        /**
         * Joins lat and lng with no separator, so "37.5" and "127.0" give "37.5127.0". A null
         * field appears as the text "null".
         */
        public String getId() {
            return this.lat + this.lng;
        }

        public String getCenter() {
            return this.lat + "," + this.lng;
        }

        /**
         * Joins a1 to a3 with single spaces. A null part appears as "null".
         */
        public String getAddress() {
            return this.a1 + " " + this.a2 + " " + this.a3;
        }
    }
}
