/*
 * Shows a short-lived popup for one incoming push payload, over the lock screen when the keyguard
 * is up, with the sender's name, the message or an emoticon, and a profile photo. onCreate binds
 * the views, loads the notification display setting into snType and calls applyPushIntent, which
 * parses the "push" bundle into type flags and fills the views; onNewIntent does the same for a
 * newer push. A Handler posts finishRunnable after ten seconds, while back press, screen-off
 * broadcasts and the two buttons cancel that timer and close sooner. onClick reads the flags that
 * applyPushIntent stored and forwards the same "push" bundle to the screen that matches the
 * payload type.
 */
package net.brabevel.oitalk.noti;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.BCRHelper;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.Accounts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.ad.AdActivity;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.invitation.InvitationListActivity;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.organization.OrgMessageDetailActivity;
import net.brabevel.oitalk.setting.data.AlarmSettingsModel;

public class PushNotiActivity extends Activity implements BCRHelper.OnReceiverListener, View.OnClickListener {

    /**
     * 10 * 1000 = 10000 ms, so the popup closes itself ten seconds after onCreate or after the
     * latest onNewIntent restarted the timer.
     */
    private static final int AUTO_FINISH_DELAY_MS = 10 * 1000;

    private TextView nameView = null;
    private TextView messageView = null;
    private ImageView photoView = null;
    private FrameLayout emoticonLayout = null;
    private ImageView emoticonImage = null;

    /**
     * The fields from here to groupUser are rewritten by applyPushIntent for each push and read
     * later by onClick to choose a destination.
     */
    private String messageText = "";
    private String extraText = "";
    private String targetId = "";
    private String chatId = "";
    private boolean appBackground = false;
    private boolean chatType = false;
    /**
     * Starts as true, but applyPushIntent always overwrites it from the payload before any click
     * can read it.
     */
    private boolean mainGroup = true;
    private boolean miniType = false;
    private boolean notiType = false;
    private boolean scheduleType = false;
    private boolean messageType = false;
    private boolean inviteParty = false;
    private boolean inviteGroup = false;
    private boolean secureType = false;
    /**
     * Set only when the payload carries a real group id. It is cleared otherwise, so a group user
     * from an earlier push never leaks into the name or photo of a later one.
     */
    private GroupUser groupUser = null;

    private Handler handler = null;
    /**
     * The same instance is posted for the auto-finish, back press and screen-off. removeCallbacks
     * only cancels a post when it is given this exact object.
     */
    private Runnable finishRunnable = null;

    private CropCircleTransformation cropTransformation = null;
    private BCRHelper notiReceiver = null;
    private RequestManager glideManager = null;

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Stays NAME_AND_MSG until onCreate loads the saved setting. For chat pushes it decides
     * whether the name, the message, or both are hidden.
     */
    private AlarmSettingsModel.SNType snType = AlarmSettingsModel.SNType.NAME_AND_MSG;


    /**
     * A push whose sec marks phone or password protection (secureType) opens the group main
     * screen; any other push opens the notice detail. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance of the target at the top of the task instead of stacking a second one.
     */
    private void openNoticeOrGroupDetail(Bundle bundle) {
        Intent intent = null;
        if (secureType) {
        	//pw 있는 그룹
        	intent = new Intent(this, GroupMainActivity.class);
        } else {
        	intent = new Intent(this, NoticeArticleDetailActivity.class);
        }
    	
    	intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
    	intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    /**
     * Forwards the whole push bundle as "payload" together with the custom action bar layout id.
     */
    private void openScheduleArticleDetail(Bundle bundle) {
    	Intent intent = new Intent(this, ScheduleArticleDetailActivity.class);
    	intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
    	intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    /**
     * Builds the same intent as openScheduleArticleDetail; onClick calls this one when the push
     * belongs to the main group.
     */
    private void openScheduleArticleDetailMain(Bundle bundle) {
    	Intent intent = new Intent(this, ScheduleArticleDetailActivity.class);
    	intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
    	intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    /**
     * Does nothing before onCreate creates the handler or after onDestroy clears it.
     */
    private void cancelAutoFinish() {
        if (handler != null) {
            handler.removeCallbacks(finishRunnable);
        }
    }

    /**
     * SCREEN_BRIGHT_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire
     * time, and ON_AFTER_RELEASE keeps it lit for a while after release. The package name is used
     * as the lock's tag.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, this.getPackageName());
        wakeLock.acquire();
    }

    private Spannable getSmallEmoticonText(Context context, String text) {
        return Emoticons.getSmallEmotiText(context, text);
    }

    /**
     * A negative resource id counts as "no icon" and loads nothing. Glide exceptions are printed
     * and swallowed, so a bad image never stops the popup from showing.
     */
    private void loadResourceImage(int rid, ImageView imageView) {
        if (rid < 0)
            return;

        try {
            glideManager.asBitmap().load(rid).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for extended emoticons, whose tag resolves to a local path that is parsed as a Uri.
     */
    private void loadUriBitmap(String uri, ImageView imageView) {
        try {
            glideManager.asBitmap().load(Uri.parse(uri)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for emoticons that resolve to a remote URL; otherwise it loads the same way as
     * loadUriBitmap.
     */
    private void loadUriBitmapInto(String uri, ImageView target) {
        try {
            glideManager.asBitmap().load(Uri.parse(uri)).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three cases. With DO_NOT_SHOW, the launcher icon is cropped into a circle. With an
     * empty url, the default profile drawable is loaded as a plain bitmap with no crop. Otherwise
     * the url is loaded with a circle crop, and the default drawable serves as placeholder and
     * error image. Every case is resized to w x h.
     */
    private void loadProfileImage(String url, ImageView imageView, int w, int h, AlarmSettingsModel.SNType snType) {
        RequestBuilder<?> requestBuilder;

        if (snType != null && snType.equals(AlarmSettingsModel.SNType.DO_NOT_SHOW)) {
            requestBuilder = glideManager.load(R.drawable.ic_launcher).transform(cropTransformation);
        } else if (TextUtils.isEmpty(url)) {
            requestBuilder = glideManager.asBitmap().load(R.drawable.oitalk_profile_01_install_small);
        } else {
            requestBuilder = glideManager.load(url)
                    .transform(cropTransformation)
                    .placeholder(R.drawable.oitalk_profile_01_install_small)
                    .error(R.drawable.oitalk_profile_01_install_small);
        }

        requestBuilder.override(w, h).into(imageView);
    }

    /**
     * Turns a missing key into "" so callers never need a null check.
     */
    private String getBundleString(Bundle bundle, String paramName) {
        String value = bundle.getString(paramName);
        return value == null ? "" : value;
    }

    /**
     * Falls back to the app name when there is no group user or its name is empty.
     */
    private String getDisplayName() {
        final String name = groupUser != null ? groupUser.getName() : "";
        return TextUtils.isEmpty(name) ? getString(R.string.app_name) : name;
    }

    /**
     * First looks up the sender's phone number in the current user's contacts and takes the phone
     * book name. Without a number, it uses the cached Account name. If neither yields a name, the
     * app name is returned.
     */
    private String resolveSenderName(String accountId, String id) {
        String name = "";

        String localId = getString(R.string.app_name);

        String phoneNumber = AccountContacts.getAccountPhoneNumber(App.getAccountId(), accountId);
        if (!TextUtils.isEmpty(phoneNumber)) {
            name = PhoneBook.getName(phoneNumber);
        } else {
            final Account findAccount = Accounts.getAccount(accountId);
            if (findAccount != null) {
                name = findAccount.getName();
            }
        }
        return TextUtils.isEmpty(name) ? getString(R.string.app_name) : name;
    }

    /**
     * A group user's thumb url wins even when it is empty. Otherwise it tries the contact photo
     * through the phone number, then the cached Account, and returns "" when nothing is found.
     */
    private String resolveThumbUrl(String accountId) {
        String thumUrl = "";

        Account findAccount = null;

        if (groupUser != null)
            return groupUser.getThumbUrl();

        String phoneNumber = AccountContacts.getAccountPhoneNumber(App.getAccountId(), accountId);
        if (!TextUtils.isEmpty(phoneNumber)) {
            thumUrl = AccountContacts.getPhotoThumbUrl(App.getAccountId(), phoneNumber);
        } else {
            findAccount = Accounts.getAccount(accountId);
            if (findAccount != null) {
                thumUrl = findAccount.getThumbUrl();
            }
        }

        return thumUrl;
    }

    private Account getAccountOrNull(Context context, String accountId, String phoneNumber) {
        TextUtils.isEmpty(accountId);
        return null;
    }

    /**
     * Must run after bindViews, glideManager and snType are set, because it reads snType and loads
     * images through glideManager with cropTransformation.
     */
    private void applyPushIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("push");
        final Payload payload = new Payload(bundle);

        secureType = false;
        chatId = payload.getChatId();
        chatType = payload.isChatType();
        miniType = payload.isMini();

        // Mini pushes target their creator id and all other pushes target the group id; onClick
        // reads targetId only for mini chats.
        targetId = miniType ? payload.getCreatorId() : payload.getGroupId();
        mainGroup = payload.isMainGroup();
        notiType = payload.isNotiType();
        scheduleType = payload.isScheduleType();
        messageType = payload.isMessageType();
        inviteParty = payload.isInviteParty();
        inviteGroup = payload.isInviteGroup();

        Payload.Sec sec = payload.getSec();
        // Secure only when a sec block exists and flags phone or password protection; a missing
        // sec means not secure.
        secureType = sec != null && (sec.isPhone() || sec.isPw());

        final String senderName;
        
        // The sender name is chosen in order. A chat push under DO_NOT_SHOW always shows the app
        // name, even when a group id exists. Otherwise a real group id leads to a lookup of the
        // group user, and anything else falls back to the contact lookup.
        if (chatType && snType.equals(AlarmSettingsModel.SNType.DO_NOT_SHOW)) {
            senderName = getResources().getString(R.string.app_name);
        } else if (!isEmptyGroupId(payload.getGroupId())) {
            groupUser = DBManager.getInstance().findGroupUser(payload.getGroupId(), payload.getAccountId());
            senderName = getDisplayName();
        } else {
            groupUser = null;
            senderName = resolveSenderName(payload.getAccountId(), payload.getGroupId());
        }
        if (nameView != null) {
            nameView.setText(senderName);
        }

        messageText = payload.getMsg();
        String emoticonTag = payload.getEmoticon();
        if (messageView != null) {
            // When a chat push hides its message, the text becomes a generic new-notification
            // string, or the privacy-chat label for bomb messages. The emoticon tag is cleared so
            // that no emoticon reveals the content either.
            if (chatType && (snType.equals(AlarmSettingsModel.SNType.DO_NOT_SHOW) ||
                    snType.equals(AlarmSettingsModel.SNType.ONLY_NAME))) {
            	if(!payload.isBomb())
            		messageText = getResources().getString(R.string.msg_new_notification);
            	else
            		messageText = getResources().getString(R.string.label_system_privacy_chat);
                messageView.setText(messageText);
                emoticonTag = "";
            } else {
            	// When shown in full, a bomb chat still shows only the privacy-chat label, and a
            	// message-type push shows its msg as received.
            	if(payload.isChatType() && payload.isBomb())
            		messageText = getString(R.string.label_system_privacy_chat);
            	else if(payload.isMessageType())
            	{
            		messageText = payload.getMsg();
            	}
            		
            	
                // If the converted text is one big basic icon and the payload has no emoticon tag
                // of its own, the text view is hidden. The raw message is then reused as the tag,
                // so the icon is drawn in the emoticon area instead.
                Spannable text = getSmallEmoticonText(PushNotiActivity.this, messageText);
                if (Emoticons.isBasicBigIcon(text) && TextUtils.isEmpty(emoticonTag)) {
                    messageView.setText("");
                    messageView.setVisibility(View.GONE);

                    // a single big basic icon is shown as an emoticon instead of text
                    emoticonTag = messageText;
                } else {
                    messageView.setText(text);
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        }

        final String thumbUrl = resolveThumbUrl(payload.getAccountId());
        // Bomb chats never show an emoticon. The other tags are tried in order as basic resource,
        // extended local file, then remote URL.
        if (TextUtils.isEmpty(emoticonTag) || (payload.isChatType() && payload.isBomb())) {
            emoticonLayout.setVisibility(View.GONE);
            
        } else if (Emoticons.isBasicTag(emoticonTag)) {
            emoticonLayout.setVisibility(View.VISIBLE);

            // The true flag selects the big variant of the icon, which matches the isBasicBigIcon
            // check above.
            int rid = EmoticonTags.findBasicIconResByTag(emoticonTag, true);
            loadResourceImage(rid, emoticonImage);
            
        } else if (Emoticons.isExtendTag(emoticonTag)) {
            final String uri = Emoticons.getEmoticonPath(emoticonTag, true);
            emoticonLayout.setVisibility(View.VISIBLE);
            loadUriBitmap(uri, emoticonImage);
            
        } else {
            // An unknown tag that yields no URL hides the emoticon area rather than leaving an
            // empty frame.
            final String emoticonUrl = Emoticons.getEmoticonUrl(emoticonTag);
            if (!TextUtils.isEmpty(emoticonUrl)) {
                emoticonLayout.setVisibility(View.VISIBLE);
                loadUriBitmapInto(emoticonUrl, emoticonImage);
            } else {
                emoticonLayout.setVisibility(View.GONE);
            }
        }
        
        if (photoView != null) {
            int size_width = getResources().getDimensionPixelSize(R.dimen.push_profile_w);
            int size_height = getResources().getDimensionPixelSize(R.dimen.push_profile_h);
            // snType is passed only for a chat push under DO_NOT_SHOW, so that is the only case
            // where the photo becomes the launcher icon; every other case passes null and shows
            // the real photo.
            loadProfileImage(thumbUrl, photoView, size_width, size_height, (chatType && snType.equals(AlarmSettingsModel.SNType.DO_NOT_SHOW)) ? snType : null);
        }
    }

    /**
     * Any of the text and photo views may be missing from the layout, so later code checks them
     * for null. The crop transformation is created here because loadProfileImage needs it.
     */
    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        messageView = (TextView) findViewById(R.id.msg);
        photoView = (ImageView) findViewById(R.id.photo);
        emoticonLayout = (FrameLayout) findViewById(R.id.v_emoticon);
        emoticonImage = (ImageView) findViewById(R.id.iv_emoticon);

        // The cancel and OK buttons are FrameLayouts and are wired only if the layout contains
        // them.
        FrameLayout viewById = (FrameLayout) findViewById(R.id.btn_cancel);
        if (viewById != null)
            viewById.setOnClickListener(this);
        viewById = (FrameLayout) findViewById(R.id.btn_ok);
        if (viewById != null)
            viewById.setOnClickListener(this);

        cropTransformation = new CropCircleTransformation(this);
    }

    /**
     * Holds the "app_background" extra that onCreate reads, which defaults to false.
     */
    private boolean isAppBackground() {
        return appBackground;
    }

    /**
     * Passes the ids as separate extras rather than the push bundle.
     */
    private void openAdActivity(String groupId, String chatId) {
        Intent intent = new Intent(this, AdActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("chat_id", chatId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openChatActivity(Bundle bundle) {
        Intent intent = new Intent(this, ChatActivityV2.class);
        intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openGroupInvitationList(Bundle bundle) {
        Intent intent = new Intent(this, GroupInvitationListActivity.class);
        intent.putExtra("payload", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openInvitationList(Bundle bundle) {
    	Intent intent = new Intent(this, InvitationListActivity.class);
    	intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the task before the start, so this screen is left
     * alone in it; onClick uses it when no account id is stored.
     */
    private void openThinkcall() {
        Intent intent = new Intent(this, ThinkcallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openMainActivity(Bundle bundle) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("payload", bundle);        
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the main screen on the organization tab, with the group and chat ids as extras.
     */
    private void openMainActivityWithGroup(String groupId, String chatId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("tab_tag", FragmentManagerHelper.getTag(FragmentManagerHelper.FM_ORGANIZATION));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void openNoticeArticleDetail(Bundle bundle) {
    	Intent intent = new Intent(this, NoticeArticleDetailActivity.class);
    	intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
    	intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    private void openOrgMessageDetail(Bundle bundle) {
    	Intent intent = new Intent(this, OrgMessageDetailActivity.class);
    	intent.putExtra("payload", bundle);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }

    /**
     * Nulling the field means a second call does nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null)
            wakeLock.release();

        wakeLock = null;
    }

    private void setAppBackground(boolean background) {
        appBackground = background;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Skips the default back handling and posts finishRunnable at once, so the popup always closes
     * through the same runnable. After onDestroy the handler is null and nothing happens.
     */
    @Override
    public void onBackPressed() {
        cancelAutoFinish();
        if (handler != null)
            handler.post(finishRunnable);
    }

    @Override
    public void onClick(View view) {
        // Both buttons cancel the timer and clear the app background flag before the popup closes.
        switch (view.getId()) {
            case R.id.btn_cancel: {
                cancelAutoFinish();
                App.setAppBackground(false);
            }
            break;

            case R.id.btn_ok: {
                cancelAutoFinish();
                App.setAppBackground(false);

                // Without a logged-in account id, every push leads to ThinkcallActivity rather
                // than to content.
                if (TextUtils.isEmpty(App.getAccountId())) {
                    openThinkcall();
                } else {
                    // The destination depends on the first matching flag, checked in this order:
                    // chat, notice, schedule, org message, party invite, group invite, and
                    // otherwise the main screen.
                    if (chatType) {
                        if (miniType) {
                            // Returns without opening anything and without calling finish, and the
                            // timer has already been cancelled.
                            if (TextUtils.isEmpty(targetId))
                                return;
                            List<Group> list = DBManager.getInstance().getGroupsVisible();
                            // If exactly one group is visible and it is a shop type with mini
                            // enabled and agreed, the main screen opens on it. Otherwise an agreed
                            // target group opens the ad screen, and anything else falls back to
                            // the chat.
                            if (list.size() == 1 && list.get(0).isShopTypeAndMiniEnabled() && list.get(0).isAgree())
                                openMainActivityWithGroup(targetId, chatId);
                            else {
                                final Group group = GroupDB.getInstance().get(targetId);
                                if (group != null && group.isAgree())
                                	openAdActivity(targetId, chatId);
                                else
                                	openChatActivity(getIntent().getBundleExtra("push"));
                            }
                        } else
                        	openChatActivity(getIntent().getBundleExtra("push"));
                    } else if (notiType) {
                        if (mainGroup)
                            openNoticeArticleDetail(getIntent().getBundleExtra("push"));
                        else
                            openNoticeOrGroupDetail(getIntent().getBundleExtra("push"));
                            
                    } else if (scheduleType) {
                        if (mainGroup)
                            openScheduleArticleDetailMain(getIntent().getBundleExtra("push"));
                        else
                            openScheduleArticleDetail(getIntent().getBundleExtra("push"));

                    } else if (messageType) {
                    	openOrgMessageDetail(getIntent().getBundleExtra("push"));
                    } else if (inviteParty)
                        openInvitationList(getIntent().getBundleExtra("push"));
                    else if (inviteGroup)
                        openGroupInvitationList(getIntent().getBundleExtra("push"));
                    else
                        openMainActivity(getIntent().getBundleExtra("push"));
                }
            }
            break;

            // Clicks from any other view leave the popup open.
            default:
                return;
        }

        // Reached after either button, so the popup always closes after the cancel button and
        // after any route that does not return early.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        

        // Zero animation ids make the popup appear without a transition.
        overridePendingTransition(0, 0);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // Must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The lock-screen flags are applied only while the keyguard is showing, so an unlocked
		// device gets an ordinary window.
		boolean lockStatus_bf = keyguardManager.inKeyguardRestrictedInputMode();
		
		if(lockStatus_bf) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					|WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					|WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		}
		
       setContentView(R.layout.activity_pushnoti);
       bindViews();
       // The extra is read once here; onNewIntent does not update it.
       setAppBackground(getIntent().getBooleanExtra("app_background", false));
       // glideManager and snType have to exist before applyPushIntent, which reads both.
       glideManager = Glide.with(this);
       snType = AlarmSettingsModel.getShowNotificationsType(this);
      
       applyPushIntent(getIntent());
        
        // delay finish as auto
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // Created on the UI thread, so finishRunnable runs on the main looper.
        handler = new Handler();
        handler.postDelayed(finishRunnable, AUTO_FINISH_DELAY_MS);

        // The helper delivers screen-off broadcasts to onReceiver for as long as the popup lives.
        notiReceiver = new BCRHelper(this, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        notiReceiver.addFilter(filter);

        // Because of ACQUIRE_CAUSES_WAKEUP, acquiring wakes the screen, and ON_AFTER_RELEASE keeps
        // it lit for a while after the immediate release.
        acquireWakeLock();
        releaseWakeLock();
        PreferenceUtil.getInstance(this).setForceRunUnlockScreen(true);
    }

    @Override
    protected void onDestroy() {
        // The receiver and handler are torn down so that no broadcast or delayed finish reaches
        // the destroyed activity, and later cancel or post calls become no-ops.
        super.onDestroy();

        if (notiReceiver != null)
            notiReceiver.onClose();
        notiReceiver = null;

        if (handler != null) {
            handler.removeCallbacks(finishRunnable);
            finishRunnable = null;
            handler = null;
        }

        // Drops Glide's in-memory bitmap cache along with the profile and emoticon images.
        Glide.get(this).clearMemory();
        cropTransformation = null;
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent is required because onClick reads the bundle through getIntent; without it a
        // click would route using the first push.
        setIntent(intent);
        applyPushIntent(intent);

        // auto finish
        cancelAutoFinish();
        // The timer restarts, so each new push gets its own full ten seconds.
        if (handler != null) {
            handler.postDelayed(finishRunnable, AUTO_FINISH_DELAY_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Receive Screen Off
    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();
        // A screen-off ends the popup right away through the shared runnable. The method returns
        // true whatever the action.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            cancelAutoFinish();
            if (handler != null)
                handler.post(finishRunnable);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true for a null or empty id and for one fixed id string, and both cases send the
     * sender lookup down the contact path.
     */
    static private boolean isEmptyGroupId(String groupId) {
        return TextUtils.isEmpty(groupId) || "000000010000010001000000".equals(groupId);
    }
}
