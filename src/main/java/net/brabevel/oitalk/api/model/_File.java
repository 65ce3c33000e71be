/*
 * Models a chat attachment: server metadata (ids, URLs, sizes, dimensions, expiry), local paths,
 * and the ids of any running upload or download. Status checks combine these fields with the
 * upload and download managers, the downloads database table and the file system, while getDir
 * picks a folder from the file name's extension. Several getters write to fields as they go: getId
 * may set _id, isDownloading may set down_id, getPath and getDuration(String, long) may rewrite
 * path, and getDuration() stores the measured length.
 */
package net.brabevel.oitalk.api.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.vcard.VCard;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.api.data.Status;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.chat.api.ChatFileUpload;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

public class _File implements Serializable, Cloneable, Comparable<_File> {
	public String local_path;
	public String org_path;
	public String ref_id;
	public long req_no;
	public String target_url;
	public String thumb_path;

	public String _id;
	public String name;
	public String url;
	public long size;
	public String md5;
	public String thumb_url;
	public String expire_dt;
	public boolean deleted;
	public String reg_dt;
	public String large_url;
	public long large_size;
	public Number width;
	public Number height;
	public Number thumb_width;
	public Number thumb_height;
	/**
	 * up_id and down_id use -1 for "no transfer tracked"; isUploading and isDownloading treat
	 * negative values that way.
	 */
	public long up_id = -1;
	public long down_id = -1;
	public long downBytes = 0;
	public long local_lastmodified;
	public boolean verified;
	public String path;
	
	public String localThumbUri;
	
	public String rename;
	
	//왼쪽 위/오른쪽 위/오른쪽 아래/왼쪽 아래 순
	public final float[] cornerRadii = {0,0,0,0};

	public int uiWidth;
	public int uiHeight;

	public boolean isAttachLargeFile = false;

	private boolean selected = false;
	/**
	 * Cached video length; only values above 0 are reused, so 0 means not measured yet.
	 */
	private int duration = 0;

	public _File(){}
	/**
	 * Copies server metadata and transfer state; local_path, org_path, ref_id, req_no, target_url,
	 * thumb_path, corner radii, UI sizes, selection and cached duration keep their defaults.
	 */
	public _File(_File f){
		
		this._id = f._id;
		this.name = f.name;
		this.url = f.url;
		this.size = f.size;
		this.md5 = f.md5;
		this.thumb_url = f.thumb_url;
		this.expire_dt = f.expire_dt;
		this.deleted = f.deleted;
		this.reg_dt = f.reg_dt;
		this.large_url = f.large_url;
		this.large_size = f.large_size;
		this.width = f.width;
		this.height = f.height;
		this.thumb_width = f.thumb_width;
		this.thumb_height = f.thumb_height;
		this.up_id = f.up_id;
		this.down_id = f.down_id;
		this.downBytes = f.downBytes;
		this.local_lastmodified = f.local_lastmodified;
		this.verified = f.verified;
		this.path = f.path;
		this.localThumbUri = f.localThumbUri;
		this.rename = f.rename;
		this.isAttachLargeFile = f.isAttachLargeFile;
	}

	public void update(_File f){
		// Cleared before the null check, so even update(null) ends upload tracking and isUploading
		// then reads false.
		this.up_id = -1;

		if(f == null)
			return;

		this.url = f.url;
		this.thumb_url = f.thumb_url;
		this.md5 = f.md5;
		this.size = f.size;
		this.expire_dt = f.expire_dt;
	}

	public void updateDownload(long down_id, String path, String rename){
		this.down_id = down_id;
		this.path = path;
		this.rename = rename;
	}

	public void downloadComplete(){
		down_id = -1;
		downBytes = 0;
		// When path holds only the type's folder, the renamed file name is appended to make it a
		// full file path; any other path is left as is.
		if(getDir().equals(path))
			path = getDir() + File.separator + rename;
	}

	@Override
	public _File clone() throws CloneNotSupportedException {
		return (_File)super.clone();
	}

	@Override
	public int compareTo(@NonNull _File f) {
		return (reg_dt == null ? "" : reg_dt).compareTo(f.reg_dt == null ? "" : f.reg_dt);
	}

	private String getFileId(String file){
		String id = "";
		if(TextUtils.isEmpty(file))
			return id;

		// Only URL-like strings yield an id: the text after the last slash, e.g.
		// ".../files/abc123" gives "abc123", which is also stored in _id. Any other non-empty
		// string gives "" and leaves _id alone.
		if(file.contains("https://") || file.contains("http://")){
			int i = file.lastIndexOf('/');

			if(i > -1)
				id = file.substring(i+1);

			_id = id;
		}

		return id;
	}

	private boolean isExist(String filePath){
		return !Utils.isEmpty(filePath) && FileUtil.isExists(filePath);
	}

	public boolean equals(_File other){
		if(other == null)
			return false;

		// Matches by getItemId: the same file id, or no id but the same positive req_no, counts as
		// equal, and two files with neither both give -1 and match.
		return getItemId() == other.getItemId();
	}

	public boolean isExist(){
		return isExist(path);
	}

	public boolean isDownloaded(){
		// The downloaded copy is found by the name the downloads table holds for this id, inside
		// the folder getDir chooses.
		String localName = getDownloadFileName();
		if(!Utils.isEmpty(localName)){
			String filePath = getDir() + File.separator + localName;

			return FileUtil.isExists(filePath);
		}

		return false;

	}
	
	public boolean isUploaded() {
		return FileUtil.isExists(path);
	}
	
	public boolean isEqualsRefId(String id){
		return ref_id != null && ref_id.equals(id);
	}
	
	public String getThumbUrl(){
		return thumb_url == null ? "" : thumb_url;
	}

	public boolean isGif(){
		return FileUtil.isGifFile(name);
	}

	public boolean isImage(){
		// Requires both an image extension and a thumbnail URL; isImageType checks only the
		// extension.
		return FileUtil.isImageFile(name) && !TextUtils.isEmpty(thumb_url);
	}

	public boolean isVideo(){
		return FileUtil.isVideoFile(name) && !TextUtils.isEmpty(thumb_url);
	}
	
	public boolean isUploading(){
		// A negative up_id means no upload is tracked; otherwise the upload manager's status for
		// that id decides.
		if(up_id < 0)
			return false;
		
		Status status = ChatFileUpload.getInstance().getStatus(up_id);
		
		return status != null && status.isUploading();
	}
	
	public boolean isDownloading(){
        // With no stored id, looks one up from the downloader by file id and keeps it in down_id
        // for later calls.
        if(down_id <= -1)
            down_id = FileDownloader.getId(getId());

		if(down_id <=-1)
			return false;

		FileDownloader.Status status = FileDownloader.getStatus(down_id);

		return status != null && status.isDownloading(true);
	}
	
	public boolean isExpired(){
		return !Utils.isEmpty(expire_dt) && DateUtil.isOverTime(expire_dt);
		
	}
	
	public String getPath(){
	    if(path != null){
	        // Drops one trailing slash from path in place, so path "/a/b/" with name "x.jpg"
	        // returns "/a/b/x.jpg" and leaves path as "/a/b". The raw name is used, not rename.
	        int len = path.length();
	        if(path.endsWith("/"))
	            path = path.substring(0, len-1);
        }

		return path + "/" + name;
	}

	public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft){
		cornerRadii[0] = topLeft;
		cornerRadii[1] = topRight;
		cornerRadii[2] = bottomRight;
		cornerRadii[3] = bottomLeft;
	}

    public String getDir(){
        // Audio and every other non-image, non-video file go to the download folder.
        if(isImageType())
            return net.brabevel.oitalk.Config.getPicturesDir();
        else if(isVideoType())
            return net.brabevel.oitalk.Config.getVideoDir();
        else
            return net.brabevel.oitalk.Config.getDownloadDir();
    }

    public String getDownloadFileName(){
        return DBManager.getInstance().getLocalDownloadFileName(getId());
    }

    public boolean isInvalid(){
		return Utils.isEmpty(url) && Utils.isEmpty(large_url);
	}

	public String getDownloadPath(){
		return getDir() + File.separator + getDownloadFileName();
	}

	public long size(){
		return !Utils.isEmpty(large_url) ? large_size : size;
	}

	public void deleteDownload(){
		String fileId = getId();

		if(Utils.isEmpty(fileId))
			return;

        // Read before the downloads row for this id is deleted below, since the file on disk is
        // found by this name afterwards.
        String localName = getDownloadFileName();

		// downloads테이블에서 삭제
		DBManager.getInstance().deleteDownloadFile(fileId);

		// 다운로드 매니저에서 삭제
		FileDownloader.remove(down_id);

		// 다운로드 삭제
		if(Utils.isEmpty(localName))
			return;

		// A failure to delete the file is printed and ignored, so the database and downloader
		// cleanup above still stands.
		try{

			FileUtil.deleteFile(getDir() + File.separator + localName);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public void delete(){
        // vCards are removed through VCard; images keep their downloads row, while every other
        // type has it deleted.
        if(isVCard())
            VCard.delete(path);

        if(!isImageType())
            DBManager.getInstance().deleteDownloadFile(getId());
	}
	
	public String getMimeType(){
        if(FileUtil.isImageFile(name))
            return "image";
        if(FileUtil.isVideoFile(name))
            return "video";
        if(FileUtil.isAudioFile(name))
            return "audio";

		return "";
	}

    public String getLocalPath(){
        if(path == null)
            return "";

        // Swaps the last segment of path for getName(), e.g. "/d/old.mp4" with rename "new.mp4"
        // gives "/d/new.mp4"; without a slash the name is appended.
        int i = path.lastIndexOf("/");
        if(i != -1)
            return path.substring(0, i) + File.separator + getName();

        return path + File.separator + getName();
    }

	public String getId(){
		// Never returns null: _id when set, else the last URL segment of large_url or url,
		// preferring large_url, else "".
		if(!Utils.isEmpty(_id))
			return _id;
		return getFileId(!TextUtils.isEmpty(large_url) ? large_url : url);
	}


	public int getDuration(){
		if(duration > 0)
			return duration;

		// Measures the file at path first, then the downloaded copy; a negative result from the
		// media lookup becomes 0.
		if(isExist()){
			duration = MediaStoreUtil.getVideoDuration(path);

			if(duration < 0)
				duration = 0;

			return duration;
		}

		String downloadName = getDownloadFileName();

		String filepath = "";
		if(!Utils.isEmpty(downloadName))
			filepath = getDir() + File.separator + downloadName;

		if(!Utils.isEmpty(filepath) && FileUtil.isExists(filepath)){

			duration = MediaStoreUtil.getVideoDuration(filepath);

			if(duration < 0)
				duration = 0;

			return duration;
		}

		// Zero is stored but not treated as cached, so the next call checks the files again.
		duration = 0;
		return duration;
	}

	public int getDuration(String local_path, long req_no){

		// Fills an empty path from the compressed file recorded for this local path and request
		// number, then from the downloaded copy, else "", and keeps the result in path.
		path = Utils.isEmpty(path) ? ChatroomDB.getInstance().getCompressionFilePath(local_path, req_no) : path;

		if(Utils.isEmpty(path)){
			String downloadName = getDownloadFileName();
			path = !Utils.isEmpty(downloadName) ? getDir() + File.separator + downloadName : "";
		}

		// Only a video-named file that exists is measured; other cases return 0 without touching
		// the cached duration.
		if(FileUtil.isVideoFile(path) && isExist(path)){
			Debug.trace("**** path = " + path);
			duration = MediaStoreUtil.getVideoDuration(path);

			if(duration < 0)
				duration = 0;

			return duration;
		}

		return 0;
	}

	public Uri getShareImage(@NonNull Context m){

		Uri uri = null;

		try{

			File dir = FileUtil.makeDir(VCard.getExternalFilesContentsDir(m));

			if(dir == null)
				return null;

			String shareFile = dir + File.separator + name;

			// A file of the same name already in the shared folder is reused without downloading
			// again.
			if(FileUtil.isExists(shareFile))
				return FileUtil.fromFile(new File(dir + File.separator + name));

			String outFileName = FileUtil.getOutFileName(dir, name);

			String filePath = Uri.withAppendedPath(Uri.fromFile(dir), outFileName).getPath();

			// Fetches large_url when set, else url, through Glide at the stored full size; get()
			// blocks until done, so this must run off the main thread.
			File resourceFile = GlideApp.with(m)
					.downloadOnly()
					.load(Utils.isEmpty(large_url) ? url : large_url)
					.submit(getWidth(), getHeight())
					.get();

			if(filePath != null && FileUtil.copyFile(resourceFile, filePath))
				uri = FileUtil.fromFile(new File(filePath));

		}catch (Exception e){
			// Any failure, including the download, is printed and yields null.
			e.printStackTrace();
		}

		return uri;
	}

	public Uri getVideo(String path){
		String filePath = "";
		// With no path, only the downloaded copy is used; a given path that no longer exists falls
		// back to the downloaded copy, then to this.path if that file exists, then to none.
		if(Utils.isEmpty(path)){

			if(isDownloaded())
				filePath = getDownloadPath();
		}else{
			if(!FileUtil.isExists(path)){
				if(isDownloaded())
					path = getDownloadPath();
				else if(isUploaded())
					path = this.path;
				else
					path = "";
			}

			filePath = path;
		}

		return !Utils.isEmpty(filePath) ? FileUtil.fromFile(new File(filePath)) : null;
	}

	/**
	 * 아이템의 row id 를 리턴한다. 파일 id 가 있으면 id 로 hash코드를 만들어 리턴하고
	 * 없으면 req_no 를 리턴한다. req_no 가 없으면 -1 을 리턴한다.
	 * @return row id
	 */
	public long getItemId(){
		// getId may store an id parsed from the URL in _id as a side effect.
		if(!Utils.isEmpty(getId()))
			return getId().hashCode();

		return req_no <= 0 ? -1 : req_no;
	}

	public boolean isEqual(_File f){
		if(f == null)
			return false;

		boolean result = false;
		try{
			result = getId().equals(f.getId());

		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	public boolean isEqual(String id){
		return getId().equals(id);
	}

	public void setRename(String rename){
		if(this.rename != null && this.rename.equals(rename))
			return;

		this.rename = rename;
	}

	public String getName(){
		return Utils.isEmpty(rename) ? name : rename;
	}

	public boolean isLocalExist(){

        return FileUtil.isExists(getLocalPath());
	}

	public String getVCardName(){
		// Removes every ".vcf" and ".vcard" occurrence, e.g. "friend.vcf" gives "friend".
		return !TextUtils.isEmpty(name) ? name.replace(".vcf", "").replace(".vcard", "") : "";
	}

	public Uri getContact(@NonNull Context m){

		// No URI while the vCard is still downloading or its file is missing.
		if(VCard.isDownloading(getId()))
			return null;

		if(Utils.isEmpty(path) || !VCard.exists(path))
			return null;

		String contactFile = FileUtil.getFileFullName(path);

		File dir = FileUtil.makeDir(VCard.getExternalFilesContentsDir(m));

		if(dir == null)
			return null;

		String filePath = dir.getAbsolutePath() + File.separator + contactFile;

		// Any older copy is deleted first so the shared file is rewritten from the current vCard
		// at path.
		FileUtil.deleteFile(filePath);

		if(FileUtil.copyFile(new File(path), filePath))
			return FileUtil.fromFile(new File(filePath));
		else
			return null;
	}

	public boolean isVCard(){
		return FileUtil.isVCard(name);
	}

	public boolean isVideoType(){
		return getMimeType().equals("video");
	}

	public boolean isImageType(){
		return getMimeType().equals("image");
	}

	public int getWidth(){
		return width != null ? width.intValue() : 0;
	}

	public int getHeight(){
		return height != null ? height.intValue() : 0;
	}
	public int getThumbWidth(){
		return thumb_width != null ? thumb_width.intValue() : 0;
	}

	public int getThumbHeight(){
		return thumb_height != null ? thumb_height.intValue() : 0;
	}

	public void setSelected(boolean selected){
		this.selected = selected;
	}

	public boolean isSelected(){
		return selected;
	}

	public int getMaxHeight(){
		// Larger of the thumbnail and full heights, with a missing value counted as 0; e.g. a
		// thumbnail height of 240 and a null height give 240.
		return Math.max(getThumbHeight(), getHeight());
	}

	public int getMaxWidth(){
		return Math.max(getThumbWidth(), getWidth());
	}

}
