/*
 * Serializable bank account record of three Gson-mapped strings that can be copied with clone.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bank implements Serializable, Cloneable
{
	@Expose
	@SerializedName("name")
	public String name;
	
	@Expose
	@SerializedName("account_name")
	public String account_name;
	
	@Expose
	@SerializedName("num")
	public String num;
	
	@NonNull
	@Override
	public Bank clone() throws CloneNotSupportedException
	{
		// super.clone copies the three String references, which is enough because String is
		// immutable.
		Bank obj = (Bank)super.clone();
		return obj;
	}
}
