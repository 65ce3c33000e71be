/*
 * Main settings-menu row that pairs a _ID from the menu enum with a label, value, view type, icon
 * resource and more flag, all passed on to BaseItem's constructor.
 */
package net.brabevel.oitalk.settings.model.data;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;

public class SettingItem extends BaseItem {
    /**
     * View-type codes 0 to 5, passed to BaseItem as viewType.
     */
    public static final int VT_DEFAULT = 0;
    public static final int VT_PROFILE = 1;
    public static final int VT_QRCODE_SCAN = 2;
    public static final int VT_PARKING_MANAGE = 3;
    public static final int VT_POINT = 4;
    public static final int VT_SERVICE = 5;

    public enum _ID {
        ID_INVITE,
        ID_PROFILE,
        ID_QR_CODE,
        ID_PARKING, // 주차관리
        ID_DRIVER,
        ID_NOTI, // 알림
        ID_NOTI_SETTINGS_LIST, // 내 설정 정보(알림)
        ID_CONTACTS_MANAGE, // 주소록 관리
        ID_BLOCKED_MANAGE, // 친구 차단 관리
        ID_FONT_SIZE,
        ID_BARRERY_OPT,
        ID_ADVANCED, // 기타설정
        ID_SCREEN_LOCK,
        ID_VER_INFO, // 버전 정보
        ID_CUSTOMER, // 고객센터
        ID_OICALL, // 대표전화
        ID_POINT, // 포인트
        ID_SERVICE, // 서비스
    }
    private _ID id;

    public SettingItem(_ID id, String label, Object value, int viewType, int imgResId, boolean enabledGo) {
        super(label, value, viewType, imgResId, enabledGo);

        this.id = id;
    }

    /**
     * Same as the first constructor, but it also forwards socialType to the matching BaseItem
     * constructor.
     */
    public SettingItem(_ID id, String label, Object value, int viewType, int imgResId, int socialType, boolean enabledGo) {
        super(label, value, viewType, imgResId, socialType, enabledGo);

        this.id = id;
    }

    public _ID getId() { return this.id; }

    /**
     * Keyed by the label's hash rather than the _ID, so two rows with equal labels share an id; an
     * empty label gives -1.
     */
    @Override
    public long getItemId() {
        long id = -1;

        return !Utils.isEmpty(getLabel()) ? (long) getLabel().hashCode() : id;
    }
}
