package net.brabevel.oitalk.api.model;

import java.io.Serializable;

/**
 * 알림 버튼 정보
 */
public class ChatNotiButton implements Serializable, Cloneable{

	public static final int TYPE_NONE = -1; //관련 없음

	public static final int TYPE_GROUP = 0;
	public static final int TYPE_PHONE = 1; //전화 (자동연결이 안되는 경우가 있음)
	public static final int TYPE_URL = 2;
	public static final int TYPE_PRK_PHONE_CALL = 3; //전화 다이얼 처리
	public static final int TYPE_PRK_PHONE_SET = 4; //전화번호 등록

	public String type;
		//알림 버튼 유형 (straight, group, phone, url)
		//- straight : name에 적용된 문구를 바로 채팅방에 발송함
		//- group : 그룹 버튼이고 name은 버튼에 적용할 이름이며 value에 등록된 구성원의 배열 값이 단계형으로 이행됨
		//- phone : 버튼을 클릭할 경우 지정된 전화번호로 연결됨
		//- url : 버튼을 클릭할 경우 지정된 URL로 연결됨

	public String name;
		//알림 버튼 이름
		//type이 straight 인경우 채팅창에 전송될 문구를 명시함

	public String value;
		//type이 group, phone, url일 경우에만 사용되며, 그룹의 경우 구성원의 배열이 값으로 설정되며,
		//전화번호, URL의 경우 전화번호 정보와 URL 정보가 적용됨

	public ChatNotiButton(){

	}

	/**
	 * Copies each field. All three are Strings, so the result matches clone().
	 */
	public ChatNotiButton(ChatNotiButton _noti){
		type = _noti.type;
		name = _noti.name;
		value = _noti.value;
	}

	@Override
	public ChatNotiButton clone() throws CloneNotSupportedException {
		ChatNotiButton clone = (ChatNotiButton) super.clone();
		return clone;
	}

	public String getName(){
		return name;
	}

	/**
	 * The match is case-sensitive. Null or unknown types, including "straight", give TYPE_NONE.
	 */
	public int getTypeValue(){
        if("group".equals(type)){
            return TYPE_GROUP;
        }else if("phone".equals(type)){
            return TYPE_PHONE;
        }else if("url".equals(type)){
            return TYPE_URL;
        }else if("prk_phone_call".equals(type)){
            return TYPE_PRK_PHONE_CALL;
        }else if("prk_phone_set".equals(type)){
            return TYPE_PRK_PHONE_SET;
        }else {
		    return TYPE_NONE;
        }
	}

    /**
     * True for both prk_phone_call and prk_phone_set, so one check covers dialing and registering
     * a number.
     */
    public boolean isParkingPhone(){
	    int typeValue = getTypeValue();
        return typeValue == TYPE_PRK_PHONE_CALL || typeValue == TYPE_PRK_PHONE_SET;
    }

	public String getValue(){
		return value;
	}
}
