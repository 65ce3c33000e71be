/*
 * Holds the alarm settings screen's state and maps it to stored preferences. Sound, vibration,
 * preview type and popup position are saved through PreferenceUtil as booleans and enum ordinals.
 * The sound and vibration flags are also copied into fields at construction, and after that only
 * setSoundChecked and setVibrationChecked change those fields. Preview labels come from a string
 * array resource whose indexes 0 to 2 line up with the SNType ordinals. The list builders turn
 * stored values into ListDlg items with the current one marked.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.ListDlg;

public class AlarmSettingsModel {

    /* 미리보기 내용 */
    public enum SNType { NAME_AND_MSG, ONLY_NAME, DO_NOT_SHOW }
    /* 팝업위치 */
    public enum NPType { TOP, CENTER }

    /** Context */
    private Context context = null;
    /** 알림 */
    private boolean soundChecked = true;
    /** 진동 */
    private boolean vibrationChecked = true;
    /** 메시지 알림 설정 */
    private SNType showNotificationsType = SNType.NAME_AND_MSG;
    /** 팝업 위치(알림설정) */
    private NPType notiPosType = NPType.CENTER;
    /** 미리보기 메시지 표시 설정 */
    private String[] showNotificationsContents = null;

    /**
     * 생성자
     * @param context 컨텍스트
     */
    public AlarmSettingsModel(Context context) {
        this.context = context;
        // Takes a snapshot of the stored flag; later preference changes do not reach soundChecked
        // unless setSoundChecked is called.
        this.soundChecked = isPushSound();
        this.vibrationChecked = isPushVibrator();
        // Indexes 0, 1 and 2 are read as the NAME_AND_MSG, ONLY_NAME and DO_NOT_SHOW labels by
        // getShowNotisItems and getShowNotificationsTypeValue.
        showNotificationsContents = context.getResources().getStringArray(R.array.show_notifications_contents);
    }



    /* 메모리 정리 */
    public void uninit() {
        showNotificationsContents = null;
    }



    /**
     * 메시지 미리보기 유형을 추출한다.
     * @param context 컨텍스트
     * @return 메시지 미리보기 유형
     */
    public static SNType getShowNotificationsType(Context context) {
        int notisType = PreferenceUtil.getInstance(context).getShowNotificationsType();
        SNType snType = SNType.NAME_AND_MSG;
        // Any stored value other than 0 or 1 falls through to DO_NOT_SHOW; for example, 2 and 7
        // both yield DO_NOT_SHOW.
        if (SNType.NAME_AND_MSG.ordinal() == notisType) {
            snType = SNType.NAME_AND_MSG;
        } else if (SNType.ONLY_NAME.ordinal() == notisType) {
            snType = SNType.ONLY_NAME;
        } else {
            snType = SNType.DO_NOT_SHOW;
        }
        return snType;
    }



    public int getNotiPosIndex() {
        int notiPos = getNotificationPosition();
        // Only a stored 0 maps to index 0; every other value, such as 1 or 5, maps to 1.
        return (NPType.TOP.ordinal() == notiPos) ? 0 : 1;
    }



    public List<ListDlg.Item> getNotiPosItems() {
        List<ListDlg.Item> items = new ArrayList<>();
        int curPos = getNotificationPosition();
        // 아이템 추가
        ListDlg.Item item = new ListDlg.Item(context.getResources().getString(R.string.label_notification_popup_position_top), -1, -1, 0, (curPos == 0), NPType.TOP);
        items.add(item);
        item = new ListDlg.Item(context.getResources().getString(R.string.label_notification_popup_position_center), -1, -1, 1, (curPos == 1), NPType.CENTER);
        items.add(item);
        return items;
    }



    public String getNotiPosLabel() {
        int curPos = getNotificationPosition();
        // With no context an empty label is returned; a stored 0 picks the top label and any other
        // value picks the center label.
        if (context != null) return context.getResources().getString((curPos == NPType.TOP.ordinal()) ? R.string.label_notification_popup_position_top : R.string.label_notification_popup_position_center);
        else return "";
    }



    /* 알림설정 정보 조회 */
    public int getNotificationPosition() {
        return PreferenceUtil.getInstance(context).getNotificationPosition();
    }



    public int getShowNotificationsIndex() {
        int showType = getShowNotificationsType();
        if (SNType.NAME_AND_MSG.ordinal() == showType) {
            return 0;
        } else if (SNType.ONLY_NAME.ordinal() == showType) {
            return 1;
        } else {
            return 2;
        }
    }



    /* 조회 */
    public int getShowNotificationsType() {
        return PreferenceUtil.getInstance().getShowNotificationsType();
    }



    /* 조회 */
    public String getShowNotificationsTypeValue() {
        // Uses the stored int as an array index, so it relies on the value being 0 to 2 and on
        // uninit not having run.
        return showNotificationsContents[getShowNotificationsType()];
    }



    public List<ListDlg.Item> getShowNotisItems() {

        List<ListDlg.Item> items = new ArrayList<>();
        int curTypeIndex = getShowNotificationsType();

        // 아이템 추가
        ListDlg.Item item = new ListDlg.Item(showNotificationsContents[0], -1, -1, 0, (SNType.NAME_AND_MSG.ordinal() == curTypeIndex), SNType.NAME_AND_MSG);
        items.add(item);
        item = new ListDlg.Item(showNotificationsContents[1], -1, -1, 1, (SNType.ONLY_NAME.ordinal() == curTypeIndex), SNType.ONLY_NAME);
        items.add(item);
        item = new ListDlg.Item(showNotificationsContents[2], -1, -1, 2, (SNType.DO_NOT_SHOW.ordinal() == curTypeIndex), SNType.DO_NOT_SHOW);
        items.add(item);

        return items;
    }



    public boolean isPushSound() {
        return PreferenceUtil.getInstance(context).isPushSound();
    }



    public boolean isPushVibrator() {
        return PreferenceUtil.getInstance(context).isPushVibrator();
    }



    public boolean isSoundChecked() {
        return soundChecked;
    }



    public boolean isVibrationChecked() {
        return vibrationChecked;
    }



    /* 등록 */
    public void setNotificationPosition(NPType pos) {
        // Stores the ordinal, so TOP is saved as 0 and CENTER as 1.
        PreferenceUtil.getInstance(context).setNotificationPosition(pos.ordinal());
    }



    public void setPushSound(boolean bln) {
        PreferenceUtil.getInstance(context).setPushSound(bln);
    }



    public void setPushVibrator(boolean bln) {
        PreferenceUtil.getInstance(context).setPushVibrator(bln);
    }



    /* 저장 */
    public void setShowNotificationsType(SNType snType) {
        PreferenceUtil.getInstance().setShowNotificationsType(snType.ordinal());
    }



    /* 저장 */
    public void setSoundChecked(boolean bln) {
        // Changes only the in-memory flag; setPushSound is the call that persists it.
        soundChecked = bln;
    }



    /* 저장 */
    public void setVibrationChecked(boolean bln) {
        vibrationChecked = bln;
    }
}
