/*
 * Holds one comment's data and attachments together with display state: a spannable, detected link
 * specs and a URL preview. getUrlLink picks the first link spec that is a complete web URL.
 * initUrlpreview marks a preview as pending, and the two setUrlPreview overloads finish it from
 * fetched or stored data. A preview that succeeds is registered in the shared UrlPreviews cache
 * under the requested URL.
 */
package net.brabevel.oitalk.api.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.customview.textview.LinkSpec;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;

public class Comment implements Serializable {
	public String creator_id;
	public String creator_name;
	public String creator_photo_thumb_url;
	public boolean deleted;
	public String reply_id = "";
	public String reg_dt;
	public String _id;
	public String preview_url = "";
	public String text;
	public String update_dt;
	public UrlPreview urlpreview = null;
	public String group_id;
	public String party_id;
	public String emoticon;
	public List<_File> files;
	public Blinde blinded;
	public List<_Map> maps;
	public List<_Good> good;
	public SpannableString ss = null;
	public List<LinkSpec> linkspecs = new ArrayList<LinkSpec>();
	private Spannable spannable = null;
    public Date dt;

	public Comment() {
		blinded = new Blinde();
	}

	public Spannable getSpannable() {
		return spannable;
	}

	public void setSpannable(Spannable spannable) {
		this.spannable = spannable;
	}

	/**
	 * Scans linkspecs in order and returns the first text span that entirely matches
	 * LinkifyUtils.WEB_URL, passed through replaceAll. Returns "" when the list is null, empty or
	 * has no match.
	 */
	public String getUrlLink() {
		if(linkspecs==null || linkspecs.isEmpty()) return "";

		int size = linkspecs.size();
		for(int i=0; i<size; ++i) {
			LinkSpec linkspec = linkspecs.get(i);
			if (linkspec.textSpan != null && linkspec.textSpan.length() != 0) {
				String md = LinkifyUtils.WEB_URL.matcher(linkspec.textSpan).matches() ? linkspec.textSpan.toString() : "";
				if (!TextUtils.isEmpty(md)) return md.replaceAll("[?][$]\\(\\)\\{\\}[*][+]\\^[|]\\[\\]", "");
			}
		}
		return "";
	}


	/**
	 * is_succ true with is_done false marks a preview that is requested but not yet filled.
	 */
	public void initUrlpreview(String url) {
		this.urlpreview = new UrlPreview();
		this.urlpreview.url = url;
		this.urlpreview.is_succ = true;
		this.urlpreview.is_done = false;
		this.preview_url = url;
	}

	/**
	 * Copies the fetched fields into this.urlpreview, creating it if needed. url keeps the
	 * requested URL and preview_url takes the fetched one. A null fetch, or one with an empty url,
	 * ends as a failure. is_done is set in every case, and the cache is updated only on success.
	 */
	public void setUrlPreview(String url, UrlPreview urlpreview) {
		if(this.urlpreview == null) {
			this.urlpreview = new UrlPreview();
		}
		if(urlpreview != null) {
			this.urlpreview.url = url;
			this.urlpreview.type = urlpreview.type;
			this.urlpreview.title = urlpreview.title;
			this.urlpreview.img_url = urlpreview.img_url;
			this.urlpreview.description = urlpreview.description;
			this.urlpreview.updated_time = urlpreview.updated_time;
			this.urlpreview.id = urlpreview.id;
			this.urlpreview.site_name = urlpreview.site_name;			
			this.urlpreview.is_succ = !TextUtils.isEmpty(urlpreview.url);
			this.preview_url = urlpreview.url;
		} else {
			this.urlpreview.is_succ = false;
		}
		this.urlpreview.is_done = true;
		if(this.urlpreview.is_succ) UrlPreviews.put(url, this.urlpreview);
	}

	//urlpreview = url preview stored in DB
	public void setUrlPreview(String url, UrlPreview urlpreview, boolean bDBstore) {
		try {
			if(urlpreview != null) {
				this.urlpreview = urlpreview.clone();
				this.urlpreview.url = url;
				this.preview_url = urlpreview.url;
				Image uiimg = null;
				if(urlpreview.image!=null && urlpreview.image.size() > 0) {
					uiimg = urlpreview.image.get(0);
				}
				if(uiimg != null) {
					this.urlpreview.img_url = uiimg.url;
				}
			} else {
			    if (this.urlpreview == null) {
                    this.urlpreview = new UrlPreview();
                }
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		this.urlpreview.is_succ = urlpreview != null && !Utils.isEmpty(preview_url) && bDBstore;
		this.urlpreview.is_done = true;
		if(this.urlpreview.is_succ) UrlPreviews.put(url, this.urlpreview);
	}

}
