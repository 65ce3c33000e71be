/*
 * Field identifiers shared by this package's models, grouped as line registration, cancellation,
 * agreement info and two extension sets. EPCModel treats each CAR_NUM variant alike, and each
 * RECV_PHONE variant alike.
 */
package net.brabevel.oitalk.organization.service.data;

public enum _ID
{
    NONE,

    //
    // 회선등록
    //
    SAFE_PHONE,
    CAR_NUM,        // 차량번호
    RECV_PHONE,     // 수신번호
    STATE,          // 상태
    DEPARTMENT,     // 부서
    ETC0,           // 기타

    //
    // 회선해지
    //
    SECESSION,

    //
    // 동의정보
    //
    AGREE_DATE,

    //
    // 확장필드
    //
    EXTEND_CAR_NUM_1,
    EXTEND_RECV_PHONE_1,
    EXTEND_STATE_1,

    EXTEND_CAR_NUM_2,
    EXTEND_RECV_PHONE_2,
    EXTEND_STATE_2
}
