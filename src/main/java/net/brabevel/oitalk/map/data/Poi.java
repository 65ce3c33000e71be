/*
 * Gson-mapped point of interest whose coordinates stay strings, with helpers that join its parts.
 */
package net.brabevel.oitalk.map.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poi implements Serializable {
  @SerializedName("a1")
  public String a1;

  @SerializedName("a2")
  public String a2;

  @SerializedName("a3")
  public String a3;

  @SerializedName("lat")
  public String lat;

  @SerializedName("lng")
  public String lng;

  @SerializedName("memo")
  public String memo;

  @SerializedName("poi")
  public String poi;

  @SerializedName("poi_etc")
  public String poi_etc;

  /**
   * Plain string concatenation, so a null part is joined as the text null.
   */
  public String getAddress() {
    return a1 + " " + a2 + " " + a3;
  }

  public String getCenter() {
    return lat + "," + lng;
  }

  /**
   * No separator is used, so lat 37.5 and lng 127.0 give 37.5127.0.
   */
  public String getId() {
    return lat + lng;
  }
}
