/*
 * Binds one plus-group row drawn as a sign: a title and up to three text labels. Each label is
 * styled from its Label fields: text, color, font size code, alignment code and auto-link. Labels
 * are matched by idx 0 to 3 to the title and the three label views, and a group with no labels
 * shows its name as the title. The background and BI icon images are requested through the
 * OnImageLoaderListener. The position tag on the container and on the waiting sign lets the shared
 * click listener find the item.
 */
package net.brabevel.oitalk.group.list.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Label;
import net.brabevel.oitalk.api.model.Sign;
import net.brabevel.oitalk.group.list.adapter.contract.GroupListAdapterContract;

public class VHPlusGroup extends RecyclerView.ViewHolder {
	/**
	 * Taken from the item view; used to read the color and integer resources behind label styling.
	 */
	private Context context = null;

	public RelativeLayout vContainer    = null;
	public RoundedImageView ivBg       = null;
	public TextView         tvTitle     = null;
	public TextView         tvLabel     = null;
	public TextView         tvLabel1    = null;
	public TextView         tvLabel2    = null;
	public TextView         tvBadge     = null;
	public View             vBadgePoint = null;
	public ImageView        ivIconBi    = null;
	public RelativeLayout   rlWaitingSignShop  = null;

	private GroupListAdapterContract.OnImageLoaderListener imageLoaderListener = null;

	/**
	 * ViewHolder 생성자.
	 * <p>
	 * @param itemView item 뷰 객체.
	 */
	public VHPlusGroup(View itemView, GroupListAdapterContract.OnImageLoaderListener _imageLoaderListener, View.OnClickListener onClickListener) {
		super(itemView);

		context = itemView.getContext();
		vContainer = itemView.findViewById(R.id.v_container);
		ivBg = itemView.findViewById(R.id.ni_thumbnail);
		tvTitle = itemView.findViewById(R.id.tv_title);
		tvLabel = itemView.findViewById(R.id.tv_label);
		tvLabel1 = itemView.findViewById(R.id.tv_label1);
		tvLabel2 = itemView.findViewById(R.id.tv_label2);
		tvBadge = itemView.findViewById(R.id.tv_badge);
		vBadgePoint = itemView.findViewById(R.id.v_badge_point);
		ivIconBi = itemView.findViewById(R.id.iv_icon_bi);
		rlWaitingSignShop = itemView.findViewById(R.id.waiting_sign_sub);

		vContainer.setOnClickListener(onClickListener);
		rlWaitingSignShop.setOnClickListener(onClickListener);
		this.imageLoaderListener = _imageLoaderListener;
	}

	/**
	 * "c" gives center and "r" gives right plus vertical center. "l" and any other code give left
	 * plus vertical center, so "x" lays out like "l".
	 */
	private int parseGravity(String align) {
		return align.equals("l") ? Gravity.LEFT | Gravity.CENTER_VERTICAL
				: (align.equals("c") ? Gravity.CENTER
				: (align.equals("r") ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot read, and that falls
	 * back to white. For example, "#FF0000" gives red while "abc" gives white.
	 */
	private int parseColorOrDefault(String code) {
		try {
			return Color.parseColor(code);
		} catch (IllegalArgumentException ex) {
			return ContextCompat.getColor(context, R.color.white);
		}
	}

	/**
	 * "l", "m" and "s" pick the large, medium and small integer resources, and any other code
	 * keeps defFontSize. The caller applies the result in sp.
	 */
	private int resolveFontSize(String size, int defFontSize) {
		int fontSize = defFontSize;

		fontSize = size.equals("l") ? getIntegerResource(R.integer.sign_label_font_size_large) :
				(size.equals("m") ? getIntegerResource(R.integer.sign_label_font_size_medium) :
						(size.equals("s") ? getIntegerResource(R.integer.sign_label_font_size_small) : fontSize));

		return fontSize;
	}

	private int getIntegerResource(int resId) { return context.getResources().getInteger(resId); }

	/**
	 * Linear search that returns the first label with a matching idx. It returns null for a null
	 * or empty list or when nothing matches, so with duplicate idx values only the first one
	 * counts.
	 */
	private Label findLabelByIdx(List<Label> labels, int idx) {
		if (labels == null || labels.isEmpty()) return null;

		for (Label label : labels) {
			if (label.idx == idx) return label;
		}

		return null;
	}

	/**
	 * Clears any text left by a previously bound row, then shows the view if isTop is true and
	 * hides it otherwise.
	 */
	private void resetLabel(TextView tvTarget, boolean isTop) {
		if (tvTarget == null) return;
		tvTarget.setVisibility(isTop ? View.VISIBLE : View.GONE);
		tvTarget.setText("");
	}

	/**
	 * Always makes the target visible, and a null label or null text leaves it visible but empty.
	 * The styling steps run in order, and an exception stops the remaining ones after printing its
	 * stack trace, leaving the style partly applied. The default size is large for idx 0 and small
	 * otherwise, and font_size can override it.
	 */
	private void bindLabel(TextView tvTarget, Label label) {
		if (tvTarget == null) return;

		tvTarget.setVisibility(View.VISIBLE);

		if (label == null || label.text == null) {
			tvTarget.setText("");
			return;
		}

		try {
			tvTarget.setAutoLinkMask(label.auto_link ? Linkify.ALL : 0);
			tvTarget.setText(label.text);
			tvTarget.setTextColor(parseColorOrDefault(label.color));
			int defSize = label.idx == 0 ? getIntegerResource(R.integer.sign_label_font_size_large) : getIntegerResource(R.integer.sign_label_font_size_small);
			tvTarget.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveFontSize(label.font_size, defSize));
			tvTarget.setGravity(parseGravity(label.align));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Item 내용을 바인딩하는 메서드.
	 * <p>
	 * @param group 아이템 모델
	 * @param pos Item index
	 * @param isExist badge 표시 여부.
	 * @param isShowShop 아이템 표시 여부.
	 */
	public void onBind(Group group, int pos, boolean isExist, boolean isShowShop) {
		vContainer.setVisibility(isShowShop ? View.VISIBLE : View.GONE);
		vContainer.setTag(pos);

		if (!isShowShop) return;

		boolean isWaitingShop = group.isWaitingGroup;

		/** Waiting sign */
		rlWaitingSignShop.setVisibility(isWaitingShop ? View.VISIBLE : View.GONE);
		rlWaitingSignShop.setTag(pos);

		/** Sign Title */
		tvTitle.setVisibility(View.VISIBLE);
		// The title and the first two labels stay visible even when empty. The last label stays
		// hidden unless a label with idx 3 binds it.
		resetLabel(tvTitle, true);
		resetLabel(tvLabel, true);
		resetLabel(tvLabel1, true);
		resetLabel(tvLabel2, false);

		Sign sign = group.sign;
		// With no sign, or a sign without labels, the group name becomes the title.
		if (sign == null || sign.labels == null || sign.labels.isEmpty()) {
			tvTitle.setText(group.name);
		} else {
			// Looks up idx values 0 through 3, one per pass. An idx outside 0–3 changes no
			// view.
			for (int i = 0; i <= 3; i++) {
				Label label = findLabelByIdx(group.sign.labels, i);
				if (label == null) continue;

				switch (label.idx) {
					// For idx 0, only the title text is set, from the group name; the label's own
					// text and style are not used.
					case 0 : tvTitle.setText(group.getName());
						break;
					case 1 : bindLabel(tvLabel, label);
						break;
					case 2 : bindLabel(tvLabel1, label);
						break;
					case 3 : bindLabel(tvLabel2, label);
						break;
					default:
						break;
				} //switch
			}
		}

		// Uses the same rule as normal rows: the thumbnail URL first, then the pattern name.
		if (imageLoaderListener != null) imageLoaderListener.displayPatternImage(group.getThumbUrl(), group.getPatternName(), ivBg);

		String resBIName = group.getBIName();
		// The BI icon is hidden when there is no BI name. The load is still requested, but the
		// adapter skips empty names.
		boolean existBi = !TextUtils.isEmpty(resBIName);
		ivIconBi.setVisibility(existBi ? View.VISIBLE : View.GONE);
		if (imageLoaderListener != null) imageLoaderListener.displayIconBIImage(resBIName, ivIconBi);

		// badge 처리
		vBadgePoint.setVisibility(isExist ? View.VISIBLE : View.GONE);
	}
}
