package net.brabevel.oitalk.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * 읽은 구성원 정보
 */
public class ChatReadState implements Serializable, Cloneable{
	
	public Photo photo;
	
	public String account_id;
		//계정 ID
	
	public String name;
		//계정명
	
	public String introduce;
		//자기소개
	
	public boolean read;
		//읽음 여부
	
	public List<String> departments;
		//소속 부서

	public ChatReadState(){
		
	}

	/**
	 * This is a shallow copy. photo and the departments list are the same objects as in the
	 * original.
	 */
	public ChatReadState clone() throws CloneNotSupportedException {
		ChatReadState clone = (ChatReadState) super.clone();
		
		return clone;
	}
	
}
