/*
 * Pairs a target id with an emoticon; getItemId hashes the id, giving -1 when it is empty.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class _Good implements Serializable {
	public String id;	//대상모델id
	public String emoticon;		//이모티콘 UTF-8코드입력
	
	public int itemType = -1;
	
	public _Good(){}

	public _Good(String target_id, String emoticon){
		this.id = target_id;
		this.emoticon = emoticon;
	}
	
	public int getItemId(){
		return !Utils.isEmpty(id) ? id.hashCode() : -1;
	}
	

}
