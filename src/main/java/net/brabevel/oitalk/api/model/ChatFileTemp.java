/*
 * Extends _File with the room, uploader, chat and attachment IDs of a chat upload. One constructor
 * starts a record from a local file path; the other copies an existing _File's fields for a given
 * room and uploader. clone is the inherited shallow copy.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;

/**
 * 채팅 파일 업로드 정보
 */
public class ChatFileTemp extends _File{

	@Expose
	@SerializedName("room_id")
	public String room_id;
		//파일관련 채팅방 계정 ID

	@Expose
	@SerializedName("creator_id")
	public String creator_id;
		//파일업로드 계정 ID

	@Expose
	@SerializedName("chat_id")
	public String chat_id;
		//채팅 ID

	@Expose
	@SerializedName("file_id")
	public String file_id;
		//첨부파일 ID

	public ChatFileTemp(){

	}

	/**
	 * req_no is the current time in milliseconds; path and url both hold the local path, and
	 * large_url gets it only when is_large is true.
	 */
	public ChatFileTemp(String _room_id, String _creator_id, String filePath, boolean is_large){
        req_no = DateUtil.getCurrentTimeMillis();
		this.room_id = _room_id;
		this.creator_id = _creator_id;
		this.path = filePath;
		this.url = filePath;
		if(is_large)
			this.large_url = this.path;
		this.name = FileUtil.getFileFullName(filePath);
	}

	/**
	 * Copies req_no, _id, paths, urls, sizes and name from file; room_id and creator_id come from
	 * the arguments, while chat_id and file_id stay null.
	 */
	public ChatFileTemp(String _room_id, String _creator_id, _File file){
		this.req_no = file.req_no;
		this.room_id = _room_id;
		this.creator_id = _creator_id;
		this._id = file._id;

		this.path = file.path;
		this.org_path = file.org_path;
		this.thumb_path = file.thumb_path;

		this.url = file.url;
		this.width = file.width;
		this.height = file.height;
		this.name = file.name;

		large_url = file.large_url;
		this.thumb_url = file.thumb_url;
		this.thumb_width = file.thumb_width;
		this.thumb_height = file.thumb_height;
	}

	@NonNull
	@Override
	public ChatFileTemp clone() throws CloneNotSupportedException {
		return (ChatFileTemp) super.clone();
	}
}
