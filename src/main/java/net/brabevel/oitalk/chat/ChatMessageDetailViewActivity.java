/*
 * Shows the full text of one chat message, with links that can be tapped. onCreate reads group,
 * room and message ids from the intent, loads the message through DBManager and passes it to
 * bindChat. bindChat picks the text to show and installs a movement method that opens tapped links
 * through LinkifyUtils.
 */
package net.brabevel.oitalk.chat;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.DBManager;

public class ChatMessageDetailViewActivity extends BasePermissionActivityV2 {

    private LinkEnabledTextView linkTextView = null;
    private SpannableString linkSpannable = null;

    /**
     * Must run before bindChat, which does nothing while linkTextView is null.
     */
    private void initView(){
        linkTextView = (LinkEnabledTextView)findViewById(R.id.tv_content);
    }

    /**
     * A null chat or null msg clears the view. A bomb-type message takes its text from BCMessages,
     * looked up by room id, id and request number. If that lookup finds nothing, an empty string
     * is shown.
     */
    private void bindChat(Chat chat){
        if(this.linkTextView != null){
            String msg = "";
            if(chat != null && chat.msg != null){
                if(chat.isBombType()){
                    Chat bombChat = BCMessages.find(chat.room_id, chat._id, chat.req_no);
                    if(bombChat != null){
                        msg = bombChat.msg.txt;
                    } else {
                        msg = "";
                    }
                } else {
                    msg = chat.msg.txt;
                }

                linkTextView.addLinks(msg, linkSpannable);
                // Tapped links are passed on with their detected type; long clicks are ignored.
                linkTextView.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String url, TextViewLinkMovement.LinkType type){ LinkifyUtils.onActionView(ChatMessageDetailViewActivity.this, url, type); }

                    @Override
                    public void onLongClick(String url) {

                    }
                }, ChatMessageDetailViewActivity.this, null));
            } else {
                this.linkTextView.setText("");
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() { return null; }

    @Override
    protected void onCreate(Bundle Bundle) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.ChatMessageDetailViewTheme);
        super.onCreate(Bundle);

        setContentView(R.layout.activity_chat_message_detail_view);

        final String groupId = getIntentStr(getIntent(), "group_id");
        final String chatRoomId = getIntentStr(getIntent(), "room_id");
        String messageId = getIntentStr(getIntent(), "chat_id");

        this.initView();

        // May be null if no stored message matches the three ids; bindChat handles that case.
        Chat chat = DBManager.getInstance().getChatMessage(groupId, chatRoomId, messageId);
        this.bindChat(chat);

        setTitle(getString(R.string.label_all_view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
