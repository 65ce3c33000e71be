/*
 * Holds one live chat message: its seqno, sender, text or emoticon, optional file, timestamps and
 * send state. The constructors stamp new outgoing messages with the current time and own account,
 * while received ones fill time lazily in getTime. The message length decides how long it stays
 * visible before it disappears, and initDestroyTime turns that into a countdown in seconds.
 * getSpannableString builds the styled text once, caching it in ss and filling linkspecs.
 * getUrlLink reads those linkspecs, so it returns "" until getSpannableString has run.
 */
package net.brabevel.oitalk.chat.livechat.api.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Image;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.customview.textview.LinkSpec;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;

public class LiveChatMessage implements Comparable<LiveChatMessage> {
	public String seqno;
	public String account_id;
	public String msg;
	public _File file;
	public int un_read;	
	public String reg_dt;
	public String call_id;
	public String emoticon;
	public Date date_time;
	/**
	 * -1 means not yet computed; getTime fills it in from reg_dt on first use.
	 */
	public long time = -1;
	public String head = "";
	public String tail = "";
	public int pos = 0;
	/**
	 * Holds one of the MSG_STATE_* values; new outgoing messages start at MSG_STATE_SENDING.
	 */
	public int state;	
	public static final int MSG_STATE_SENDING		= 0;
	public static final int MSG_STATE_SUCCESS		= 1;
	public static final int MSG_STATE_FAIL			= -1;
	public static final int LAST_MSG_MAX_LEN = 100;
	
	/// 소멸 메시지 관련
	public long destroy_time = 0;			///< 만료 처리된 시간
	/**
	 * Set by initDestroyTime as milliseconds divided by 1000 with integer division, so 12300 ms
	 * gives 12.
	 */
	public int destroy_countdown = 0;	///< 만료까지 남은 시간(초)
	/**
	 * Floor applied last in calcDestroyMessageTime: 50 characters give 5000 ms, which is raised to
	 * 10000.
	 */
	private static final int MIN_DESTROY_TIME = 10000;				///< 최소 보여줄 시간(네트워크가 느린경우에 메시지를 아직 다 읽지 못했는데 소멸될 수 있으니 최소 시간은 보장해준다.)
	private static final int EMOTICON_DESTROY_TIME = 10000;			///< emoticon만 존재하는 경우 고정된 소멸 시간
	/**
	 * Milliseconds per character, so a 250-character message lasts 25000 ms.
	 */
	private static final int CHAR_DESTROY_TIME = 100;		///< 글자 한개당 소멸 시간
	/// 애니메이션용 
	public float fromAlpha = 1f;		///< start alpha값(0.0~1.0)
	public float toAlpha = 1f;			///< end alpha값(0.0~1.0)
	
	///URL preview 관련
	private UrlPreview urlPreview = null;
	
	/**
	 * Built on the first getSpannableString call and reused afterwards.
	 */
	public SpannableString ss = null;					///< 스타일을 지정할 수 있는 메시지 객체
	public List<LinkSpec> linkspecs = new ArrayList<LinkSpec>();	///< 스타일 지정이 필요한 타입들 (URL, 전화번호, 이메일)
	/**
	 * Kept apart from ss and changed only through setSpannable.
	 */
	private Spannable spannable = null;
	/**
	 * Only 0 counts as large in isEmoticonLarge; any other value is treated as normal.
	 */
	private int emoticonSizeType = 1;	///< 이모티콘 크기 타입(0:LARGE 1:NOMAL)
	private int contentWidth = 0;

	public LiveChatMessage() {
		file = new _File();		
	}
	
	/**
	 * Passes an empty path, so no _File is made and file stays null; getUri and getPath allow for
	 * that.
	 */
	public LiveChatMessage(String call_id, String msg, String emoticon) {
		this(call_id, "", false);
		this.msg = msg;
		this.emoticon = emoticon;
	}
	
	/**
	 * The _File is made only for a non-empty path, and its constructor reads the name and image
	 * size from that path.
	 */
	public LiveChatMessage(String call_id, String path, boolean _is_attach_largefile) {
		this.call_id = call_id;
		seqno = generateSeqno();
		account_id = MyAccount.getInstance().getId();
		un_read = 1;
		if (!Utils.isEmpty(path))
			file = new _File(path, _is_attach_largefile);
		
		state = MSG_STATE_SENDING;
		// reg_dt is set first, and date_time and time are both derived from it so all three agree.
		reg_dt = DateUtil.getCurrentLocalTimeToUtc();
		date_time = DateUtil.convertUtcToLocalDateTime(reg_dt);
		time = DateUtil.convertUTCToLocalTimeMillis(reg_dt);
	}	
	
	/**
	 * Re-stamps all three time fields from one new UTC string, in the same order as the
	 * constructor.
	 */
	public void initTime() {
		reg_dt = DateUtil.getCurrentLocalTimeToUtc();
		date_time = DateUtil.convertUtcToLocalDateTime(reg_dt);
		time = DateUtil.convertUTCToLocalTimeMillis(reg_dt);
	}
	
	private String generateSeqno() {
		return Long.toString(DateUtil.getCurrentTimeMillis());
	}
	
	/**
	 * Example: 123 characters give 12300 ms, so the countdown becomes 12.
	 */
	public void initDestroyTime() {
		destroy_time = 0;		
		destroy_countdown = calcDestroyMessageTime(this)/1000;
	}
	
	/**
	 * A message with only a file has neither text nor emoticon, so it returns false.
	 */
	public boolean isMsgType() {
		return !TextUtils.isEmpty(msg) || !TextUtils.isEmpty(emoticon);
	}
	
	/**
	 * Widens the String hashCode of seqno to long, and returns -1 when seqno is empty.
	 */
	public long getItemId() {
		return (!Utils.isEmpty(seqno)) ? seqno.hashCode() : -1;
	}
	
	public boolean isSuccess() {
		return state == MSG_STATE_SUCCESS;
	}
	
	public boolean isOwner() {
		return MyAccount.getInstance().isSelf(account_id);
	}
	
	/**
	 * Returns false when account_id is null; if id is null, equals also returns false.
	 */
	public boolean isEqualsId(String id) {
		if (account_id == null)
			return false;
		
		return account_id.equals(id);
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections and equals(Object) never call
	 * it.
	 */
	public boolean equals(String seqno) {
		return this.seqno != null && this.seqno.equals(seqno);
	}
	
	/**
	 * Works on the first 100 characters only. Ties keep the earlier line because the test is a
	 * strict "<". An empty message splits to one empty line and returns "".
	 */
	public String getLongMsg() {
		String maxLine = "";
		String[] msgs = getMaxMsg().split("\n");	
		
		for (int i = 0, size = msgs.length; i < size; i++)
			if (maxLine.length() < msgs[i].length())
				maxLine = msgs[i];
			
		return maxLine;
	}
	
	/**
	 * Example: a 150-character msg returns its first 100 characters; null or empty returns "".
	 */
	public String getMaxMsg() {
		if (!Utils.isEmpty(msg))				
			return (msg.length() > LAST_MSG_MAX_LEN) ? msg.substring(0, LAST_MSG_MAX_LEN) : msg;
				
		return "";
	}

	/**
	 * Local time in milliseconds; a received message has no time yet, so it is taken from reg_dt.
	 */
	public long getTime() {
		// Returns -1 when time was never set and reg_dt is empty.
		if (time < 0 && !TextUtils.isEmpty(reg_dt))
			time = DateUtil.convertUTCToLocalTimeMillis(reg_dt);

		return time;
	}

	public String getRegDate() {
		return !TextUtils.isEmpty(reg_dt) ? reg_dt : "";
	}
	
	/**
	 * Compares the other message's reg_dt against this one's, so sorting puts larger reg_dt
	 * strings first; a null reg_dt counts as "".
	 */
	@Override
	public int compareTo(LiveChatMessage obj) {
		return obj.getRegDate().compareTo(getRegDate());
	}
	
	/**
	 * Text takes precedence over an emoticon when both are present. A file-only message starts at
	 * 0 and gets the 10000 ms floor. Example: 300 characters give 30000 ms.
	 */
	public static int calcDestroyMessageTime(LiveChatMessage recvChatMsg) {
		int destrotTime = 0;
		if (recvChatMsg.isMsgType()) {
			if (!TextUtils.isEmpty(recvChatMsg.msg))
				destrotTime = recvChatMsg.msg.length() * CHAR_DESTROY_TIME;
			else if (!TextUtils.isEmpty(recvChatMsg.emoticon))	
				destrotTime = EMOTICON_DESTROY_TIME;
		}

		destrotTime = Math.max(destrotTime, MIN_DESTROY_TIME);

		return destrotTime;
	}
	
	/**
	 * Returns null when there is no file or its path is empty.
	 */
	public Uri getUri(){
		if (file != null && !Utils.isEmpty(file.path))
			return FileUtil.fromFile(new File(file.path));
		
		return null;
	}
	
	/**
	 * Returns "" rather than null when there is no file path.
	 */
	public String getPath() {
		return (file != null && !Utils.isEmpty(file.path)) ? file.path : "";
	}
	
	public UrlPreview getUrlpreview() {
		return urlPreview;
	}
	
	/**
	 * Sets up a pending preview: is_succ is true and is_done is false until one of the
	 * setUrlPreview overloads finishes it.
	 */
	public void initUrlpreview(String url) {
		urlPreview = new UrlPreview();
		urlPreview.url = url;
		urlPreview.is_succ = true;
		urlPreview.is_done = false;
	}
	
	/**
	 * Stores the result of clone() rather than the argument and marks it done and successful; a
	 * null argument clears the preview. If clone throws, the stack trace is printed and the
	 * previous preview is kept.
	 */
	public void setUrlPreview(UrlPreview urlPreview) {
		try {
			this.urlPreview = (urlPreview != null) ? urlPreview.clone() : null;
			if (this.urlPreview != null) {
				this.urlPreview.is_succ = true;
				this.urlPreview.is_done = true;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} // end try;
	}

	/**
	 * Creates the preview if needed. url and the other fields are copied only when msg is
	 * non-null, and img_url is taken from the first image, keeping its old value when there is
	 * none. is_succ comes from the caller, and is_done is always set.
	 */
	public void setUrlPreview(String url, Api.UrlPreviewInfo msg, boolean is_succ) {
		if(urlPreview == null)
			urlPreview = new UrlPreview();
		
		if(msg != null) {
			urlPreview.url			= url;
			urlPreview.type			= msg.data.type;
			urlPreview.title		= msg.data.title;

			Image thumb = (msg.data.image != null && msg.data.image.size() > 0) ? msg.data.image.get(0) : null;
			if(thumb != null)
				urlPreview.img_url			= thumb.url;

			urlPreview.description	= msg.data.description;
			urlPreview.updated_time	= msg.data.updated_time;
			urlPreview.id			= msg.data.id;
			urlPreview.site_name	= msg.data.site_name;
		}
		urlPreview.is_succ = is_succ;
		urlPreview.is_done = true;
	}
	
	/**
	 * Copies fields only from a non-null source, but always marks the preview done and successful.
	 */
	public void setUrlPreview(String url, UrlPreview urlPreview) {
		if(this.urlPreview == null)
			this.urlPreview = new UrlPreview();
		
		if(urlPreview != null) {
			this.urlPreview.url			= url;
			this.urlPreview.type		= urlPreview.type;
			this.urlPreview.title		= urlPreview.title;
			this.urlPreview.img_url		= urlPreview.img_url;
			this.urlPreview.description	= urlPreview.description;
			this.urlPreview.updated_time= urlPreview.updated_time;
			this.urlPreview.id			= urlPreview.id;
			this.urlPreview.site_name	= urlPreview.site_name;
		}
		this.urlPreview.is_succ = true;
		this.urlPreview.is_done = true;
	}
	
	public void setAlphaValue(float fromAlpha, float toAlpha) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;		
	}
	
	public float getFromAlphaValue() {
		return this.fromAlpha;
	}
	
	public float getToAlpha() {
		return this.toAlpha;
	}
	
	/**
	 * On the first call it clears linkspecs, gathers URL, phone and email links, then applies each
	 * span as SPAN_EXCLUSIVE_EXCLUSIVE so text typed at a link's edges is not included in it.
	 * Later calls return the cached ss and ignore msg.
	 */
	public SpannableString getSpannableString(CharSequence msg) {
		if (ss == null) {
			if (linkspecs != null)
				linkspecs.clear();

			ss = new SpannableString(msg);			

			// URL
			LinkifyUtils.gatherLinks(linkspecs, ss, LinkifyUtils.WEB_URL, LinkifyUtils.sWebUrlMatchFilter);
			// PhoneNumber
			LinkifyUtils.gatherTelLinks(linkspecs, ss, Patterns.PHONE, LinkifyUtils.sPhoneNumberMatchFilter);
			// Email
			LinkifyUtils.gatherLinks(linkspecs, ss, Patterns.EMAIL_ADDRESS, null);
			for (int i = 0, len = linkspecs.size(); i < len; i++) {
				LinkSpec linkSpec = linkspecs.get(i);
				ss.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return ss;		
	}
	
	public Spannable getSpannable() {
		return this.spannable;
	}
	
	public void setSpannable(Spannable spannable) {
		this.spannable = spannable;
	}
	
	public boolean isEmoticonLarge() {
		return this.emoticonSizeType == 0;
	}
	
	public void setEmoticonSizeType(int emoticonSizeType) {
		this.emoticonSizeType = emoticonSizeType;
	}
	
	/**
	 * Returns the first link whose text fully matches WEB_URL, with the listed regex
	 * metacharacters stripped, so "a.com/x?y" becomes "a.com/xy".
	 */
	public String getUrlLink() {
		if (linkspecs == null || linkspecs.isEmpty())
			return "";
		
		LinkSpec linkspec;
		for (int i = 0, len = linkspecs.size(); i < len; i++) {
			linkspec = linkspecs.get(i);
			if ((linkspec.textSpan != null && linkspec.textSpan.length() != 0) && LinkifyUtils.WEB_URL.matcher(linkspec.textSpan).matches())				
	            return String.valueOf(linkspec.textSpan).replaceAll("[?$(){}*+^|\\[\\]]", "");			
		}
		
		return "";
	}
	
	public int getContentWidth() {
		return this.contentWidth;
	}
	
	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}

	/**
	 * Non-static inner class, so each instance is tied to its enclosing message.
	 */
	public class _File {
		public boolean is_attach_largefile = false;
		public String path;
		public String body;
		public String name;
		public int img_width;
		public int img_height;
		public byte[] byDatas;
		
		public _File() {
			//dummy
		}
		
		/**
		 * ImageUtil.getBitmapOfSize returns width at index 0 and height at index 1.
		 */
		public _File(String path, boolean is_attach_largefile){
			this.name = ImageUtil.getFileName(path);
			int[] imgSize = ImageUtil.getBitmapOfSize(path);
			this.img_width = imgSize[0];
			this.img_height = imgSize[1];
			
			this.path = path;
			this.is_attach_largefile = is_attach_largefile;
		}
		
		public int getWidth() {
			return img_width;
		}
		
		public int getHeight() {
			return img_height;
		}
		/**
		 * Decided from name, which the no-argument constructor leaves null.
		 */
		public boolean isGif(){
			return FileUtil.isGifFile(name);
		}
	}
}
