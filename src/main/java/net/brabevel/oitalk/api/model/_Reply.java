/*
 * Models one reply with its attachments, link spans and a URL preview. getImages and getFiles
 * split the file attachments into two complementary lists, each a new list sorted by reg_dt. The
 * preview starts in a pending state through initUrlpreview. One of three setUrlPreview overloads
 * then fills urlpreview from a preview object, an API response or a preview to clone, sets
 * is_done, and stores successful results in UrlPreviews under the requested url. preview_url holds
 * the url reported by the preview source and decides the success flag.
 */
package net.brabevel.oitalk.api.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.customview.textview.LinkSpec;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;

public class _Reply implements Serializable {

    public String _id;
    public Date dt;
    public String text;
    public String reg_dt;
    public String update_dt;
    public String emoticon;
    public String group_id;
    public String creator_id;
    public String party_id;
    public String creator_name;
    public String creator_photo_thumb_url;
    public boolean deleted;
    public List<_Good> good;
    public int num_good;
    public List<Comment> comments;
    public List<_File> files;
    public List<_Map> maps;
    public UrlPreview urlpreview = null;

    /**
     * Starts empty so that success checks fail until a preview source supplies a url.
     */
    public String preview_url = "";

    public SpannableString ss = null;

    public List<LinkSpec> linkspecs = new ArrayList<>();

    private Spannable spannable = null;

    public Spannable getSpannable() { return spannable; }

    public void setSpannable(Spannable spannable) { this.spannable = spannable; }

    /**
     * Returns the first link span whose whole text matches LinkifyUtils.WEB_URL, with that
     * replaceAll pattern's matches removed. Returns "" when nothing matches or linkspecs is null
     * or empty.
     */
    public String getUrlLink() {
        if (linkspecs != null && !linkspecs.isEmpty()) {
            int size = linkspecs.size();
            for (int i = 0 ; i < size ; i++) {
                LinkSpec linkSpec = linkspecs.get(i);
                if (linkSpec.textSpan != null && linkSpec.textSpan.length() != 0 && LinkifyUtils.WEB_URL.matcher(linkSpec.textSpan).matches())
                    return linkSpec.textSpan.toString().replaceAll("[?][$]\\(\\)\\{\\}[*][+]\\^[|]\\[\\]", "");
            }
        }
        return "";
    }

    private void sort(List<_File> files) {
        Collections.sort(files, mFileRegDtCompartor);
    }

    /**
     * Compares reg_dt as case-insensitive text, not as parsed dates. A null or empty reg_dt counts
     * as "" and so sorts before any non-empty value.
     */
    private static final Comparator<_File> mFileRegDtCompartor = new Comparator<_File>() {
        @Override
        public int compare(_File o1, _File o2) {
            String dt1 = (!TextUtils.isEmpty(o1.reg_dt))? o1.reg_dt : "";
            String dt2 = (!TextUtils.isEmpty(o2.reg_dt))? o2.reg_dt : "";
            return dt1.compareToIgnoreCase(dt2);
        }
    };

    /**
     * An image here is a file with an image name, a non-empty thumb_url and a name that is not
     * also a video. getFiles uses the exact negation, so each file lands in exactly one of the two
     * lists.
     */
    public List<_File> getImages() {
        List<_File> images = new ArrayList<>();
        if (files != null && !files.isEmpty()) {
            for (_File file : files) {
                if (FileUtil.isImageFile(file.name) &&
                        !TextUtils.isEmpty(file.thumb_url) &&
                        !FileUtil.isVideoFile(file.name))
                    images.add(file);
            }
            // Sorts only the new list, leaving files in the order it was received.
            sort(images);
        }
        return images;
    }

    /**
     * Returns every attachment getImages rejects, such as videos, non-image files and images
     * without a thumb_url.
     */
    public List<_File> getFiles() {
        List<_File> newFiles = new ArrayList<>();
        if (files != null && !files.isEmpty()) {
            for (_File file : this.files) {
                if ((FileUtil.isImageFile(file.name)
                        && !TextUtils.isEmpty(file.thumb_url))
                        && !FileUtil.isVideoFile(file.name)) {
                    continue;
                }
                newFiles.add(file);
            }
            sort(newFiles);
        }
        return newFiles;
    }

    public void setUrlPreview(String url, UrlPreview urlpreview) {
        // Reuses any existing preview object instead of replacing it, so code holding that
        // reference sees the update.
        if (this.urlpreview == null)
            this.urlpreview = new UrlPreview();

        // With a null source, preview_url keeps its previous value and the preview is marked
        // failed.
        if (urlpreview != null) {
            this.urlpreview.url = url;
            this.urlpreview.type = urlpreview.type;
            this.urlpreview.title = urlpreview.title;
            this.urlpreview.img_url = urlpreview.img_url;
            this.urlpreview.description = urlpreview.description;
            this.urlpreview.updated_time = urlpreview.updated_time;
            this.urlpreview.id = urlpreview.id;
            this.urlpreview.site_name = urlpreview.site_name;
            // The assignment inside the check copies the source url into preview_url; success
            // means that url is non-empty.
            this.urlpreview.is_succ = !TextUtils.isEmpty(this.preview_url = urlpreview.url);
        }
        else this.urlpreview.is_succ = false;
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ) UrlPreviews.put(url, this.urlpreview);
    }

    /**
     * Marks the preview as pending: is_succ is already true, while is_done stays false until a
     * setUrlPreview call completes it.
     */
    public void initUrlpreview(String url) {
        this.urlpreview = new UrlPreview();
        this.urlpreview.url = url;
        this.urlpreview.is_succ = true;
        this.urlpreview.is_done = false;
        this.preview_url = url;
    }

    public void setUrlPreview(String url, Api.UrlPreviewInfo urlPreviewInfo, boolean modify) {
        if (this.urlpreview == null)
            this.urlpreview = new UrlPreview();

        if (urlPreviewInfo != null) {
            this.urlpreview.url = url;
            this.urlpreview.type = urlPreviewInfo.data.type;
            this.urlpreview.title = urlPreviewInfo.data.title;

            // Only the first image of the response is used. With no image, img_url keeps whatever
            // the reused preview object already held.
            Image image = (urlPreviewInfo.data.image != null
                    && !urlPreviewInfo.data.image.isEmpty()) ? urlPreviewInfo.data.image.get(0) : null;

            if (image != null) {
                this.urlpreview.img_url = image.url;
            }

            this.urlpreview.description = urlPreviewInfo.data.description;
            this.urlpreview.updated_time = urlPreviewInfo.data.updated_time;
            this.urlpreview.id = urlPreviewInfo.data.id;
            this.urlpreview.site_name = urlPreviewInfo.data.site_name;

            this.preview_url = urlPreviewInfo.data.url;
        }
        // Success needs modify and a non-empty preview_url, which may be left over from an earlier
        // call when urlPreviewInfo is null. For example, after initUrlpreview(u), a null response
        // with modify true still counts as success and caches that object.
        this.urlpreview.is_succ = (!TextUtils.isEmpty(this.preview_url) && modify);
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ)
            UrlPreviews.put(url, this.urlpreview);
    }

    public void setUrlPreview(String url, UrlPreview urlPreview, boolean modify) {
        try {
            if (urlPreview != null) {
                // clone
                this.urlpreview = urlPreview.clone();
                this.urlpreview.url = url;
                this.preview_url = urlPreview.url;

                Image image = (urlPreview.image != null && !urlPreview.image.isEmpty()) ? urlPreview.image.get(0) : null;
                if (image != null) {
                    this.urlpreview.img_url = image.url;
                }
            }
            else {
                if (this.urlpreview == null)
                    this.urlpreview = new UrlPreview();
            }
        } catch (CloneNotSupportedException e) { e.printStackTrace(); }
        // Unlike the API overload, a null urlPreview always fails here, whatever preview_url
        // holds.
        this.urlpreview.is_succ = (urlPreview != null && !Utils.isEmpty(this.preview_url) && modify);
        this.urlpreview.is_done = true;
        if (this.urlpreview.is_succ)
            UrlPreviews.put(url, this.urlpreview);
    }
}
