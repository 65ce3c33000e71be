/*
 * Defines the app's own numeric error codes as int constants grouped by feature, with no logic of
 * its own. The values form one dense negative block: each integer from -100000 down to -100114 is
 * used exactly once, though a few are declared out of numeric order. Every field is static final
 * with a literal value, so Java inlines each value into the code that reads it. Changing a number
 * therefore requires recompiling every user, and the codes can serve directly as switch case
 * labels.
 */
package net.brabevel.oitalk;

/**
 * Holds only constants, so nothing here is ever instantiated. Only a field's value carries
 * meaning; its position in the file does not.
 */
public class AppErrorCode {

    /**
     * Heads the block at -100000, and each later code steps down by one. For example,
     * ERR_SHORT_EMAIL is -100000 - 1 = -100001.
     */
    public static final int ERR_NETWORK = -100000;  // 네트워크 오류
    public static final int ERR_SHORT_EMAIL = -100001;
    public static final int ERR_INVALID_EMAIL = -100002;
    public static final int ERR_EMPTY_PHONENUMBER = -100003;
    public static final int ERR_INVALID_PHONENUMBER = -100004;
    public static final int ERR_NEED_THINKCALL = -100005;
    public static final int ERR_AUTH_FAILED = -100006;
    public static final int ERR_SEND_AUTHCODE_TO_EMAIL = -100007;
    public static final int ERR_THINKCALL_FAILED = -100008;         // 씽크콜 실패
    public static final int ERR_THINKCALL_CANCELED = -100009;    // 씽크콜 도중 취소
    public static final int ERR_EMPTY_NAME = -100010;
    public static final int ERR_UNCHECKED_AGREE_TERMS = -100011;
    public static final int ERR_NOT_FIND_EMAIL = -100012;     // 이메일을 찾을수 없음
    public static final int ERR_CLEANSING_FAIL = -100013;
    public static final int ERR_TIMEOUT = -100014;              // 인증 제한 시간 초과
    public static final int ERR_EMPTY_NICK_NAME = -100015;
    public static final int ERR_INVALID_QRCODE = -100016;  // 유효하지 않은 QR코드
    public static final int ERR_ALREADY_JOINED_GROUP = -100017;
    public static final int ERR_NOT_AGREE_CHECKED = -100018;
    public static final int ERR_QRCODE_CONFIRM_REQUIRED = -100019;
    public static final int ERR_EMPTY_ESSENTIAL_SELECT = -100020;   // 필수사항 선택
    public static final int ERR_NOT_EXIST_GROUP = -100021;
    public static final int ERR_NOT_NOR_GROUP = -100022;
    public static final int ERR_EMPTY_QRCODE = -100023;
    public static final int ERR_EMPTY_ESSENTIAL_INPUT = -100024; // 필수사항 입력
    public static final int ERR_EMPTY_CAR_NUM = -100025;
    public static final int ERR_INVALID_CAR_NUM = -100026;
    public static final int ERR_EMPTY_RECV_PHONE_NUM = -100027;
    public static final int ERR_DELETE_GROUP_FAIL = -100028;
    public static final int ERR_REJECT_GROUP_FAIL = -100029;    // 초대 거절 실패
    public static final int ERR_UPDATE_FAIL = -100030;          // 정보 수정 실패
    public static final int ERR_FILE_WRITE_FAIL = -100031;
    public static final int ERR_SYNC_FAIL = -100032;            // 동기 실패
    public static final int ERR_MILEAGE_EXCHANG_FAIL = -100033; // 마일리지 교환 실패
    public static final int ERR_ALREADY_REGISTERED_CAR_NUM = -100034;   // 이미 사용중인 차량번호입니다.
    public static final int ERR_EMPTY_START_ADDRESS = -100035;          // 출발지 입력 필요
    public static final int ERR_OIDRIVER_CALL_FAIL = -100036;              // 오!드라이버 호출 실패
    public static final int ERR_REQUEST_FAIL = -100037;              // 요청실패
    public static final int ERR_SENDING_NUMBER_SETTINGS_FAIL = -100038;              // 발신번호 설정 실패
    public static final int ERR_EMPTY_TRAN_ID = -100039; // 거래번호 없음
    public static final int ERR_CANNOT_VIEW_PROFILE = -100040; //프로필을 조회할 수 없는 사용자
    /**
     * ERR_CANNOT_USE_OICALL (-100041) and ERR_CAN_NOT_USE_OICALL (-100069) are separate codes
     * despite near-identical names, so a check against one never matches the other.
     */
    public static final int ERR_CANNOT_USE_OICALL = -100041; // 오!이야기 콜
    public static final int ERR_CANNOT_REQUEST_CALLED = -100042; // 오!이야기 콜
    public static final int ERR_NOT_ENOUGH_CALL_TIME = -100043; // 오!이야기 콜
    public static final int ERR_CALL_TIME_OVER = -100044; // 오!이야기 콜(사용 가능 시간 초과)
    /**
     * Declared among the early codes but valued -100092. Numerically it sits between
     * ERR_NO_DEPARTMENT (-100091) and ERR_PAUSE_GROUP (-100093) further down.
     */
    public static final int ERR_CAN_NOT_SEE = -100092; // 읽을 수 없는 메세지 입니다.
    /**
     * 채팅
     */
    public static final int ERR_OVER_LIMIT_SIZE_OF_FILE = -100045; //첨부파일 용량 제한
    public static final int ERR_INVALID_FORMAT_OF_FILE = -100046; //지원되지 않는 파일 형식
    public static final int ERR_OVER_UPLOAD_LIMIT_SIZE_OF_FILE = -100047; //파일업로드 용량 제한
    public static final int ERR_OVER_LIMIT_COUNT_OF_FILE = -100048;  //첨부파일 개수 제한
    public static final int ERR_CANNOT_CHAT = -100049;  //채팅에 참여할 수 없는 사용자 (탈퇴 사용자, 밴딩 사용자)
    public static final int ERR_UNREGISTER_OIPHONE_NUMBER = -100050;  //오이폰 미사용 사용자
    public static final int ERR_NOT_SELECT_MEMBER = -100051;  //개인채팅/단체 채팅에서 사용자를 선택하지 않을 때
    public static final int ERR_CAN_NOT_ATTACH_FILE_IN_PRIVACY_CHAT_MODE = -100052;  //개인정보 보호 모드에서는 첨부파일(1:1 채팅)
    public static final int ERR_FILE_EXPIRE = -100053;
    public static final int ERR_INVALID_ROOM = -100054;  //존재하지 않는 chatroom (개인정보보호 모드 사용중 에러)
    public static final int ERR_FILE_NOT_FOUND = -100055;
    public static final int ERR_IMAGE_NOT_FOUND = -100056;
    public static final int ERR_LAUNCH_NOT_FOUND = -100057;
    /**
     * Distinct from ERR_NETWORK (-100000); code that handles network trouble must test each value
     * it cares about.
     */
    public static final int ERR_DISCONNECT_NETWORK = -100058;
    public static final int ERR_NOT_ENOUGH_NET_SIZE = -100059;
    public static final int ERR_EMPTY_MEMBER = -100060;
    /**
     * Distinct from ERR_OVER_LIMIT_SIZE_OF_FILE (-100045) and ERR_OVER_UPLOAD_LIMIT_SIZE_OF_FILE
     * (-100047). Each size-limit code compares unequal to the others, so a handler must name every
     * one it means to catch.
     */
    public static final int ERR_FILE_LIMIT_SIZE_OVER = -100061;
    public static final int ERR_GIF_FILE_LIMIT_SIZE_OVER = -100062;
    public static final int ERR_INVALID_FILE = -100063;
    public static final int ERR_SHARE_DATA_FAIL = -100064;
    public static final int ERR_GROUP_DELETED = -100065;
    /**
     * Not the same code as ERR_FILE_NOT_FOUND (-100055), even though both describe a missing file.
     */
    public static final int ERR_DOWNLOADED_FILE_NOT_FOUND = -100066;
    public static final int ERR_FAIL_LOAD_FILE = -100067; //자동 다운로드시 파일 로드 오류 (파일 없거나 복호화 실패)
    public static final int ERR_FAILED_TO_SHARE_CONTACTS = -100068;
    public static final int ERR_CAN_NOT_USE_OICALL = -100069;
    public static final int ERR_FILE_DOWNLOAD_LIMIT_SIZE = -100070;
    public static final int ERR_EMPTY_DEPARTMENT = -100071;
    public static final int ERR_DUPLICATE_DONG = -100072;
    public static final int ERR_DELETE_REPLY_FAIL = -100073;
    public static final int ERR_DELETE_COMMENT_FAIL = -100074;
    public static final int ERR_DO_NOT_THINKCALL_COMPLETED = -100075;
    public static final int ERR_DO_NOT_3RD_AGREE_TREMS = -100076;
    public static final int ERR_SYNC_CONTACTS_FAIL = -100077;
    public static final int ERR_JOIN_FAILED = -100078;
    public static final int ERR_EMPTY_SHOP = -100079;
    public static final int ERR_IS_OICALL_OWNER = -100080;
    public static final int ERR_IS_OWNER = -100081;
    public static final int ERR_NO_SELECTION_ITEM = -100082;
    public static final int ERR_NOT_ENOUGH_SELECT_MAX_COUNT = -100083;
    public static final int ERR_CONTACT_ADMINISTRATOR = -100084;
    public static final int ERR_FAIL_DELETE_ARTICLE = -100085;
    public static final int ERR_NOT_MODIFY_SEC_ARTICLE = -100086;
    public static final int ERR_EMPTY_CONTENT_ARTICLE = -100087;
    public static final int ERR_FILE_DOWNLOADING = -100088;
    public static final int ERR_DO_NOT_WRITE_ARTTICLE = -100089;
    public static final int ERR_REAY_ONLY_PERMISSION = -100090;
    public static final int ERR_NO_DEPARTMENT = -100091;
    /**
     * Resumes the run after -100092, which is declared up with the early codes.
     */
    public static final int ERR_PAUSE_GROUP = -100093;
    public static final int ERR_WAITING_GROUP = -100094;
    public static final int ERR_EXPIRE_GROUP = -100095;
    public static final int ERR_OVER_LIMT_MAX_COUNT = -100096;
    /**
     * Separate from ERR_UPDATE_FAIL (-100030).
     */
    public static final int ERR_MODIFY_FAIL = -100097;
    public static final int ERR_NO_REGISTER_SENDERS = -100098; //발신 가능한 등록번호가 없음.
    public static final int ERR_WITHDRAW = -100099;
    public static final int ERR_LEAVE_ROOM = -100100;
    public static final int ERR_NO_RESULTS_FOUND = -100101;
    /**
     * These three are declared as -100104, -100103, -100102, the reverse of the numeric run.
     * ERR_ALREADY_JOINED is also a different code from ERR_ALREADY_JOINED_GROUP (-100017).
     */
    public static final int ERR_ALREADY_JOINED = -100104;
    public static final int ERR_IS_BLOCKED = -100103;
    public static final int ERR_DOWNLOAD_FAILED = -100102;
    /**
     * Picks up the sequence at -100105, right after the reversed trio.
     */
    public static final int ERR_REPORT_FAIL = -100105;
    public static final int ERR_NO_SELECT_AGE_GROUP = -100106;
    public static final int ERR_NO_SELECT_SEX = -100107;
    public static final int ERR_NO_MARKETING_AGREE = -100108;
    public static final int ERR_CANCEL_MARKETING_AGREE = -100109;
    public static final int ERR_NO_SELECT_AGE_GROUP_WITH_SEX = -100110;
    public static final int ERR_INVITE_FAIL = -100111;
    public static final int ERR_NOT_FOUND_DEPARTMENT = -100112;
    public static final int ERR_INVALID_MEMBER = -100113;
    /**
     * The lowest code in use is -100114; one appended after it would take -100115 to keep the
     * block dense.
     */
    public static final int ERR_PACK_TOO_BIG = -100114;
}
