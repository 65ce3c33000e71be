package net.brabevel.oitalk.chat.vh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.OnNotiTalkItemClickListener;

/**
 * Base holder. It handles the unread count and time, keyword highlighting, content width and the
 * "shake" payload.
 */
public class VHNotiTalkTime extends BaseViewHolder<Chat, OnNotiTalkItemClickListener> {
	private TextView unreadView;
	private TextView timeView;

	private SimpleDateFormat timeFormat;

	public VHNotiTalkTime(View itemView, OnNotiTalkItemClickListener listener) {
		super(itemView, listener);

		View timeContainer = findViewById(R.id.v_time_container);

		unreadView = timeContainer.findViewById(R.id.tv_unread);
		timeView = timeContainer.findViewById(R.id.tv_time);

		// The am/pm marker comes first. For example, 15:05 is shown as "PM 3:05" when the locale's
		// marker is "PM".
		timeFormat = DateUtil.initSimpleDateFormat(getTimeFormatPattern());
	}

	private void updateTime(Chat item) {
		if (timeView == null) return;

		// The time shows only when tail is empty or tail is this message's id. All other messages
		// in the run hide it.
		if (Utils.isEmpty(item.tail) || item.tail.equals(item.getId())) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(formatTime(item.getTime()));
		}
		else {
			timeView.setVisibility(View.GONE);
		}
	}

	private void updateUnread(int unreadCount) {
		if (unreadView == null) return;

		unreadView.setVisibility(View.VISIBLE);
		// A count of zero or less keeps the view visible but empty, so its space stays reserved.
		unreadView.setText(unreadCount > 0 ? Integer.toString(unreadCount) : "");
	}

	private String formatTime(long time) {
		String ret = "";
		if (timeFormat != null) {
			Date date = DateUtil.getDate(time);
			ret = timeFormat.format(date);
		}
		return ret;
	}

	private String getTimeFormatPattern() {
		StringBuilder sb = new StringBuilder();

		sb.append("aa ").append("h:mm");

		return sb.toString();
	}


	protected SpannableString formattedString(String from, String keyword) {
		return formattedString(from, keyword, R.color.color_black, R.color.color_text_type0);
	}

	/**
	 * The keyword is matched as literal text, not as a regex. An invalid pattern is caught and the
	 * text is returned without highlights. A color res of -1 or lower skips that span.
	 */
	protected SpannableString formattedString(String from, String keyword, int backgroundColorRes, int textColorRes) {
		SpannableString ret = new SpannableString(from);

		if (Utils.isEmpty(keyword)) return ret;

		try {
			Pattern p = Pattern.compile(Pattern.quote(keyword));
			Matcher m = p.matcher(from);
			while (m.find()) {
				if (backgroundColorRes > -1) {
					ret.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), backgroundColorRes)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (textColorRes > -1) {
					ret.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), textColorRes)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Example: a 1080 px display, 200 px of profile and margins and a 120 px time width give (1080
	 * - 320) * 0.9 = 684 px.
	 */
	protected int getContentMaxWidth() {
		float res = getDisplayWidth()
				- (
				(
						getDimensionPixelSize(R.dimen.talk_profile_w)
								+ getDimensionPixelSize(R.dimen.talk_name_margin)
								+ getDimensionPixelSize(R.dimen.talk_margin_l) +
								getDimensionPixelSize(R.dimen.talk_margin_r)
				)
				+ getTimeTextWidth()
		);

		res *= 0.90f;

		return (int) res;
	}

	protected int getDisplayHeight() {
		int[] displaySize = DisplayUtil.getDisplaySize(getContext());
		return Math.min(displaySize[0], displaySize[1]);
	}

	/**
	 * The shorter side is used, so the width is the same in portrait and landscape.
	 */
	protected int getDisplayWidth() {
		int[] displaySize = DisplayUtil.getDisplaySize(getContext());
		return Math.min(displaySize[0], displaySize[1]);
	}

	/**
	 * This is a fixed 40dp estimate, not a measured width. It is 0 when the layout has no time
	 * view.
	 */
	protected int getTimeTextWidth() {
		if (timeView == null) return 0;

		int w = getDimensionPixelSize(R.dimen.dimen_40dp);
		return w;
	}

	@Override
	public void onBind(Chat item, @NonNull List<Object> payloads) {
		updateUnread(0);
		updateTime(item);

		// Both full and partial binds refresh the unread count and time. Payloads only add effects
		// on top.
		if (payloads.isEmpty()) return;

		for (Object obj : payloads) {
			if (obj instanceof String) {
				String cmd = (String) obj;

				if ("shake".equals(cmd)) {
					shakeAnimation(itemView);
				}
			}
		}
	}

	protected void shakeAnimation(@NonNull View view) {
		// The view moves 10 px down, back, 10 px up and back in 300 ms. A repeat count of 2 runs
		// this three times, 900 ms in all.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, 10, 0, -10, 0);

		animator.setRepeatMode(ValueAnimator.RESTART);

		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(300);

		animator.setRepeatCount(2);

		animator.start();
	}
}
