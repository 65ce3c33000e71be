package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

/**
 * 연락처 정보 뷰홀더
 */
public class VHChatContact extends VHChatProfile {
    private View containerView;         // 연락처 전체 view
    private TextView nameView;          // 연락처 이름 view

    /**
     * 생성자
     * @param view 아이템 레이아웃 view
     * @param listener 이벤트 수신 리스너
     */
    public VHChatContact(View view,
                         OnChatItemClickListener listener,
                         GlideRequest<Drawable> thumbRequest){
        super(view, listener, thumbRequest);
    }

    /**
     * 최소로 필요한 view 넓이를 구해온다.
     * @return 최소 width
     */
    private int getContactMinWidth(){
        // The minimum width is everything in the bubble except the name: two side margins, the
        // icon and its margin, the measured label text, and the more icon with its margin.
        TextView tvLabel = findViewById(R.id.tv_label_contact_info);
        return getDimensionPixelSize(R.dimen.chat_contact_margin) * 2
                + getDimensionPixelSize(R.dimen.chat_contact_icon_w)
                + getDimensionPixelSize(R.dimen.chat_contact_label_margin)
                + getTextWidth(tvLabel, getString(R.string.label_contact))
                + getDimensionPixelSize(R.dimen.common_icon_more_w)
                + getDimensionPixelSize(R.dimen.chat_contact_more_margin);
    }

    /**
     * view 컴포넌트 설정
     * @param view 아이템 view
     */
    @Override
    void initViews(View view){
        super.initViews(view);

        this.containerView = findViewById(R.id.v_contact_container);
        this.nameView = findViewById(R.id.tv_contact_info_name);
    }

    /**
     * 뷰 바인드
     * @param item 채팅 데이터
     * @param screenMaxWidth 채팅 bubble 하나의 최대 넓이
     * @param adapterPosition 아답터 아이템 위치
     */
    @Override
    void onBind(Chat item, int screenMaxWidth, int adapterPosition, @NonNull List<Object> payload){
        super.onBind(item, screenMaxWidth, adapterPosition, payload);

        String vCardName = item.msg.file.getVCardName();
        // 이름 길이에 따른 view 넓이 조절
        int viewMinWidth = getContactMinWidth();
        // If the name would overflow, the container is pinned to screenMaxWidth and the name gets
        // what is left (max 600 and min 250 give the name 350 px). Both branches assign so a
        // reused holder does not keep an old fixed width.
        int textWidth = getTextWidth(nameView, getLongText(vCardName));
        if(screenMaxWidth < viewMinWidth + textWidth){
            containerView.getLayoutParams().width = screenMaxWidth;
            nameView.getLayoutParams().width = screenMaxWidth - viewMinWidth;
        }else{
            containerView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            nameView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        this.nameView.setText(formattedString(vCardName, item.getKeyword()));
        // The position is stored here so getTagPosition can read it back on click.
        this.containerView.setTag(adapterPosition);
    }

    /**
     * 채팅 데이터 위치를 불러온다.
     * @return 채팅 데이터 위치
     */
    private int getTagPosition(){
        // This returns -1 while no position has been stored.
        return this.containerView.getTag() != null ? (Integer) this.containerView.getTag() : -1;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.v_bg_container){
            int position = getTagPosition();
            // Clicks are ignored until a position has been bound.
            if(position == -1) return;
            if(getListener() != null)
                getListener().onOpenContact(position);
        }
    }
}
