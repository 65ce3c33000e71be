/*
 * Binds a chat message carrying a single file: its name, size, an expiry line and, while a
 * transfer runs, a progress bar in place of the label. onBind first resets the visibilities a
 * recycled holder may carry and widens the bubble and file container to the content width. It then
 * uses item.state, up_id and isDownloading to choose between upload progress, download progress
 * and the expiry label. updateProgress sizes the gauge through calculateProgressWidth from the
 * container width that onBind sets first. Taps on the background container open the file through
 * the listener.
 */
package net.brabevel.oitalk.chat.vh;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

/**
 * 파일 뷰홀더
 */
public class VHChatFile extends VHChatProfile {
    private View fileContainer;         // 파일 view
    private TextView nameView;          // 파일 이름 view
    private TextView sizeView;          // 파일 사이즈 view
    private TextView expireView;        // 유효기간
    private Group progressGroup;        // progress group
    private View progressBgView;        // progress bg
    private View progressGageView;      // progress gage
    private TextView progressTextView;  // progress text
    private View coverView;             // progress cover view
    private TextView labelView;         // label view
    private View moreView;
    /**
     * Index 0 includes the year and index 1 leaves it out; formatExpireText chooses between them
     * by comparing years.
     */
    private SimpleDateFormat[] dateFormats;

    /**
     * 생성자
     * @param view 아이템 레이아웃 view
     * @param listener 이벤트 수신 리스너
     */
    public VHChatFile(View view,
                      OnChatItemClickListener listener,
                      GlideRequest<Drawable> thumbRequest){
        super(view, listener, thumbRequest);
    }

    /**
     * view component 세팅
     * @param view 아이템 레이아웃 view
     */
    @Override
    void initViews(View view){
        super.initViews(view);

        this.dateFormats = new SimpleDateFormat[2];
        this.dateFormats[0] = DateUtil.initSimpleDateFormat("yyyy.M.d");
        this.dateFormats[1] = DateUtil.initSimpleDateFormat("M.d");

        this.fileContainer = findViewById(R.id.v_file_container);
        this.nameView = findViewById(R.id.tv_file_name);
        this.expireView = findViewById(R.id.tv_expire_dt);
        this.sizeView = findViewById(R.id.tv_file_size);
        this.progressGroup = findViewById(R.id.v_progress_group);
        this.progressBgView = findViewById(R.id.v_progress_bg);
        this.progressGageView = findViewById(R.id.v_gage);
        this.coverView = findViewById(R.id.v_cover);
        this.progressTextView = findViewById(R.id.tv_progress);
        this.labelView = findViewById(R.id.tv_label);
        this.moreView = findViewById(R.id.v_more);
        // The file name alone follows getFontSize(), applied in sp.
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize());
    }

    /**
     * 뷰 바인드
     * @param item 채팅 데이터
     * @param messageMaxWidth 채팅 bubble 하나의 최대 넓이
     * @param adapterPosition 아답터 아이템 위치
     */
    @Override
    void onBind(Chat item, int messageMaxWidth, int adapterPosition, @NonNull List<Object> payload){
        super.onBind(item, messageMaxWidth, adapterPosition, payload);

        setSendingProgressVisible(false);
        // Resets to the default look before branching, since a recycled holder may still show
        // another message's progress.
        this.progressGroup.setVisibility(View.GONE);
        this.labelView.setVisibility(View.GONE);
        this.moreView.setVisibility(View.VISIBLE);

        _File _file = item.msg.file;

        setMessageBackground(vBg, item, false);

        if(vBg != null){
            // These widths are set before any updateProgress call below, which reads
            // fileContainer's width.
            vBg.getLayoutParams().width = getContentMaxWidth();
            if(fileContainer != null)
                fileContainer.getLayoutParams().width = getContentMaxWidth();
        }
        // In states 2 and 0, an up_id above -1 shows upload progress, and INVISIBLE keeps the
        // space of the expiry and more views so the bubble keeps its size. In every other case the
        // expiry and label are shown unless a download is running.
        if(item.state == 2
                || item.state == 0){
            if(_file.up_id > -1){
                this.expireView.setVisibility(View.INVISIBLE);
                this.moreView.setVisibility(View.INVISIBLE);
                updateProgress(item.msg.progress, item.isSelf());
            }else{
                this.expireView.setText(formatExpireText(_file.expire_dt));
                this.expireView.setVisibility(View.VISIBLE);
                this.labelView.setVisibility(View.VISIBLE);

                if(_file.isDownloading()){          // 다운로드 중이면 progress 로 변경
                    this.labelView.setVisibility(View.GONE);
                    this.moreView.setVisibility(View.INVISIBLE);
                    updateProgress(item.msg.progress, item.isSelf());
                }
            }
        }else{
            this.expireView.setText(formatExpireText(_file.expire_dt));
            this.expireView.setVisibility(View.VISIBLE);
            this.labelView.setVisibility(View.VISIBLE);

            if(_file.isDownloading()){          // 다운로드 중이면 progress 로 변경
                this.labelView.setVisibility(View.GONE);
                this.moreView.setVisibility(View.INVISIBLE);
                updateProgress(item.msg.progress, item.isSelf());
            }
        }
        this.nameView.setText(formattedString(_file.name, item.getKeyword()));
        this.sizeView.setText(FileUtil.getStrByteSize(_file.size));
    }

    /**
     * progress bar 업데이트
     * @param value percent 값
     * @param isSelf 보낸 사람이 본인인지 여부
     */
    @SuppressLint("SetTextI18n")
    private void updateProgress(float value, boolean isSelf){
        this.progressGroup.setVisibility(View.VISIBLE);
        this.progressBgView.setBackgroundResource(isSelf ? R.drawable.img_progress_background_02 : R.drawable.img_progress_background_01);
        this.coverView.setBackgroundResource(isSelf ? R.drawable.img_progress_cover_02 : R.drawable.img_progress_cover_01);
        int maxProgressBarW = calculateProgressWidth();
        this.progressBgView.getLayoutParams().width = maxProgressBarW;
        // The gauge width grows with the percent and is capped at full width: a 200 px maximum
        // with 37.5 gives 75 px, and 120 gives 200 px. The text is truncated to "37%", and its box
        // is fixed to the width of "100%" so the bar does not shift as the digits change.
        this.progressGageView.getLayoutParams().width = value < 100 ? (int)(maxProgressBarW * (value / 100)) : maxProgressBarW;
        this.progressTextView.getLayoutParams().width = (int) this.progressTextView.getPaint().measureText("100%");
        this.progressTextView.setText((int) value + "%");
    }

    /**
     * 유효기간 text 포맷을 만들어준다.
     * @param expireDate 만기일
     * @return 포맷된 text
     */
    private String formatExpireText(String expireDate){
        // Builds the label, ": ~" and then the date; if parsing or comparing fails, only the
        // prefix is returned.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.label_expire_date)).append(": ");
        sb.append("~");

        try{
            Date date = DateUtil.formattedStrToDate(DateUtil.convertUTCToLocalTime(expireDate));
            Date currentDate = DateUtil.getCurrentTimeToDate();

            int value = DateUtil.compareToYear(currentDate, date);
            // 같은 해이면 연도를 생략한다.
            sb.append(this.dateFormats[value == 0 ? 1 : 0].format(date));
        }catch (Exception e){
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * progress bar 의 최대 width 를 계산한다.
     * @return progress bar width
     */
    private int calculateProgressWidth(){
        // Subtracts the measured width of "100%", a fixed 34dp text allowance, 10dp side padding,
        // three 9dp gaps and two 10dp borders from the container width. Example at density 2 with
        // a 500 px container and a 60 px text: 500 − (60 + 68 + 20 + 54 + 40) = 258 px.
        int progressBorderWidth = DisplayUtil.dipTopx(getContext(), 10);
        int tvProgressWidth = DisplayUtil.dipTopx(getContext(), 34);
        int spaceWidth = DisplayUtil.dipTopx(getContext(), 9);
        int fileContainerSidePadding = DisplayUtil.dipTopx(getContext(), 10);
        int tvProgressW = (int) this.progressTextView.getPaint().measureText("100%");

        return fileContainer.getLayoutParams().width
                - (tvProgressW
                + tvProgressWidth
                + fileContainerSidePadding
                + spaceWidth * 3
                + progressBorderWidth * 2);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        if(getListener() == null) return;

        // Only the background container is handled, and the row position is read from
        // getAbsoluteAdapterPosition at the moment of the tap.
        switch (view.getId()){
            case R.id.v_bg_container:       // 파일 컨테이너
                getListener().onOpenFile(getAbsoluteAdapterPosition());
                break;
        }
    }
}
