/*
 * A compact profile card, either for the signed-in account (when the given id matches
 * App.getAccountId()) or for a contact looked up in AccountContacts. The constructor inflates and
 * sizes the window, captures the views and picks the data source. onCreate then fills the views
 * and wires the clicks. Each getter branches on selfProfile and falls back to "" when its source
 * is null. The close button and each tap that reaches eventListener (edit, photo view, dial)
 * dismiss the dialog.
 */
package net.brabevel.oitalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.brabevel.common.imageloader.UILoader;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.AccountContacts;

public class ProfileDialog extends Dialog {
    private Account account = null;
    private LinearLayout closeView;
    private AccountContact contact = null;
    private Context context;
    private OnProfileEventListener eventListener = null;
    private DisplayImageOptions imageOptions = null;
    private ImageView photoIcon;
    private RoundedImageView profilePic;
    private RelativeLayout profilePicLayout;
    private TextView groupNameView;
    private LinearLayout phoneNumberLayout;
    private TextView phoneNumberView;
    private boolean selfProfile = false;
    private TextView userNameView;
    private double widthRatio = 0.9d;

    public ProfileDialog(Context context, String accountId, OnProfileEventListener eventListener) {
        super(context);
        this.context = context;
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.profile_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is a fixed 235 dp converted to pixels for the device density, so the card
        // keeps the same physical size on any screen.
        layoutParams.width = CommonUtil.dp2px(context, 235.0f);
        getWindow().setAttributes(layoutParams);
        this.closeView = (LinearLayout) findViewById(R.id.iv_close);
        this.profilePicLayout = (RelativeLayout) findViewById(R.id.rl_profile_pic);
        this.profilePic = (RoundedImageView) findViewById(R.id.iv_profile_pic);
        this.photoIcon = (ImageView) findViewById(R.id.iv_icon_photo);
        this.userNameView = (TextView) findViewById(R.id.tv_user_name);
        this.groupNameView = (TextView) findViewById(R.id.tv_group_name);
        this.phoneNumberLayout = (LinearLayout) findViewById(R.id.ll_phone_number);
        this.phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        this.imageOptions = buildImageOptions();
        // For the signed-in account, data comes from App.getAccount(); otherwise it comes from the
        // contact list. The getters below return "" whenever the chosen source is null.
        this.selfProfile = App.getAccountId().equals(accountId);
        if (!this.selfProfile) {
            this.contact = findContact(accountId);
        } else {
            this.account = App.getAccount();
        }
        this.eventListener = eventListener;
    }

    private void loadProfileImage(String originUrl, ImageView imageView) {
        try {
            UILoader.displayImage(originUrl, imageView, this.imageOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever AccountContacts holds for the id; the getters treat a null result as an
     * empty profile.
     */
    private AccountContact findContact(String accountId) {
        return AccountContacts.getAccountContact(accountId);
    }

    private String getContactAccountId() {
        AccountContact accountContact = this.contact;
        return accountContact != null ? accountContact.getAccountId() : "";
    }

    /**
     * Images are cached in memory and on disk, scaled with ImageScaleType.EXACTLY and decoded as
     * RGB_565 (two bytes a pixel, no alpha). The default profile drawable is shown when the URL is
     * empty.
     */
    private DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.oitalk_profile_01_install).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Always empty, so onCreate hides groupNameView on every card.
     */
    private String getGroupName() {
        return "";
    }

    /**
     * For a contact, the name comes from AccountContacts by account id rather than from the
     * contact object.
     */
    private String getDisplayName() {
        if (!this.selfProfile) {
            return this.contact != null ? AccountContacts.getName(this.contact.getAccountId()) : "";
        }
        return this.account != null ? this.account.getName() : "";
    }

    /**
     * Both the stored number and its E.164 form go to PhoneNumberUtils. An empty result makes
     * onCreate hide the phone row.
     */
    private String getFormattedPhoneNumber() {
        if (!this.selfProfile) {
            if (this.contact == null) {
                return "";
            }
            return PhoneNumberUtils.getFormatPhoneNumber(this.context, this.contact.getPhoneNumber(), this.contact.getPhoneNumberE164());
        } else if (this.account == null) {
            return "";
        } else {
            return PhoneNumberUtils.getFormatPhoneNumber(this.context, this.account.getPhoneNumber(), this.account.getPhoneNumberE164());
        }
    }

    /**
     * The card displays the thumbnail; the full-size URL from getUrl is only passed to
     * onPhotoView.
     */
    private String getThumbUrl() {
        if (!this.selfProfile) {
            return this.contact != null ? this.contact.getThumbUrl() : "";
        }
        return this.account != null ? this.account.getThumbUrl() : "";
    }

    private String getUrl() {
        if (!this.selfProfile) {
            return this.contact != null ? this.contact.getUrl() : "";
        }
        return this.account != null ? this.account.getUrl() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On your own profile, the camera icon shows and tapping the picture asks the listener to
        // edit. For a contact, the icon is removed and tapping hands over the full photo URL.
        if (this.selfProfile) {
            this.photoIcon.setVisibility(View.VISIBLE);
            this.profilePicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ProfileDialog.this.eventListener != null) {
                        ProfileDialog.this.eventListener.onEdit();
                    }
                    ProfileDialog.this.dismiss();
                }
            });
        } else {
            this.photoIcon.setVisibility(View.GONE);
            this.profilePicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ProfileDialog.this.eventListener != null) {
                        ProfileDialog.this.eventListener.onPhotoView(ProfileDialog.this.getUrl());
                    }
                    ProfileDialog.this.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(getGroupName())) {
            this.groupNameView.setText(getGroupName());
            this.groupNameView.setVisibility(View.VISIBLE);
        } else {
            this.groupNameView.setVisibility(View.GONE);
        }
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileDialog.this.dismiss();
            }
        });
        this.userNameView.setText(getDisplayName());
        final String formattedNumber = getFormattedPhoneNumber();
        if (TextUtils.isEmpty(formattedNumber)) {
            // INVISIBLE rather than GONE keeps the row's space, so the card's height does not
            // change when there is no number.
            this.phoneNumberLayout.setVisibility(View.INVISIBLE);
        } else {
            // The shown text gets a second pass through formatNumber, but onDial receives
            // formattedNumber exactly as getFormattedPhoneNumber returned it.
            this.phoneNumberView.setText(PhoneNumberUtils.formatNumber(formattedNumber));
            this.phoneNumberLayout.setVisibility(View.VISIBLE);
            this.phoneNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ProfileDialog.this.eventListener != null) {
                        ProfileDialog.this.eventListener.onDial(formattedNumber);
                    }
                    ProfileDialog.this.dismiss();
                }
            });
        }
        // The image is loaded last, after all text is set; an exception from the loader is only
        // logged.
        loadProfileImage(getThumbUrl(), this.profilePic);
    }

    /**
     * Every callback is followed by dismiss(), so an implementation cannot rely on the card
     * staying open.
     */
    public interface OnProfileEventListener {
        void onDial(String phoneNumber);

        void onEdit();

        void onPhotoView(String url);
    }
}
