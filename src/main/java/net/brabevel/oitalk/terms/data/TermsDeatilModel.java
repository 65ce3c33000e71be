/*
 * Maps an int terms type and the locale's language to an HTML file name: type 0 gives the service
 * file, which has a Japanese variant, and any other type gives the privacy file.
 */
package net.brabevel.oitalk.terms.data;

import android.content.Context;

public class TermsDeatilModel {

	private Context		context	= null;
	private int			type	= 0;

	public TermsDeatilModel(Context context) {
		this.context = context;
	}

	private String getPrivacyFileName() {
		return "term_privacy.html";
	}

	private String getServiceFileName() {
		return isLanJa() ? "term_service_jp.html" : "term_service.html";
	}

	public String getLan() {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public String getTermsFileName() {
		return type == 0 ? getServiceFileName() : getPrivacyFileName();
	}

	public int getType() {
		return type;
	}

	public boolean isLanJa() {
		// Compares the language code exactly, so only "ja" counts as Japanese.
		return getLan().equals("ja");
	}

	public void setType(int type) {
		this.type = type;
	}

	public void uninit() {

	}
}
