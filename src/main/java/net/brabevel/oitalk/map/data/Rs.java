/*
 * Gson-mapped result payload holding one address and one point of interest, plus list forms of
 * each; Addr is the nested type from the api model CDLocationResult.
 */
package net.brabevel.oitalk.map.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.brabevel.oitalk.api.model.CDLocationResult.Addr;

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
