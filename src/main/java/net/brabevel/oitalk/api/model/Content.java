/*
 * Holds a typed body and a short_body cut to at most CONTENT_MAX_LEN characters, set in the
 * constructor or lazily by getShortBody.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Content implements Serializable, Cloneable {
	public static final int CONTENT_MAX_LEN = 200;

	public String type;
	public String body;
	public String short_body;

	public Content() {

	}

    /**
     * body must be non-null. A body of 250 characters, for example, gives a short_body of its
     * first 200.
     */
    public Content(String type, String body) {
		this.type = type;
		this.body = body;
		this.short_body = body.length() > CONTENT_MAX_LEN ? body.substring(0, CONTENT_MAX_LEN) : body;
	}

	private String getBody(String body, int len) {
		return (body.length() > len) ? body.substring(0, len) : body;
	}

	@NonNull
	public Content clone() throws CloneNotSupportedException {
		return (Content)super.clone();
	}

	/**
	 * Recomputes when short_body is null or empty, for example when it was never set. body must be
	 * non-null then.
	 */
	public String getShortBody() {
		if (TextUtils.isEmpty(short_body)) {
			short_body = getBody(body, CONTENT_MAX_LEN);
		}
		return short_body;
	}
}
