/*
 * Describes one attachment, local or not, through private fields reached by getters and setters,
 * and writes a subset of those fields to a JSON string. It is Serializable but has no Gson
 * annotations, so toJsonString through org.json is its own way of producing JSON. Every field
 * starts as null, zero or false, isAttachLargeFile explicitly so. Values that were never set
 * therefore show up as those defaults in the getters and in the JSON.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileListModel implements Serializable {
    private boolean isAttachLargeFile = false;
    private boolean local;
    /**
     * Stored as a long; getFileSize widens it to double, which stays exact up to 2^53.
     */
    private long fileSize;
    private int imgFileWidth;
    private int imgFileHeight;
    private String _id;
    private String fileName;
    private String fileFullName;
    private String fileExtension;
    private String fileMimeType;
    private String filePath;
    /**
     * Kept separately from fileSize, and nothing here derives one from the other, so both must be
     * set.
     */
    private String fileSizeCalculation;
    private String fileType;
    private String folderName;
    private String thumbPath;
    private String orgPath;

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileFullName() {
        return fileFullName;
    }

    public void setFileFullName(String fileFullName) {
        this.fileFullName = fileFullName;
    }

    /**
     * Returns a double although the setter takes a long; a stored 1048576 comes back as 1048576.0.
     */
    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSizeCalculation() {
        return fileSizeCalculation;
    }

    public void setFileSizeCalculation(String fileSizeCalculation) {
        this.fileSizeCalculation = fileSizeCalculation;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getOrgPath() {
        return orgPath;
    }

    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getImgFileWidth() {
        return imgFileWidth;
    }

    public void setImgFileWidth(int imgFileWidth) {
        this.imgFileWidth = imgFileWidth;
    }

    public int getImgFileHeight() {
        return imgFileHeight;
    }

    public void setImgFileHeight(int imgFileHeight) {
        this.imgFileHeight = imgFileHeight;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public boolean isAttachLargeFile() {
        return isAttachLargeFile;
    }

    public void setAttachLargeFile(boolean isAttachLargeFile) {
        this.isAttachLargeFile = isAttachLargeFile;
    }

    /**
     * Writes thirteen keys. _id, thumbPath and orgPath are not included, so the string does not
     * carry them. In org.json, putting a null value removes the key, so an unset fileName or
     * filePath is absent rather than null. is_attach_large_file is in snake case, unlike the
     * camelCase keys. A JSONException is printed, and the keys added before it are still returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("fileName", fileName);
            json.put("fileFullName", fileFullName);
            json.put("fileExtension", fileExtension);
            json.put("fileMimeType", fileMimeType);
            json.put("filePath", filePath);
            json.put("fileSize", fileSize);
            json.put("fileSizeCalculation", fileSizeCalculation);
            json.put("fileType", fileType);
            json.put("local", local);
            json.put("imgFileWidth", imgFileWidth);
            json.put("imgFileHeight", imgFileHeight);
            json.put("folderName", folderName);
            json.put("is_attach_large_file", isAttachLargeFile);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
