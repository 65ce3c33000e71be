/*
 * Gson-mapped charge amount and chat room ID, read as an int through getValue and copied shallowly
 * by clone.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * PUSH 메시지 노출 건당 차감 금액 정보
 */
public class Charge implements Serializable, Cloneable{
	@Expose
	@SerializedName("value")
	public Number value;
		//과금 금액

	@Expose
	@SerializedName("ref_id")
	public String ref_id;
		//채팅방 ID

	public Charge(){
		
	}

    /**
     * A null value reads as 0; intValue drops any fraction, so 12.9 gives 12.
     */
    public int getValue(){
        return value != null ? value.intValue() : 0;
    }

	@Override
	public Charge clone() throws CloneNotSupportedException {
		Charge clone = (Charge) super.clone();

		return clone;
	}
}
