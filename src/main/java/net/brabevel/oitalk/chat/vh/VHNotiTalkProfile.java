/*
 * Adds the sender's avatar and name on top of the time binding in the superclass, and serves as
 * the base of the poll rows. On each bind it picks the lookup by group. B2C groups use the account
 * and contact databases, and other groups use the group user database. A missing name becomes an
 * unknown label.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.chat.OnNotiTalkItemClickListener;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.GroupUserDB;

public class VHNotiTalkProfile extends VHNotiTalkTime {
	private final RoundedImageView profileImage;
	private final TextView nameView;

	public VHNotiTalkProfile(View itemView, OnNotiTalkItemClickListener listener, GlideRequest<Drawable> glideRequest) {
		super(itemView, listener);

		// The superclass constructor takes no Glide request, so the field is set here before any
		// bind uses it.
		this.glideRequest = glideRequest;

		profileImage = findViewById(R.id.iv_profile);
		nameView = findViewById(R.id.tv_name);
	}

	/**
	 * An empty thumb URL loads the default profile drawable itself. Without a request, nothing is
	 * loaded.
	 */
	private void drawProfile(ImageView iv, String thumbUrl) {
		if (glideRequest == null) return;
		glideRequest.clone().placeholder(R.drawable.icon_profile_1).error(R.drawable.icon_profile_1)
				.load(Utils.isEmpty(thumbUrl) ? R.drawable.icon_profile_1 : thumbUrl).into(iv);
	}

	private String getUnknownLabel() {
		return "(" + getString(R.string.label_unknown) + ")";
	}

	/**
	 * Example: in a B2C group with a known account whose contact name is empty, the name from
	 * AccountDB is used. If that is empty too, the result is the label_unknown string in
	 * parentheses.
	 */
	private String getName(String groupId, String accountId) {
		String ret = "";

		if (Group.isB2C(groupId)) {

			if (AccountDB.getInstance().isExistUnknown(accountId)) {
				return getUnknownLabel();
			}

			ret = AccountContactDB.getInstance().getName(accountId);

			if (Utils.isEmpty(ret)) {
				ret = AccountDB.getInstance().getName(accountId);
			}
		}
		else {
			ret = GroupUserDB.getInstance().getNameByAccId(groupId, accountId);
		}

		if (Utils.isEmpty(ret)) {
			ret = getUnknownLabel();
		}

		return ret;
	}

	/**
	 * Unlike getName, an existing AccountDB entry takes precedence over the contact DB here. An
	 * unknown account returns an empty string, which drawProfile shows as the default icon.
	 */
	private String getProfileThumbUrl(String groupId, String accountId) {
		String ret = "";

		if (Group.isB2C(groupId)) {
			if (AccountDB.getInstance().isExistUnknown(accountId)) {
				return ret;
			}
			else if (AccountDB.getInstance().isExist(accountId)) {
				ret = AccountDB.getInstance().getThumbUrl(accountId);
			}
			else {
				ret = AccountContactDB.getInstance().getThumbUrl(accountId);

				if (Utils.isEmpty(ret)) {
					ret = AccountDB.getInstance().getThumbUrl(accountId);
				}
			}
		}
		else {
			ret = GroupUserDB.getInstance().getThumbUrlByAccId(groupId, accountId);
		}

		return ret;
	}

	@Override
	public void onBind(Chat item, @NonNull List<Object> payloads) {
		super.onBind(item, payloads);

		// Only rows with an empty head get the avatar and name. Otherwise the image is INVISIBLE
		// and keeps its layout space, while the name is GONE and takes none.
		if (Utils.isEmpty(item.head)) {
			profileImage.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			drawProfile(profileImage, getProfileThumbUrl(item.group_id, item.creator_id));
			nameView.setText(getName(item.group_id, item.creator_id));
		}
		else {
			profileImage.setVisibility(View.INVISIBLE);
			nameView.setVisibility(View.GONE);
		}
	}
}
