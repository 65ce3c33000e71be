/*
 * Loads a terms HTML asset for the TermsType carried by the starting Intent or the saved state,
 * fills in a group name if there is one, and reports the text to its listener. init and
 * restoreInstanceState both follow the same order: they set termsType and groupName, call
 * onInitDone, then start loading. getFileName and getTitle read termsType, so it must be set
 * before either runs. The asset read is passed to executeBackgroundThread, and the result goes
 * through executeMainThread to onLoadDataDone.
 */
package net.brabevel.oitalk.terms.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.terms.presenter.TermsDetailViewContract;

public class TermsDetailViewModel extends BaseModel<TermsDetailViewContract.OnTermsDetailViewModelListener> {

	private TermsType termsType;
	private String groupName;

	public TermsDetailViewModel(Context context) {
		super(context);
	}

	/**
	 * Outside Japanese, T_SERVICE, T_PRIVACY and T_LOCATION each have their own file, and every
	 * other type falls through to InfomationAgree.html. In Japanese, only T_PRIVACY_3RD has its
	 * own file, and all other types get the Japanese service file. A null termsType throws from
	 * the switch in the non-Japanese branch.
	 */
	private String getFileName() {
		if (!DeviceUtil.isLanJa(getAppContext())) {
			switch (termsType) {
				case T_SERVICE:
					return "term_service.html";
				case T_PRIVACY:
					return "term_privacy.html";
				case T_LOCATION:
					return "TermsOfLocationBasedService.html";

				case T_PRIVACY_3RD:
				default:
					break;
			}
			return "InfomationAgree.html";

		} else {
			if (termsType == TermsType.T_PRIVACY_3RD) {
				return "InfomationAgree_ja.html";
			} else {
				return "term_service_jp.html";
			}
		}
	}

	private void dispatchLoadDataDone(String loadData) {
		if (getListener() != null) {
			getListener().onLoadDataDone(loadData);
		}
	}

	private void loadAssetContent(String fileName, String groupName) {
		String content = FileUtil.readAssets(getAppContext(), "terms/" + fileName);
		String loadContent = content;
		// When Utils.isEmpty reports the group name empty, any %s placeholders stay in the text;
		// otherwise every %s is replaced.
		if (!Utils.isEmpty(groupName)) {
			// The name is escaped before insertion so its characters show as text. For example,
			// "A&B" becomes "A&amp;B".
			loadContent = content.replace("%s", escapeHtml(groupName));
		}
		// Copied into a final local because loadContent is reassigned and the lambda can only
		// capture an effectively final variable.
		final String result = loadContent;
		executeMainThread(() -> dispatchLoadDataDone(result));
	}

	private void loadDataInBackground(String fileName, String groupName) {
		executeBackgroundThread(() -> loadAssetContent(fileName, groupName));

	}

	/**
	 * html xml 의 특수 문자를 엔터티 참조로 변환합니다.
	 */
	private String escapeHtml(String str) {
		// Besides the five markup characters, this also converts ASCII punctuation to named
		// references. Letters, digits, spaces and all other characters pass through unchanged. For
		// example, "Tom's (A)" becomes "Tom&apos;s &lpar;A&rpar;".
		StringBuilder sb = new StringBuilder();

		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			switch (ch) {
				case 0x27:
					sb.append("&apos;");
					continue;
				case 0x22:
					sb.append("&quot;");
					continue;
				case 0x26:
					sb.append("&amp;");
					continue;
				case 0x3C:
					sb.append("&lt;");
					continue;
				case 0x3E:
					sb.append("&gt;");
					continue;

				// punctuation
				case '#':
					sb.append("&num;");
					continue;
				case '$':
					sb.append("&dollar;");
					continue;
				case '%':
					sb.append("&percnt;");
					continue;
				case '(':
					sb.append("&lpar;");
					continue;
				case ')':
					sb.append("&rpar;");
					continue;
				case '*':
					sb.append("&ast;");
					continue;
				case '+':
					sb.append("&plus;");
					continue;
				case ',':
					sb.append("&comma;");
					continue;
				case '-':
					sb.append("&minus;");
					continue;
				case '.':
					sb.append("&period;");
					continue;
				case '/':
					sb.append("&sol;");
					continue;
				case ':':
					sb.append("&colon;");
					continue;
				case ';':
					sb.append("&semi;");
					continue;
				case '=':
					sb.append("&equals;");
					continue;
				case '?':
					sb.append("&quest;");
					continue;
				case '@':
					sb.append("&commat;");
					continue;
				case '[':
					sb.append("&lsqb;");
					continue;
				case '\\':
					sb.append("&bsol;");
					continue;
				case ']':
					sb.append("&rsqb;");
					continue;
				case '^':
					sb.append("&Hat;");
					continue;
				case '_':
					sb.append("&lowbar;");
					continue;
				case '`':
					sb.append("&grave;");
					continue;
				case '{':
					sb.append("&lcub;");
					continue;
				case '|':
					sb.append("&verbar;");
					continue;
				case '}':
					sb.append("&rcub;");
					continue;
			}
			sb.append(ch);

		}
		return sb.toString();
	}

	/**
	 * Follows the same branches as getFileName. Outside Japanese, each of the four listed types
	 * has its own label and the parking types get an empty string. In Japanese, only T_PRIVACY_3RD
	 * differs from the service label.
	 */
	public String getTitle() {
		if (!DeviceUtil.isLanJa(getAppContext())) {
			switch (termsType) {
				case T_SERVICE:
					return getString(R.string.label_service_terms);
				case T_PRIVACY:
					return getString(R.string.label_privacy_info_policy);
				case T_LOCATION:
					return getString(R.string.label_terms_of_location);
				case T_PRIVACY_3RD:
					return getString(R.string.label_view_terms);
			}
			return "";
		} else {
			if (termsType == TermsType.T_PRIVACY_3RD) {
				return getString(R.string.label_view_terms);
			} else {
				return getString(R.string.label_service_terms);
			}
		}
	}

	public TermsType getType() {
		return termsType;
	}

	@Override
	public void init(Intent intent) {
		// getSerializableExtra returns null when the extra is missing, so termsType can be null
		// when getFileName runs below.
		termsType = (TermsType) intent.getSerializableExtra("type");
		groupName = getIntentStr(intent, "group_name");
		if (getListener() != null) {
			getListener().onInitDone();
		}
		// onInitDone is called before loading is started, so the listener hears about init before
		// the loaded text is dispatched.
		loadDataInBackground(getFileName(), groupName);

	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// A missing type keeps the current termsType instead of overwriting it with null.
		Serializable serializable = savedInstanceState.getSerializable("type");
		if (serializable != null) {
			termsType = (TermsType) serializable;
		}
		// A missing name falls back to an empty string rather than null.
		groupName = savedInstanceState.getString("name", "");
		if (getListener() != null) {
			getListener().onInitDone();
		}
		loadDataInBackground(getFileName(), groupName);

	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Null values are not written, so restore finds the key missing and uses its fallbacks.
		if (termsType != null) {
			outState.putSerializable("type", termsType);
		}
		if (groupName != null) {
			outState.putString("name", groupName);
		}
	}

	@Override
	public void uninit() {
		super.uninit();
	}
}
