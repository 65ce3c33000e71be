/*
 * Models a board post that is filled from server data and then read by list screens. The sorting
 * helpers order posts by registration date, newest first, and order attachments by their own
 * registration date. Attachments are split into images or videos and plain files for display, and
 * image layout heights are scaled to a given width. The "good" list is changed under a lock on the
 * list itself. URL preview state moves from pending to done, and successful previews are stored in
 * UrlPreviews under the requested URL.
 */
package net.brabevel.oitalk.api.model;

import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;

public class Board implements Serializable, Cloneable, Comparable<Board>, ArticleType {
    /**
     * Each board type has a short code and a long code. getTypeValue accepts either form, and also
     * "notice", and maps it to one of the TV_ view values.
     */
    public static final String BOARD_TYPE_N = "N";
    public static final String BOARD_TYPE_NOTI = "noti";
    public static final String BOARD_TYPE_S = "S";
    public static final String BOARD_TYPE_SCHEDULE = "schedule";
    public static final String BOARD_TYPE_T = "T";
    public static final String BOARD_TYPE_TIMELINE = "timeline";
    /**
     * These are the view type values returned by getTypeValue. Any type it does not recognise,
     * including null, becomes TV_TIMELINE.
     */
    public static final int TV_NOTICE = 0;
    public static final int TV_SCHEDULE = 1;
    public static final int TV_TIMELINE = 2;
    /**
     * Sorts files by reg_dt as text, ignoring case, in ascending order. A null or empty date is
     * treated as "", so those files sort first.
     */
    private static final Comparator<_File> mFileRegDtCompartor = new Comparator<_File>() {
        public int compare(_File a, _File b) {
            String regDtA = "";
            if (!TextUtils.isEmpty(a.reg_dt)) {
                regDtA = a.reg_dt;
            }
            String regDtB = "";
            if (!TextUtils.isEmpty(b.reg_dt)) {
                regDtB = b.reg_dt;
            }
            return regDtA.compareToIgnoreCase(regDtB);
        }
    };
    public String _id;
    public String alone_id;
    /**
     * This is the only field in the class that carries Gson annotations.
     */
    @Expose
    @SerializedName("birthday")
    public Birthday birthday;
    public Blinde blinded;
    public String board_id;
    public String board_type;
    public String category_id;
    public String creator_id;
    public String creator_name;
    public String creator_photo_thumb_url;
    public boolean deleted;
    public List<String> departments;
    public String emoticon;
    public List<_File> files;
    public List<_Good> good;
    public String group_id;
    public String important_dt;
    public boolean is_my_good;
    public List<_Map> maps;
    public String modify_dt;
    /**
     * Count sent with the post. getNumGood uses it only when the good list is null or empty.
     */
    public int num_good;
    public int num_read;
    public int num_reply;
    public boolean opened;
    public String party_id;
    public String prev_update_dt;
    public boolean read;
    public boolean read_reply;
    public String reg_dt;
    public String title;
    public String update_dt;
    /**
     * Starts null. initUrlpreview and the setUrlPreview methods fill it, and preview_url holds the
     * resolved URL that decides whether a preview counts as successful.
     */
    public UrlPreview urlpreview = null;
    public String preview_url = "";
    public SpannableString ss = null;
    public Date dt = null;

    /**
     * Created non-null by default, so getSecType and isSec return "no security type" unless sec is
     * set to null on purpose.
     */
    public Sec sec = new Sec();
    public Content content = new Content();
    public Target target = new Target();

    /**
     * Examples: "noti" gives 0, "S" gives 1, and both "T" and null give 2.
     */
    public static int getTypeValue(String boardType) {
        if ("N".equals(boardType) || BOARD_TYPE_NOTI.equals(boardType) || "notice".equals(boardType)) {
            return 0;
        }
        if ("S".equals(boardType) || BOARD_TYPE_SCHEDULE.equals(boardType)) {
            return 1;
        }
        return 2;
    }

    /**
     * Scans the list in order and compares ids with equals, so each entry's id must be non-null. A
     * null list means no match.
     */
    private boolean isExistGood(String userId) {
        List<_Good> list = this.good;
        if (list == null) {
            return false;
        }
        for (_Good item : list) {
            if (item.id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the given list in place.
     */
    private void sort(List<_File> items) {
        Collections.sort(items, mFileRegDtCompartor);
    }

    /**
     * Holds this object's lock while the list is created, then the list's own lock while checking
     * and inserting, the same lock that removeGood takes. A new entry goes to index 0, so the
     * newest is first. An id already in the list is ignored, so adding user "u1" twice leaves one
     * entry.
     */
    public synchronized void addGood(_Good item) {
        if (this.good == null) {
            this.good = new ArrayList();
        }
        synchronized (this.good) {
            if (!isExistGood(item.id)) {
                this.good.add(0, item);
            }
        }
    }

    /**
     * Starts from a shallow copy, then gives the copy its own lists and its own clones of sec,
     * blinded and content. Adding or removing items in the copy's lists leaves the original
     * unchanged, but the list elements themselves are shared. target, birthday and urlpreview are
     * not copied and stay shared.
     */
    @NonNull
    public Board clone() throws CloneNotSupportedException {
        Board newObj = (Board) super.clone();
        if (this.departments != null) {
            newObj.departments = new ArrayList(this.departments);
        }
        if (this.sec != null) {
            newObj.sec = this.sec.clone();
        }
        if (this.blinded != null) {
            newObj.blinded = this.blinded.clone();
        }
        if (this.content != null) {
            newObj.content = this.content.clone();
        }
        if (this.files != null) {
            newObj.files = new ArrayList(this.files);
        }
        if (this.maps != null) {
            newObj.maps = new ArrayList(this.maps);
        }
        if (this.good != null) {
            newObj.good = new ArrayList(this.good);
        }
        return newObj;
    }

    /**
     * The argument order is reversed, so a later reg_dt string sorts first. A null date counts as
     * "", so undated posts sort last.
     */
    public int compareTo(Board rhs) {
        return rhs.getRegDt().compareTo(getRegDt());
    }

    /**
     * This overloads equals for Article and does not override Object.equals. Two articles match
     * when their update_dt strings are equal, with null treated as "".
     */
    public boolean equals(Article rhs) {
        return rhs != null && getUpdateDt().equals(rhs.getUpdateDt());
    }

    /**
     * Returns the first file whose _id equals fileId, or null when there is no list or no match.
     */
    public _File findFile(String fileId) {
        if (this.files != null && !this.files.isEmpty()) {
            for (_File file : this.files) {
                if (file._id.equals(fileId)) {
                    return file;
                }
            }
        }
        return null;
    }

    public String getCreatorName() {
        if (this.creator_name == null) {
            return "";
        }
        return this.creator_name;
    }

    public String getCreatorPhotoThumbUrl() {
        if (this.creator_photo_thumb_url == null) {
            return "";
        }
        return this.creator_photo_thumb_url;
    }

    /**
     * Counts every file that is not an image, including videos and zero-size files. The result can
     * therefore be larger than getFiles().size().
     */
    public int getFileCount() {
        int result = 0;
        if (this.files != null && !this.files.isEmpty()) {
            for (_File file : this.files) {
                if (!file.isImage()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Keeps only plain attachments: files that are not images or videos, have a name, and have a
     * positive size. The result is sorted by reg_dt and is always a new list, empty when there are
     * no files.
     */
    public List<_File> getFiles() {
        List<_File> result = new ArrayList();
        if (this.files != null && !this.files.isEmpty()) {
            for (_File file : this.files) {
                if (!(file.isImage() || file.isVideo() || TextUtils.isEmpty(file.name) || file.size <= 0)) {
                    result.add(file);
                }
            }
            sort(result);
        }
        return result;
    }

    /**
     * Counts images only, whatever their size. getImages also includes videos and drops zero-size
     * items, so the two counts can differ.
     */
    public int getImageCount() {
        int result = 0;
        if (this.files != null && !this.files.isEmpty()) {
            for (_File file : this.files) {
                if (file.isImage()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Scales each image or video from getImages to layoutWidth, keeping its aspect ratio, caps the
     * height at layoutWidth, and returns the largest result. With layoutWidth 1000, a 500x400
     * image becomes 800 and a 2000x3000 image becomes 1500, which is capped to 1000, so the result
     * is 1000. A missing width or height is treated as a square.
     */
    public int getImageViewLayoutHeight(int layoutWidth) {
        List<_File> images = getImages();
        if (images == null || images.isEmpty()) {
            return 0;
        }
        // Despite its name, this keeps the largest scaled height seen so far.
        double minHeight = 0.0d;
        for (_File file : images) {
            double width = (double) file.getWidth();
            double height = (double) file.getHeight();
            if (width == 0.0d || height == 0.0d) {
                width = (double) layoutWidth;
                height = width;
            }
            if (width < ((double) layoutWidth)) {
                // Casting to int truncates the scaled height before it is compared.
                height = (int) (height * (((double) layoutWidth) / width));
            } else if (width > ((double) layoutWidth)) {
                height = (int) (height / (width / ((double) layoutWidth)));
            }
            if (height > ((double) layoutWidth)) {
                height = (double) layoutWidth;
            }
            if (minHeight < height) {
                minHeight = height;
            }
        }
        return (int) minHeight;
    }

    /**
     * Applies the same scaling and cap to one file. For example, with layoutWidth 600, a file
     * without dimensions gives 600 and a 1200x300 file gives 150. A null file, or a result that is
     * not positive, returns 0.
     */
    public int getImageViewLayoutHeight(_File file, int layoutWidth) {
        if (file == null) {
            return 0;
        }
        double width = (double) file.getWidth();
        double height = (double) file.getHeight();
        if (width == 0.0d || height == 0.0d) {
            width = (double) layoutWidth;
            height = width;
        }
        if (width < ((double) layoutWidth)) {
            height = (int) (height * (((double) layoutWidth) / width));
        } else if (width > ((double) layoutWidth)) {
            height = (int) (height / (width / ((double) layoutWidth)));
        }
        if (height > ((double) layoutWidth)) {
            height = (double) layoutWidth;
        }
        if (0.0d < height) {
            return (int) height;
        }
        return 0;
    }

    /**
     * Collects images with a positive size and videos with a positive size or large_size, then
     * sorts them by reg_dt. The result is always a new list.
     */
    public List<_File> getImages() {
        List<_File> result = new ArrayList();
        if (this.files != null && !this.files.isEmpty()) {
            for (_File file : this.files) {
                boolean isImg = file.isImage();
                boolean isVideo = file.isVideo();
                if (isImg || isVideo) {
                    if (isImg) {
                        if (file.size > 0) {
                            result.add(file);
                        }
                    } else if (!isVideo) {
                        continue;
                    } else if (file.size > 0 || file.large_size > 0) {
                        result.add(file);
                    }
                }
            }
            sort(result);
        }
        return result;
    }

    public String getImportantDt() {
        if (this.important_dt == null) {
            return "";
        }
        return this.important_dt;
    }

    /**
     * Derives a stable int from _id for adapter ids, or returns -1 when _id is empty. Different
     * ids can share a hash value.
     */
    public int getItemId() {
        if (Utils.isEmpty(this._id)) {
            return -1;
        }
        return this._id.hashCode();
    }

    /**
     * Prefers the size of the loaded good list and falls back to the num_good count from the
     * server.
     */
    public int getNumGood() {
        if (this.good == null || this.good.isEmpty()) {
            return this.num_good;
        }
        return this.good.size();
    }

    public String getRegDt() {
        if (this.reg_dt == null) {
            return "";
        }
        return this.reg_dt;
    }

    /**
     * Returns sec.type, which can still be null when sec exists. Returns "" only when sec itself
     * is null.
     */
    public String getSecType() {
        if (this.sec != null) {
            return this.sec.type;
        }
        return "";
    }

    public String getUpdateDt() {
        if (this.update_dt == null) {
            return "";
        }
        return this.update_dt;
    }

    /**
     * Puts the preview in a pending state: is_succ is true and is_done is false until a
     * setUrlPreview call completes it.
     */
    public void initUrlpreview(String url) {
        this.urlpreview = new UrlPreview();
        this.urlpreview.url = url;
        this.urlpreview.is_succ = true;
        this.urlpreview.is_done = false;
        this.preview_url = url;
    }

    public boolean isAlone() {
        return !Utils.isEmpty(this.alone_id);
    }

    public boolean isB2C() {
        return Group.isB2C(this.group_id);
    }

    /**
     * The result depends on the account currently held by the MyAccount singleton.
     */
    public boolean isCreator() {
        return MyAccount.getInstance().isSelf(this.creator_id);
    }

    /**
     * Unlike isExistGood, this checks the current account rather than a given id, using
     * MyAccount's self test for each entry.
     */
    public boolean isMyGood() {
        if (this.good == null || this.good.isEmpty()) {
            return false;
        }
        for (_Good item : this.good) {
            if (MyAccount.getInstance().isSelf(item.id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSec() {
        if (this.sec == null || Utils.isEmpty(this.sec.type)) {
            return false;
        }
        return true;
    }

    /**
     * True only when the security type is exactly "phone". isSec accepts any non-empty type.
     */
    public boolean isSecurity() {
        if (this.sec == null || Utils.isEmpty(this.sec.type) || !this.sec.type.equals("phone")) {
            return false;
        }
        return true;
    }

    /**
     * A post counts as system when its creator is one of the two fixed creator ids, or when
     * creator_id equals group_id.
     */
    public boolean isSystem() {
        if ("000000010000010001000000".equals(this.creator_id) || Chatroom.SYS_CREATOR_ID.equals(this.creator_id)) {
            return true;
        }
        if (this.group_id == null || !this.group_id.equals(this.creator_id)) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same system test as isSystem() to an arbitrary user id.
     */
    public boolean isSystem(String userId) {
        if ("000000010000010001000000".equals(userId) || Chatroom.SYS_CREATOR_ID.equals(userId)) {
            return true;
        }
        if (this.group_id == null || !this.group_id.equals(userId)) {
            return false;
        }
        return true;
    }

    /**
     * Scans from the end under the list's lock and removes only the last entry matching userId,
     * then stops. An exception on a single entry is printed and the scan continues. A null or
     * empty list, or an empty userId, does nothing.
     */
    public void removeGood(String userId) {
        if (this.good != null && !this.good.isEmpty() && !TextUtils.isEmpty(userId)) {
            synchronized (this.good) {
                for (int i = this.good.size() - 1; i >= 0; i--) {
                    try {
                        if (((_Good) this.good.get(i)).id.equals(userId)) {
                            this.good.remove(i);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies fields from preview.data, takes the URL of the first image if there is one, and sets
     * preview_url from data.url. When preview is null, the fields keep their previous values and
     * success is judged from the existing preview_url.
     */
    public void setUrlPreview(String url, Api.UrlPreviewInfo preview, boolean succ) {
        if (this.urlpreview == null) {
            this.urlpreview = new UrlPreview();
        }
        Image image = null;
        if (preview != null) {
            this.urlpreview.url = url;
            this.urlpreview.type = preview.data.type;
            this.urlpreview.title = preview.data.title;
            if (preview.data.image != null && preview.data.image.size() > 0) {
                image = (Image) preview.data.image.get(0);
            }
            if (image != null) {
                this.urlpreview.img_url = image.url;
            }
            this.urlpreview.description = preview.data.description;
            this.urlpreview.updated_time = preview.data.updated_time;
            this.urlpreview.id = preview.data.id;
            this.urlpreview.site_name = preview.data.site_name;
            this.preview_url = preview.data.url;
        }
        // Success needs a non-empty preview_url and a true succ flag. is_done is set in every
        // case, so a failed lookup still ends the pending state.
        this.urlpreview.is_succ = (TextUtils.isEmpty(this.preview_url) || !succ) ? false : true;
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ) {
            UrlPreviews.put(url, this.urlpreview);
        }
    }

    /**
     * Fills in fields from an already built preview, for example one taken from UrlPreviews. There
     * is no separate success flag: success depends only on the copied URL being non-empty.
     */
    public void setUrlPreview(String url, UrlPreview preview) {
        if (this.urlpreview == null) {
            this.urlpreview = new UrlPreview();
        }
        if (preview != null) {
            this.urlpreview.url = url;
            this.urlpreview.type = preview.type;
            this.urlpreview.title = preview.title;
            this.urlpreview.img_url = preview.img_url;
            this.urlpreview.description = preview.description;
            this.urlpreview.updated_time = preview.updated_time;
            this.urlpreview.id = preview.id;
            this.urlpreview.site_name = preview.site_name;
            this.preview_url = preview.url;
            this.urlpreview.is_succ = !TextUtils.isEmpty(this.preview_url);
        } else {
            this.urlpreview.is_succ = false;
        }
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ) {
            UrlPreviews.put(url, this.urlpreview);
        }
    }

    /**
     * Replaces urlpreview with a clone of the given preview and points it at the requested URL. If
     * the clone fails, the exception is printed and the existing preview object is kept.
     */
    public void setUrlPreview(String url, UrlPreview preview, boolean succ) {
        Image image = null;
        if (preview != null) {
            try {
                this.urlpreview = (UrlPreview) preview.clone();
                this.urlpreview.url = url;
                this.preview_url = preview.url;
                if (preview.image != null && preview.image.size() > 0) {
                    image = (Image) preview.image.get(0);
                }
                if (image != null) {
                    this.urlpreview.img_url = image.url;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else if (this.urlpreview == null) {
            this.urlpreview = new UrlPreview();
        }
        // Success needs a non-null preview, a non-empty preview_url and a true succ flag. Only a
        // successful preview is stored in UrlPreviews.
        this.urlpreview.is_succ = (preview == null || Utils.isEmpty(this.preview_url) || !succ) ? false : true;
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ) {
            UrlPreviews.put(url, this.urlpreview);
        }
    }
}
