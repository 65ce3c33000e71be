package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;

/**
 * 대화 메시지 정보
 */
public class ChatMessage implements Serializable, Cloneable{

	/**
	 * getMsgType returns only BLOCK, ALARM_ONOFF, POLL, SYS, FILE, MAP and TXT. The other codes
	 * never come from it.
	 */
	public static final int TYPE_MSG_INVALID = -1; //무의미한 메시지

	public static final int TYPE_MSG_TXT = 0;
	public static final int TYPE_MSG_IMG = 1;
	public static final int TYPE_MSG_VIDEO = 2;
	public static final int TYPE_MSG_SOUND = 3;
	public static final int TYPE_MSG_SYS = 4;
	public static final int TYPE_MSG_FILE = 5;
	public static final int TYPE_MSG_ALARM_ONOFF = 6; 
	public static final int TYPE_MSG_POLL = 7; //투표메시지
	public static final int TYPE_MSG_MAP = 8; //지도 메시지
	public static final int TYPE_MSG_BLOCK = 9; //블럭 메뉴

	public static final int THUMB_IMG_W = 300; //썸네일 이미지 폭
	public static final int THUMB_IMG_H = 300; //썸네일 이미지 높이
	public static final int LAST_MSG_MAX_LEN = 100; //채팅내역에 사용되는 마지막 메시지 최대 글자수

	@Expose
	@SerializedName("txt")
	public String txt;
		//텍스트

	@Expose
	@SerializedName("file")
	public _File file;
		//파일

	@Expose
	@SerializedName("files")
	public List<_File> files;
		//파일(N개)
		//use for collage photos
	
	
	@Expose
	@SerializedName("map")
	public _Map map;
		//지도

	@Expose
	@SerializedName("bomb")
	public boolean bomb = false;

    @Expose
    @SerializedName("live_call_trace")
    public boolean live_call_trace = false;
        //실시간 위치 공유 여부
        //true : 위치 추적 진행
        //false : 위치 추적 중지

	@Expose
	@SerializedName("sys")
	public SystemMessage sys;
		//히스토리 크롤링을 위한 시스템 메시지

	@Expose
	@SerializedName("emoticon")
	public String emoticon;
		//이모티콘
	
	@Expose
	@SerializedName("buttons")
	public List<ChatNotiButton> buttons = null;
		//조건에 맞는 알림 버튼 정보

    @Expose
    @SerializedName("style")
    public Style style;
		//배경 스타일

    @Expose
    @SerializedName("withdraw")
    public boolean withdraw = false;
        //회수된 메시지 여부

	@Expose
	@SerializedName("poll")
	public Poll poll;


    /* No data from the server */
    public float progress = 0;

    public long transferred = 0;

    public boolean is_alarm_visible = false;

    public boolean is_block_menu_visible = false;

	/**
	 * file, buttons, style and sys start as empty objects so their fields can be set without null
	 * checks. map, files and poll stay null.
	 */
	public ChatMessage(){
		file = new _File();
		buttons = new ArrayList<>();
		style = new Style();
		sys = new SystemMessage();
	}

	/**
	 * file, sys, style, poll and each button are copied into new objects. files is a new list that
	 * shares its _File entries with msg. If map, style or poll fails to clone, it stays null and the
	 * copy goes on.
	 */
	public ChatMessage(ChatMessage msg){
		this.txt = msg.txt;
		this.emoticon = msg.emoticon;
		this.bomb = msg.bomb;
        this.live_call_trace = msg.live_call_trace;
		this.file = msg.file != null ? new _File(msg.file): null;
		this.files = msg.files != null ? new ArrayList<>(msg.files) : null;
        try {
            this.map = msg.map != null ? (_Map)msg.map.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        try {
            this.style = msg.style != null ? msg.style.clone() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.poll = msg.poll != null ? msg.poll.clone() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.withdraw = msg.withdraw;

		if(buttons != null)
			buttons.clear();
		else
		    buttons = new ArrayList<>();

		// Null entries are skipped. Each button is copied so that edits here do not reach msg.
		if(msg.buttons != null && msg.buttons.size() > 0){
			for(ChatNotiButton noti : msg.buttons){
				if(noti == null)
					continue;

				buttons.add(new ChatNotiButton(noti));
			}
		}

		this.sys = msg.sys != null ? new SystemMessage(msg.sys) : null;

		this.is_alarm_visible = msg.is_alarm_visible;
		this.is_block_menu_visible = msg.is_block_menu_visible;

	}

	@Override
	public ChatMessage clone() throws CloneNotSupportedException {
		// file, map, style, poll and sys are cloned. files and buttons become new lists, but their
		// entries are the same objects as in the original.
		ChatMessage clone = (ChatMessage) super.clone();

        if(file != null)
            clone.file = file.clone();

        if(files != null)
            clone.files = new ArrayList<>(files);

        if(map != null)
            clone.map = map.clone();

        if(buttons != null)
            clone.buttons = new ArrayList<>(buttons);

        if(style != null)
            clone.style = style.clone();

        if(poll != null)
            clone.poll = poll.clone();

		if(sys != null)
			clone.sys = sys.clone();

		return clone;
	}

	public void setMap(_Map map){
	    this.map = map;
    }

    /**
     * The contents are replaced in place and the list object is kept. buttons must not be null,
     * because addAll rejects null.
     */
    public void setButtons(List<ChatNotiButton> buttons){
	    if(this.buttons != null)
	        this.buttons.clear();
	    else
	        this.buttons = new ArrayList<>();

	    this.buttons.addAll(buttons);
    }

	/**
	 * 파일 목록 조회
	 */
	public List<_File> getFiles(){
		// Returns only files with a non-empty _id. Returns null when files is null or empty, and
		// an empty list when no entry has an id.
		if(files != null && !files.isEmpty()){
			List<_File> lists = new ArrayList<>();
			for(_File file : files){

				if(Utils.isEmpty(file._id))
					continue;

				lists.add(file);
			}

			return lists;
		}

		return null;
	}

	/**
	 * 전체 메시지 내에서 가장 긴 줄을 리턴
	 */
	public String getLongMsg(){
		// Works on the text already cut to LAST_MSG_MAX_LEN, so a long line is measured only up to
		// that cut. When lines tie, the first is kept. Example: "ab\ncde" gives "cde".
		String[] msgs = getMaxMsg().split("\n");
		String maxMsg = "";
		for (String msg : msgs) {
			if(maxMsg.length() < msg.length())
				maxMsg = msg;
		}
		return maxMsg;
	}

    /**
     * interface : 최대 일정 글자수 까지만 메시지 출력
     */
    public String getMaxMsg(){

        // Text over 100 characters is cut, e.g. 150 characters return the first 100. Null or empty
        // text returns "".
        if(!Utils.isEmpty(txt))
            return txt.length() > LAST_MSG_MAX_LEN ? txt.substring(0, LAST_MSG_MAX_LEN) : txt;

        return "";
    }

	/**
	 * 메시지 유형이 파일인지 조회한다
	 */
	public boolean isFile(){
		return file != null && (!Utils.isEmpty(file.url) || !Utils.isEmpty(file.thumb_url));
	}

    public boolean isImageType(){
        return file != null && file.getMimeType().equals("image");
    }

	/**
	 * 지도 메시지인지 조회한다
	 */
	public boolean isMapType(){
		return getMsgType() == TYPE_MSG_MAP;
	}

	/**
	 * 텍스트(이모티콘) 메시지인지 조회한다
	 */
	public boolean isMsgType(){
		return getMsgType() == TYPE_MSG_TXT;
	}

	/**
	 * 메시지 유형을 조회한다
	 */
	public int getMsgType(){

		// The order decides the result. The block menu and alarm flags win over content, and a
		// poll comes next.
		if(isBlockMenuVisible())
			return TYPE_MSG_BLOCK;

		if(isAlramVisible())
			return TYPE_MSG_ALARM_ONOFF;

		if(poll != null && !TextUtils.isEmpty(poll.getId())){
			return TYPE_MSG_POLL;
		}

		// With no text, no emoticon and no bomb, sys comes first, then a file, and then any map
		// even without static_url.
		if(Utils.isEmpty(this.txt) && Utils.isEmpty(this.emoticon) && !bomb){
			if(sys != null && !Utils.isEmpty(sys.event))
				return TYPE_MSG_SYS;

            if(file != null && (!Utils.isEmpty(file.thumb_url) || !Utils.isEmpty(file.url)))
                return TYPE_MSG_FILE;

			if(map != null)
			    return TYPE_MSG_MAP;

			// An empty message is still reported as text.
			return TYPE_MSG_TXT; //무의미한 메시지
		}

        // When text is present, a map counts only if it has static_url.
        if(map != null && !Utils.isEmpty(map.static_url)){
            return TYPE_MSG_MAP;
        }

        if(file != null && (!Utils.isEmpty(file.thumb_url) || !Utils.isEmpty(file.url)))
            return TYPE_MSG_FILE; //첨부파일 포함 메시지

		return TYPE_MSG_TXT; //텍스트 메시지 + 이모티콘
	}

	public void setAlramVisible(boolean is_alarm_visible){
		this.is_alarm_visible = is_alarm_visible;
	}

	public boolean isAlramVisible(){
		return is_alarm_visible;
	}

	public void setBlockMenuVisible(boolean is_block_menu_visible){
		this.is_block_menu_visible = is_block_menu_visible;
	}

	public boolean isBlockMenuVisible(){
		return is_block_menu_visible;
	}

    /**
     * 시스템 메시지 여부 확인
     */
    public boolean isSysMsg(){
        return sys != null && !Utils.isEmpty(sys.event);
    }

    /**
     * 시스템 메시지인 경우 회수된 메시지 확인
     */
    public boolean isSysInvalid(){
        // With no sys, the message is not treated as withdrawn.
        return sys != null ? sys.isInvalid() : false;
    }

    public boolean isParkingPhone(){
		if(buttons != null && !buttons.isEmpty()){
			for(ChatNotiButton button : buttons)
				if(button.isParkingPhone())
					return true;
		}

		return false;
	}

	/**
	 * 투표로 보내졌는지 조회
	 */
	public boolean isPollStart(){
		return poll != null ? poll.isStart() : false;
	}

	/**
	 * 투표가 종료되었는지 조회
	 */
	public boolean isPollEnd(){
		return poll != null ? poll.isEnd() : false;
	}

	/**
	 * 투표철회 여부 조회
	 */
	public boolean isPollCancel(){
		return poll != null ? poll.isCancel() : false;
	}

    /**
     * 투표 ID 조회
     */
	public String getPollId(){
	    // Returns "" when there is no poll.
	    return poll != null ? poll.getId() : "";
    }

	/**
	 * Only a file with a url makes a message without text or emoticon non-empty. thumb_url alone,
	 * a map or sys do not.
	 */
	public boolean isEmpty(){
		if(TextUtils.isEmpty(txt) && TextUtils.isEmpty(emoticon)){
		    if(file != null && !TextUtils.isEmpty(file.url)) return false;
            return true;
        }

		return false;
	}

    /**
     * 복수의 사진 메시지인지 체크
     */
    public boolean isCollagePhotos(){
        // file must not be null here. A collage needs an image as the main file plus at least one
        // entry in files.
        if(file.isImageType() && files != null && !files.isEmpty())
            return true;

        return false;
    }
}
