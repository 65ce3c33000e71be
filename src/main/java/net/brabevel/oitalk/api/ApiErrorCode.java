package net.brabevel.oitalk.api;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.brabevel.oitalk.R;

/**
 * Error codes returned by the server, plus the few messages shown for them. Messages are looked up
 * by value, so every constant must keep a distinct value; since declaration order does not follow
 * numeric order, search by value before adding a new one.
 */
public class ApiErrorCode {

    /**
     * 0, 1 and 2 are the only non-negative ERR_ values; every other ERR_ constant below is
     * negative.
     */
    public final static int ERR_NETWORK_ERROR = 0;
    public final static int ERR_UNKNOWN_ERROR = 1;
    public final static int ERR_SERVER_OFFLINE = 2;

    public final static int ERR_INTERNAL_ERROR = -1;
    public final static int ERR_ALREADY_EXISTS = -2;
    public final static int ERR_NOT_FOUND = -3;
    public final static int ERR_INVALID_PARAMS = -4;
    public final static int ERR_DELETE_ERROR = -5;
    public final static int ERR_NO_TOKEN_PROVIDED = -6;
    public final static int ERR_INVALID_TOKEN = -7;
    public final static int ERR_ACCESS_DENIED = -8;
    public final static int ERR_HAS_NO_ITEMS = -9;
    public final static int ERR_PARTIAL_ERROR = -10;
    public final static int ERR_SERVICE_EXPIRED = -11;
    public final static int ERR_NOT_ENOUGH_STORAGE = -12;
    public final static int ERR_NOT_ENOUGH_NET_SIZE = -13;
    public final static int ERR_NON_PREMIUM_GRADE = -14;
    public final static int ERR_SEND_SMS = -15;
    public final static int ERR_LOGIN = -16;
    public final static int ERR_CHECK_APP_VERSION = -17;
    public final static int ERR_SAVE_ERROR = -18;
    public final static int ERR_TOO_BIG = -19;
    public final static int ERR_IS_USED = -20;
    public final static int ERR_NO_PASSWORD = -21;
    public final static int ERR_THINKCALL_REQUEST = -22;
    public final static int ERR_INVALID_PHONE_NO = -23;
    public final static int ERR_ALREADY_EXISTS_PHONE_NO = -24;
    public final static int ERR_ALREADY_EXISTS_EMAIL = -25;
    public final static int ERR_IS_IMMUTABLE_ITEM = -26;
    public final static int ERR_LIMIT_EXCESS = -29;
    public final static int ERR_ARS_REQUEST = -30;
    public final static int ERR_MISS_MATCH = -31;
    public final static int ERR_ALREADY_DELETED = -32;
    public final static int ERR_MUST_AUTH_CALL = -33;
    public final static int ERR_ACCESS_FAILED = -34;
    public final static int ERR_EMPTY_PHONE = -35;
    public final static int ERR_COMM_NOT_ENOUGH_CASH = -36;
    public final static int ERR_ONLY_SUPPORT_DOMESTIC_PHONE = -37;
    public final static int ERR_MISMATCH_PW = -38;
    public final static int ERR_IS_SECURITY = -39;
    public final static int ERR_NOT_OWNER = -40;
    public final static int ERR_IS_OWNER = -41;


    /**
     * -27, -28 and -42 to -44 are not defined; -45 is declared further down as
     * ERR_NOT_ENOUGH_USER_COUNT.
     */
    public final static int ERR_NOT_ENOUGH_GUEST_COUNT = -46;

    public final static int ERR_FILE_MISMATCH_MD5 = -1000;

    public final static int ERR_INVALID_AUTH_CODE = -2000;
    public final static int ERR_IS_GROUP_ADMIN = -2001;
    public final static int ERR_IS_PARTY_ADMIN = -2002;
    public final static int ERR_MUST_BE_MOVED_ADMIN = -2003;
    public final static int ERR_ONE_ADMIN_MUST_HAVE = -2004;


    public final static int ERR_WAS_ALREADY_AGREED = -2005;    // 이미 수락한 친구
    public final static int ERR_INVITATION_NOT_FOUND = -2006; // 그룹 초대를 요청한 기록이 없음
    public final static int ERR_IS_CALL_GROUP_ADMIN = -2007; // 콜그룹 소유자를 그룹에서 탈퇴하려 하는 경우
    public final static int ERR_IS_SHOP_GROUP_ADMIN = -2008; // 샵 소유자를 그룹에서 탈퇴하려 하는 경우

    public final static int ERR_MUST_REMOVE_BOARD = -2500;     // 증빙자료 삭제 시 이하 게시물을 차례로 삭제 후에 증빙자료 삭제가 가능합니다.

    public final static int ERR_EXISTS_POINT  = -2200;    // 포인트 내역이 이미 존재함. 중복 적립 방지
    public final static int ERR_CANT_SAVE_POINT_ANYMORE = -2201;   // 더 이상 적립할 수 없음
    public final static int ERR_ALREADY_EXISTS_TODAY_SAVE_LOG = -2202; // 오늘 이미 적립한 기록이 있음
    public final static int ERR_MAX_POINT_PER_DAY = -2203;   // 하루 최대 포인트 초과
    public final static int ERR_NOT_ENOUGH_POINT = -2204;         // 포인트가 부족함

    public final static int ERR_DB_SAVE_ERROR = -10000;
    public final static int ERR_DB_REMOVE_ERROR = -10001;
    public final static int ERR_DB_FIND_ERROR = -10002;
    public final static int ERR_DB_EXECUTE_QUERY_ERROR = -10003;
    public final static int ERR_DB_INIT_BULK_OP_ERROR = -10004;
    public final static int ERR_DB_BULK_WRITE_ERRORS = -10005;

    /**
     * From here on, constants are not grouped by value: the -53 to -96 range and the -4xxx and
     * -5xxx ranges are split across several blocks.
     */
    public final static int ERR_AUTH_BLOCKED = -63;

    public final static int ERR_IS_REFUSE_SENDER = -65;
    public final static int ERR_SEND_MESSAGE = -64;
    public final static int ERR_MISMATCH_PHONE_OF_CERT = -62;
    public final static int ERR_DISABLED_BOARD = -66;                  //비활성화 된 게시판
    public final static int ERR_EXISTS_ARTICLE_OF_BOARD = -67;          //게시판에 게시글이 존재함
    public final static int ERR_ALREADY_EXISTS_HOLIDAY = -68;           //이미 등록된 공휴일
    public final static int ERR_ALREADY_EXISTS_BLACKLIST = -69;       //이미 등록된 블랙리스트
    public final static int ERR_MUST_BE_6_DIGITS = -70;               //6자리 수 이어야 함
    public final static int ERR_IS_BLACKLIST = -71;                   //블랙리스트임
    public final static int ERR_CANNOT_DEL_YOURSELF = -72;            //자기 자신을 삭제할 수 없음
    public final static int ERR_EXISTS_VOTE_BY_FAMILY = -73;          //가족이 이미 투표 했음
    public final static int ERR_EXISTS_VOTE_BY_OTHER_MY_PHONE = -74; // 다른 내 전화로 투표 했음
    public final static int ERR_NOT_SUPPORT_FUN_OF_CUR_VER = -75;    //현재 버전에서 기능을 지원하지 않음, 업그레이드 필요


    public final static int ERR_NEED_CERT_BY_TELECOM = -61;    // 이통사로 부터 전화를 인증받아야 함.
    public final static int ERR_NOT_EXISTS_ACCOUNT = -53;        // 계정이 존재하지 않음
    public final static int ERR_IS_USED_ON_EMERGENCY_NOTI = -54;    // 사용중이라 사용할 수 없음


    public final static int ERR_MUST_AUTH_REC = -5011;    // 돈을 충전했는데 영수증 인증을 해야 함.

    public static final int ERR_ALREADY_CANCELED_POLL = -60;  // 이미 취소한 투표입니다.
    public static final int ERR_POLL_DEADLINE = -59;    // 해당 투표가 이미 끝났습니다.

    public static final int ERR_EXISTS_END_DT_OF_POLL = -57;  //  이미 종료일이 등록됨
    public static final int ERR_NO_RETRIES_POLL = -58;  // 재투표의 경우 투표 등록을 할 수 없음


    public static final int ERR_ALREADY_END_POLL = -56;  // 이미  종료된 투표입니다.
    public static final int ERR_NOT_YET_START_POLL = -55;  // 아직 시작이 안된 투표입니다.


    public static final int ERR_WIZSHOT_RESULT = -87;  // 결과가 이미 등록되었습니다.


    public static final int ERR_EMPTY_UNVOTED_TARGET = -88;  // 리스트가 이미 비어졌거나 없습니다.
    public static final int ERR_EMPTY_POLL_PHONE = -89;  // 전화번호 없이 투표하기를 할 수 없습니다.

    public static final int ERR_EXCEED_COUNT_OF_RETRY_MAX = -90;  // 재시도 회수가 최대재시도횟수 이상입니다.
    public static final int ERR_PROGRESS_ARS_POLL = -91;  // 해당 투표의 ARS가 이미(혹은 현재) 진행중에 있습니다.

    public static final int ERR_BEFORE_POLL_DEADLINE = -92;  // 아직 투표가 종료되지 않아 결과를 등록할 수 없습니다.
    public static final int ERR_NOT_APPROVED_POLL = -93;  // 아직 승인되지 않은 투표입니다.

    public static final int ERR_PROGRESS_COUNT_VOTE_SEC = -94;    // 집계 계산 중입니다.
    public static final int ERR_PROGRESS_POLL = -95;  // 이미 투표가 진행되고 있습니다.
    public static final int ERR_HAVE_TO_SET_HOUSE_NO = -96;     // 빌라 동에 속한 집은 호수를 입력해야 합니다 (투표)

    public static final int ERR_EXISTS_OFFLINE_VOTE_BY_FAMILY = -80;
    public static final int ERR_ALREADY_EXISTS_OFFLINE_VOTE = -81;    // 오프라인 데이터를 또 등록할 수 없습니다

    public static final int ERR_EXISTS_MILEAGE = -4900;    // 이미 등록된 카드
    public static final int ERR_EXISTS_CHAPTER = -4901;
    public static final int ERR_EXISTS_EMPLOYEE = -4902;
    public static final int ERR_NOT_FIND_COMPANY = -4904;
    public static final int ERR_NOT_FIND_CHAPTER = -4905;
    public static final int ERR_NOT_FIND_EMPLOYEE = -4906;
    public static final int ERR_INVALID_START_ADDRESS = -4907;
    public static final int ERR_INVALID_MILEAGE = -4908;        // 유효하지 않은 카드
    public static final int ERR_NOT_ENOUGH_MILEAGE = -4909;        // 금액이 부족합니다.
    public static final int ERR_EXISTS_OTHER_CONFIRM = -4910;
    public static final int ERR_STATE_NOT_CONFIRM = -4911;
    public static final int ERR_NOT_MY_CONFIRM = -4912;
    public static final int ERR_TOO_MUCH_EXCHANGE_COUNT = -4913;                // 당월 교환횟수 초과
    public static final int ERR_EMPLOYEE_HAVE_TO_SIGN_UP = -4914;              // 먼저 회원가입을 해야 함
    public static final int ERR_HAVE_TO_UNSET_OIDRIVER = -4915;              // 오너 드라이버 해제를 해야 함

    public static final int ERR_DEL_ALREADY_EXISTS_ANSWER = -4341;
    public static final int ERR_DEL_ALREADY_EXISTS_RESULT = -4351;
    public static final int ERR_UPDATE_ALREADY_EXISTS_ANSWER = -4340;
    public static final int ERR_UPDATE_ALREADY_EXISTS_RESULT = -4350;

    public static final int ERR_ALREADY_EXISTS_EMPLOYEE_PHONE = -4903;
    public static final int ERR_ALREADY_EXISTS_SUBSCRIPTION = -5009;     // 이미 가입한 정기배송 상태임
    public static final int ERR_PROGRESS_SUBSCRIPTION = -5010;


    public static final int ERR_FS_READ_ERROR = -19000;
    public static final int ERR_FS_WRITE_ERROR = -19001;
    public static final int ERR_FS_REMOVE_ERROR = -19002;
    public static final int ERR_FS_FIND_ERROR = -19003;
    public static final int ERR_FS_TIMEOUT = -19004;


    public static final int ERR_AWS_ENSURE_CONTAINER = -19101;
    public static final int ERR_AWS_CREATE_BLOB = -19102;
    public static final int ERR_AWS_GET_BLOB = -19103;
    public static final int ERR_AWS_DELETE_BLOB = -19104;
    public static final int ERR_AWS_DELETE_CONTAINER = -19105;
    public static final int ERR_AWS_GET_SHARED_ACCESS_URL = -19106;
    public static final int ERR_AWS_LIST_CONTAINERS = -19107;

    public static final int ERR_AWS_BLOB_EXIST = -19108;
    public static final int ERR_AWS_COPY_BLOB = -19110;

    public static final int ERR_AWS_GET_BLOB_PROPERTIES = -19109;


    public final static int ERR_MUST_JOIN_SUBSCRIPTION = -5013;     // 기기를 사용하려면 가입해야 함.
    public final static int ERR_DIFF_CER_INFO = -5012;              // 인증서 정보가 서로 다름

    public final static int ERR_DAOU = -5014;

    public final static int ERR_EXCEEDED_COUNT_OF_GROUP = -5015;              // 그룹을 더 이상 생성할 수 없습니다
    public static final int ERR_MUST_REMOVE_CAR_BEFORE_CHANGE = -4612;  // 차량의 소유권을 다른 사용자에게 넘기시려면 먼저 해당 차량을 삭제하셔야 합니다.

    public static final int ERR_DO_NOT_USE_SAFE_PHONE = -4605;  // 인식 정보와 등록한 전화번호가 일치하지 않습니다. 정상적으로 이용하실 수 없습니다. 서비스 담당자에게 문의하세요.
    public static final int ERR_NOTHING_SAFE_PHONE = -4604;    // 차량에 대한 안심번호가 없습니다. 이용하실 수 없습니다. 서비스 담당자에게 문의하세요
    public static final int ERR_USED_OTHER_SHOP_SAFE_PHONE = -4603; // 다른 대리점에서 이미 해당 차량을 이용하였습니다. 중복 이용하실 수 없습니다.


    public static final int ERR_ACCOUNT_FIND_ERROR = -4200;         // 계정을 조회하는 과정에 에러가 있습니다
    public static final int ERR_ALREADY_USED_SAFE_PHONE = -4602;    // 이미 이용한 차량입니다. 이용이 불가합니다.
    public static final int ERR_NOT_ENOUGH_COUNT_OF_PKP = -4601;    // 대리 탁송 기회를 모두 이용하셔서 더 이상 사용할 수 없습니다.
    public static final int ERR_ALREADY_EXISTS_CAR_NUM = -4600;     // 이미 등록된 차량번호입니다. 다시 입력해 주시기 바랍니다.


    public static final int ERR_ACCOUNT_NOT_FOUND = -4300;
    public static final int ERR_CALLMANER_INTERNAL = -4311;
    public static final int ERR_GIFTTING_REQUEST  = -4320;
    public static final int ERR_GIFTTING_INTERNAL  = -4321;
    public static final int ERR_GIFTTING_END_OF_SALE  = -4322;
    public static final int ERR_STATE_IS_FIELD_OK = -4352;
    public static final int ERR_IPARKING_REQUEST = -4353;
    public static final int ERR_IPARKING_INTERNAL = -4354;

    public static final int ERR_MAIL_SEND_ERROR        = -4000;
    public static final int ERR_SMS_SEND_ERROR         = -4100;
    public static final int ERR_SMS_NEED_MORE_TIME     = -4101;

    public static final int ERR_INVALID_MEMBERS = -3000;
    public static final int ERR_FAILED_SET_DUE_TO_NONMEMBER = -3001;

    public static final int ERR_CANT_TALK_TO_BLOCKED_FRIEND = -3002;       //다른 사람의 채팅 신청을 차단함
    public static final int ERR_CANT_INVITE_BLOCKED_FRIEND = -3003;        //다른 사람을 채팅방에 초대할 수 없음

    public static final int ERR_INVALID_DELEGATOR = -4400;                 //대행 주체가 연결되어 있지 않음
    public static final int ERR_IVR_INTERNAL = -4401;
    public static final int ERR_NOT_ENOUGH_SEC = -4402;                       //  남은 작업시간이 최소 허용 기준을 미달함
    public static final int ERR_MUST_DONE_PREVIOUS_CALL = -4403;

    public static final int ERR_FAILED_TO_CALCULATE = -5002;
    public static final int ERR_NOT_ENOUGH_CASH = -5001;
    public static final int ERR_MISMATCH_PRICE = -5000;

    public static final int ERR_NOT_ENOUGH_USER_COUNT = -45;  // 그룹원 목록 이상으로 지정 해야 합니다
    public static final int ERR_CREATE_COUPON = -4500;

    public static final int ERR_INVALID_COUPON = -5003;
    public static final int ERR_EXPIRED_COUPON = -5005;
    public static final int ERR_USED_COUPON = -5004;
    public static final int ERR_NOT_PUBLISHED_COUPON = -5006;
    public static final int ERR_HYOSUNG_AGREEMENT = -5007;
    public static final int ERR_NOT_FOUND_PRICE = -5008;

    public static final int ERR_UNUSED_GROUP_PARKING_PHONE = -5210;
    public static final int ERR_LINKED_PARKING_SMS = -4614;
    public static final int ERR_CANNOT_BE_CHANGED_HAS_PROVEN = -4613;
    public static final int ERR_MAX_COUNT_OF_FREE = -4608;
    public static final int ERR_MAX_SETTING_ON_ONE_DAY = -4607;
    public static final int ERR_EXISTS_CAR_NUM_ON_OTHER_MAN = -4606;
    public static final int ERR_INVALID_SAFE_PHONE = -4609;
    public static final int ERR_NOT_DRIVER_OF_THE_CAR = -4611;
    public static final int ERR_ALREADY_EXISTS_CAR = -4610;
    public static final int ERR_AWS_BLOB_CREATE_SERVICE = -19100;

    /**
     * Keyed by boxed Integer, so the lint warning about SparseArray is suppressed. The map is
     * empty until init runs and becomes null after uninit.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> errorMessages = new HashMap<>();

    /**
     * Positive, unlike the ERR_ codes, and no ERR_ constant shares this value.
     */
    public static final int DBERR_DUPLICATE_KEY = 11000;

    /**
     * The text comes from the given context's resources, so it follows that context's current
     * locale.
     */
    private static String getMessageText(Context context, int res_id) {
        String str = context.getString(res_id);
        return str;
    }

    /**
     * Clearing first means a repeated call replaces the old text instead of mixing in stale
     * strings. Only two codes get a message, both with the same auth-failure text, and
     * ERR_UNKNOWN_ERROR gets none. Do not call this after uninit, because put needs the map to
     * still exist.
     */
    public static void init(Context context) {
        if (errorMessages != null)
            errorMessages.clear();

        errorMessages.put(ERR_INVALID_AUTH_CODE, getMessageText(context, R.string.err_msg_auth_fail));
        errorMessages.put(ERR_INVALID_TOKEN, getMessageText(context, R.string.err_msg_auth_fail));
    }


    /**
     * Unregistered codes fall back to the ERR_UNKNOWN_ERROR entry. init registers no such entry,
     * so the result is null for every code except ERR_INVALID_AUTH_CODE and ERR_INVALID_TOKEN.
     * Call this only between init and uninit, because the fallback lookup needs the map.
     */
    public static String getErrorMessage(int errCode) {
        String msg = null;
        if (errorMessages != null && errorMessages.containsKey(errCode))
            msg = errorMessages.get(errCode);
        else
            msg = errorMessages.get(ERR_UNKNOWN_ERROR);

        return msg;
    }


    /**
     * This is true only for codes given a message in init, so most constants in this class return
     * false. It is always false before init and after uninit.
     */
    public static boolean isErrorCode(int errCode) {
        if (errorMessages != null && errorMessages.containsKey(errCode))
            return true;

        return false;
    }


    /**
     * Both a missing token and a rejected token count as a token problem. The two constants must
     * keep different values, or the duplicate case labels will not compile.
     */
    public static boolean isErrInvalidToken(int errCode) {
        switch (errCode) {
            case ERR_NO_TOKEN_PROVIDED:
            case ERR_INVALID_TOKEN:
                return true;
        }

        return false;
    }


    /**
     * After this runs, only isErrorCode and isErrInvalidToken remain usable; init and
     * getErrorMessage need the map.
     */
    public static void uninit() {
        if (errorMessages != null) {
            errorMessages.clear();
            errorMessages = null;
        }
    }

}
