/*
 * Gson-mapped location response: rs carries the address and point-of-interest payload, while the
 * other three keys stay raw strings.
 */
package net.brabevel.oitalk.map.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CDLocationResult implements Serializable {
  @SerializedName("rc")
  public String rc;

  @SerializedName("rm")
  public String rm;

  @SerializedName("rs")
  public Rs rs;

  @SerializedName("tn")
  public String tn;
}
